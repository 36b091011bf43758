/*
 * Binds a third-party login request: nested LoginVo credentials plus the client fields under their
 * snake_case keys, while loginVo keeps its camel-case key.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 第三方平台授权请求对象
 */
public class AuthorizeCheckVo {

	private LoginVo loginVo;
	private String response_type;
	private String client_id;
	/**
	 * Issued by /authorize/3rd/apply; the tests expect refusal when it was never issued or when
	 * redirect_uri differs from the one it was issued with.
	 */
	private String check_code;
	private String redirect_uri;

	public LoginVo getLoginVo() {
		return loginVo;
	}

	public void setLoginVo(LoginVo loginVo) {
		this.loginVo = loginVo;
	}

	public String getResponse_type() {
		return response_type;
	}

	public void setResponse_type(String response_type) {
		this.response_type = response_type;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getCheck_code() {
		return check_code;
	}

	public void setCheck_code(String check_code) {
		this.check_code = check_code;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}
}
