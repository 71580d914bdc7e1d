/*
 * Bean holding one return message string with a getter and setter.
 */
package com.dalratro.base.bean;

/**
 * 基础类
 * 
 */
public class BaseBean {
	
	private String rtnMsg;

	public String getRtnMsg() {
		return rtnMsg;
	}

	public void setRtnMsg(String rtnMsg) {
		this.rtnMsg = rtnMsg;
	}


}
