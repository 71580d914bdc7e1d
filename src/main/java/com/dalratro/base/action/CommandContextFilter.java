/*
 * Servlet filter that puts the request, response, request URI and parameter map into
 * CommandContext before passing the request down the chain, and empties CommandContext afterwards.
 * Code further down, such as WebUtils.getCookieByName, reads these values through CommandContext's
 * static getters.
 */
package com.dalratro.base.action;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 命令上下文过滤器
 * 每个请求开始时设置CommandContext(请求、响应、查询URL、查询参数)，请求结束时清空
 */
public class CommandContextFilter implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		CommandContext.setRequest(request);
		CommandContext.setResponse((HttpServletResponse) res);
		CommandContext.setSearchURL(request.getRequestURI());
		CommandContext.setSearchParam(request.getParameterMap());
		try {
			chain.doFilter(req, res);
		} finally {
			// Runs in finally, so the context is cleared even when the chain throws; the filter
			// test then sees a null request and an empty search URL.
			CommandContext.close();
		}
	}

	public void destroy() {
	}
}
