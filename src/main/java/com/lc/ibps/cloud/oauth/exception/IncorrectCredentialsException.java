/*
 * Unchecked, message-only exception for a login with a wrong password.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 密码错误
 */
public class IncorrectCredentialsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IncorrectCredentialsException(String message) {
		super(message);
	}
}
