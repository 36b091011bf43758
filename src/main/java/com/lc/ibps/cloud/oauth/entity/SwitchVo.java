/*
 * Binds a user-switch request: client credentials and grant type, the caller's access_token, a
 * username and a tenant, each a plain string left null when the body omits it.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 切换用户请求对象
 */
public class SwitchVo {

	private String grant_type;
	private String client_id;
	private String client_secret;
	private String username;
	private String access_token;
	/**
	 * Unlike its snake_case neighbours this key is camel case, so a body must send tenantId.
	 */
	private String tenantId;

	public String getGrant_type() {
		return grant_type;
	}

	public void setGrant_type(String grant_type) {
		this.grant_type = grant_type;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getClient_secret() {
		return client_secret;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
