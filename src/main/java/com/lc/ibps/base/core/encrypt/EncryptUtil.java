/*
 * Provides a SHA-256 hex digest, which the login code compares with stored password hashes, and
 * AES decryption of Base64 text with a key read from configuration. Both methods wrap checked
 * crypto exceptions in unchecked ones.
 */
package com.lc.ibps.base.core.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.hutool.core.util.HexUtil;

import com.lc.ibps.base.core.util.AppUtil;

public class EncryptUtil {

	/**
	 * @return 小写十六进制的 SHA-256 摘要，同 MariaDB 的 SHA2(x,256)
	 */
	public static String encryptSha256(String text) {
		try {
			// The text is encoded as UTF-8 before hashing, so the digest matches a database SHA2
			// of the same UTF-8 string. A null text throws NullPointerException.
			return HexUtil.encodeHexStr(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * AES（ECB/PKCS5Padding）解密 Base64 密文，密钥为 user.client-encrypt.key（16、24 或 32 字节）
	 */
	public static String decrypt(String text) {
		try {
			// The key is read from configuration again on every call. A key length other than 16,
			// 24 or 32 bytes fails in init with InvalidKeyException.
			byte[] key = AppUtil.getProperty("user.client-encrypt.key").getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			// Malformed Base64 throws IllegalArgumentException from the decoder. A wrong key or
			// corrupt data usually fails the padding check in doFinal.
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
