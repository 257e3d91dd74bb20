package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The board's items. Each battle frame it tops the board up to maxItems, one item every
 * 1.5 seconds of game time, on a free cell picked at random; the item's type is drawn from the
 * level's kinds (a type listed twice comes twice as often).
 */
public final class EffectSprites {
	// item.png holds one 16-pixel tile per item type
	private static Image itemImage;
	// per item type: cells grown, points scored, power for the fighter; type 3 is the rare one
	public static final int[] growth = { 1, 1, 2, 1 };
	public static final int[] points = { 10, 20, 30, 50 };
	public static final int[] power = { 1, 2, 3, 5 };
	private LevelScreen levelScreen;
	// set from the level script's items and itemMax
	public int[] kinds = { 0 };
	public int maxItems = 3;
	private long nextSpawn;

	public static final void init() {
		if (itemImage == null) {
			itemImage = GraphicsUtil.loadImage("/res/item.png");
		}
	}

	public EffectSprites(LevelScreen levelScreen) {
		this.levelScreen = levelScreen;
	}

	public final void spawn(int type, int col, int row) {
		Event item = new Event(itemImage, type, col, row);
		item.special = type == 3;
		this.levelScreen.addPlacedBlock(item);
	}

	public final void update() {
		long now = Clock.now();
		if (now < this.nextSpawn || this.levelScreen.placedBlocks.size() >= this.maxItems) {
			return;
		}
		this.nextSpawn = now + 1500L;
		int free = 0;
		for (int col = 0; col < 13; ++col) {
			for (int row = 0; row < 13; ++row) {
				if (!this.levelScreen.isCellBlocked(col, row)) {
					++free;
				}
			}
		}
		if (free == 0) {
			return;
		}
		int pick = GraphicsUtil.random(0, free - 1);
		for (int col = 0; col < 13; ++col) {
			for (int row = 0; row < 13; ++row) {
				if (this.levelScreen.isCellBlocked(col, row) || pick-- != 0) continue;
				this.spawn(this.kinds[GraphicsUtil.random(0, this.kinds.length - 1)], col, row);
				return;
			}
		}
	}

	/**
	 * The first item of a new round comes at once.
	 */
	public final void reset() {
		this.nextSpawn = 0L;
	}
}
