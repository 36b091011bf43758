/*
 * Builds an immutable single-entry tenant map keyed "id", so calling put on the result throws
 * UnsupportedOperationException.
 */
package com.lc.ibps.base.db.tenant.utils;

import java.util.Collections;
import java.util.Map;

public class TenantQueryUtil {

	/**
	 * @return 租户信息：id
	 */
	public static Map<String, String> get(String tenantId) {
		return Collections.singletonMap("id", tenantId);
	}
}
