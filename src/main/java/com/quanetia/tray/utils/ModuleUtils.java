/*
 * Derives a module name from a jar file name by keeping the dash-separated parts before the first
 * one that starts with digits and a dot.
 */
package com.quanetia.tray.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 模块操作类
 *
 */
public class ModuleUtils {
	/**
	 *获取模块名称
	 */
	public static String getModuleName(String jar) {
		StringBuilder name = new StringBuilder();
		if(StringUtils.isNotBlank(jar)) {
			String[] names = jar.split("-");
			for(int i=0;i<names.length;i++) {
				// Example: foo-core-1.2.0.jar splits into foo, core and 1.2.0.jar, and yields
				// foo-core. Blank input yields an empty string.
				if(names[i].matches("[\\d]+\\.(.)*")){
					break;
				}
				name.append(names[i]);
				name.append("-");
			}
			if(name.length() > 0) {
				name.deleteCharAt(name.length() - 1);
			}
		}
		return name.toString();
	}
	
}
