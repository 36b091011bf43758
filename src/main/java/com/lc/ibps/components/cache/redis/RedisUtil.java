/*
 * Finds live Redis keys by prefix with SCAN and reads their remaining lifetimes, through one
 * shared instance. It uses the string template published by the cloud RedisUtil, which must be set
 * before any call.
 */
package com.lc.ibps.components.cache.redis;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 在线 Redis 键的查找（SCAN）及剩余过期时间
 */
public class RedisUtil {

	public static class Singleton {

		private static final RedisUtil INSTANCE = new RedisUtil();

		public static RedisUtil getInstance() {
			return INSTANCE;
		}
	}

	private StringRedisTemplate template() {
		return com.lc.ibps.cloud.redis.utils.RedisUtil.stringRedisTemplate;
	}

	/**
	 * @return 以 prefix 开头的键，至多 count 个
	 */
	public Set<String> findByPrefix(int count, String prefix) {
		Set<String> keys = new LinkedHashSet<>();
		// Try-with-resources closes the cursor and releases its connection. count(1000) is only a
		// batch-size hint for each SCAN step, not a limit on the results.
		try (Cursor<String> cursor = template().scan(ScanOptions.scanOptions().match(prefix + "*").count(1000).build())) {
			// The loop stops at count keys. The set drops keys that SCAN returns twice, so with
			// count 5 and returned keys a, a, b the result is a, b.
			while (cursor.hasNext() && keys.size() < count) {
				keys.add(cursor.next());
			}
		}
		return keys;
	}

	/**
	 * @return 键的剩余秒数：-1 为永不过期，-2 为不存在
	 */
	public long ttl(String key) {
		return template().getExpire(key, TimeUnit.SECONDS);
	}
}
