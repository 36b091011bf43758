/*
 * Sends a GET with the given headers through a fresh Apache HttpClient and returns the body
 * decoded as UTF-8; HearderBuilder assembles such a header map in insertion order.
 */
package com.lc.ibps.components.httpclient.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ApacheHttpClient {

	/**
	 * @return 响应正文
	 */
	public static String doGet(String url, Map<String, String> headers) {
		HttpGet get = new HttpGet(url);
		headers.forEach(get::addHeader);
		// Client and response are both closed on return or failure, and any I/O error comes back
		// unchecked.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(get)) {
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static class HearderBuilder {

		private final Map<String, String> headers = new LinkedHashMap<>();

		public static HearderBuilder create() {
			return new HearderBuilder();
		}

		public HearderBuilder add(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public Map<String, String> build() {
			// Returns the builder's own map, so later add calls still change it.
			return headers;
		}
	}
}
