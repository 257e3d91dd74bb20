package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One text row of an ItemList, in list content coordinates. ItemList measures it and places it;
 * font, when set, replaces the list font.
 */
public class ListItem {
	public String text;
	public int x;
	public int y;
	public int width;
	public int height;
	public int color;
	public Font font;

	private final void drawText(Graphics g, int textColor) {
		if (font != null) {
			g.setFont(font);
		}
		g.setColor(textColor);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void paintRow(Graphics g) {
		drawText(g, color);
	}

	/**
	 * Drawn over the list's row highlight, in the list's selection blue.
	 */
	public void paintRowSelected(Graphics g) {
		drawText(g, 0x59A9DE);
	}

	public void paintUnselected(Graphics g) {
		drawText(g, color);
	}

	/**
	 * Drawn over paintHighlight's box, in white.
	 */
	public void paintSelected(Graphics g) {
		drawText(g, 0xFFFFFF);
	}

	public void paintHighlight(Graphics g, int boxColor) {
		g.setColor(boxColor);
		g.fillRect(x, y, width, height);
	}

	public boolean contains(int px, int py) {
		return GraphicsUtil.pointInRect(px, py, x, y, width, height);
	}

	// A plain row reacts to nothing itself; the list selects it.
	public void pointerPressed() {
	}

	public void pointerReleased() {
	}

	public void keyAction() {
	}
}
