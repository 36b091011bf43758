/*
 * Holds one row of ibps_common_log: type, operation, account, client address and content.
 * LogUtils.saveLog writes these fields in that column order.
 */
package com.lc.ibps.common.log.persistence.entity;

/**
 * 日志（表 ibps_common_log）
 */
public class LogPo {

	private String type;
	private String op;
	private String account;
	/**
	 * When set through LogBuilder.request, this is the request's remote address, which is the
	 * nearest peer, such as a proxy.
	 */
	private String ip;
	/**
	 * When set through LogBuilder.thr, this is the analysed cause of a throwable.
	 */
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
