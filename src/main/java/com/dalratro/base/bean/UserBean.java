/*
 * Signed-in user; the DAO tests show userName and belongNode landing in USER_NAME and UNIT_ID of
 * each log row.
 */
package com.dalratro.base.bean;

/**
 * 登录用户信息
 */
public class UserBean {

	/** 用户名 **/
	private String userName;

	/** 所属单位 **/
	private String belongNode;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBelongNode() {
		return belongNode;
	}

	public void setBelongNode(String belongNode) {
		this.belongNode = belongNode;
	}
}
