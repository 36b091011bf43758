/*
 * Small string helpers built on StringBuilder and the hutool blank checks.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

public class StringUtil {

	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// append(Object) writes null as "null", so build("ibps", "_", null) gives "ibps_null".
			sb.append(part);
		}
		return sb.toString();
	}

	public static boolean isBlank(String s) {
		return StrUtil.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StrUtil.isNotBlank(s);
	}
}
