/*
 * Binds the oauth.token.* settings into a component: token lifetimes in seconds, refresh
 * behaviour, and one Authorization block per grant type. BaseProvider reads remind as the lifetime
 * of each identity's token key set. The three Authorization fields are final and have only
 * getters, so Spring Boot fills the existing nested objects, for example
 * oauth.token.authorization-password.single.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 令牌配置，时长单位为秒
 */
@Component
@ConfigurationProperties(prefix = "oauth.token")
public class TokenConfig {

	/** 访问令牌有效期 */
	private Long expires;
	/** 刷新令牌有效期 */
	private Long remind;
	/** 登录状态码、校验码、授权码有效期 */
	private Long acexpires;
	private boolean responseUid;
	/** 刷新时是否换发刷新令牌 */
	private boolean refreshCycle;
	/** 刷新时是否须校验客户端（及密码模式的账号密码） */
	private boolean refreshTokenValidComplex;
	/**
	 * Until configured, each grant type is enabled and not single.
	 */
	private final Authorization authorizationCode = new Authorization();
	private final Authorization authorizationPassword = new Authorization();
	private final Authorization authorizationClient = new Authorization();

	/**
	 * The durations are boxed Long values and stay null until configured.
	 */
	public Long getExpires() {
		return expires;
	}

	public void setExpires(Long expires) {
		this.expires = expires;
	}

	public Long getRemind() {
		return remind;
	}

	public void setRemind(Long remind) {
		this.remind = remind;
	}

	public Long getAcexpires() {
		return acexpires;
	}

	public void setAcexpires(Long acexpires) {
		this.acexpires = acexpires;
	}

	public boolean isResponseUid() {
		return responseUid;
	}

	public void setResponseUid(boolean responseUid) {
		this.responseUid = responseUid;
	}

	public boolean isRefreshCycle() {
		return refreshCycle;
	}

	public void setRefreshCycle(boolean refreshCycle) {
		this.refreshCycle = refreshCycle;
	}

	public boolean isRefreshTokenValidComplex() {
		return refreshTokenValidComplex;
	}

	public void setRefreshTokenValidComplex(boolean refreshTokenValidComplex) {
		this.refreshTokenValidComplex = refreshTokenValidComplex;
	}

	public Authorization getAuthorizationCode() {
		return authorizationCode;
	}

	public Authorization getAuthorizationPassword() {
		return authorizationPassword;
	}

	public Authorization getAuthorizationClient() {
		return authorizationClient;
	}

	/**
	 * 一种授权方式：是否启用，是否单点（新令牌使同一身份的旧令牌失效）
	 */
	public static class Authorization {

		/**
		 * Stays enabled unless set to false, and single defaults to false.
		 */
		private boolean enable = true;
		private boolean single;

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public boolean isSingle() {
			return single;
		}

		public void setSingle(boolean single) {
			this.single = single;
		}
	}
}
