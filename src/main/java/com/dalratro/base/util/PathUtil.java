/*
 * Finds the WEB-INF/classes directory of a sibling web application next to the current one.
 */
package com.dalratro.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

/**
 * 路径工具类
 */
public class PathUtil {

	private static final Logger log = Logger.getLogger(PathUtil.class);

	private static final String WEB_CLASSES = "/WEB-INF/classes/";

	/**
	 * 取得与当前应用同目录下的web应用的classes目录，以"/"结尾；
	 * 当前应用不在WEB-INF/classes结构中时，返回当前classes目录
	 * 
	 * @param webName web应用名称
	 */
	public static String getClassPath(String webName) {
		String path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
		try {
			// Decoding turns escapes such as %20 back into spaces; if decoding fails, the path
			// stays encoded.
			path = URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		int index = path.indexOf(WEB_CLASSES);
		if (index < 0) {
			return path;
		}
		// For /srv/webapps/app/WEB-INF/classes/ the index points at /WEB-INF. The slash searched
		// back from it ends /srv/webapps/, so webName "other" gives
		// /srv/webapps/other/WEB-INF/classes/.
		String webappsPath = path.substring(0, path.lastIndexOf('/', index - 1) + 1);
		return webappsPath + webName + WEB_CLASSES;
	}
}
