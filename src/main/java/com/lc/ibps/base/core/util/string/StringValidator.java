/*
 * Accepts a string written as either an IPv4 or an IPv6 address.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.lang.Validator;

public class StringValidator {

	public static boolean isIp(String s) {
		return Validator.isIpv4(s) || Validator.isIpv6(s);
	}
}
