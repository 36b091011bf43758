/*
 * Stand-in for Aliyun's SMS API (Dysmsapi SendSms), which can't be reached here. Not Aliyun's code.
 *
 * The Aliyun SDK reaches it as an HTTP proxy through the HTTP_PROXY environment variable. It reads the
 * SendSms parameters (PhoneNumbers, SignName, TemplateCode, TemplateParam) from the query and the form body,
 * records each message it accepts as a JSON line on standard output and in a file, and answers HTTP 200
 * with {"Code":"OK",...}; a malformed phone number, a missing sign name or template answers HTTP 200 with
 * an error Code, as the real API does.
 *
 *     java stubs/aliyun-sms/AliyunSmsGateway.java PORT [FILE]     (FILE defaults to sms-messages.log)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AliyunSmsGateway {

	private static Path file;

	public static void main(String[] args) throws IOException {
		file = Path.of(args.length > 1 ? args[1] : "sms-messages.log");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", AliyunSmsGateway::handle);
		server.start();
		System.out.println("Aliyun SMS gateway stand-in on port " + args[0] + ", messages in " + file.toAbsolutePath());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String code = code(params);
		if ("OK".equals(code)) {
			String line = "{\"phoneNumbers\":" + quote(params.get("PhoneNumbers")) + ",\"signName\":" + quote(params.get("SignName"))
					+ ",\"templateCode\":" + quote(params.get("TemplateCode")) + ",\"templateParam\":" + quote(params.get("TemplateParam")) + "}";
			System.out.println(line);
			Files.writeString(file, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		String requestId = UUID.randomUUID().toString();
		byte[] body = ("{\"Code\":" + quote(code) + ",\"Message\":" + quote("OK".equals(code) ? "OK" : "rejected: " + code)
				+ ",\"RequestId\":" + quote(requestId) + ("OK".equals(code) ? ",\"BizId\":" + quote(requestId.substring(0, 8)) : "") + "}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String code(Map<String, String> params) {
		if (!"SendSms".equals(params.get("Action"))) {
			return "InvalidAction.NotFound";
		}
		String phones = params.getOrDefault("PhoneNumbers", "");
		if (!phones.matches("1\\d{10}(,1\\d{10})*")) {
			return "isv.MOBILE_NUMBER_ILLEGAL";
		}
		if (params.getOrDefault("SignName", "").isBlank()) {
			return "isv.SMS_SIGNATURE_ILLEGAL";
		}
		if (params.getOrDefault("TemplateCode", "").isBlank()) {
			return "isv.SMS_TEMPLATE_ILLEGAL";
		}
		return "OK";
	}

	private static void parse(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String quote(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
