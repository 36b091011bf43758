/*
 * Runtime exception that carries a numeric status code along with its message.
 */
package com.lc.ibps.base.core.exception;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 业务异常，带状态码
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public BaseException(String message) {
		// The one-argument form sets the code to ILLEGAL_REQUEST.
		this(StateEnum.ILLEGAL_REQUEST.getCode(), message);
	}

	/**
	 * @param args 消息参数，调用方已格式化时仅作记录
	 */
	public BaseException(int code, String message, Object... args) {
		// The message is passed to the superclass unchanged, and args play no part in it.
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
