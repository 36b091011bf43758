/*
 * Lists the states a user account can be in, each carrying the lowercase string getValue returns.
 */
package com.lc.ibps.api.org.constant;

/**
 * 用户状态
 */
public enum UserStatus {

	ACTIVE("active"),
	INACTIVE("inactive"),
	LOCKED("locked"),
	EXPIRED("expired"),
	DISABLED("disabled"),
	DELETED("deleted");

	private final String value;

	UserStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
