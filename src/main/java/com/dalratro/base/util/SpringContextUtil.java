/*
 * Once this class is declared as a bean, Spring calls setApplicationContext. The context is then
 * held in a static field, so any code can fetch beans by name.
 */
package com.dalratro.base.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring上下文工具类，需在Spring配置文件中声明为bean
 */
public class SpringContextUtil implements ApplicationContextAware {

	/** Spring上下文 **/
	private static ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	/**
	 * 按名称取得bean
	 * 
	 * @param name bean名称
	 */
	public static Object getBean(String name) {
		// Until Spring has set the context, applicationContext is null and this call throws
		// NullPointerException.
		return applicationContext.getBean(name);
	}
}
