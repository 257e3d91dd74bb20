/*
 * Pages through an array of text lines in a box, drawing according to mode. Mode 1 draws a single
 * message, and modes 4 and 5 draw a wrapped paragraph with soft keys. Keys 17 and 19 advance with
 * choice 0 and key 18 with choice 1. After the last line, or at once in mode 2, the navigator
 * receives the choice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDialog {
	public Navigator navigator;
	private String[] lines;
	public int mode;

	private GameCanvas game;

	private int index;

	public TextDialog(GameCanvas game) {
		this.game = game;
	}

	public final void setText(int mode, String[] lines) {
		this.lines = lines;
		this.mode = mode;
		this.index = 0;
	}

	private final void drawLine(Graphics g) {

		String line = this.lines[this.index];

		GameState.panel.drawMessage(g, line, 120, 160, 200, GraphicsUtil.font);
	}

	private final void drawParagraph(Graphics g) {
		String text = this.lines[this.index];

		int rowHeight = GraphicsUtil.lineHeight;
		// The row count is text width over 180, rounded up: a width of 360 gives 2 rows and 361
		// gives 3.
		int lineNum = GraphicsUtil.textWidth(text) / 180 + 1;
		lineNum = (GraphicsUtil.textWidth(text) % 180) == 0 ? lineNum - 1 : lineNum;
		int width = 200;
		int height = (lineNum) * rowHeight + GraphicsUtil.fontHeight + 20;
		int x = (240 - width) >> 1;
		int y = 160 - (height >> 1);
		// A single row is centred in the 200 px box, while several rows start 10 px in.
		int textX = lineNum == 1 ? x + ((width - GraphicsUtil.textWidth(text)) >> 1) : x + 10;
		int textY = y + 10;
		GameState.panel.drawBox(g, x, y, width, height);
		GraphicsUtil.drawWrappedText(g, text, textX, textY, width - 20, height, GraphicsUtil.font, 1, 0x0);
		g.setColor(0);
		GameCanvas.drawSoftKey(g, 2, true);
		GameCanvas.drawSoftKey(g, 4, false);
	}

	public final void render(Graphics g) {
		switch (this.mode) {
		case 0:
			break;
		case 4:
		case 5:
			drawParagraph(g);
			break;
		case 1:
			drawLine(g);
			break;
		case 2:
			break;
		case 3:
		default:
		}
	}

	public final void onKey(int key) {
		if (key == 17 || key == 19)
			next(0);

		else if (key == 18)
			next(1);
		else if (key == 13)
			return;
		else if (key == 14)
			return;
	}

	private final void next(int choice) {
		if (this.mode == 2) {
			this.navigator.select(choice, mode);
			return;
		}

		this.index += 1;
		// GameCanvas.onDialogEnd runs before the navigator sees the choice.
		if (this.index >= this.lines.length) {
			GameCanvas.onDialogEnd();
			this.navigator.select(choice, mode);
		}
	}
}
