/*
 * Reads and writes INI files through IniEditor, loading the file from disk on every call with no
 * caching. The readers log read failures and fall back to an empty result. setValue instead
 * rethrows them unchecked, so callers see a failed write.
 */
package com.quanetia.tray.utils;

import com.nikhaldimann.inieditor.IniEditor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ini配置工具
 *
 */
public class IniUtils {
	private static final Logger log = LoggerFactory.getLogger(IniUtils.class);

	/**
	 * @param path 路径
	 * @param section 分节
	 * @param propName 属性名
	 */
	public static String getValue(String path,String section, String propName) {
		// Stays empty when the file cannot be loaded.
		String result="";
		IniEditor ini = new IniEditor();
		try {
			ini.load(new File(path));
			result = ini.get(section, propName);
		} catch (IOException e) {
			log.error("文件读取失败：");
		}
		return result;
	}

	public static Map<String, String> getSection(String path,String sec) {
		// LinkedHashMap keeps the options in the order optionNames returns them.
		Map<String, String> props = new LinkedHashMap<>();
		IniEditor ini = new IniEditor();
		try {
			ini.load(new File(path));
			if (!ini.hasSection(sec)) {
				return props;
			}
			List<String> names = ini.optionNames(sec);
			for (String name : names) {
				props.put(name, ini.get(sec, name));
			}
		} catch (IOException e) {
			log.error("文件读取失败：");
		}
		return props;
	}

	/**
	 * 设置ini文件
	 *
	 */
	public static void setValue(String path,String section, String propName,String propValue) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new File(path));
			// A missing section is created first, then the whole file is written back to the same
			// path.
			if(!ini.hasSection(section)) {
				ini.addSection(section);
			}
			ini.set(section, propName, propValue);
			ini.save(new File(path));
		} catch (IOException e) {
			log.error("文件读取失败：");
			throw new UncheckedIOException(e);
		}
	}

}
