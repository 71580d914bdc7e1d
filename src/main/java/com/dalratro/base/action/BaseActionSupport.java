/*
 * Holds the servlet request, response, application map and parameter map that Struts injects
 * through its Aware interfaces, and exposes them to subclass actions. The Spring application
 * context is looked up once from the servlet context and kept in a static field shared by all
 * actions. The session is not taken from the request field but from CommandContext, which must
 * have a request set on the current thread.
 */
package com.dalratro.base.action;

import com.opensymphony.xwork2.ActionSupport;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.ApplicationAware;
import org.apache.struts2.interceptor.ParameterAware;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class BaseActionSupport extends ActionSupport implements ServletRequestAware, ServletResponseAware, ApplicationAware,
	ParameterAware {

	private static final long serialVersionUID = -446726763424303571L; 

	/**
	 * Filled lazily by getWebApplicationContext and shared across all instances.
	 */
	private static ApplicationContext webApplicationContext=null; //工厂类

	/**
	 * 提供对当前的请求的访问权。
	 */
	private HttpServletRequest request=null;
	
	
	
	/**
	 * 提供对当前的响应的访问权。
	 */
	private HttpServletResponse response=null;
	
	
	
	/**
	 * 提供对当前application的访问权。
	 */
	@SuppressWarnings("unchecked")
	private Map application=null;
	
	
	
	/**
	 * 提供对应action对应的request参数的访问权，(java.util.Map注意是没有翻译String[] emp
	 * = (String[]) params.get("id");) <br>
	 * 类似request.getParameter("id")
	 */
	@SuppressWarnings("unchecked")
	private Map parameters=null;
	
	
	/**
	 * 跳转到成功页面
	 */
	protected static final String SUCCESS = "success";
	
	/**
	 * 获得webApplicationContext对象
	 * 
	 * @return
	 */
	public static ApplicationContext getWebApplicationContext() {
		// The first call resolves the Spring context through the Struts-held servlet context, so
		// it needs a Struts action context on that thread; later calls return the cached one.
		if (webApplicationContext == null) {

			webApplicationContext = WebApplicationContextUtils.getWebApplicationContext(getServletContext());

		}
		return webApplicationContext;
	}
	
	
    /**
     * 取得目标路径
     * 
     * @return
     */
    protected String getRequestContextPath() {
        // Null until Struts calls setServletRequest, so only usable during a request.
        return request.getContextPath();
    }
	
	/**
	 * 接口方法
	 * 参数HttpServletRequest
	 */
	@Override
	public void setServletRequest(HttpServletRequest httpServletRequest) {
		  this.request=httpServletRequest;

		
	}
	
	
	/**
	 * 接口方法
	 * 参数HttpServletResponse
	 */
	@Override
	public void setServletResponse(HttpServletResponse httpServletResponse) {
		this.response=httpServletResponse;
		
	}
	
	
	/**
	 * 接口方法
	 * 参数Map(application)
	 */
	@Override
	public void setApplication(Map application) {
		this.application=application;
		
	}
	
	/**
	 * 接口方法
	 * 参数Map(parameter对象)
	 */
	@Override
	public void setParameters(Map parameters) {
		this.parameters=parameters;
		
	}
	
	
	
	/**
	 * 获得application对象
	 */
	@SuppressWarnings("unchecked")
	public Map getApplication() {
		return application;
	}
	
	/**
	 * 获得parameters对象
	 */
	@SuppressWarnings("unchecked")
	public Map getParameters() {
		return parameters;
	}
	
	/**
	 * 获得request对象
	 */
	public HttpServletRequest getRequest() {
		return request;
	}
	
	/**
	 * 获得response对象
	 */
	public HttpServletResponse getResponse() {
		return response;
	}
	
	
	/**
	 * 获得ServletContext对象
	 */
	public  static  ServletContext getServletContext() {
		return ServletActionContext.getServletContext();
	}

	
	/**
	 * 获得session对象
	 */
	public HttpSession getSession() {
		// Delegates to CommandContext, which may return a session from the security application
		// instead of this request's own session.
		return CommandContext.getGlobalSession();
	}
	
	

}
