/*
 * Publishes Redis templates as static fields when Spring creates this component, so static code
 * elsewhere can reach Redis. The fields stay null until that happens.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * 静态的 Redis 模板，应用启动时设置；键和值都以字符串存储
 */
@Component
public class RedisUtil {

	public static RedisTemplate<String, Object> redisTemplate;
	/**
	 * This field and stringRedisTemplate hold the same template.
	 */
	public static StringRedisTemplate redisTemplateString;
	public static StringRedisTemplate stringRedisTemplate;

	public RedisUtil(StringRedisTemplate template) {
		// This template shares the string template's connection factory. It uses the string
		// serializer for keys, values and hash entries, so anything written through it must be a
		// string.
		RedisTemplate<String, Object> objectTemplate = new RedisTemplate<>();
		objectTemplate.setConnectionFactory(template.getRequiredConnectionFactory());
		objectTemplate.setDefaultSerializer(RedisSerializer.string());
		// The template is built by hand, so afterPropertiesSet must be called here to apply the
		// serializers and initialise it.
		objectTemplate.afterPropertiesSet();
		redisTemplate = objectTemplate;
		redisTemplateString = template;
		stringRedisTemplate = template;
	}
}
