/*
 * Checks the user and client caches behind /cache/system: verifying tokens fills them, size
 * reports entry counts, and flush empties one region while flushAll empties all.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.jayway.jsonpath.DocumentContext;

class CacheSystemTest extends ServerTestSupport {

	private DocumentContext cache(String path, String region) throws Exception {
		// flush paths are POSTed and size queries use GET; region is null for the All variants.
		return call((path.startsWith("flush") ? MockMvcRequestBuilders.post("/cache/system/" + path) : MockMvcRequestBuilders.get("/cache/system/" + path))
				.param("region", region));
	}

	@Test
	void sizesCountTheLookUpsAndFlushEmptiesOneRegionOrAll() throws Exception {
		// Starting empty makes the counts below belong to this test alone.
		cache("flushAll", null);
		String clientId = client();
		String account = user();
		String accessToken = passwordToken(clientId, account).read("$.data.access_token");
		verify(accessToken);
		verify(passwordToken(clientId, user()).read("$.data.access_token"));
		// Two users under one client give two user entries but one client entry.
		assertThat(cache("sizeAll", null).read("$.data", Map.class)).containsEntry("user", 2).containsEntry("client", 1);
		assertThat(cache("size", "none").read("$.data", Integer.class)).isZero();

		jdbc.update("UPDATE ibps_party_user SET mobile = '13900000000' WHERE account = ?", account);
		// The cached user keeps its old mobile after the row changes, until the user region is
		// flushed.
		assertThat(verify(accessToken).read("$.variables.mobile", String.class)).isNotEqualTo("13900000000");
		cache("flush", "user");
		assertThat(cache("size", "user").read("$.data", Integer.class)).isZero();
		assertThat(cache("size", "client").read("$.data", Integer.class)).isEqualTo(1);
		assertThat(verify(accessToken).read("$.variables.mobile", String.class)).isEqualTo("13900000000");

		cache("flushAll", null);
		assertThat(cache("sizeAll", null).read("$.data", Map.class)).containsEntry("user", 0).containsEntry("client", 0);
	}
}
