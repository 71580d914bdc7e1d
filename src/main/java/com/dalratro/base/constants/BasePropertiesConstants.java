/*
 * Reads NET_NAME once, at class initialization, from the netName key of NetName.properties under
 * the classpath directory PathUtil resolves for securityManage, replacing the inline default.
 */
package com.dalratro.base.constants;

import com.dalratro.base.util.PathUtil;
import com.dalratro.base.util.PropertiesUtil;

/**
 * 读取security目录下文件定义的常量
 *
 */
public class BasePropertiesConstants {
	//公司标识
	public static String NET_NAME = "jzw";
	
	static {
		String securityClasspath = PathUtil.getClassPath(BaseConstants.SECURITY_MANAGE_NAME);
		String netNameFilePath = securityClasspath + "NetName.properties";
		PropertiesUtil.setFile(netNameFilePath);
		NET_NAME = PropertiesUtil.getValue("netName");
	}
}
