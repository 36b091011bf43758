/*
 * Carries the authorization-code request. The snake_case field names match the client_id,
 * login_state and state request parameters, so parameters of those names bind to them.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 授权码请求对象
 */
public class AuthorizeVo {

	private String client_id;
	private String login_state;
	private String state;

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getLogin_state() {
		return login_state;
	}

	public void setLogin_state(String login_state) {
		this.login_state = login_state;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
