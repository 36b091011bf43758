package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;

public class DbUtil {

	/**
	 * @return 数据源 URL 中的数据库类型，如 jdbc:mariadb://... 为 mariadb
	 */
	public static String getCurDBtype() {
		return AppUtil.getProperty("spring.datasource.url").split(":")[1];
	}
}
