/*
 * Resolves message keys for the current thread's locale through the container's MessageSource.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 国际化消息（messages.properties），未定义的键原样返回
 */
public class I18nUtil {

	public static String getMessage(String key) {
		// The key itself is passed as the default message, which is why an unknown key comes back
		// unchanged.
		return AppUtil.getBean(MessageSource.class).getMessage(key, null, key, LocaleContextHolder.getLocale());
	}
}
