/*
 * Keeps two per-thread values: the tenant id and a forced tenant map. getTenantDsAlias derives the
 * alias from the tenant id through TenantUtil and does not read the forced tenant.
 */
package com.lc.ibps.base.saas.context;

import java.util.Map;

import com.lc.ibps.base.db.tenant.utils.TenantUtil;

/**
 * 当前线程的租户，及调用期间强制使用的租户
 */
public class TenantContext {

	private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();
	private static final ThreadLocal<Map<String, String>> FORCE_TENANT = new ThreadLocal<>();

	public static void setTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	/**
	 * @return 当前线程（非强制）租户的数据源别名，无租户时为 null
	 */
	public static String getTenantDsAlias() {
		return TenantUtil.TenantSchemaUtil.getRealDsAlias(TENANT_ID.get(), TenantUtil.getProviderId());
	}

	public static void forceTenantObject(Map<String, String> tenant) {
		FORCE_TENANT.set(tenant);
	}

	public static void clearForceTenantObject() {
		FORCE_TENANT.remove();
	}

	/**
	 * Removes both values. Without this call, a pooled thread carries them into its next task.
	 */
	public static void clear() {
		TENANT_ID.remove();
		FORCE_TENANT.remove();
	}
}
