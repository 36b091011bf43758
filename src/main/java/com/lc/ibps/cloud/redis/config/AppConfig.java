/*
 * Builds namespaced Redis keys by joining the configured ibps.redis.prefix and the given parts
 * with colons.
 */
package com.lc.ibps.cloud.redis.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.string.StringUtil;

@Component
public class AppConfig {

	@Value("${ibps.redis.prefix}")
	private String redisPrefix;

	/**
	 * @return 前缀与各部分以冒号连接的 Redis 键
	 */
	public String getRedisKey(String... parts) {
		// With prefix ibps and parts login.state and abc, the key is ibps:login.state:abc. With no
		// parts, the key is ibps: with a trailing colon.
		return StringUtil.build(redisPrefix, ":", String.join(":", parts));
	}
}
