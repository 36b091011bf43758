/*
 * Base of the server tests: boots the full application on MariaDB and Redis with a test key prefix
 * and gives tests helpers that insert uniquely named users and clients over JDBC, call endpoints
 * through MockMvc, parse the JSON replies, request tokens, and start child server processes.
 * Per-test changes live in a property source named test and in TokenConfig switches, both reset
 * after every test.
 */
package com.lc.ibps.cloud.oauth.server;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.lc.ibps.cloud.oauth.server.provider.TokenConfig;

/** The server on the real Redis and MariaDB (database ibps_oauth_test), called through MockMvc. */
@SpringBootTest(properties = { "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/ibps_oauth_test?createDatabaseIfNotExist=true",
		"ibps.redis.prefix=ibps:test", "logging.level.com.lc.ibps=off" })
@AutoConfigureMockMvc
public abstract class ServerTestSupport {

	// Shared by user() and client(), so no two generated names in one JVM repeat.
	private static final AtomicInteger SEQ = new AtomicInteger();
	// The start time in base 36, prefixed to every generated name, e.g. u<RUN>1 or c<RUN>2, to
	// keep rows from earlier runs in the same database apart.
	protected static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	protected static final String SECRET = "secret";
	protected static final String PASSWORD = "pw123";

	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected JdbcTemplate jdbc;
	@Autowired
	protected TokenConfig tokenConfig;
	@Autowired
	protected ConfigurableEnvironment environment;

	private final Map<String, Object> settings = new HashMap<>();

	/** Overrides a setting that the code reads at call time, until the test ends. */
	protected void setting(String key, Object value) {
		settings.put(key, value);
		// Removing first lets the source be re-added whole; addFirst puts it above every other
		// source, and the map carries all keys set so far in this test.
		environment.getPropertySources().remove("test");
		environment.getPropertySources().addFirst(new MapPropertySource("test", new HashMap<>(settings)));
	}

	@AfterEach
	void restoreSettings() {
		// The Spring test context, and the TokenConfig inside it, outlive one test, so flags a
		// test flips are put back here.
		environment.getPropertySources().remove("test");
		tokenConfig.setRefreshTokenValidComplex(false);
		tokenConfig.setResponseUid(true);
		tokenConfig.getAuthorizationPassword().setSingle(false);
	}

	protected String user(String status, boolean isSuper) {
		String account = "u" + RUN + SEQ.incrementAndGet();
		// The database hashes the password with SHA2 at 256 bits, the stored digest form; mobile
		// is 138 followed by the account's hash code.
		jdbc.update("INSERT INTO ibps_party_user (id, account, password, fullname, is_super, mobile, email, status) VALUES (?, ?, SHA2(?, 256), ?, ?, ?, ?, ?)",
				"id-" + account, account, PASSWORD, "Name " + account, isSuper, "138" + account.hashCode(), account + "@example.org", status);
		return account;
	}

	protected String user() {
		return user("active", false);
	}

	protected String client(String grantTypes) {
		String clientId = "c" + RUN + SEQ.incrementAndGet();
		// client_uri is the host the tests send as Referer and redirect_uri; grant_types is a
		// comma-separated list.
		jdbc.update("INSERT INTO ibps_auth_client (client_id, client_secret, client_uri, scope, grant_types) VALUES (?, ?, 'example.org', 'sso', ?)",
				clientId, SECRET, grantTypes);
		return clientId;
	}

	protected String client() {
		// Covers the code, password and client-credentials grants; the nfdw tests use their own
		// nfdw client instead.
		return client("code,password,client_credentials");
	}

	protected DocumentContext call(MockHttpServletRequestBuilder request) throws Exception {
		// The body is decoded as UTF-8 explicitly because replies carry Chinese cause texts.
		return JsonPath.parse(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	protected DocumentContext post(String path, Object body) throws Exception {
		return call(MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content(new ObjectMapper().writeValueAsString(body)));
	}

	protected DocumentContext token(Map<String, ?> body) throws Exception {
		return post("/token/access", body);
	}

	protected DocumentContext passwordToken(String clientId, String account) throws Exception {
		return token(Map.of("grant_type", "password_credentials", "client_id", clientId, "client_secret", SECRET, "username", account, "password", PASSWORD));
	}

	protected DocumentContext verify(String accessToken) throws Exception {
		return call(MockMvcRequestBuilders.get("/token/verify").param("access_token", accessToken));
	}

	/** Starts a stand-in of stubs/ and waits until it listens on the port. */
	protected static Process startStub(String source, int port, String... args) throws Exception {
		// Launches the source file directly with this JDK's java, passing the port and any extra
		// arguments.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), source, Integer.toString(port)));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		// Polls up to 150 times at 200 ms, about 30 seconds, until the port accepts a connection,
		// which is closed at once.
		for (int i = 0; i < 150; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return process;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		// On timeout the child is killed so it cannot outlive the run.
		process.destroy();
		throw new IllegalStateException(source + " did not start");
	}

	protected static int state(DocumentContext result) {
		// Unboxed to int, so a reply without state throws.
		return result.read("$.state");
	}
}
