/*
 * Holds a one-based page request and turns it into a zero-based row offset.
 */
package com.lc.ibps.api.base.page;

/**
 * 分页请求：页码从1开始
 */
public class Page {

	private final int pageNo;
	private final int pageSize;

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Page 3 of size 10 gives offset 20, and page 1 always gives offset 0.
	 */
	public int getStartIndex() {
		return (pageNo - 1) * pageSize;
	}
}
