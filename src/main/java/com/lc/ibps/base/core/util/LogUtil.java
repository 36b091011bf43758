/*
 * Takes a snapshot of the current thread's SLF4J MDC so it can be handed to another thread.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {

	/**
	 * @return 当前线程日志上下文的副本，可能为 null
	 */
	public static Map<String, String> getMDC() {
		return MDC.getCopyOfContextMap();
	}
}
