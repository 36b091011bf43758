/*
 * Declares cache administration endpoints under /cache/system: reads use GET and flushes use POST.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 缓存系统接口
 */
@RequestMapping("/cache/system")
@ResponseBody
public interface ICacheSystemService {

	/**
	 * sizeAll returns every count in one map, while size and flush each take a single region name.
	 */
	@GetMapping("/sizeAll")
	APIResult<Map<String, Long>> sizeAll();

	@GetMapping("/size")
	APIResult<Long> size(String region);

	@PostMapping("/flushAll")
	APIResult<Void> flushAll();

	@PostMapping("/flush")
	APIResult<Void> flush(String region);
}
