/*
 * Serves the OAuth server's cache administration operations: counting cached entries for every
 * region or for one named region, and flushing all regions or one. Each method passes its work to
 * a static helper on CacheSystemGenericProvider and returns that helper's APIResult as it is. The
 * class itself adds only API documentation and request-parameter binding.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.CacheSystemGenericProvider;
import com.lc.ibps.cloud.provider.GenericProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The bean exists when cache.oauth.system.enabled is "true" or not set at all; any other value
 * leaves these operations unregistered.
 */
@Api(tags = { "缓存系统" }, value = "缓存系统")
@Service("oauthCacheSystemProvider")
@ConditionalOnProperty(prefix = "cache.oauth.system", name = "enabled", havingValue = "true", matchIfMissing = true)
public class CacheSystemProvider extends GenericProvider implements ICacheSystemService {

	@ApiOperation(value = "查询缓存数量", notes = "查询缓存数量")
	@Override
	public APIResult<Map<String, Long>> sizeAll() {
		return CacheSystemGenericProvider.sizeAll0();
	}

	@ApiOperation(value = "查询分区缓存数量", notes = "查询分区缓存数量")
	@Override
	public APIResult<Long> size(@ApiParam(name = "region", value = "分区名", required = true) @RequestParam(name = "region", required = true) String region) {
		return CacheSystemGenericProvider.size0(region);
	}

	@ApiOperation(value = "刷新缓存", notes = "刷新缓存")
	@Override
	public APIResult<Void> flushAll() {
		// Flushes every region in one call; use flush with a region name to clear only one.
		return CacheSystemGenericProvider.flushAll0();
	}

	@ApiOperation(value = "刷新缓存", notes = "刷新缓存")
	@Override
	public APIResult<Void> flush(@ApiParam(name = "region", value = "分区名", required = true) @RequestParam(name = "region", required = true) String region) {
		return CacheSystemGenericProvider.flush0(region);
	}
}
