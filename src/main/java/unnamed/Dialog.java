package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A numbered dialog of a level script, or, for GameState, a text popup.
 *
 * A level script (/res/levelN.txt, /res/levelN_1.txt in the level-grid mode) is a key=value file:
 * levelName (the background /res/levelName.png), cursorMode, sides ("enemy snake type,AI level";
 * type -1 is the player's own), items (item types to draw from) and itemMax, grid0..grid12 (the
 * 13 cells of each row of savedGrid), repeat (ids of the dialogs that may play again), and d0..d16,
 * the dialogs: steps separated by ';', each a word and its numbers separated by spaces:
 *   wait n                 waits n frames
 *   msg x y w h text       LevelScreen.showMessage; the dialog waits until the message closes
 *   player x y x2 y2       spawns the player's snake from its head x, y to its tail x2, y2
 *   enemy x y x2 y2        the same for the computer's snake
 *   item type col row      puts an item on the board
 *   cell side col row      LevelScreen.setGridCell
 *   task id sprite image   LevelScreen.addAiTask
 *   show id x y h          LevelScreen.activateAiTask
 *   hide id                LevelScreen.deactivateAiTask
 *   side type              LevelScreen.setEnemyType: the computer's snake type, -1 the player's
 * wait and msg take time; every other step is instant. Dialog 0 must spawn both snakes. A script
 * with dialog 8 or 5 (round won or lost) must leave out 3 and 4: the last heart's dialog 3 or 4
 * would replace it, and the round would never reach its score screen.
 */
public final class Dialog {
	// ids 0..16 that have played since the last reset of the board
	public static boolean[] shown = new boolean[17];
	public int id;
	public boolean repeatable;
	public boolean paused;
	public GameState owner;
	private LevelScreen levelScreen;
	private String[][] steps;
	private int index;
	private int waited;
	private String title;
	private String message;
	private boolean finished;

	/**
	 * Settings the script leaves out keep LevelScreen's defaults.
	 */
	public static final void load(String path, LevelScreen levelScreen) {
		PropertyFile script = PropertyFile.load(path);
		if (script.get("levelName") != null) {
			levelScreen.levelName = script.get("levelName");
		}
		levelScreen.cursorMode = script.getInt("cursorMode");
		String[] sides = script.getStrings("sides");
		if (sides != null) {
			levelScreen.setEnemyType(Integer.parseInt(sides[0].trim()));
			levelScreen.aiLevel = Integer.parseInt(sides[1].trim());
		}
		if (script.get("items") != null) {
			levelScreen.effectSprites.kinds = GraphicsUtil.splitInts(script.get("items"), ",");
		}
		if (script.get("itemMax") != null) {
			levelScreen.effectSprites.maxItems = script.getInt("itemMax");
		}
		if (script.get("grid0") != null) {
			levelScreen.savedGrid = new int[13][];
			for (int row = 0; row < 13; ++row) {
				levelScreen.savedGrid[row] = GraphicsUtil.splitInts(script.get("grid" + row), ",");
			}
		}
		String repeat = "," + (script.get("repeat") == null ? "" : script.get("repeat")) + ",";
		for (int i = 0; i < shown.length; ++i) {
			String text = script.get("d" + i);
			if (text == null) continue;
			Dialog dialog = new Dialog();
			dialog.id = i;
			dialog.levelScreen = levelScreen;
			dialog.repeatable = repeat.indexOf("," + i + ",") != -1;
			String[] parts = GraphicsUtil.split(text, ";");
			dialog.steps = new String[parts.length][];
			for (int j = 0; j < parts.length; ++j) {
				dialog.steps[j] = splitStep(parts[j].trim());
			}
			levelScreen.addDialog(dialog);
		}
	}

	/**
	 * The step's word and numbers; a message keeps the rest of the line, spaces and all, as its
	 * text.
	 */
	private static final String[] splitStep(String step) {
		String[] words = GraphicsUtil.split(step, " ");
		if (!words[0].equals("msg") || words.length <= 6) {
			return words;
		}
		int at = 0;
		for (int i = 0; i < 5; ++i) {
			at = step.indexOf(' ', at) + 1;
		}
		String[] message = new String[6];
		System.arraycopy(words, 0, message, 0, 5);
		message[5] = step.substring(at);
		return message;
	}

	public final void reset() {
		this.index = 0;
		this.waited = 0;
		this.paused = false;
	}

	public final boolean hasMore() {
		return this.index < this.steps.length;
	}

	public final boolean isInstant() {
		return !this.steps[this.index][0].equals("wait") && !this.steps[this.index][0].equals("msg");
	}

	/**
	 * Runs the current step; a wait counts n frames and moves on once it has waited its number.
	 */
	public final void advance(int n) {
		String[] step = this.steps[this.index];
		String word = step[0];
		LevelScreen screen = this.levelScreen;
		if (word.equals("wait")) {
			this.waited += n;
			if (this.waited < number(step, 1)) {
				return;
			}
			this.waited = 0;
		} else if (word.equals("msg")) {
			screen.showMessage(number(step, 1), number(step, 2), number(step, 3), number(step, 4), step[5]);
		} else if (word.equals("player") || word.equals("enemy")) {
			screen.spawnSnake(word.equals("player"), number(step, 1), number(step, 2), number(step, 3), number(step, 4));
		} else if (word.equals("item")) {
			screen.effectSprites.spawn(number(step, 1), number(step, 2), number(step, 3));
		} else if (word.equals("cell")) {
			screen.setGridCell(number(step, 1), number(step, 2), number(step, 3));
		} else if (word.equals("task")) {
			screen.addAiTask(number(step, 1), step[2], step[3]);
		} else if (word.equals("show")) {
			screen.activateAiTask(number(step, 1), number(step, 2), number(step, 3), number(step, 4));
		} else if (word.equals("hide")) {
			screen.deactivateAiTask(number(step, 1));
		} else if (word.equals("side")) {
			screen.setEnemyType(number(step, 1));
		}
		++this.index;
	}

	private static final int number(String[] step, int i) {
		return Integer.parseInt(step[i]);
	}

	/**
	 * Opens the popup. An unfinished popup (work still going on) cannot be closed.
	 */
	public final void show(String title, String message, boolean finished) {
		this.title = title;
		this.message = message;
		this.finished = finished;
	}

	/**
	 * A finished popup closes on either soft key or fire.
	 */
	public final void handleKey(int key) {
		if (this.finished && (key == 17 || key == 18 || key == 19)) {
			this.title = null;
			this.owner.closeDialog();
		}
	}

	/**
	 * Only the popup draws; a level script's dialog shows itself through its messages.
	 */
	public final void paint(Graphics g) {
		if (this.title == null) {
			return;
		}
		GameState.panel.drawBox(g, 20, 90, 200, 140);
		g.setColor(0);
		g.setFont(GraphicsUtil.font);
		g.drawString(this.title, 120, 100, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtil.drawWrappedText(g, this.message, 30, 105 + GraphicsUtil.lineHeight, 180, 110 - GraphicsUtil.lineHeight, GraphicsUtil.font, 2, 0);
		if (this.finished) {
			GameCanvas.drawSoftKey(g, 2, true);
		}
	}
}
