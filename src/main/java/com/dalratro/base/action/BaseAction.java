/*
 * Base Struts action that gives each action a paging bean and registers it with CommandContext for
 * the current thread, so code reading CommandContext.getPageBean sees the same object the action
 * fills. Search parameters and the search URL are read back from CommandContext, and the context
 * path comes from the injected request.
 */
package com.dalratro.base.action;

import com.dalratro.base.bean.PageBean;
import com.dalratro.base.constants.BasePropertiesConstants;

import org.apache.log4j.Logger;

public class BaseAction extends BaseActionSupport {

	private static final long serialVersionUID = -718030627944502873L;

	/** 日志 **/
	protected static final Logger baseLog = Logger.getLogger(BaseAction.class);
	
	/** 分页信息 **/
	protected PageBean pageBean;
	
	protected String netName;
	
	/**
	 * Creates a fresh PageBean and registers it in the thread context at construction.
	 */
	public BaseAction() {
		if(pageBean == null) {
			pageBean = new PageBean();
		}
		CommandContext.setPageBean(pageBean);
	}
	
	/**
	 * 设置每页显示记录数
	 */
	public void setPageSize(int pageSize) {
		pageBean.setPageSize(pageSize);
		CommandContext.setPageBean(pageBean);
	}	
	
	/**
	 * 获得查询参数
	 */
	public String getSearchParam(){
		return CommandContext.getSearchParam();
	}
	
	/**
	 * 获得查询条件URL
	 */
	public String getSearchUrl(){
		return CommandContext.getSearchURL();
	}

	/** 取得目标路径
	 * 
	 * @return
	 */
	public String getContextPath() {
		return getRequest().getContextPath();
	}

	/**
	 * @return the pageBean
	 */
	public PageBean getPageBean() {
		return pageBean;
	}

	/**
	 * @param pageBean the pageBean to set
	 */
	public void setPageBean(PageBean pageBean) {
		this.pageBean = pageBean;
	}
	
	/**
	 * @return
	 */
	public String getNetName() {
		netName=BasePropertiesConstants.NET_NAME;
		return netName;
	}
	
}
