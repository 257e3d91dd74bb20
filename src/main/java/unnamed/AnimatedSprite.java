package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image holding frameCount frames side by side, shown one frame per paint while animating.
 * loops counts the runs through the strip; -1 runs it for ever.
 */
public final class AnimatedSprite {
	private Image image;
	private int frameCount;
	private int frame;
	private int loops;
	private int width;
	public boolean animating = true;

	public AnimatedSprite(Image image, int frameCount, int frame, int loops) {
		this.image = image;
		this.frameCount = frameCount;
		this.frame = frame;
		this.loops = loops;
		this.width = image.getWidth() / frameCount;
	}

	/**
	 * Draws the current frame with its top left corner at x, y, then steps on.
	 */
	public final void paint(Graphics g, int x, int y) {
		GraphicsUtil.drawFrame(g, this.image, x, y, this.width, this.image.getHeight(), this.frame, 1);
		if (!this.animating) {
			return;
		}
		if (++this.frame >= this.frameCount) {
			this.frame = 0;
			if (this.loops != -1 && --this.loops <= 0) {
				this.animating = false;
			}
		}
	}
}
