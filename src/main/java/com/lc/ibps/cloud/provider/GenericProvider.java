/*
 * Base class for providers. It gives each subclass a logger named after its runtime class, the
 * current servlet request, a paged query filter built from an API request, and a wrapper that
 * attaches page data to a list.
 */
package com.lc.ibps.cloud.provider;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;

public class GenericProvider {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * @return 当前 HTTP 请求
	 */
	protected HttpServletRequest getRequest() {
		// currentRequestAttributes throws when no request is bound to the thread, and the cast
		// requires a servlet request.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected QueryFilter getQueryFilter(APIRequest request) {
		return new QueryFilter(new Page(request.getPageNo(), request.getPageSize()));
	}

	protected <T> APIPageList<T> getAPIPageList(List<T> list) {
		// Only a PageList carries a page result. Any other list is wrapped with a null page
		// result.
		return new APIPageList<>(list, list instanceof PageList ? ((PageList<T>) list).getPageResult() : null);
	}
}
