/*
 * Reads the tenant settings from configuration and derives a tenant's data source alias from them.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 多租户：由 tenant.enabled 开启，默认关闭
 */
public class TenantUtil {

	public static boolean isTenantEnabled() {
		return AppUtil.getProperty("tenant.enabled", Boolean.class, false);
	}

	public static String getProviderId() {
		// Falls back to "ibps" when tenant.provider-id is not set.
		return AppUtil.getProperty("tenant.provider-id", "ibps");
	}

	public static class TenantSchemaUtil {

		/**
		 * @return 租户的数据源别名（提供者_租户），无租户时为 null
		 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			// Blank covers null and whitespace. For example, tenant "t1" with provider "ibps"
			// gives "ibps_t1".
			return StringUtil.isBlank(tenantId) ? null : StringUtil.build(providerId, "_", tenantId);
		}
	}
}
