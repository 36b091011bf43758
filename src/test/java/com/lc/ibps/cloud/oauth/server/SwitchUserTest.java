/*
 * Drives the switch and exit endpoints end to end. A successful switch must yield a token that
 * verifies as the target account and must queue exactly one notice. A switched token cannot switch
 * again but can exit back to the admin, and each refused request must answer its own cause or
 * state code.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

import com.jayway.jsonpath.DocumentContext;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

class SwitchUserTest extends SwitchUserSupport {

	@Test
	void superUserSwitchesAndExitsAndTheSwitchedToUserIsNoticed() throws Exception {
		String other = user("active", true);
		DocumentContext switched = switchTo(other);
		assertThat(switched.read("$.data.primary_refresh_token", String.class)).isNotBlank();
		String switchedToken = switched.read("$.data.access_token");
		assertThat(verify(switchedToken).read("$.data", String.class)).isEqualTo(other);
		// Exactly one notice per switch; the leftPop below removes it from the list.
		assertThat(RedisUtil.stringRedisTemplate.opsForList().size(queue)).isEqualTo(1);
		assertNoticeTo(other, RedisUtil.stringRedisTemplate.opsForList().leftPop(queue));

		// A token obtained by switching is itself refused for a further switch.
		assertThat(switchUser("/token/switch", "password_credentials", SECRET, switchedToken, user()).read("$.cause", String.class))
				.isEqualTo(StateEnum.ILLEGAL_ACCOUNT_SWITCHING_CANNOT_STATE.getText());
		DocumentContext exited = switchUser("/token/switch/exit", "password_credentials", SECRET, switchedToken, admin);
		assertThat(verify(exited.read("$.data.access_token")).read("$.data", String.class)).isEqualTo(admin);
	}

	@Test
	void switchAndExitRefuseWhatTheyDoNotAllow() throws Exception {
		String adminToken = passwordToken(clientId, admin).read("$.data.access_token");
		String other = user();
		// Exiting with the admin's own token, which never switched, is refused.
		assertThat(switchUser("/token/switch/exit", "password_credentials", SECRET, adminToken, admin).read("$.cause", String.class))
				.isEqualTo(StateEnum.ILLEGAL_ACCOUNT_SWITCHING_CANNOT_QUIT.getText());
		assertThat(switchUser("/token/switch", "password_credentials", SECRET, passwordToken(clientId, other).read("$.data.access_token"), admin).read("$.cause", String.class))
				.isEqualTo(StateEnum.ILLEGAL_ACCOUNT_SWITCHING_NOT_ADMIN.getText());
		assertThat(switchUser("/token/switch", "client_credentials", SECRET, adminToken, other).read("$.cause", String.class))
				.isEqualTo("不支持切换的授权类型：client_credentials");
		assertThat(state(switchUser("/token/switch", "password_credentials", "wrong", adminToken, other))).isEqualTo(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
		setting("com.lc.mq.message.switch.user.enabled", false);
		// The queue is still set, so a notice sent despite the disabled flag would land in the
		// list checked below.
		setting("com.lc.mq.message.queue", queue);
		// The admin token still works after the refused calls above, since this switch with it
		// succeeds.
		assertThat(state(switchUser("/token/switch", "password_credentials", SECRET, adminToken, other))).isEqualTo(StateEnum.SUCCESS.getCode());
		assertThat(RedisUtil.stringRedisTemplate.hasKey(queue)).isFalse();
	}
}
