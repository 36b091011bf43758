/*
 * Unchecked, message-only exception for a login naming no existing account.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号不存在
 */
public class UnknownAccountException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnknownAccountException(String message) {
		super(message);
	}
}
