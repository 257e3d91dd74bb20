package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The help (mode 1) and about (mode 0) pages: a box with a title and the text paged by
 * PagedTextList. handleKey returns -2 once the page is closed.
 */
public final class TextPanel {
	private static final String[] titles = { "关于", "帮助" };
	private static PagedTextList pages;
	private int x, y, w, h;
	private int mode;

	public TextPanel(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		if (pages == null)
			pages = new PagedTextList();
	}

	/**
	 * Drops the shared page list, so the next panel lays its text out anew.
	 */
	public static final void reset() {
		pages = null;
	}

	public final void setMode(int mode) {
		this.mode = mode;
		pages.setBounds(x + 10, y + 50, w - 20, h - 70);
		pages.setText(mode == 1 ? TextTable.helpText : TextTable.aboutText);
	}

	public final void paint(Graphics g) {
		GameState.panel.drawBox(g, x, y, w, h);
		g.setColor(0);
		g.setFont(GraphicsUtil.font);
		g.drawString(titles[mode], x + w / 2, y + 20, Graphics.TOP | Graphics.HCENTER);
		pages.paint(g);
		GameCanvas.drawSoftKey(g, 4, false);
	}

	public final int handleKey(int key) {
		return pages.handleKey(key);
	}

	public final void release() {
		pages = null;
	}
}
