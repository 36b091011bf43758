/*
 * Unchecked, message-only exception for a login to a not-yet-activated account.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号未激活
 */
public class InactiveException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InactiveException(String message) {
		super(message);
	}
}
