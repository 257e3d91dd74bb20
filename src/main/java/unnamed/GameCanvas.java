package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.MainMIDlet;

/**
 * The game's full-screen canvas and loop. Each frame it steps the loading screen while a screen is
 * being loaded, otherwise it updates currentScreen; keys go to an open TextDialog first, then to
 * currentScreen.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static KeyHandler currentScreen;
	public static int delay = 60;
	public static int frameCount;
	/** Runs the load steps of the screen being loaded, driven by the loading screen. */
	public static GameCanvas instance;
	public static boolean soundOn;
	public static boolean vibrate;
	public static boolean freeSkills;
	public static boolean skillKeyLocked;
	public static boolean noShop;
	public static boolean debugKeys;
	private static GameState gameData;
	private static LoadingScreen loadingScreen;
	private static KeyHandler nextScreen;
	private static TextDialog dialog;
	private static boolean dialogOpen;
	private static boolean screenReady = true;
	private static boolean running = true;
	private Thread thread;
	private static Player player;
	// soft key labels by label number
	private static final String[] softKeys = { "菜单", "", "确定", "", "返回" };

	public GameCanvas() {
		setFullScreenMode(true);
		instance = this;
		gameData = new GameState();
		loadingScreen = new LoadingScreen(gameData);
		dialog = new TextDialog(this);
		startLoading(new MenuScreen(gameData));
	}

	/**
	 * The loop starts once the platform first shows the canvas, when the MIDlet is fully set up.
	 */
	protected final void showNotify() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	private static final void startLoading(KeyHandler screen) {
		dialogOpen = false;
		loadingScreen.load(0);
		nextScreen = screen;
	}

	/**
	 * Runs load step step of the screen being loaded.
	 */
	public final void runLoadStep(int step) {
		nextScreen.load(step);
	}

	public static final void finishLoading() {
		currentScreen = nextScreen;
		nextScreen = null;
		currentScreen.show();
	}

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			synchronized (this) {
				if (nextScreen != null)
					loadingScreen.show();
				else if (!dialogOpen && !GameState.paused && currentScreen instanceof Updatable)
					((Updatable) currentScreen).update();
				frameCount++;
			}
			repaint();
			serviceRepaints();
			long rest = delay - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		synchronized (this) {
			g.setClip(0, 0, 240, 320);
			g.setFont(GraphicsUtil.font);
			if (nextScreen != null)
				loadingScreen.paint(g);
			else if (currentScreen != null)
				currentScreen.paint(g);
			if (dialogOpen)
				dialog.render(g);
		}
	}

	/**
	 * Soft keys give 17 (left) and 18 (right), digits 1..9 and 10 for '0', '*' the debug key 11,
	 * and the game actions up 13, down 14, left 15, right 16 and fire 19. Other keys give -1.
	 */
	public final int mapKey(int keyCode) {
		if (keyCode == -6)
			return 17;
		if (keyCode == -7)
			return 18;
		if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
			return keyCode - KEY_NUM0;
		if (keyCode == KEY_NUM0)
			return 10;
		if (keyCode == KEY_STAR)
			return 11;
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return -1;
		}
		switch (action) {
		case UP:
			return 13;
		case DOWN:
			return 14;
		case LEFT:
			return 15;
		case RIGHT:
			return 16;
		case FIRE:
			return 19;
		}
		return -1;
	}

	protected final void keyPressed(int keyCode) {
		int key = mapKey(keyCode);
		synchronized (this) {
			if (key == -1 || !screenReady || nextScreen != null)
				return;
			if (dialogOpen)
				dialog.onKey(key);
			else if (currentScreen != null)
				currentScreen.handleKey(key);
		}
	}

	protected final void pointerPressed(int x, int y) {
		synchronized (this) {
			if (!dialogOpen && nextScreen == null && currentScreen == gameData)
				gameData.onTouch(x, y);
		}
	}

	/**
	 * Starts level gameData.nextLevel through the loading screen.
	 */
	public static final void loadLevel() {
		startLoading(gameData);
	}

	/**
	 * After a level: loads the next one, whose number the level has stored in nextLevel.
	 */
	public static final void exitLevel() {
		loadLevel();
	}

	/**
	 * Leaves the level for the main menu.
	 */
	public static final void switchScreen(int screen) {
		startLoading(new MenuScreen(gameData));
	}

	public static final void dismiss() {
		running = false;
		disableSound();
		MainMIDlet.midlet.destroyApp(true);
	}

	/**
	 * Opens a TextDialog over the screen. It takes the keys until it ends, and the choice goes to
	 * navigator.
	 */
	public static final void showAlert(Navigator navigator, String[] lines, int mode) {
		dialog.navigator = navigator;
		dialog.setText(mode, lines);
		dialogOpen = true;
	}

	public static final void onDialogEnd() {
		dialogOpen = false;
	}

	/**
	 * Shows the product's note and asks; yes sends the purchase message. A paid purchase records
	 * the product, adds its gold, saves, and is reported back to screen with onDialogResult(2).
	 * product is {sms number, sms text, gold, name}.
	 */
	public static final void showPurchase(LevelScreen screen, int id, String[] product, String[] note) {
		showAlert(new Purchase(screen, id, product), note, 4);
	}

	private static final class Purchase implements Navigator, Runnable {
		private LevelScreen screen;
		private int id;
		private String[] product;
		private boolean paid;

		Purchase(LevelScreen screen, int id, String[] product) {
			this.screen = screen;
			this.id = id;
			this.product = product;
		}

		public final void select(int choice, int mode) {
			if (mode == 4 && choice == 0) {
				showAlert(this, new String[] { "正在发送购买短信……" }, 1);
				new Thread(this).start();
			} else if (mode == 1 && paid) {
				screen.onDialogResult(2);
			}
		}

		/**
		 * Sending blocks, so it runs on its own thread.
		 */
		public final void run() {
			paid = GraphicsUtil.sendSms(product[0], product[1]);
			if (paid) {
				Shop.setBought(id);
				GameState.gold += Integer.parseInt(product[2]);
				GameState.saveProgress();
			}
			showAlert(this, new String[] { paid ? "购买成功！" : "购买失败，请稍后再试。" }, 1);
		}
	}

	/**
	 * Draws soft key label 0 (menu), 2 (confirm) or 4 (back) in the left or right corner.
	 */
	public static final void drawSoftKey(Graphics g, int label, boolean left) {
		g.setColor(0xFFFFFF);
		g.setFont(GraphicsUtil.font);
		String text = softKeys[label];
		int x = left ? 3 : 240 - 3 - GraphicsUtil.font.stringWidth(text);
		g.drawString(text, x, 320 - GraphicsUtil.softKeyY, 0);
	}

	/**
	 * Plays the background music in a loop. A failure to play is only logged.
	 */
	public static final void enableSound() {
		try {
			disableSound();
			InputStream in = GameCanvas.class.getResourceAsStream("/res/music.mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Throwable e) {
			System.out.println("sound " + e);
			player = null;
		}
	}

	public static final void disableSound() {
		try {
			if (player != null)
				player.close();
		} catch (Throwable e) {
		}
		player = null;
	}

	public static final void pauseGame() {
		GameState.paused = true;
		Clock.setPaused(true);
		disableSound();
	}

	public static final void resumeGame() {
		GameState.paused = false;
		Clock.setPaused(false);
		if (soundOn)
			enableSound();
	}

	/**
	 * Keys are ignored while the screen is not ready.
	 */
	public static final void setScreenReady(boolean ready) {
		screenReady = ready;
	}
}
