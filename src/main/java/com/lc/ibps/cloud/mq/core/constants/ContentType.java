/*
 * Enumerates message content types; PLAIN is the only one defined.
 */
package com.lc.ibps.cloud.mq.core.constants;

/**
 * 消息内容类型
 */
public enum ContentType {

	PLAIN
}
