/*
 * Tests token issue and verification end to end: the password, client-credentials and refresh
 * grants, verification with and without context, single sign-on and client checks. Each test makes
 * its own client and users and gets tokens through the token endpoint. It then reads the state
 * code, data or cause from the JSON answer. Some tests change settings or tokenConfig to turn a
 * behaviour on before the request that should show it.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.jayway.jsonpath.DocumentContext;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

class TokenProviderTest extends ServerTestSupport {

	@Test
	void verifyOfAnUnknownTokenAnswersTheInvalidTokenState() throws Exception {
		DocumentContext result = verify("nope");
		assertThat(state(result)).isEqualTo(StateEnum.ILLEGAL_TOKEN.getCode());
		assertThat(result.read("$.message", String.class)).isEqualTo(StateEnum.ILLEGAL_TOKEN.getText());
	}

	@Test
	void passwordGrantIssuesATokenAndRefusesEachBadLogin() throws Exception {
		String clientId = client();
		String account = user();
		DocumentContext token = passwordToken(clientId, account);
		assertThat(state(token)).isEqualTo(StateEnum.SUCCESS.getCode());
		// The answer carries uid as id- followed by the account name.
		assertThat(token.read("$.data", Map.class)).containsKeys("access_token", "refresh_token", "expires_in", "remind_in").containsEntry("uid", "id-" + account);

		// Copied into a HashMap because Map.of is immutable and the password is changed below.
		Map<String, String> body = new HashMap<>(Map.of("grant_type", "password_credentials", "client_id", clientId, "client_secret", SECRET, "username", account, "password", "wrong"));
		assertThat(state(token(body))).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
		body.put("password", "");
		// An empty password is told apart from a wrong one: it answers the empty-field cause
		// rather than ILLEGAL_ACCOUNT_PASSWORD.
		assertThat(token(body).read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_OR_PASSWORD_EMPTY.getText());
		assertThat(state(passwordToken(clientId, "nobody" + RUN))).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_UNKOWN.getCode());
		// Each account state made through the user helper must map to its own refusal code.
		assertThat(state(passwordToken(clientId, user("locked", false)))).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
		assertThat(state(passwordToken(clientId, user("inactive", false)))).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_INACTIVE.getCode());
		assertThat(state(passwordToken(clientId, user("expired", false)))).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_EXPIRED.getCode());
		assertThat(state(passwordToken(clientId, user("disabled", false)))).isEqualTo(StateEnum.ILLEGAL_ACCOUNT_DISABLED.getCode());
	}

	@Test
	void clientCredentialsTokenVerifiesAsTheClient() throws Exception {
		String clientId = client();
		DocumentContext token = token(Map.of("grant_type", "client_credentials", "client_id", clientId, "client_secret", SECRET));
		assertThat(verify(token.read("$.data.access_token")).read("$.data", String.class)).isEqualTo(clientId);
	}

	@Test
	void verifyAnswersTheAccountItsContextAndExpiry() throws Exception {
		String clientId = client();
		String account = user();
		String accessToken = passwordToken(clientId, account).read("$.data.access_token");
		DocumentContext result = verify(accessToken);
		assertThat(result.read("$.data", String.class)).isEqualTo(account);
		// Besides the account in data, the verify answer carries the client, grant type, email and
		// mobile as variables.
		assertThat(result.read("$.variables", Map.class)).containsEntry("clientId", clientId).containsEntry("grant.type", "password_credentials")
				.containsEntry("email", account + "@example.org").containsKey("mobile");

		result = call(MockMvcRequestBuilders.get("/token/verify/context").param("access_token", accessToken).param("needContext", "true"));
		assertThat(result.read("$.variables.context", Map.class)).containsEntry("account", account).containsEntry("userId", "id-" + account);

		// With nfdw.oauth.enable blank and tenants on, a tenant header does not stop verification.
		// The test expects no data source to be left set in DbContextHolder after the call.
		setting("nfdw.oauth.enable", "");
		setting("tenant.enabled", true);
		result = call(MockMvcRequestBuilders.get("/token/verify/context").param("access_token", accessToken).header("X-Authorization-tenantid", "t1"));
		assertThat(result.read("$.data", String.class)).isEqualTo(account);
		assertThat(DbContextHolder.getDataSource()).isNull();

		// Deleting only the access entry turns verify into EXPIRED_TOKEN, unlike the unknown token
		// in the first test, which answers ILLEGAL_TOKEN.
		RedisUtil.redisTemplate.delete("ibps:test:access.token:" + accessToken);
		assertThat(state(verify(accessToken))).isEqualTo(StateEnum.EXPIRED_TOKEN.getCode());
	}

	@Test
	void refreshIssuesANewPairAndRetiresTheOldAccessToken() throws Exception {
		String clientId = client();
		String account = user();
		DocumentContext first = passwordToken(clientId, account);
		// The refresh grant here sends neither a client id nor a secret.
		Map<String, String> refresh = new HashMap<>(Map.of("grant_type", "refresh_token", "refresh_token", first.read("$.data.refresh_token")));
		DocumentContext second = token(refresh);
		assertThat(state(second)).isEqualTo(StateEnum.SUCCESS.getCode());
		assertThat(second.read("$.variables.context", Map.class)).containsEntry("account", account).containsEntry("userId", "id-" + account);
		assertThat(verify(second.read("$.data.access_token")).read("$.data", String.class)).isEqualTo(account);
		assertThat(state(verify(first.read("$.data.access_token")))).isEqualTo(StateEnum.EXPIRED_TOKEN.getCode());

		// With complex refresh validation on, the same request without client id and secret is
		// refused as incomplete.
		tokenConfig.setRefreshTokenValidComplex(true);
		refresh.put("refresh_token", second.read("$.data.refresh_token"));
		assertThat(token(refresh).read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
	}

	@Test
	void singleSignOnRetiresTheOlderTokenOnlyWhenOn() throws Exception {
		String clientId = client();
		String account = user();
		String first = passwordToken(clientId, account).read("$.data.access_token");
		passwordToken(clientId, account);
		// With single sign-on off, a second grant for the same account leaves the first token
		// valid.
		assertThat(verify(first).read("$.data", String.class)).isEqualTo(account);

		tokenConfig.getAuthorizationPassword().setSingle(true);
		passwordToken(clientId, account);
		// Once single is on, a new grant makes the earlier token verify with no account in data.
		assertThat(verify(first).read("$.data", String.class)).isNull();
	}

	@Test
	void clientWithoutTheGrantTypeOrWithAWrongSecretIsRefused() throws Exception {
		String account = user();
		assertThat(passwordToken(client("client_credentials"), account).read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_GRANT_TYPE.getText());
		// A wrong secret at the token endpoint answers the NO_MATCH cause, where the switch
		// endpoint answered ILLEGAL_CLIENT_ID_SECRET.
		DocumentContext result = token(Map.of("grant_type", "password_credentials", "client_id", client(), "client_secret", "wrong", "username", account, "password", PASSWORD));
		assertThat(result.read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
	}
}
