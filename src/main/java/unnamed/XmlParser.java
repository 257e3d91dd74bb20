package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pull parser over kXML2 that keeps the current event in public fields. eventType takes
 * XmlPullParser's numbers: 1 end of document, 2 start tag, 3 end tag (4 text).
 */
public final class XmlParser {
	private final KXmlParser parser = new KXmlParser();
	public int eventType;
	public String name;
	public int attributeCount;

	public XmlParser(Reader reader) throws IOException {
		try {
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Moves to the next event and returns its type. Malformed XML throws IOException; the parser
	 * can go on after it.
	 */
	public int next() throws IOException {
		try {
			eventType = parser.next();
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
		name = parser.getName();
		attributeCount = parser.getAttributeCount();
		return eventType;
	}

	/**
	 * The text of a text event; null on a tag.
	 */
	public String getText() {
		return parser.getText();
	}

	/**
	 * The value of the current start tag's attribute, or null.
	 */
	public String getAttributeValue(String attribute) {
		return parser.getAttributeValue(null, attribute);
	}

	/**
	 * HMAC-SHA1 of the UTF-8 text under the UTF-8 key.
	 */
	public static byte[] sign(String text, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return mac.doFinal(text.getBytes("UTF-8"));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e.toString());
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
