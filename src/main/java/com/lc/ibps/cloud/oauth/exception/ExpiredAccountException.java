/*
 * Unchecked exception raised for an expired account, carrying only its message.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号已过期
 */
public class ExpiredAccountException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExpiredAccountException(String message) {
		super(message);
	}
}
