/*
 * Lets an action run only when the session from CommandContext holds a LOGIN_USER attribute;
 * otherwise it stops the chain and returns the timeout result.
 */
package com.dalratro.base.action;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import javax.servlet.http.HttpSession;

/**
 * This is a interceptor for login.
 * 
 */
public class LoginInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = -4221887015265321323L;
	
	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		HttpSession session = CommandContext.getGlobalSession();
		if (session == null || session.getAttribute("LOGIN_USER") == null) {
			return "timeout"; //超时
		}
		return invocation.invoke();
	}
}
