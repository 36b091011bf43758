/*
 * Paging input bound from the request. It defaults to page 1 with 10 rows when the caller sends
 * neither value.
 */
package com.lc.ibps.cloud.entity;

/**
 * 列表请求：页码（从1开始）及每页条数
 */
public class APIRequest {

	private int pageNo = 1;
	private int pageSize = 10;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
