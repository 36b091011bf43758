/*
 * Keeps the Spring ApplicationContext in a static field once the container calls
 * setApplicationContext. It then offers configuration lookups, bean lookup and event publishing as
 * static methods. Every static method reads that field, so a call made before the container has
 * created this component throws NullPointerException.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.stereotype.Component;

/**
 * Spring 上下文持有者：读取配置、获取 Bean、发布事件
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	/**
	 * The value goes through the environment's conversion service, so "true" read as Boolean.class
	 * gives TRUE, and a missing key gives null.
	 */
	public static <T> T getProperty(String key, Class<T> targetType) {
		return context.getEnvironment().getProperty(key, targetType);
	}

	/**
	 * defaultValue is returned only when the key is absent.
	 */
	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return context.getEnvironment().getProperty(key, targetType, defaultValue);
	}

	/**
	 * @return 容器中该类型的 Bean，没有时为 null
	 */
	public static <T> T getBean(Class<T> type) {
		// Throws NoUniqueBeanDefinitionException when several beans of the type qualify and none
		// of them is primary.
		return context.getBeanProvider(type).getIfAvailable();
	}

	public static void publishEvent(ApplicationEvent event) {
		context.publishEvent(event);
	}
}
