package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One snake on the 13×13 board. It steps one cell every config.stepTime ms of game time (half that
 * while sped up), in the last direction it was turned to, eats the items it runs over and grows by
 * one cell a step while counter holds growth. Running into the edge, a wall, a side cell or a body
 * costs its fighter a heart and knocks it out for a second without moving.
 */
public final class Snake {
	/**
	 * Growth still to come, one cell a step.
	 */
	public static final class Counter {
		public int value;

		public final void add(int n) {
			this.value += n;
		}
	}

	public boolean isPlayer;
	public boolean isComputer;
	// 0 the player's snake, 1 the computer's
	public int id;
	public Bootstrap.Hero config;
	// the direction its fighter fires in: the player's fighter stands on the left
	public boolean facingRight;
	public Fighter fighter;
	public LevelScreen levelScreen;
	public AiBehavior ai;
	public Vector skills = new Vector();
	// body[0] is the head, which cell also holds; frames: head 0..3 by direction, body 4, tail 5
	public Event[] body;
	public Event cell;
	public Counter counter = new Counter();
	public int points;
	// 4 doubles the fighter's power gain, 7 marks a skill just cast and disables the skills
	public int status;
	private long statusEnd;
	// cell steps by turn code: 0 up, 1 left, 2 right, 3 down
	static final int[] dCol = { 0, -1, 1, 0 };
	static final int[] dRow = { -1, 0, 0, 1 };
	// the turn code of the last step taken
	private int direction;
	private int nextDirection;
	private long nextStep;
	private long holdUntil;
	private long knockedOutUntil;
	private long fastUntil;
	private long freezeUntil;

	/**
	 * The computer's snake builds its own listener for the board's items.
	 */
	public Snake(boolean isPlayer, int configId, LevelScreen levelScreen) {
		this.isPlayer = isPlayer;
		this.isComputer = !isPlayer;
		this.id = isPlayer ? 0 : 1;
		this.config = Bootstrap.getHero(configId);
		this.levelScreen = levelScreen;
		this.facingRight = isPlayer;
		if (this.isComputer) {
			this.ai = new AiBehavior(this, null, 0);
		}
	}

	/**
	 * Lays the body in a straight line from the head on headX, headY to the tail on tailX, tailY;
	 * the head looks away from the tail.
	 */
	public final void place(int headX, int headY, int tailX, int tailY) {
		int dx = tailX > headX ? 1 : tailX < headX ? -1 : 0;
		int dy = tailY > headY ? 1 : tailY < headY ? -1 : 0;
		int length = Math.max(Math.abs(tailX - headX), Math.abs(tailY - headY)) + 1;
		this.direction = dy > 0 ? 0 : dy < 0 ? 3 : dx > 0 ? 1 : 2;
		this.nextDirection = this.direction;
		this.body = new Event[length];
		for (int i = 0; i < length; ++i) {
			this.body[i] = new Event(this.config.image, 4, headX + dx * i, headY + dy * i);
		}
		this.cell = this.body[0];
		this.updateFrames();
	}

	/**
	 * Takes effect on the next step. Turning back onto the neck is ignored: up and down, and left
	 * and right, add up to 3.
	 */
	public final void turn(int code) {
		if (code + this.direction == 3) {
			return;
		}
		this.nextDirection = code;
	}

	/**
	 * The per-frame step: ends effects whose time is up, and steps when the step time has come
	 * unless the snake is held or knocked out.
	 */
	public final void update() {
		long now = Clock.now();
		if (this.status != 0 && now >= this.statusEnd) {
			this.status = 0;
		}
		if (this.freezeUntil != 0L && now >= this.freezeUntil) {
			this.freezeUntil = 0L;
			this.otherFighter().frozen = false;
		}
		if (now < this.nextStep) {
			return;
		}
		this.nextStep = now + (now < this.fastUntil ? this.config.stepTime / 2 : this.config.stepTime);
		if (now < this.holdUntil || !this.isAlive()) {
			return;
		}
		if (this.ai != null) {
			this.ai.think();
		}
		this.step();
	}

	private final void step() {
		int col = this.cell.col + dCol[this.nextDirection];
		int row = this.cell.row + dRow[this.nextDirection];
		boolean food = isFood(this.levelScreen, col, row);
		if (!food && this.levelScreen.isCellBlocked(col, row)) {
			this.applyEvent(1);
			return;
		}
		if (food) {
			Event item = this.levelScreen.findPlacedBlock(col, row);
			if (item != null) {
				this.levelScreen.removePlacedBlock(item);
				this.eat(item.type);
			} else {
				// skill effect 4 takes the items off the board but leaves their codes
				this.levelScreen.boardGrid[col][row] = 0;
			}
		}
		this.direction = this.nextDirection;
		int length = this.body.length;
		if (this.counter.value > 0) {
			--this.counter.value;
			++length;
		}
		Event[] moved = new Event[length];
		moved[0] = new Event(this.config.image, this.direction, col, row);
		System.arraycopy(this.body, 0, moved, 1, length - 1);
		this.body = moved;
		this.cell = moved[0];
		this.updateFrames();
	}

