/*
 * Unchecked, message-only exception for a login refused after too many attempts.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 尝试次数过多
 */
public class ExcessiveAttemptsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExcessiveAttemptsException(String message) {
		super(message);
	}
}
