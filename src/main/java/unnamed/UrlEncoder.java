package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoder {
	/**
	 * Form-encodes s in the named charset: "pageNo=1" gives "pageNo%3D1".
	 */
	public static String encode(String s, String charset) {
		try {
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
