/*
 * Hashes bytes with MD5 and writes the 16-byte digest as hex text.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Digest {
	/**
	 * The MD5 of the bytes as 32 lower-case hex digits.
	 */
	public static String encode(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Two digits a byte, high nibble first; the mask keeps a negative byte's shifted
				// value in 0..15, so 0xA5 gives a5.
				sb.append(Integer.toHexString((digest[i] >> 4) & 15)).append(Integer.toHexString(digest[i] & 15));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