	/**
	 * Item codes 10..99 block others but not the snake that eats them.
	 */
	static final boolean isFood(LevelScreen screen, int col, int row) {
		return !LevelScreen.isOutOfBounds(col, row) && screen.boardGrid[col][row] >= 10 && screen.boardGrid[col][row] < 100;
	}

	private final void eat(int type) {
		this.counter.add(EffectSprites.growth[type]);
		this.points += EffectSprites.points[type];
		// totalScore is the player's
		if (this.isPlayer) {
			GameState.totalScore += EffectSprites.points[type];
		}
		this.fighter.gainPower(EffectSprites.power[type]);
	}

	private final void updateFrames() {
		for (int i = 1; i < this.body.length; ++i) {
			this.body[i].type = i == this.body.length - 1 ? 5 : 4;
		}
		this.cell.type = this.direction;
	}

	private final Fighter otherFighter() {
		return this.isPlayer ? this.levelScreen.rightPlayer : this.levelScreen.leftPlayer;
	}

	/**
	 * A knocked-out snake blinks.
	 */
	public final void paint(Graphics g, int boardX, int boardY) {
		if (!this.isAlive() && (GameCanvas.frameCount & 2) != 0) {
			return;
		}
		for (int i = this.body.length - 1; i >= 0; --i) {
			this.body[i].paint(g, boardX, boardY);
		}
	}

	/**
	 * Steps from the head to x, y, or minus the cell's place in the body when the body covers it;
	 * the head itself gives 0.
	 */
	public final int distanceTo(int x, int y) {
		for (int i = 1; i < this.body.length; ++i) {
			if (this.body[i].col == x && this.body[i].row == y) {
				return -i;
			}
		}
		return Math.abs(x - this.cell.col) + Math.abs(y - this.cell.row);
	}

	/**
	 * Whether the snake covers x, y.
	 */
	public final boolean covers(int x, int y) {
		return this.distanceTo(x, y) <= 0;
	}

	public final void addSkill(int id, int uses) {
		this.skills.addElement(Skill.fromTemplate(id, uses, this));
	}

	public final void setStatus(int code, long ms) {
		this.status = code;
		this.statusEnd = Clock.now() + ms;
	}

	/**
	 * False while knocked out after running into something.
	 */
	public final boolean isAlive() {
		return Clock.now() >= this.knockedOutUntil;
	}

	public final boolean isDisabled() {
		return this.status == 7;
	}

	/**
	 * A negative n cuts n cells off the tail, down to the head alone; a positive n grows the snake
	 * over its next steps.
	 */
	public final void changeLength(int n) {
		if (n > 0) {
			this.counter.add(n);
			return;
		}
		int length = Math.max(1, this.body.length + n);
		Event[] cut = new Event[length];
		System.arraycopy(this.body, 0, cut, 0, length);
		this.body = cut;
		this.updateFrames();
	}

	public final void applyEffect(int kind, long ms) {
		this.setStatus(kind, ms);
	}

	/**
	 * Speeds the snake up to a step every half step time for ms.
	 */
	public final void speedUp(long ms) {
		this.fastUntil = Clock.now() + ms;
	}

	/**
	 * Stops the other side's bullets for ms.
	 */
	public final void freezeOtherBullets(long ms) {
		Fighter other = this.otherFighter();
		if (other != null) {
			other.frozen = true;
			this.freezeUntil = Clock.now() + ms;
		}
	}

	/**
	 * 1: ran into something, which costs a heart and a second knocked out. 4: loses the round, all
	 * five of its fighter's hearts at once.
	 */
	public final void applyEvent(int event) {
		switch (event) {
			case 1: {
				this.knockedOutUntil = Clock.now() + 1000L;
				this.fighter.changeLife(-1);
				break;
			}
			case 4: {
				this.fighter.changeLife(-5);
			}
		}
	}

	/**
	 * Holds the snake still for ms.
	 */
	public final void delay(long ms) {
		this.holdUntil = Clock.now() + ms;
	}

	public final void release() {
		this.skills.removeAllElements();
		this.body = null;
		this.cell = null;
		this.ai = null;
		this.fighter = null;
		this.levelScreen = null;
	}
}
