/*
 * Backs the captcha library's cache with Redis through the shared string template in RedisUtil.
 * Each cache call maps onto a single Redis operation, so expiry and counting happen on the Redis
 * server.
 */
package com.lc.ibps.cloud.oauth.server.service;

import com.anji.captcha.service.CaptchaCacheService;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.util.concurrent.TimeUnit;

public class CaptchaCacheServiceRedisImpl implements CaptchaCacheService {

	@Override
	public String type() {
		return "redis";
	}

	@Override
	public void set(String key, String value, long expiresInSeconds) {
		RedisUtil.stringRedisTemplate.opsForValue().set(key, value, expiresInSeconds, TimeUnit.SECONDS);
	}

	@Override
	public boolean exists(String key) {
		return RedisUtil.stringRedisTemplate.hasKey(key);
	}

	@Override
	public void delete(String key) {
		RedisUtil.stringRedisTemplate.delete(key);
	}

	@Override
	public String get(String key) {
		return RedisUtil.stringRedisTemplate.opsForValue().get(key);
	}

	@Override
	public Long increment(String key, long val) {
		// Redis starts a missing key at zero, so the first call returns val itself.
		return RedisUtil.stringRedisTemplate.opsForValue().increment(key, val);
	}

}
