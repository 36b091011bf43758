/*
 * Immutable paging summary of page number, page size and total row count. It stores no derived
 * page count.
 */
package com.lc.ibps.base.framework.page;

public class PageResult {

	private final int pageNo;
	private final int pageSize;
	private final int totalCount;

	public PageResult(int pageNo, int pageSize, int totalCount) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
