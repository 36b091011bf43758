/*
 * Walks to the innermost cause of an exception and returns its message, or its class name when the
 * message is null.
 */
package com.lc.ibps.base.core.util;

public class ExceptionUtil {

	/**
	 * @return 最内层原因的消息，没有消息时为其类名
	 */
	public static String analysisCause(Throwable e) {
		Throwable cause = e;
		// The loop stops at a cause that refers to itself. For example, a RuntimeException
		// wrapping IOException("disk") yields "disk".
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
	}
}
