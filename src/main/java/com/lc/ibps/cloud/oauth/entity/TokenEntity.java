/*
 * Token response body; its getter names yield the snake_case keys the tests read, such as
 * data.access_token, data.refresh_token and data.uid.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 令牌
 */
public class TokenEntity {

	private String access_token;
	private String refresh_token;
	private String primary_refresh_token;
	/**
	 * Boxed Long, so an unset lifetime stays null rather than reading as zero.
	 */
	private Long expires_in;
	private Long remind_in;
	/**
	 * The tests expect the user's id here, and null once TokenConfig's response-uid switch is off.
	 */
	private String uid;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getPrimary_refresh_token() {
		return primary_refresh_token;
	}

	public void setPrimary_refresh_token(String primary_refresh_token) {
		this.primary_refresh_token = primary_refresh_token;
	}

	public Long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(Long expires_in) {
		this.expires_in = expires_in;
	}

	public Long getRemind_in() {
		return remind_in;
	}

	public void setRemind_in(Long remind_in) {
		this.remind_in = remind_in;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
