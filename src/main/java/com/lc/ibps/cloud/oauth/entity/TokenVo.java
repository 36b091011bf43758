/*
 * Describes one issued token pair for listing: whose it is, via identity and identityType, and for
 * both the refresh and the access token its string, its lifetime in seconds and its expiry as a
 * Date.
 */
package com.lc.ibps.cloud.oauth.entity;

import java.util.Date;

/**
 * 令牌列表项
 */
public class TokenVo {

	private String identity;
	private String identityType;
	private String refreshToken;
	/**
	 * Primitive long, so unlike TokenEntity's Long fields an unset lifetime reads as 0, not null.
	 */
	private long refreshTokenTtlSeconds;
	/**
	 * Nothing here ties this date to the seconds field, so whoever fills one has to fill the other
	 * from the same moment.
	 */
	private Date refreshTokenTtlDate;
	private String accessToken;
	private long accessTokenTtlSeconds;
	private Date accessTokenTtlDate;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getRefreshTokenTtlSeconds() {
		return refreshTokenTtlSeconds;
	}

	public void setRefreshTokenTtlSeconds(long refreshTokenTtlSeconds) {
		this.refreshTokenTtlSeconds = refreshTokenTtlSeconds;
	}

	public Date getRefreshTokenTtlDate() {
		return refreshTokenTtlDate;
	}

	public void setRefreshTokenTtlDate(Date refreshTokenTtlDate) {
		this.refreshTokenTtlDate = refreshTokenTtlDate;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessTokenTtlSeconds() {
		return accessTokenTtlSeconds;
	}

	public void setAccessTokenTtlSeconds(long accessTokenTtlSeconds) {
		this.accessTokenTtlSeconds = accessTokenTtlSeconds;
	}

	public Date getAccessTokenTtlDate() {
		return accessTokenTtlDate;
	}

	public void setAccessTokenTtlDate(Date accessTokenTtlDate) {
		this.accessTokenTtlDate = accessTokenTtlDate;
	}
}
