/*
 * Holds the scope strings that are matched against a client's comma-separated scope column.
 */
package com.lc.ibps.auth.constants;

/**
 * 授权范围，与客户端表的 scope 对应
 */
public enum Scope {

	SSO("sso");

	private final String value;

	Scope(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
