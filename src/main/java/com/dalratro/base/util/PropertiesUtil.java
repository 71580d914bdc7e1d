/*
 * Keeps one static Properties set that each setFile call replaces as a whole; getValue reads
 * whichever set was loaded last.
 */
package com.dalratro.base.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * properties文件读取工具类
 */
public class PropertiesUtil {

	private static final Logger log = Logger.getLogger(PropertiesUtil.class);

	/** 当前读取的属性 **/
	private static Properties properties = new Properties();

	/**
	 * 设置并读取properties文件
	 * 
	 * @param path 文件全路径
	 */
	public static void setFile(String path) {
		// Loads into a new object and swaps it in at the end. Even after an IOException the swap
		// happens, leaving an empty or partly read set.
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			props.load(in);
		} catch (IOException e) {
			log.error("读取文件失败：" + path, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		properties = props;
	}

	/**
	 * 取得属性值
	 * 
	 * @param key 属性名
	 */
	public static String getValue(String key) {
		// Returns null for a missing key, and for any key before setFile has run.
		return properties.getProperty(key);
	}
}
