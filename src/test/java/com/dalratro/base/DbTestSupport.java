package com.dalratro.base;

import static org.junit.Assert.assertEquals;

import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.UserBean;

import com.opensymphony.xwork2.ActionContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.junit.BeforeClass;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Loads the project's Spring file once, signs a user in through CommandContext, as the request
 * filter does, and hands a request to Struts' ServletActionContext.
 */
public abstract class DbTestSupport {
	protected static ApplicationContext context;
	protected static JdbcTemplate jdbc;

	@BeforeClass
	public static void loadContext() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext_systemManage.xml");
			jdbc = (JdbcTemplate) context.getBean("jdbcTemplate");
		}
	}

	/** A request whose session holds a UserBean for userName (none for null), in CommandContext. */
	public static MockHttpServletRequest signIn(String userName) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (userName != null) {
			UserBean user = new UserBean();
			user.setUserName(userName);
			user.setBelongNode("N1");
			request.getSession().setAttribute("LOGIN_USER", user);
		}
		CommandContext.setRequest(request);
		return request;
	}

	/** The cfg_resource_log rows of one operate type; asserts there is exactly one. */
	protected static Map<String, Object> logRow(String operateType) {
		List<Map<String, Object>> rows = jdbc.queryForList(
				"select * from cfg_resource_log where OPERATE_TYPE = ?", operateType);
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** Sets request and a new response in ServletActionContext over a new ActionContext. */
	public static MockHttpServletResponse struts(MockHttpServletRequest request) {
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		ServletActionContext.setRequest(request);
		ServletActionContext.setResponse(response);
		return response;
	}
}
