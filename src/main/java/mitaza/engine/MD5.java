/*
 * Hex-encodes the MD5 digest of a byte array, which turns urls and keys into file names; a missing
 * MD5 provider surfaces as an unchecked exception.
 */
package mitaza.engine;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mitaza.tools.UiUtils;

public class MD5 {
	public static String toMd5(byte[] bytes) {
		try {
			return UiUtils.bytes2Hex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
