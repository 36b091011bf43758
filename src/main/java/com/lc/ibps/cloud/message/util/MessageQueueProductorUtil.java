/*
 * Serializes the message fields into one JSON object and appends it to a Redis list through the
 * shared string template. JSON failures are rethrown unchecked.
 */
package com.lc.ibps.cloud.message.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

/**
 * 消息生产者：把一条 JSON 消息放入 Redis 列表 com.lc.mq.message.queue 的队尾，由平台的消息服务读取
 */
public class MessageQueueProductorUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Each call pushes exactly one message, and the six arguments become JSON fields in the order
	 * they are put below.
	 */
	public static void send(List<String> types, List<String> receivers, List<String> receiverNames, String subject, String content, String contentType) {
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("types", types);
		message.put("receivers", receivers);
		message.put("receiverNames", receiverNames);
		message.put("subject", subject);
		message.put("content", content);
		message.put("contentType", contentType);
		try {
			// The list key is the value of the property com.lc.mq.message.queue, read on every
			// call. rightPush appends the message at the tail.
			RedisUtil.stringRedisTemplate.opsForList().rightPush(AppUtil.getProperty("com.lc.mq.message.queue"), MAPPER.writeValueAsString(message));
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
