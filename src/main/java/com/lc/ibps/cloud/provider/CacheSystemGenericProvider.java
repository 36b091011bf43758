/*
 * Reports the size of Spring cache regions backed by Redis and clears them, looking up the
 * CacheManager bean on every call. A size counts the Redis keys under a region's key prefix with a
 * SCAN. A flush calls the cache's clear. An unknown region name gives a size of 0 and a flush that
 * does nothing.
 */
package com.lc.ibps.cloud.provider;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.cache.CacheManager;
import org.springframework.data.redis.cache.RedisCache;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.cache.redis.RedisUtil;

/**
 * Spring 缓存（Redis）的分区数量及刷新；分区即缓存名，其条目为 Redis 中带该分区键前缀的键
 */
public class CacheSystemGenericProvider {

	public static APIResult<Map<String, Long>> sizeAll0() {
		// The TreeMap keeps regions sorted by name in the result.
		Map<String, Long> sizes = new TreeMap<>();
		for (String region : cacheManager().getCacheNames()) {
			sizes.put(region, size(region));
		}
		APIResult<Map<String, Long>> result = new APIResult<>();
		result.setData(sizes);
		return result;
	}

	public static APIResult<Long> size0(String region) {
		APIResult<Long> result = new APIResult<>();
		result.setData(size(region));
		return result;
	}

	public static APIResult<Void> flushAll0() {
		for (String region : cacheManager().getCacheNames()) {
			cacheManager().getCache(region).clear();
		}
		return new APIResult<>();
	}

	public static APIResult<Void> flush0(String region) {
		if (cacheManager().getCacheNames().contains(region)) {
			cacheManager().getCache(region).clear();
		}
		return new APIResult<>();
	}

	private static CacheManager cacheManager() {
		return AppUtil.getBean(CacheManager.class);
	}

	private static long size(String region) {
		if (!cacheManager().getCacheNames().contains(region)) {
			return 0;
		}
		// The cast requires each region to be a RedisCache. The prefix comes from the cache's own
		// configuration, so the count covers the keys that cache writes.
		String prefix = ((RedisCache) cacheManager().getCache(region)).getCacheConfiguration().getKeyPrefixFor(region);
		// Passing Integer.MAX_VALUE removes the limit, so the size is the number of distinct keys
		// matching prefix*.
		return RedisUtil.Singleton.getInstance().findByPrefix(Integer.MAX_VALUE, prefix).size();
	}
}
