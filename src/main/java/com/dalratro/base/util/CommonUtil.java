/*
 * Two static string helpers: join delegates to Commons Lang, and getStr turns null into "".
 */
package com.dalratro.base.util;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 通用工具类
 */
public class CommonUtil {

	/**
	 * 用分隔符连接字符串列表
	 */
	public static String join(List<String> list, String separator) {
		// StringUtils.join returns null for a null list.
		return StringUtils.join(list, separator);
	}

	/**
	 * 对象转字符串，null返回""
	 */
	public static String getStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
