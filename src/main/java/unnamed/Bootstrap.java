package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads once what every level shares: the snake types (heroes) from /res/snake.txt, the skill
 * templates and the fighters' heart image.
 */
public final class Bootstrap {
	/**
	 * A snake type, and its row in the hero list of the level-grid mode: the name at the label
	 * position and the head in its range, which crawls to the range's end once chosen.
	 */
	public static final class Hero {
		public int id;
		public String name;
		public String description;
		// tiles of 16 pixels: head up, left, right, down, body, tail
		public Image image;
		// ms per step on the board
		public int stepTime;
		public boolean moving;
		public boolean finished;
		private boolean animating;
		private int tick;
		private int labelX, y, x, left, right;

		public final void reset() {
			this.moving = false;
			this.finished = false;
			this.x = this.left;
		}

		public final void stop() {
			this.animating = false;
		}

		public final void setPosition(int x, int y) {
			this.labelX = x;
			this.y = y;
		}

		public final void setRange(int left, int right) {
			this.left = left;
			this.right = right;
			this.x = left;
		}

		public final void highlight() {
			this.animating = true;
		}

		/**
		 * Like highlight, with the wriggle started afresh.
		 */
		public final void select() {
			this.animating = true;
			this.tick = 0;
		}

		public final void deselect() {
			this.animating = false;
		}

		public final void choose() {
			this.moving = true;
		}

		/**
		 * A chosen hero crawls 4 pixels a frame and finishes at the range's end.
		 */
		public final void paint(Graphics g) {
			if (this.moving) {
				this.x += 4;
				if (this.x >= this.right) {
					this.x = this.right;
					this.moving = false;
					this.finished = true;
				}
			}
			g.setColor(0);
			g.drawString(this.name, this.labelX, this.y, Graphics.TOP | Graphics.HCENTER);
			// the highlighted head wriggles a pixel up and down
			int wriggle = this.animating && (this.tick++ & 4) != 0 ? 1 : 0;
			GraphicsUtil.drawFrame(g, this.image, this.x, this.y + wriggle, 16, 16, 2, 1);
		}
	}

	public static Hero[] heroes;

	/**
	 * Each line of /res/snake.txt is "id,name,description,imageName,stepTime".
	 */
	public static final void init() {
		if (heroes != null) {
			return;
		}
		PropertyFile file = PropertyFile.load("/res/snake.txt");
		Hero[] types = new Hero[file.getInt("count")];
		for (int i = 0; i < types.length; ++i) {
			String[] fields = file.getStrings(Integer.toString(i));
			types[i] = new Hero();
			types[i].id = Integer.parseInt(fields[0]);
			types[i].name = fields[1];
			types[i].description = fields[2];
			types[i].image = GraphicsUtil.loadImage("/res/" + fields[3] + ".png");
			types[i].stepTime = Integer.parseInt(fields[4]);
		}
		heroes = types;
		Skill.loadTemplates();
		Fighter.loadBloodImage();
	}

	public static final Hero getHero(int id) {
		for (int i = 0; i < heroes.length; ++i) {
			if (heroes[i].id == id) {
				return heroes[i];
			}
		}
		return null;
	}
}
