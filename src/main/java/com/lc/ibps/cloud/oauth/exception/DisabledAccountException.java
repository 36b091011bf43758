/*
 * Unchecked exception raised for a disabled account, carrying only its message.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号已禁用
 */
public class DisabledAccountException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DisabledAccountException(String message) {
		super(message);
	}
}
