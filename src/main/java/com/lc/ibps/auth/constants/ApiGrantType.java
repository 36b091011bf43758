/*
 * Lists the two kinds of identity a token can belong to, each with a lowercase string value.
 */
package com.lc.ibps.auth.constants;

/**
 * 令牌所属身份类型
 */
public enum ApiGrantType {

	CLIENT("client"),
	USER("user");

	private final String value;

	ApiGrantType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
