/*
 * Immutable pairing of one page of rows with its PageResult. The list is kept by reference and not
 * copied.
 */
package com.lc.ibps.cloud.entity;

import java.util.List;

import com.lc.ibps.base.framework.page.PageResult;

/**
 * 分页数据：一页的数据及分页结果
 */
public class APIPageList<T> {

	private final List<T> data;
	private final PageResult pageResult;

	public APIPageList(List<T> data, PageResult pageResult) {
		this.data = data;
		this.pageResult = pageResult;
	}

	public List<T> getData() {
		return data;
	}

	public PageResult getPageResult() {
		return pageResult;
	}
}
