package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite whose .sprite file gives the frame size and count (keys width, height, count); the
 * frames are cut from the image left to right, then top to bottom.
 */
public final class AnimSprite {
	private Image image;
	private int width, height, count;
	private int frame;

	public AnimSprite(String spritePath, String imagePath) {
		PropertyFile sprite = PropertyFile.load(spritePath);
		this.width = sprite.getInt("width");
		this.height = sprite.getInt("height");
		this.count = sprite.getInt("count");
		this.image = GraphicsUtil.loadImage(imagePath);
	}

	/**
	 * Draws the current frame centred on x, y.
	 */
	public final void paint(Graphics g, int x, int y) {
		GraphicsUtil.drawRegion(g, this.image, x, y, this.width, this.height, 0, this.frame, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void nextFrame() {
		if (++this.frame >= this.count) {
			this.frame = 0;
		}
	}
}
