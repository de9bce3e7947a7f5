/*
 * Rethrows any checked exception unchecked. %032x zero-pads the positive BigInteger, so a digest
 * starting with zero bytes still gives 32 characters.
 */
package com.dorvolin.believe.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {

	/** UTF-8字节的MD5, 32位小写十六进制 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
