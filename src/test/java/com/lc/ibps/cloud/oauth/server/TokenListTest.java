/*
 * Tests the token list endpoints, which take the caller's access token in the
 * X-Authorization-access_token header. /token/query pages through the stored tokens. /token/remove
 * ends another session's access token, or a refresh token together with the access token issued
 * with it. Removing the caller's own tokens, using an unknown type or calling with an invalid
 * caller token is refused.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.DocumentContext;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

class TokenListTest extends ServerTestSupport {

	private DocumentContext post(String path, String accessToken, Object body) throws Exception {
		return call(MockMvcRequestBuilders.post(path).header("X-Authorization-access_token", accessToken)
				.contentType(MediaType.APPLICATION_JSON).content(new ObjectMapper().writeValueAsString(body)));
	}

	/**
	 * Wraps the single token in a list, since the endpoint takes its tokens as a list.
	 */
	private DocumentContext remove(String accessToken, String type, String token) throws Exception {
		return post("/token/remove", accessToken, Map.of("type", type, "tokens", List.of(token)));
	}

	@Test
	void queryPagesThroughEveryToken() throws Exception {
		// Clears every stored refresh token first, so totalCount counts only the three grants
		// below: two password tokens and one client-credentials token.
		RedisUtil.redisTemplate.delete(RedisUtil.redisTemplate.keys("ibps:test:refresh.token*"));
		String clientId = client();
		String account = user();
		String accessToken = passwordToken(clientId, account).read("$.data.access_token");
		passwordToken(clientId, user());
		token(Map.of("grant_type", "client_credentials", "client_id", clientId, "client_secret", SECRET));

		// With three tokens and a page size of two, page 1 holds two rows and page 2 holds the
		// remaining one.
		DocumentContext page = post("/token/query", accessToken, Map.of("pageNo", 1, "pageSize", 2));
		assertThat(page.read("$.data.pageResult.totalCount", Integer.class)).isEqualTo(3);
		List<Map<String, Object>> rows = page.read("$.data.data");
		assertThat(rows).hasSize(2);
		assertThat(rows.get(0)).containsKeys("identity", "identityType", "refreshToken", "refreshTokenTtlSeconds", "refreshTokenTtlDate",
				"accessToken", "accessTokenTtlSeconds", "accessTokenTtlDate");
		rows.addAll(post("/token/query", accessToken, Map.of("pageNo", 2, "pageSize", 2)).read("$.data.data"));
		// The two pages together must hold three distinct identities, among them the user account
		// and the client id from the client-credentials grant.
		assertThat(rows).hasSize(3).extracting(row -> row.get("identity")).doesNotHaveDuplicates().contains(account, clientId);
	}

	@Test
	void removeEndsAnAccessTokenOrARefreshTokenWithItsAccessToken() throws Exception {
		String clientId = client();
		String accessToken = passwordToken(clientId, user()).read("$.data.access_token");
		String other = passwordToken(clientId, user()).read("$.data.access_token");
		assertThat(state(remove(accessToken, "token", other))).isEqualTo(StateEnum.SUCCESS.getCode());
		assertThat(state(verify(other))).isEqualTo(StateEnum.ILLEGAL_TOKEN.getCode());

		DocumentContext third = passwordToken(clientId, user());
		String refreshToken = third.read("$.data.refresh_token");
		// Removing by refresh token also ends the access token issued with it and deletes the
		// refresh entry from Redis.
		assertThat(state(remove(accessToken, "refresh", refreshToken))).isEqualTo(StateEnum.SUCCESS.getCode());
		assertThat(state(verify(third.read("$.data.access_token")))).isEqualTo(StateEnum.ILLEGAL_TOKEN.getCode());
		assertThat(RedisUtil.redisTemplate.hasKey("ibps:test:refresh.token:" + refreshToken)).isFalse();
	}

	@Test
	void removeRefusesTheCallersOwnTokensUnknownTypesAndInvalidCallers() throws Exception {
		DocumentContext own = passwordToken(client(), user());
		String accessToken = own.read("$.data.access_token");
		// Both of the caller's own tokens are refused, the refresh token even when passed with
		// type token.
		for (String token : List.of(accessToken, own.read("$.data.refresh_token", String.class))) {
			DocumentContext result = remove(accessToken, "token", token);
			assertThat(state(result)).isEqualTo(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			assertThat(result.read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_TOKEN_DELETE.getText());
		}
		assertThat(remove(accessToken, "other", "x").read("$.cause", String.class)).isEqualTo("不支持的类型：other");
		// An unknown caller token answers ILLEGAL_TOKEN on both endpoints, even with an empty
		// query body.
		assertThat(state(remove("nope", "token", "x"))).isEqualTo(StateEnum.ILLEGAL_TOKEN.getCode());
		assertThat(state(post("/token/query", "nope", Map.of()))).isEqualTo(StateEnum.ILLEGAL_TOKEN.getCode());
	}
}
