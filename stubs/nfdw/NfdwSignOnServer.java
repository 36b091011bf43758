/*
 * Stand-in for the NFDW sign-on server (nfdw.oauth.token.url), which can't be reached here. Not its code.
 *
 *   GET /token?account=NAME               issues a token for the account: {"code":0,"data":{"token":"..."}}
 *   GET /user  (header access-token: T)   {"code":0,"data":{"user":{"account":"NAME"}}} for a token it issued,
 *                                         {"code":401,"message":"invalid token"} (no data) for any other
 *
 *     java stubs/nfdw/NfdwSignOnServer.java PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NfdwSignOnServer {

	private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/token", NfdwSignOnServer::token);
		server.createContext("/user", NfdwSignOnServer::user);
		server.start();
		System.out.println("NFDW sign-on stand-in on port " + args[0]);
	}

	private static void token(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null || !query.startsWith("account=") || query.length() == "account=".length()) {
			answer(exchange, 400, "{\"code\":400,\"message\":\"account is required\"}");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		ACCOUNTS.put(token, URLDecoder.decode(query.substring("account=".length()), StandardCharsets.UTF_8));
		answer(exchange, 200, "{\"code\":0,\"data\":{\"token\":\"" + token + "\"}}");
	}

	private static void user(HttpExchange exchange) throws IOException {
		String token = exchange.getRequestHeaders().getFirst("access-token");
		String account = token == null ? null : ACCOUNTS.get(token);
		if (account == null) {
			answer(exchange, 401, "{\"code\":401,\"message\":\"invalid token\"}");
		} else {
			answer(exchange, 200, "{\"code\":0,\"data\":{\"user\":{\"account\":\"" + account.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}}");
		}
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
