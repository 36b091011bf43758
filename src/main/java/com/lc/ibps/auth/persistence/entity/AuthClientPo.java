/*
 * Holds one row of the client table. Spring's row mapper fills it through the setters, whose names
 * are the column names in camel case.
 */
package com.lc.ibps.auth.persistence.entity;

import java.io.Serializable;

/**
 * 客户端（表 ibps_auth_client）：scope、grant_types 为逗号分隔的授权范围、授权类型
 */
public class AuthClientPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientId;
	private String clientSecret;
	private String clientUri;
	/**
	 * Matched entry by entry after the value is split on commas and each entry is trimmed, so
	 * "sso, api" grants sso.
	 */
	private String scope;
	private String grantTypes;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getClientUri() {
		return clientUri;
	}

	public void setClientUri(String clientUri) {
		this.clientUri = clientUri;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getGrantTypes() {
		return grantTypes;
	}

	public void setGrantTypes(String grantTypes) {
		this.grantTypes = grantTypes;
	}
}
