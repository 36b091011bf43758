/*
 * Checks that with user.client-encrypt.encrypt on, /authorize/3rd/apply accepts a client_id sent
 * as Base64 text of its AES/ECB/PKCS5Padding encryption.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.jayway.jsonpath.DocumentContext;
import com.lc.ibps.api.base.constants.StateEnum;

@TestPropertySource(properties = "user.client-encrypt.encrypt=true")
class ClientEncryptTest extends ServerTestSupport {

	@Test
	void anEncryptedClientIdIsAccepted() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key is the UTF-8 bytes of a 16-character string, so AES-128; the server must decrypt
		// with the same key and mode for the id to match.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("ibps-client-key1".getBytes(StandardCharsets.UTF_8), "AES"));
		String clientId = client();
		String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(clientId.getBytes(StandardCharsets.UTF_8)));
		DocumentContext result = call(MockMvcRequestBuilders.get("/authorize/3rd/apply").header("Referer", "https://example.org/")
				.param("client_id", encrypted).param("redirect_uri", "example.org"));
		// Success shows the id was recovered and matched to the client inserted above.
		assertThat(state(result)).isEqualTo(StateEnum.SUCCESS.getCode());
	}
}
