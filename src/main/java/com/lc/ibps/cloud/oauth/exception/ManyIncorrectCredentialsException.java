/*
 * Unchecked exception for too many wrong passwords, carrying only its message.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 密码错误次数过多
 */
public class ManyIncorrectCredentialsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ManyIncorrectCredentialsException(String message) {
		super(message);
	}
}
