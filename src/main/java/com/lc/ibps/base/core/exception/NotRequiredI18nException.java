/*
 * BaseException subtype that passes its code and message straight through and marks the message as
 * used as given.
 */
package com.lc.ibps.base.core.exception;

/**
 * 消息无需国际化的业务异常
 */
public class NotRequiredI18nException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotRequiredI18nException(int code, String message) {
		super(code, message);
	}
}
