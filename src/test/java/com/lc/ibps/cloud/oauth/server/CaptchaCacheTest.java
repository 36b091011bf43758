/*
 * Checks that a block-puzzle answer sits in Redis from /captcha/get until /captcha/check, which
 * removes it whether the answer passes or fails.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.anji.captcha.util.AESUtil;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

class CaptchaCacheTest extends ServerTestSupport {

	private DocumentContext check(int xOffset) throws Exception {
		DocumentContext puzzle = post("/captcha/get", Map.of("captchaType", "blockPuzzle"));
		String token = puzzle.read("$.repData.token");
		String key = "RUNNING:CAPTCHA:" + token;
		// Reads the stored answer from Redis under the token key to build a right or wrong point.
		DocumentContext answer = JsonPath.parse(RedisUtil.stringRedisTemplate.opsForValue().get(key));
		String point = "{\"x\":" + (answer.read("$.x", Integer.class) + xOffset) + ",\"y\":" + answer.read("$.y") + "}";
		DocumentContext result = post("/captcha/check", Map.of("captchaType", "blockPuzzle", "token", token,
				"pointJson", AESUtil.aesEncrypt(point, puzzle.read("$.repData.secretKey"))));
		assertThat(RedisUtil.stringRedisTemplate.hasKey(key)).isFalse();
		return result;
	}

	@Test
	void thePuzzleAnswerIsKeptInRedisUntilChecked() throws Exception {
		// Each check fetches a new puzzle, so the failed attempt does not affect the passing one.
		assertThat(check(60).read("$.success", Boolean.class)).isFalse();
		assertThat(check(0).read("$.success", Boolean.class)).isTrue();
	}
}
