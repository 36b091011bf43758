/*
 * Checks that a switch-user notice still reaches the Redis list with disruptor.invoke turned on
 * for this class, even when a task published to the disruptor engine just before has thrown.
 */
package com.lc.ibps.cloud.oauth.server;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

@TestPropertySource(properties = "disruptor.invoke=true")
class SwitchUserDisruptorTest extends SwitchUserSupport {

	@Autowired
	private DisruptorEngine disruptorEngine;

	@Test
	void theNoticeIsSentFromTheRingBufferEvenAfterAFailedTask() throws Exception {
		DisruptorModel<String> failing = new DisruptorModel<>();
		failing.setExecution(input -> {
			throw new IllegalStateException(input);
		});
		failing.setExecutionInput("fails");
		// Published ahead of the switch, so the switch happens after the engine has met the
		// exception.
		disruptorEngine.publishEvent(failing);
		String other = user();
		switchTo(other);
		// leftPop with a timeout waits up to ten seconds for the asynchronous notice; if nothing
		// arrives it gives null and the test fails.
		assertNoticeTo(other, RedisUtil.stringRedisTemplate.opsForList().leftPop(queue, Duration.ofSeconds(10)));
	}
}
