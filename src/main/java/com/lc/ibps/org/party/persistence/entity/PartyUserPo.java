/*
 * Maps one user row field by field for persistence and Java serialization; status is kept as a
 * plain string rather than UserStatus, and the tests insert active.
 */
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

/**
 * 用户（表 ibps_party_user），密码为 SHA-256 摘要
 */
public class PartyUserPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	/**
	 * Holds the stored digest, which the tests write as SHA2(password, 256), so a typed password
	 * must be hashed the same way before comparing.
	 */
	private String password;
	private String fullname;
	private boolean isSuper;
	private String mobile;
	private String email;
	private String tenantId;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * Alias of getId, so callers asking for a user id get the same key.
	 */
	public String getUserId() {
		return id;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public void setIsSuper(boolean isSuper) {
		this.isSuper = isSuper;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
