/*
 * Wraps a Page so query code can take a single filter object that carries the paging request.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

public class QueryFilter {

	private final Page page;

	public QueryFilter(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}
}
