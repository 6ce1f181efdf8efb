/*
 * Builds an MD5 signature over parameters. TreeMap iteration sorts the keys, each key and value is
 * joined with no separator, and the digest is written as lowercase hex; for example {b:2, a:1}
 * signs "a1b2".
 */
package com.valvavia.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class Sdk {

	/**
	 * 签名：按key的顺序拼接每个key和value，取其MD5的小写十六进制。
	 */
	public static String md5Signature(TreeMap<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append(entry.getKey()).append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps negative bytes to 0–255 and %02x pads each to two digits, so the
				// result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
