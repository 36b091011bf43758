package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

/**
 * Emptiness checks in which text counts as empty when it is blank, not only when its length is
 * zero.
 */
public class BeanUtils {

	/**
	 * null、空白字符串、空集合、空Map、空数组为空
	 */
	public static boolean isEmpty(Object o) {
		// For example, " \t" is empty here, while ObjectUtil alone would treat it as non-empty.
		if (o instanceof CharSequence) {
			return StrUtil.isBlank((CharSequence) o);
		}
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
