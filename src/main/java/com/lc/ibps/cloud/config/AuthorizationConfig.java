/*
 * Binds authorization.default-client and authorization.default-secret from configuration into a
 * component that other beans can inject.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 默认客户端：NFDW 令牌首次校验时以它登记
 */
@Component
@ConfigurationProperties(prefix = "authorization")
public class AuthorizationConfig {

	/**
	 * Both values stay null when the properties are absent.
	 */
	private String defaultClient;
	private String defaultSecret;

	public String getDefaultClient() {
		return defaultClient;
	}

	public void setDefaultClient(String defaultClient) {
		this.defaultClient = defaultClient;
	}

	public String getDefaultSecret() {
		return defaultSecret;
	}

	public void setDefaultSecret(String defaultSecret) {
		this.defaultSecret = defaultSecret;
	}
}
