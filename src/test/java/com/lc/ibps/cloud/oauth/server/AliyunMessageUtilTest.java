/*
 * Checks the SMS captcha round trip: AliyunMessageUtil.enterprise must send a six-digit code that
 * the gateway process logs and Redis stores under the test prefix for about three minutes,
 * validate must accept it, and the key must be gone after any validation, right or wrong. A mobile
 * the gateway refuses must leave no key.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.jayway.jsonpath.JsonPath;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.util.AliyunMessageUtil;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

/** The SMS captcha through the real Aliyun SDK, which reaches stubs/aliyun-sms through HTTP_PROXY (set in pom.xml). */
class AliyunMessageUtilTest extends ServerTestSupport {

	private static final Path MESSAGES = Path.of("target", "sms-messages.log");
	private static Process gateway;

	@Autowired
	private AppConfig appConfig;

	@BeforeAll
	static void startGateway() throws Exception {
		Files.deleteIfExists(MESSAGES);
		// The log is cleared first so the last line read back always comes from this run.
		gateway = startStub("stubs/aliyun-sms/AliyunSmsGateway.java", 18091, MESSAGES.toString());
	}

	@AfterAll
	static void stopGateway() {
		gateway.destroy();
	}

	private String send(String mobile) throws Exception {
		assertThat(AliyunMessageUtil.enterprise(appConfig, mobile).isSuccess()).isTrue();
		List<String> lines = Files.readAllLines(MESSAGES);
		// The log line carries templateParam as a JSON string, hence two parses: one for the line,
		// one for the parameter object holding number.
		String number = JsonPath.parse(JsonPath.parse(lines.get(lines.size() - 1)).read("$.templateParam", String.class)).read("$.number");
		assertThat(number).matches("\\d{6}");
		assertThat(RedisUtil.redisTemplateString.opsForValue().get("ibps:test:register_mobile:" + mobile)).isEqualTo(number);
		// Seconds left; 170 to 180 accepts a 180-second lifetime that has already run for up to
		// ten.
		assertThat(RedisUtil.redisTemplateString.getExpire("ibps:test:register_mobile:" + mobile)).isBetween(170L, 180L);
		return number;
	}

	@Test
	void aSentCaptchaValidatesOnceAndAWrongOneIsRefused() throws Exception {
		// 139 plus eight clock digits, e.g. nanoTime ending in 12345678 gives 13912345678, so runs
		// do not share a key.
		String mobile = String.format("139%08d", System.nanoTime() % 100000000);
		AliyunMessageUtil.validate(appConfig, mobile, send(mobile));
		assertThat(RedisUtil.redisTemplateString.hasKey("ibps:test:register_mobile:" + mobile)).isFalse();

		String number = send(mobile);
		// Sends 000000 unless that is the real code, then 111111, so the guess is always wrong.
		assertThatThrownBy(() -> AliyunMessageUtil.validate(appConfig, mobile, number.equals("000000") ? "111111" : "000000"))
				.isInstanceOf(BaseException.class).hasMessage(StateEnum.ILLEGAL_VALID_CODE.getText());
		assertThat(RedisUtil.redisTemplateString.hasKey("ibps:test:register_mobile:" + mobile)).isFalse();
	}

	@Test
	void aMobileTheGatewayRefusesStoresNothing() throws Exception {
		APIResult<Void> result = AliyunMessageUtil.enterprise(appConfig, "12345");
		assertThat(result.getState()).isEqualTo(StateEnum.ERROR_SYSTEM_AUTH.getCode());
		assertThat(result.getCause()).isEqualTo("验证码发送失败");
		assertThat(RedisUtil.redisTemplateString.hasKey("ibps:test:register_mobile:12345")).isFalse();
	}
}
