package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A level script's message: a filled box with wrapped text that finishes by itself after a time
 * that grows with the text.
 */
public final class MessageBox {
	private String text;
	private Font font;
	private int x, y, width, height;
	private int ticks;
	public boolean finished;

	public final void open(String text, Font font, int x, int y, int width, int height) {
		this.text = text;
		this.font = font;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.ticks = 0;
		this.finished = false;
	}

	public final void paint(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(0);
		g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
		GraphicsUtil.drawWrappedText(g, this.text, this.x + 6, this.y + 6, this.width - 12, this.height - 12, this.font, 2, 0);
		// 30 frames and one more per character: about two to four seconds at 60 ms a frame.
		if (++this.ticks >= 30 + this.text.length()) {
			this.finished = true;
		}
	}

	public final void close() {
		this.finished = true;
	}
}
