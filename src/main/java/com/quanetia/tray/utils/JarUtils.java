/*
 * Maps project packages to the jar modules that contain them, and writes out which modules are
 * linked by sharing a package. getLinkJar runs the local path: getAllPackages scans every jar
 * under a directory with getPackages, getSamePackage keeps packages found in more than one module,
 * doCascade closes those links transitively, and print writes sorted key=value lines. A remote
 * path parses href entries from Maven repository directory listings through getAllModule and
 * getModuleVersion, which feed loadDependency and downloadAllJar.
 */
package com.quanetia.tray.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class JarUtils {

	public static Set<String> getPackages(String jar){
		try (JarFile jarFile = new JarFile(jar)) {
			Enumeration<JarEntry> en = jarFile.entries();
			Set<String> packages = new TreeSet<String>();
			while(en.hasMoreElements()) {
				JarEntry entry = en.nextElement();
				// Only class entries count, and the directory part of the path becomes the
				// package: com/x/a/B.class gives com.x.a. A class at the jar root gives an empty
				// name, which the prefix test drops.
				if(entry.getName().endsWith(".class")){
					String name = entry.getName().replaceAll("[\\\\/]+", "/");
					name = name.substring(0, Math.max(name.lastIndexOf("/"), 0));
					name = name.replaceAll("/", ".");
					if(name.startsWith("com.quanetia")) {
						packages.add(name);
					}
				}
			}
			return packages;
		} catch (Exception e) {
			System.out.println(jar);
			e.printStackTrace();
		}
		return null;
	}

	public static Map<String, String> getAllPackages(String dir){
		File dirFile = new File(dir);
		Map<String, String> map = new HashMap<>();
		if(dirFile.isDirectory()) {
			List<File> jars = FileUtils.findFiles(dir, ".*\\.jar", null);
			if(!jars.isEmpty()) {
				jars.forEach(jar -> {
					Set<String> pkgs = JarUtils.getPackages(jar.getPath());
					String moduleName = ModuleUtils.getModuleName(jar.getName());
					if(pkgs != null) {
						for(String pkg : pkgs) {
							// Values are comma-joined module names, and a module is added only
							// once per package, so two jars with the same module name do not
							// repeat it.
							String value = map.get(pkg);
							if(StringUtils.isNotBlank(value)) {
								if(!Arrays.asList(value.split(",")).contains(moduleName)){
									map.put(pkg, value+","+moduleName);
								}
							}else {
								map.put(pkg, moduleName);
							}
						}
					}
				});
			}
		}
		return map;
	}

	public static Map<String, String> getSamePackage(Map<String, String> map) {
		Map<String, String> ret = new HashMap<>();
		for(Map.Entry<String, String> entry : map.entrySet()) {
			// A comma means the package was found in at least two modules.
			if(StringUtils.isNotBlank(entry.getValue()) && entry.getValue().contains(",")) {
				ret.put(entry.getKey(), entry.getValue());
			}
		}
		return ret;
	}

	/**
	 * Grows set with the link set of each member and recurses until a pass adds nothing, giving
	 * the transitive closure. Every member must itself be a key of map, which getLinkJar ensures
	 * by putting each module it reads.
	 */
	private static void doCascade(Map<String, Set<String>> map,Set<String> set) {
		int len = set.size();
		String[] ss = set.toArray(new String[0]);
		for(int i=0;i<ss.length;i++) {
			set.addAll(map.get(ss[i]));
		}
		if(len != set.size()) {
			doCascade(map, set);
		}
	}

	private static void doCascade(Map<String, Set<String>> map) {
		for(String key : map.keySet()) {
			doCascade(map, map.get(key));
			// The closure reaches the key itself through its partners, so the key is removed
			// afterwards.
			map.get(key).remove(key);
		}
	}

	public static Map<String, String> getLinkJar(String dir,String out){
		Map<String, String> packages = getAllPackages(dir);
		packages = getSamePackage(packages);
		Map<String, String> ret = new HashMap<>();
		Map<String, Set<String>> tmp = new HashMap<>();
		// Example: package p in a,b and package q in b,c give a={b}, b={a,c}, c={b}. After
		// doCascade each set holds the other two modules, so the output line is a=b,c.
		for(Map.Entry<String, String> entry : packages.entrySet()) {
			String[] modules = entry.getValue().split(",");
			for(String module : modules) {
				Set<String> set = tmp.get(module);
				if(set == null) {
					set = new TreeSet<>();
				}
				set.addAll(Arrays.asList(modules));
				set.remove(module);
				tmp.put(module, set);
			}
		}
		doCascade(tmp);
		for(Map.Entry<String, Set<String>> en : tmp.entrySet()) {
			ret.put(en.getKey(), StringUtils.join(en.getValue(), ","));
		}
		print(ret, out);
		return ret;
	}

	public static void print(Map<String, String> map) {
		Set<String> keys = map.keySet();
		keys.stream().sorted().forEach(key -> {
			if(StringUtils.isNotBlank(map.get(key))) {
				System.out.println(key+"="+map.get(key));
			}
		});
	}

	public static void print(Map<String, String> map,String file) {
		StringBuffer out = new StringBuffer();
		Set<String> keys = map.keySet();
		keys.stream().sorted().forEach(key -> {
			if(StringUtils.isNotBlank(map.get(key))) {
				out.append(key);
				out.append("=");
				out.append(map.get(key));
				out.append("\n");
			}
		});
		FileUtils.write(file, out.toString(),false);
	}

	private final static Pattern HREF = Pattern.compile("href=\".*\"");

	public static List<String> getAllModule(boolean onlySystem){
		List<String> modules = new ArrayList<>();
		String maven = "http://192.168.200.31:8080/artifactory/repo/com/quanetia/";
		String cont = HttpUtils.get(maven);
		Matcher matcher = HREF.matcher(cont);
		 while (matcher.find()) {
			 String module = matcher.group();
			 // The greedy match runs to the last quote on the line, so split keeps only the first
			 // quoted value, and slashes are dropped: href="name/" gives name.
			 module = module.split("\"")[1].replaceAll("/", "");
			 if(onlySystem) {
				 if(module.matches("zkbiosecurity-.*-system")) {
					 modules.add(module);
				 }
			 }else {
				 if(module.startsWith("zkbiosecurity-")){
					 modules.add(module);
				 }
			 }
		 }
		return modules;
	}

	public static void loadDependency(String outPath) {
		List<String> modules = JarUtils.getAllModule(true);
		StringBuilder out = new StringBuilder();
		for(String module : modules) {
			out.append("<dependency>\n");
			out.append("\t<groupId>com.quanetia</groupId>\n");
			out.append("\t<artifactId>");
			out.append(module);
			out.append("</artifactId>\n");
			out.append("\t<version>");
			out.append(JarUtils.getModuleVersion(module));
			out.append("</version>\n");
			out.append("</dependency>\n");
		}
		FileUtils.write(outPath, out.toString(),false);
	}

	public static String getModuleVersion(String module) {
		String version = "";
		String maven = "http://192.168.200.31:8080/artifactory/repo/com/quanetia/"+module;
		String cont = HttpUtils.get(maven);
		Matcher matcher = HREF.matcher(cont);
		 while (matcher.find()) {
			 String v = matcher.group();
			 v = v.split("\"")[1].replaceAll("/", "");
			 // Each matching entry overwrites the previous one, so the last version listed wins,
			 // and the result stays empty when none matches.
			 if(v.matches("[\\d]+.[\\d]+.[\\d]+.*")) {
				 version = v;
			 }
		 }
		return version;
	}

	private static void downloadJar(String module,String out){
		try {
			String maven = "http://192.168.200.31:8080/artifactory/repo/com/quanetia/";
			String version = getModuleVersion(module);
			// Builds the repository layout path module/version/module-version.jar. Failures are
			// only printed, so downloadAllJar goes on with the next module.
			String url = maven+module+"/"+version+"/"+module+"-"+version+".jar";
			out=out+"/"+module+"-"+version+".jar";
			HttpUtils.downloadByGet(url, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void downloadAllJar(String out) {
		List<String> modules = getAllModule(false);
		modules.forEach(module -> {
			downloadJar(module, out);
		});
	}

}
