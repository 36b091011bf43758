/*
 * Unchecked, message-only exception for a login whose password has expired.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 密码已过期
 */
public class ExpiredCredentialsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExpiredCredentialsException(String message) {
		super(message);
	}
}
