/*
 * Tests the request-side parts without a container. They check that LoginInterceptor answers
 * timeout or success, including its lookup of a shared session through a cookie. They also check
 * that CommandContextFilter fills and clears CommandContext, and that BaseAction passes its page
 * bean on. Spring mock servlet objects stand in for the servlet objects, and a proxy stands in for
 * the Struts invocation.
 */
package com.dalratro.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalratro.base.DbTestSupport;
import com.dalratro.base.bean.UserBean;
import com.opensymphony.xwork2.ActionInvocation;

import java.lang.reflect.Proxy;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

public class WebPartsTest {
	/**
	 * The proxy answers every ActionInvocation method with "success", so any other result must
	 * come from the interceptor itself.
	 */
	private final ActionInvocation invocation = (ActionInvocation) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { ActionInvocation.class }, (proxy, method, args) -> "success");

	@Test
	public void loginInterceptorNeedsASignedInUser() throws Exception {
		LoginInterceptor interceptor = new LoginInterceptor();
		// The request has no session user, so the interceptor must stop the call with timeout.
		CommandContext.setRequest(new MockHttpServletRequest());
		assertEquals("timeout", interceptor.intercept(invocation));
		// signIn stores a UserBean under LOGIN_USER and sets the request in CommandContext.
		DbTestSupport.signIn("carol");
		assertEquals("success", interceptor.intercept(invocation));
	}

	@Test
	public void globalSessionIsFoundThroughTheCookie() throws Exception {
		MockServletContext app = new MockServletContext();
		MockServletContext security = new MockServletContext();
		// registerContext makes the security context reachable from app under /securityManage; the
		// shared session is stored there as attribute G1.
		app.registerContext("/securityManage", security);
		MockHttpSession globalSession = new MockHttpSession(security);
		globalSession.setAttribute("LOGIN_USER", new UserBean());
		security.setAttribute("G1", globalSession);
		MockHttpServletRequest request = new MockHttpServletRequest(app);
		CommandContext.setRequest(request);
		// Without the cookie, only the local session is checked, and it has no user.
		assertEquals("timeout", new LoginInterceptor().intercept(invocation));
		// The GLOBAL_SESSION_ID cookie names attribute G1, which leads getGlobalSession to the
		// session holding the user.
		request.setCookies(new Cookie("GLOBAL_SESSION_ID", "G1"));
		assertEquals(globalSession, CommandContext.getGlobalSession());
		assertEquals("success", new LoginInterceptor().intercept(invocation));
	}

	@Test
	public void filterFillsCommandContextWhileTheChainRuns() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/dict%20list.action");
		request.addParameter("name", new String[] { "a", "b" });
		// These four parameters are absent from the expected "name=a,b", so getSearchParam leaves
		// them out.
		for (String skipped : new String[] { "pageBean.currentPage", "pageBean.totalRows", "curtime", "jmpage1" }) {
			request.addParameter(skipped, "1");
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		final String[] seen = new String[1];
		// Records what CommandContext holds while the chain runs, plus whether its request and
		// response are the very objects the filter received.
		FilterChain chain = (req, res) -> seen[0] = CommandContext.getSearchURL() + "?" + CommandContext.getSearchParam()
				+ (CommandContext.getRequest() == req) + (CommandContext.getResponse() == res);
		new CommandContextFilter().doFilter(request, response, chain);
		// %20 in the URI comes back as a space, and the two values of name are joined by a comma.
		assertEquals("/app/dict list.action?name=a,btruetrue", seen[0]);
		assertNull(CommandContext.getRequest());
		assertEquals("", CommandContext.getSearchURL());
	}

	@Test
	public void baseActionHandsItsPageBeanToCommandContext() {
		BaseAction action = new BaseAction();
		action.setPageSize(5);
		action.getPageBean().setCurrentPage(3);
		// Page size set on the action and page number set on its bean both appear in
		// CommandContext, so all of them share one PageBean.
		assertEquals(5, CommandContext.getPageBean().getPageSize());
		assertEquals(3, CommandContext.getPageBean().getCurrentPage());
		assertEquals("testNet", action.getNetName());
	}
}
