package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The framed boxes that menus, pages and messages are drawn on.
 */
public final class Panel {
	public final void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFF8B1);
		g.fillRect(x, y, w, h);
		g.setColor(0x8B5A2B);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	/**
	 * A box w wide centred on cx, cy, as tall as the wrapped text needs.
	 */
	public final void drawMessage(Graphics g, String text, int cx, int cy, int w, Font font) {
		String[] rows = GraphicsUtil.wrap(text, w - 20, font);
		int h = rows.length * (font.getHeight() + 2) + 20;
		int x = cx - w / 2;
		int y = cy - h / 2;
		drawBox(g, x, y, w, h);
		g.setColor(0);
		g.setFont(font);
		for (int i = 0; i < rows.length; i++)
			g.drawString(rows[i], cx, y + 10 + i * (font.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
	}
}
