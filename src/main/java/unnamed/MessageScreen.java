/*
 * A centred message box that sizes itself to its wrapped text and hides on a fresh key press or a
 * touch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message box over the hall (GameHallCanvas.screens[1]). A key press or a touch closes it.
 */
public final class MessageScreen extends GameScreen {
	private String text = "";

	public MessageScreen() {
		init();
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void paint(Graphics g) {
		final int w = MainCanvas.screenWidth - 40;
		// Rows times row height, plus 8 pixels of padding above and below: three rows with a
		// lineHeight of 18 give 70.
		final int h = GraphicsUtil.wrap(text, w - 16, GraphicsUtil.font).length * GraphicsUtil.lineHeight + 16;
		final int y = (MainCanvas.screenHeight - h) / 2;
		g.setColor(0xFFFFEE);
		g.fillRect(20, y, w, h);
		g.setColor(0x6C6C6C);
		g.drawRect(20, y, w - 1, h - 1);
		GraphicsUtil.drawWrappedText(g, text, 28, y + 8, w - 16, h - 16, GraphicsUtil.font, 2, 0);
	}

	public final void onKeyAction() {
		// Only a fresh press closes it; the repeats of a held key do not.
		if (MainCanvas.keyState == 1) {
			visible = false;
		}
	}

	public final void onPointerPressed() {
		visible = false;
	}
}
