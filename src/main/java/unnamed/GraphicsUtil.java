package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Shared drawing, text and string helpers of the game and the game hall.
 */
public final class GraphicsUtil {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();
	// one wrapped text row
	public static int lineHeight = fontHeight + 2;
	// distance of the soft key labels from the bottom edge
	public static int softKeyY = fontHeight + 2;
	private static Random rand = new Random();
	private static int[] clipStack = new int[4];

	/**
	 * Returns null, after logging, when the resource is missing.
	 */
	public static final Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("loadImage " + path + " " + e);
			return null;
		}
	}

	public static final void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	public static final int divideCeil(int a, int b) {
		return (a + b - 1) / b;
	}

	public static final int random(int min, int max) {
		return min + Math.abs(rand.nextInt() % (max - min + 1));
	}

	public static final int randomInRange(int min, int max) {
		return random(min, max);
	}

	/**
	 * Draws frame number frame of a strip of w by h frames: side by side when horizontal is 1,
	 * stacked otherwise.
	 */
	public static final void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int frame, int horizontal) {
		if (img == null)
			return;
		g.drawRegion(img, horizontal == 1 ? frame * w : 0, horizontal == 1 ? 0 : frame * h, w, h, 0, x, y, 0);
	}

	/**
	 * Frames are counted left to right, then top to bottom, over the w by h cells of the image.
	 */
	public static final void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int transform, int frame, int anchor) {
		if (img == null)
			return;
		int cols = img.getWidth() / w;
		g.drawRegion(img, frame % cols * w, frame / cols * h, w, h, transform, x, y, anchor == 0 ? 20 : anchor);
	}

	/**
	 * The image holds count glyphs side by side, digit 0 first.
	 */
	public static final void drawNumber(Graphics g, Image img, int value, int x, int y, int count) {
		if (img == null)
			return;
		String digits = String.valueOf(value);
		int w = img.getWidth() / count;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			if (d >= 0 && d <= 9)
				drawFrame(g, img, x + i * w, y, w, img.getHeight(), d, 1);
		}
	}

	public static final int textWidth(String text) {
		return font.stringWidth(text);
	}

	/**
	 * Breaks text into rows no wider than width; a '\n' also starts a row.
	 */
	public static final String[] wrap(String text, int width, Font f) {
		Vector rows = new Vector();
		StringBuffer row = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || (row.length() > 0 && f.stringWidth(row.toString() + c) > width)) {
				rows.addElement(row.toString());
				row.setLength(0);
				if (c == '\n')
					continue;
			}
			row.append(c);
		}
		if (row.length() > 0)
			rows.addElement(row.toString());
		String[] result = new String[rows.size()];
		rows.copyInto(result);
		return result;
	}

	/**
	 * Draws wrapped rows from y downwards, gap pixels apart, cut at the bottom of the box.
	 */
	public static final void drawWrappedText(Graphics g, String text, int x, int y, int width, int height, Font f, int gap, int color) {
		String[] rows = wrap(text, width, f);
		g.setColor(color);
		g.setFont(f);
		for (int i = 0; i < rows.length && (i + 1) * (f.getHeight() + gap) <= height; i++)
			g.drawString(rows[i], x, y + i * (f.getHeight() + gap), 0);
	}

	/**
	 * The loading screen's text, wrapped to the box from its left and top.
	 */
	public static final void drawTextBox(Graphics g, String text, int x, int y, int right, int bottom, int color, int gap) {
		drawWrappedText(g, text, x, y, right - x, bottom - y, font, gap, color);
	}

	/**
	 * Draws the text scrolled up by scroll pixels inside the box and returns its height when it
	 * is taller than the box, or 0 when it fits and need not scroll.
	 */
	public static final int drawScrollText(Graphics g, String text, int x, int y, int width, int height, int color, int scroll) {
		String[] rows = wrap(text, width, font);
		int total = rows.length * lineHeight;
		if (total <= height)
			scroll = 0;
		saveClip(g);
		g.clipRect(x, y, width, height);
		g.setColor(color);
		g.setFont(font);
		for (int i = 0; i < rows.length; i++)
			g.drawString(rows[i], x, y - scroll + i * lineHeight, 0);
		restoreClip(g);
		return total > height ? total : 0;
	}

	public static final String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static final int[] splitInts(String text, String separator) {
		String[] parts = split(text, separator);
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i].trim());
		return result;
	}

	/**
	 * "http://host:port/path" gives {"host:port", "/path"}; null when it is no http address.
	 */
	public static final String[] splitUrl(String url) {
		if (url == null || !url.startsWith("http://"))
			return null;
		int slash = url.indexOf('/', 7);
		if (slash == -1)
			return new String[] { url.substring(7), "/" };
		return new String[] { url.substring(7, slash), url.substring(slash) };
	}

	public static final boolean inRange(int value, int min, int max) {
		return value >= min && value <= max;
	}

	/**
	 * Whether a span of length h at y shows in a view of height viewHeight scrolled to scrollY.
	 */
	public static final boolean isSpanVisible(int scrollY, int viewHeight, int y, int h) {
		return y + h > scrollY && y < scrollY + viewHeight;
	}

	public static final boolean pointInRect(int px, int py, int x, int y, int w, int h) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	public static final void saveClip(Graphics g) {
		clipStack[0] = g.getClipX();
		clipStack[1] = g.getClipY();
		clipStack[2] = g.getClipWidth();
		clipStack[3] = g.getClipHeight();
	}

	public static final void restoreClip(Graphics g) {
		g.setClip(clipStack[0], clipStack[1], clipStack[2], clipStack[3]);
	}

	public static final void log(String text) {
		System.out.println(text);
	}

	/**
	 * Sends a text message; false when the message could not be sent.
	 */
	public static final boolean sendSms(String number, String text) {
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			conn.send(message);
			return true;
		} catch (Throwable e) {
			System.out.println("sendSms " + e);
			return false;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}
}
