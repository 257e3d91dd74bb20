package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fighter's shot, moving a fixed step each frame along the strip above the board.
 */
public final class Bullet {
	private Image image;
	public int x, y;
	private int vx, vy;
	private boolean exploded;

	public Bullet(Image image, int x, int y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setVelocity(int vx, int vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public final void move() {
		this.x += this.vx;
		this.y += this.vy;
	}

	/**
	 * Drawn centred on x, y; an exploded bullet is no longer drawn.
	 */
	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (this.exploded)
			return;
		g.drawImage(this.image, offsetX + this.x, offsetY + this.y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Two bullets meet when their images overlap.
	 */
	public final boolean hits(Bullet other) {
		return Math.abs(this.x - other.x) < this.image.getWidth() && Math.abs(this.y - other.y) < this.image.getHeight();
	}

	public final void explode() {
		this.exploded = true;
		this.vx = 0;
		this.vy = 0;
	}
}
