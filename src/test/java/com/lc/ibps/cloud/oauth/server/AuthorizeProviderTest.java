/*
 * Drives the third-party authorize flow through MockMvc: /authorize/3rd/apply issues a check code,
 * /authorize/3rd/loginState trades it plus the user's credentials for a login state,
 * /authorize/apply trades that for an authorization code, and /token/access trades the code for a
 * token. The tests check that each step's output is single-use and bound to its client, and that
 * each refusal carries its StateEnum code.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.jayway.jsonpath.DocumentContext;
import com.lc.ibps.api.base.constants.StateEnum;

class AuthorizeProviderTest extends ServerTestSupport {

	private DocumentContext apply3rd(String referer, String clientId, String redirectUri) throws Exception {
		// Referer and redirect_uri must fit the client's client_uri; the tests expect a Referer on
		// another host to be refused.
		return call(MockMvcRequestBuilders.get("/authorize/3rd/apply").header("Referer", referer).param("client_id", clientId).param("redirect_uri", redirectUri));
	}

	private Map<String, Object> loginState(String clientId, String checkCode, String account, String password) {
		// Copied into a HashMap because Map.of is immutable and one test swaps redirect_uri
		// afterwards.
		return new HashMap<>(Map.of("loginVo", Map.of("username", account, "password", password), "check_code", checkCode,
				"response_type", "code", "client_id", clientId, "redirect_uri", "example.org"));
	}

	private DocumentContext codeToken(String clientId, String code) throws Exception {
		return token(Map.of("grant_type", "authorization_code", "client_id", clientId, "client_secret", SECRET, "authorize_code", code));
	}

	@Test
	void checkCodeLoginStateCodeAndTokenMakeTheWholeFlow() throws Exception {
		String clientId = client();
		String account = user();
		String checkCode = apply3rd("https://www.example.org/", clientId, "example.org").read("$.data");
		String loginState = post("/authorize/3rd/loginState", loginState(clientId, checkCode, account, PASSWORD)).read("$.data");
		DocumentContext authorized = post("/authorize/apply", Map.of("client_id", clientId, "login_state", loginState, "state", "xyz"));
		// The state given to /authorize/apply comes back unchanged in variables.
		assertThat(authorized.read("$.variables.state", String.class)).isEqualTo("xyz");
		// A login state already traded once is refused.
		assertThat(state(post("/authorize/apply", Map.of("client_id", clientId, "login_state", loginState)))).isEqualTo(StateEnum.ILLEGAL_LOGIN_STATE.getCode());

		String code = authorized.read("$.data");
		// A fresh client with valid credentials cannot redeem a code issued to another client, and
		// the failed attempt does not use the code up.
		assertThat(state(codeToken(client(), code))).isEqualTo(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
		DocumentContext token = codeToken(clientId, code);
		assertThat(verify(token.read("$.data.access_token")).read("$.data", String.class)).isEqualTo(account);
		// After one successful redemption the same code is refused.
		assertThat(state(codeToken(clientId, code))).isEqualTo(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
	}

	@Test
	void checkCodeIsRefusedForABadRefererOrClient() throws Exception {
		String clientId = client();
		assertThat(apply3rd("https://www.other.org/", clientId, "example.org").read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_AUTH_REDIRECT_URI.getText());
		String ipClient = client();
		// With client_uri set to an IP literal, even a Referer on that same IP is refused.
		jdbc.update("UPDATE ibps_auth_client SET client_uri = '127.0.0.1' WHERE client_id = ?", ipClient);
		assertThat(apply3rd("http://127.0.0.1/", ipClient, "127.0.0.1").read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_AUTH_REDIRECT_URI.getText());
		// An unknown client id and an empty one fail with different causes.
		assertThat(apply3rd("https://www.example.org/", "none" + RUN, "example.org").read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_AUTH_PLATFORM_NULL.getText());
		assertThat(apply3rd("https://www.example.org/", "", "example.org").read("$.cause", String.class)).isEqualTo(StateEnum.ILLEGAL_AUTH_CLIENT_ID_NULL.getText());
	}

	@Test
	void loginStateIsRefusedForAWrongPasswordOrCheckCodeAndLogged() throws Exception {
		String clientId = client();
		String account = user();
		String checkCode = apply3rd("https://www.example.org/", clientId, "example.org").read("$.data");
		DocumentContext result = post("/authorize/3rd/loginState", loginState(clientId, checkCode, account, "wrong"));
		assertThat(state(result)).isEqualTo(StateEnum.ILLEGAL_LOGIN.getCode());
		assertThat(result.read("$.cause", String.class)).isEqualTo("密码错误");

		// A never-issued check code is refused, as is a real one sent with a redirect_uri other
		// than the one it was issued for.
		assertThat(state(post("/authorize/3rd/loginState", loginState(clientId, "never", account, PASSWORD)))).isEqualTo(StateEnum.ILLEGAL_AUTH_CHECK_CODE_ERROR.getCode());
		Map<String, Object> body = loginState(clientId, checkCode, account, PASSWORD);
		body.put("redirect_uri", "other.org");
		assertThat(state(post("/authorize/3rd/loginState", body))).isEqualTo(StateEnum.ILLEGAL_AUTH_CHECK_CODE_PARAMETER_ERROR.getCode());
		// Three refusals happen above, yet exactly two loginError rows are expected for this fresh
		// account from the loopback client.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM ibps_common_log WHERE type = 'loginError' AND account = ? AND ip = '127.0.0.1'", Integer.class, account)).isEqualTo(2);
	}
}
