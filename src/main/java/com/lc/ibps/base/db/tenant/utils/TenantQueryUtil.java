package com.lc.ibps.base.db.tenant.utils;

import java.util.HashMap;
import java.util.Map;

public class TenantQueryUtil {

	/**
	 * @return 租户信息：id 及数据源别名 dsAlias
	 */
	public static Map<String, String> get(String tenantId) {
		Map<String, String> tenant = new HashMap<>();
		tenant.put("id", tenantId);
		tenant.put("dsAlias", TenantUtil.TenantSchemaUtil.getRealDsAlias(tenantId, TenantUtil.getProviderId()));
		return tenant;
	}
}
