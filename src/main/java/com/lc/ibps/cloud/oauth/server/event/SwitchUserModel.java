/*
 * Serializable data holder describing one account switch: the acting account and its display name,
 * the account switched into, the tenant id, and when it happened. The listener reads the tenant
 * and account fields to route and word the reminder.
 */
package com.lc.ibps.cloud.oauth.server.event;

import java.io.Serializable;
import java.util.Date;

/**
 * 切换账号模型
 */
public class SwitchUserModel implements Serializable {

	private static final long serialVersionUID = 4545181221684211750L;
	/**
	 * 切换账号人账号
	 */
	private String fromAccount;
	/**
	 * 切换账号人名称
	 */
	private String fromName;
	/**
	 * 被切换账号
	 */
	private String toAccount;
	/**
	 * 切换时间
	 */
	private Date switchTime = new Date();
	/**
	 * 租户id
	 */
	private String tenantId;

	public SwitchUserModel() {
	}

	/**
	 * switchTime is not a parameter; it keeps its field initializer, the moment this object was
	 * constructed, unless setSwitchTime replaces it.
	 */
	public SwitchUserModel(String fromAccount, String fromName, String toAccount, String tenantId) {
		this.fromAccount = fromAccount;
		this.fromName = fromName;
		this.toAccount = toAccount;
		this.tenantId = tenantId;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}

	public Date getSwitchTime() {
		return switchTime;
	}

	public void setSwitchTime(Date switchTime) {
		this.switchTime = switchTime;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
}
