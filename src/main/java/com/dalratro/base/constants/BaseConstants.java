package com.dalratro.base.constants;

/**
 * 基础常量
 */
public class BaseConstants {
	
	//列表每页显示条数
	public static final int LIST_PAGE_SIZE = 10;
	
	//登录用户信息在session中存放的key
	public static final String LOGIN_USER = "LOGIN_USER";
	
	//全局session中的key
	public static final String GLOBAL_SESSION_ID = "GLOBAL_SESSION_ID";
	
	//系统管理员manageId
	public static final String SECURITY_MANAGE_NAME = "securityManage";
	
	//系统管理员userId
	public static final String USER_SUPER_MANAGE = "root";	
	
	//success代表成功
	public static final String SUCCESS="success";
	
	//权限中所有资源信息的标志
	public static final String RESOURCE_QUERY_FLAG_ALL="@all@";

	//分割用字符串
	public static final String SPLIT_STRING="@_@";
		
	//日志用操作类型--新增
	public static final String RESOURCE_OPERATE_TYPE_INSERT="INSERT";
	
	//日志用操作类型--删除
	public static final String RESOURCE_OPERATE_TYPE_DELETE="DELETE";
	
	//日志用操作类型--更新
	public static final String RESOURCE_OPERATE_TYPE_UPDATE="UPDATE";
	
	//日志用操作类型--恢复
	public static final String RESOURCE_OPERATE_TYPE_RESTORE="RESTORE";
	
	//true
	public final static String BOOL_TRUE = "true";
}
