package com.lc.ibps.cloud.oauth.server;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

import com.lc.ibps.cloud.redis.utils.RedisUtil;

@TestPropertySource(properties = "disruptor.invoke=true")
class SwitchUserDisruptorTest extends SwitchUserSupport {

	@Test
	void theNoticeIsSentFromTheRingBuffer() throws Exception {
		String other = user();
		switchTo(other);
		assertNoticeTo(other, RedisUtil.stringRedisTemplate.opsForList().leftPop(queue, Duration.ofSeconds(10)));
	}
}
