package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One wrapped row of a text page.
 */
public final class TextLine {
	private String text;
	private Font font;
	private int width;
	private byte align;

	/**
	 * Wraps each line to width; gap blank pixels are kept at the right edge. align 1 centres a row
	 * in the width, 2 sets it right, anything else sets it left.
	 */
	public static final TextLine[] wrapLines(String[] lines, int width, Font font, int gap, byte align) {
		java.util.Vector rows = new java.util.Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] wrapped = GraphicsUtil.wrap(lines[i], width - gap, font);
			for (int j = 0; j < wrapped.length; j++) {
				TextLine line = new TextLine();
				line.text = wrapped[j];
				line.font = font;
				line.width = width;
				line.align = align;
				rows.addElement(line);
			}
		}
		TextLine[] result = new TextLine[rows.size()];
		rows.copyInto(result);
		return result;
	}

	public final void paint(Graphics g, int x, int y) {
		int offset = 0;
		if (align == 1)
			offset = (width - font.stringWidth(text)) / 2;
		else if (align == 2)
			offset = width - font.stringWidth(text);
		g.setColor(0);
		g.setFont(font);
		g.drawString(text, x + offset, y, 0);
	}
}
