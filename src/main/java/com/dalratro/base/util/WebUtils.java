/*
 * Reads cookies of the request held in CommandContext.
 */
package com.dalratro.base.util;

import com.dalratro.base.action.CommandContext;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * web工具类
 */
public class WebUtils {

	/**
	 * 取得当前请求中指定名称的cookie值，没有时返回null
	 * 
	 * @param name cookie名称
	 * @return
	 */
	public static String getCookieByName(String name) {
		HttpServletRequest request = CommandContext.getRequest();
		// No request in CommandContext, or a request with no cookies (getCookies returns null),
		// both lead to null.
		Cookie[] cookies = request == null ? null : request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// The name match is case-sensitive, and among duplicate names the first cookie
				// wins.
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
