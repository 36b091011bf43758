/*
 * Produces numeric captcha codes of n random digits via Hutool's RandomUtil.
 */
package com.lc.ibps.base.web.util;

import cn.hutool.core.util.RandomUtil;

public class CaptchaUtils {

	/**
	 * @return n 位随机数字
	 */
	public static String generateNum(int n) {
		return RandomUtil.randomNumbers(n);
	}
}
