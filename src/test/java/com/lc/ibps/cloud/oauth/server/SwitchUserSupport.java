/*
 * Shared setup and helpers for the switch-user tests. switchTo turns the switch notice on, points
 * it at the per-admin Redis list and switches from the admin to the given account. assertNoticeTo
 * then checks the JSON notice a test pops from that list.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

/** A client, a super user and a message queue of its own for each switch test. */
abstract class SwitchUserSupport extends ServerTestSupport {

	protected String clientId;
	protected String admin;
	protected String queue;

	@BeforeEach
	void addClientAndAdmin() {
		clientId = client();
		admin = user("active", true);
		// Keyed by the admin account, so a test that asserts on the list reads only its own
		// admin's notices.
		queue = "ibps:test:mq:" + admin;
	}

	protected DocumentContext switchUser(String path, String grantType, String secret, String accessToken, String account) throws Exception {
		// Map.of rejects null values, so every argument here must be non-null.
		return post(path, Map.of("grant_type", grantType, "client_id", clientId, "client_secret", secret, "access_token", accessToken, "username", account));
	}

	protected DocumentContext switchTo(String account) throws Exception {
		setting("com.lc.mq.message.switch.user.enabled", true);
		setting("com.lc.mq.message.switch.user.types", "inner,mail");
		setting("com.lc.mq.message.queue", queue);
		// The settings go in before the request, so the switch it triggers runs with them; a fresh
		// admin password token is fetched on each call.
		return switchUser("/token/switch", "password_credentials", SECRET, passwordToken(clientId, admin).read("$.data.access_token"), account);
	}

	protected void assertNoticeTo(String account, String message) {
		DocumentContext notice = JsonPath.parse(message);
		// containsExactly also checks order and count, so the types must come back as inner then
		// mail, as set in switchTo.
		assertThat(notice.read("$.types", List.class)).containsExactly("inner", "mail");
		assertThat(notice.read("$.receivers", List.class)).containsExactly("id-" + account);
		assertThat(notice.read("$.receiverNames", List.class)).containsExactly("Name " + account);
		assertThat(notice.read("$.subject", String.class)).isEqualTo("账号登录提醒");
		assertThat(notice.read("$.content", String.class)).isEqualTo("管理员【" + admin + ":Name " + admin + "】切换登录了您的账号【" + account + ":Name " + account + "】！");
		assertThat(notice.read("$.contentType", String.class)).isEqualTo("PLAIN");
	}
}
