/*
 * Exercises the authorization_nfdw grant against a sign-on server process on port 18092:
 * signOnToken fetches a token for an account from it, and /token/access, given that token as
 * authorize_code, must adopt it as the access token. Refresh, the uid switch, refusals and
 * /token/verify/context accepting an unseen sign-on token when nfdw.oauth.enable is on are covered
 * too.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

/** The authorization_nfdw grant against stubs/nfdw, at nfdw.oauth.token.url of application.yml. */
class NfdwSignOnTest extends ServerTestSupport {

	private static Process signOn;

	@BeforeAll
	static void startSignOn() throws Exception {
		signOn = startStub("stubs/nfdw/NfdwSignOnServer.java", 18092);
	}

	@AfterAll
	static void stopSignOn() {
		signOn.destroy();
	}

	private static String signOnToken(String account) throws Exception {
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18092/token?account=" + account)).build(),
				HttpResponse.BodyHandlers.ofString());
		return JsonPath.read(response.body(), "$.data.token");
	}

	private DocumentContext nfdwToken(String code) throws Exception {
		return token(Map.of("grant_type", "authorization_nfdw", "client_id", "nfdw", "client_secret", "nfdw", "authorize_code", code));
	}

	@Test
	void theSignOnTokenBecomesTheAccessTokenAndRefreshes() throws Exception {
		String account = user();
		String code = signOnToken(account);
		DocumentContext token = nfdwToken(code);
		assertThat(token.read("$.data.access_token", String.class)).isEqualTo(code);
		// uid is the id column user() writes, id- plus the account.
		assertThat(token.read("$.data.uid", String.class)).isEqualTo("id-" + account);
		assertThat(verify(code).read("$.data", String.class)).isEqualTo(account);

		// A refresh carries only the refresh token, with no client credentials.
		DocumentContext refreshed = token(Map.of("grant_type", "refresh_token", "refresh_token", token.read("$.data.refresh_token")));
		assertThat(verify(refreshed.read("$.data.access_token")).read("$.data", String.class)).isEqualTo(account);

		// Reset to true by restoreSettings after the test, so other tests still get uid.
		tokenConfig.setResponseUid(false);
		token = nfdwToken(signOnToken(account));
		assertThat(state(token)).isEqualTo(StateEnum.SUCCESS.getCode());
		assertThat(token.read("$.data.uid", String.class)).isNull();
	}

	@Test
	void anUnknownAccountOrAnEmptyCodeIsRefused() throws Exception {
		// ghost plus RUN has no user row, so the unknown-account refusal is expected; an empty
		// code is an illegal login state instead.
		assertThat(state(nfdwToken(signOnToken("ghost" + RUN)))).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_UNKOWN.getCode());
		assertThat(state(nfdwToken(""))).isEqualTo(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
	}

	@Test
	void verifyRegistersAFreshSignOnTokenWhenEnabled() throws Exception {
		String account = user();
		// Goes into the test property source, removed again after the test.
		setting("nfdw.oauth.enable", true);
		DocumentContext result = call(MockMvcRequestBuilders.get("/token/verify/context").param("access_token", signOnToken(account)));
		assertThat(result.read("$.data", String.class)).isEqualTo(account);
		// A sign-on token first seen by verify is registered under the nfdw client.
		assertThat(result.read("$.variables.clientId", String.class)).isEqualTo("nfdw");

		String accessToken = passwordToken(client(), account).read("$.data.access_token");
		// With the Redis entry of an ordinary password token deleted, verify reports it expired
		// even though the sign-on path is enabled.
		RedisUtil.redisTemplate.delete("ibps:test:access.token:" + accessToken);
		result = call(MockMvcRequestBuilders.get("/token/verify/context").param("access_token", accessToken));
		assertThat(state(result)).isEqualTo(StateEnum.EXPIRED_TOKEN.getCode());
	}
}
