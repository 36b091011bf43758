/*
 * Maps each grant type to the exact string stored in a client's comma-separated grant list, so
 * CLIENT maps to client_credentials.
 */
package com.lc.ibps.auth.constants;

/**
 * 授权类型，与客户端表的 grant_types 对应
 */
public enum GrantType {

	CODE("code"),
	PASSWORD("password"),
	CLIENT("client_credentials");

	private final String value;

	GrantType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
