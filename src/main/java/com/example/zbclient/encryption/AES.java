/*
 * Encrypts account and password text before it is sent to the server. The text's UTF-8 bytes go
 * through AES in ECB mode with PKCS5 padding, and the result comes back as Base64 on a single
 * line.
 */
package com.example.zbclient.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 发给服务器的账号、密码加密：AES/ECB/PKCS5Padding，结果为 Base64 文本。
 * 密钥与服务器约定（本地服务器 stubs/localserver/CrowdRoutes 用同一密钥解密）。
 */
public class AES {

	private static final String KEY = "zbclient.crowd16";

	public static String encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		// NO_WRAP keeps line breaks out of the Base64 output.
		return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
