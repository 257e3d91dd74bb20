package unnamed;

/**
 * Steers the computer's snake: before each step it heads along the shortest free way to its target
 * item (the nearest one when it has none), around the cells LevelScreen.isCellBlocked reports, and
 * now and then casts a skill. aiConfig is the level of play: at 0 one step in five goes a random
 * free way, at 1 one in ten, from 2 on none; a skill is tried on 5% of the steps plus 5% per level,
 * and on every step once its fighter is down to two hearts.
 */
public final class AiBehavior implements GameListener {
	private Snake snake;
	private Fighter fighter;
	private int level;
	private Event target;

	public AiBehavior(Snake snake, Fighter fighter, int aiConfig) {
		this.snake = snake;
		this.fighter = fighter;
		this.level = aiConfig;
	}

	/**
	 * A new item nearer than the target becomes the target.
	 */
	public final void onEnter(Event e) {
		if (this.target == null || this.snake.distanceTo(e.col, e.row) < this.snake.distanceTo(this.target.col, this.target.row)) {
			this.target = e;
		}
	}

	public final void onExit(Event e) {
		if (e == this.target) {
			this.target = null;
		}
	}

	public final void think() {
		LevelScreen screen = this.snake.levelScreen;
		if (this.target != null && !screen.placedBlocks.contains(this.target)) {
			this.target = null;
		}
		if (this.target == null) {
			for (int i = 0; i < screen.placedBlocks.size(); ++i) {
				this.onEnter((Event)screen.placedBlocks.elementAt(i));
			}
		}
		int way = this.target == null ? -1 : this.route(screen);
		if (way == -1 || GraphicsUtil.random(0, 99) < 20 - 10 * this.level) {
			way = this.anyFreeWay(screen);
		}
		if (way != -1) {
			this.snake.turn(way);
		}
		if (this.fighter != null && (this.fighter.isWeak() || GraphicsUtil.random(0, 99) < 5 + 5 * this.level)) {
			for (int i = 0; i < this.snake.skills.size(); ++i) {
				if (((Skill)this.snake.skills.elementAt(i)).trigger()) break;
			}
		}
	}

	/**
	 * Item cells block the others' way but are open to the snake.
	 */
	private final boolean isOpen(LevelScreen screen, int col, int row) {
		return Snake.isFood(screen, col, row) || !screen.isCellBlocked(col, row);
	}

	/**
	 * A breadth-first search from the head; returns the turn code of the first step on the shortest
	 * way to the target, or -1 when no way leads there.
	 */
	private final int route(LevelScreen screen) {
		int[] firstWay = new int[169];
		int[] queue = new int[169];
		boolean[] seen = new boolean[169];
		int head = 0;
		int tail = 0;
		int start = this.snake.cell.col * 13 + this.snake.cell.row;
		seen[start] = true;
		queue[tail++] = start;
		while (head < tail) {
			int at = queue[head++];
			int col = at / 13;
			int row = at % 13;
			if (at != start && col == this.target.col && row == this.target.row) {
				return firstWay[at];
			}
			// the neck is part of the body, so the way back is never open
			for (int way = 0; way < 4; ++way) {
				int c = col + Snake.dCol[way];
				int r = row + Snake.dRow[way];
				int next = c * 13 + r;
				if (!this.isOpen(screen, c, r) || seen[next]) continue;
				seen[next] = true;
				firstWay[next] = at == start ? way : firstWay[at];
				queue[tail++] = next;
			}
		}
		return -1;
	}

	/**
	 * A random way onto an open cell, or -1 when the snake is boxed in.
	 */
	private final int anyFreeWay(LevelScreen screen) {
		int start = GraphicsUtil.random(0, 3);
		for (int i = 0; i < 4; ++i) {
			int way = (start + i) % 4;
			if (this.isOpen(screen, this.snake.cell.col + Snake.dCol[way], this.snake.cell.row + Snake.dRow[way])) {
				return way;
			}
		}
		return -1;
	}
}
