/*
 * Holds login input: account, password, captcha, tenant and check code.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 登录对象
 */
public class LoginVo {

	private String username;
	private String password;
	private String captcha;
	private String tenantId;
	/**
	 * Named in snake_case, unlike the other fields, so it binds from a check_code parameter.
	 */
	private String check_code;

	/**
	 * The no-argument constructor lets frameworks create the object and fill it through the
	 * setters.
	 */
	public LoginVo() {
	}

	/**
	 * Leaves check_code null. InnerContextUtil uses this form with only the account set, to look
	 * up a user.
	 */
	public LoginVo(String username, String password, String captcha, String tenantId) {
		this.username = username;
		this.password = password;
		this.captcha = captcha;
		this.tenantId = tenantId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCheck_code() {
		return check_code;
	}

	public void setCheck_code(String check_code) {
		this.check_code = check_code;
	}
}
