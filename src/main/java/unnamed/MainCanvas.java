package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import engine.base.MyMidlet;

/**
 * The hall's full-screen canvas and its thread. Each tick runs the current BaseCanvas (a state
 * change first, then its input step) and repaints it. Key and pointer events come on the
 * platform's thread; the statics below keep them until the next tick has been through them.
 */
public final class MainCanvas extends Canvas implements Runnable {
	private static BaseCanvas canvas;
	private final MIDlet midlet;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean paused; // while the canvas is hidden
	public static boolean stopped; // ends the thread
	public static int paintCount;
	public static int lastPaintCount; // paintCount when the tick began
	public static Graphics graphics; // the last paint's graphics
	public static String debugInfo = "";
	public static String lastEvent; // cleared at launch; nothing records events in it
	public static long startTime; // cleared at launch; nothing reads it
	public static long lastTime; // when the tick began
	/**
	 * Key of this tick: 0 none, 1 pressed, 2 repeated. keyAction is the game action of a key
	 * pressed this tick and repeatKeyAction that of a key repeated this tick; keyRepeatCount
	 * counts the repeats since the press. lastKey is the key code, with the soft keys made 97
	 * (left) and 98 (right).
	 */
	public static int keyState;
	public static int keyAction;
	public static int repeatKeyAction;
	public static int keyRepeatCount;
	public static int altKeyAction;
	public static int altRepeatKeyAction;
	public static int lastKey;
	public static int pointerX;
	public static int pointerY;
	public static int contentPointerY;
	public static int pressX;
	public static int pressY;
	public static int dragStartY;
	public static int dragLastY;
	public static boolean pointerDown;
	public static boolean dragging;
	public static boolean isPointerPressed; // this tick
	public static boolean isPointerReleased; // this tick

	public MainCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public static void setCanvas(BaseCanvas base) {
		canvas = base;
	}

	/**
	 * Runs until stopped. Started on its own the hall is its MIDlet's own canvas (MyMidlet), and
	 * the MIDlet ends with it; opened from the game it leaves the game running.
	 */
	public void run() {
		while (!stopped) {
			lastTime = System.currentTimeMillis();
			final BaseCanvas base = canvas;
			if (!paused && base != null) {
				lastPaintCount = paintCount;
				if (base.nextState != base.state) {
					// a frame is asked for first, since changeState may wait for it (state 100)
					repaint();
					base.state = base.nextState;
					base.stateTicks = 0;
					base.changeState(base.state);
				}
				synchronized (this) {
					base.updateInput();
					keyState = 0;
					keyAction = 0;
					repeatKeyAction = 0;
					isPointerPressed = false;
					isPointerReleased = false;
				}
				++base.stateTicks;
				++BaseCanvas.frameCount;
				repaint();
				serviceRepaints();
			}
			final long wait = BaseCanvas.frameDelay - (System.currentTimeMillis() - lastTime);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		if (midlet instanceof MyMidlet && ((MyMidlet) midlet).canvas == this) {
			midlet.notifyDestroyed();
		}
	}

	protected void paint(Graphics g) {
		graphics = g;
		++paintCount;
		if (canvas != null) {
			canvas.paintBase(g);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		lastKey = keyCode == -6 ? 97 : keyCode == -7 ? 98 : keyCode;
		keyAction = getGameAction(keyCode);
		repeatKeyAction = 0;
		keyRepeatCount = 0;
		keyState = 1;
	}

	protected synchronized void keyRepeated(int keyCode) {
		repeatKeyAction = getGameAction(keyCode);
		++keyRepeatCount;
		if (keyState == 0) {
			keyState = 2;
		}
	}

	protected synchronized void pointerPressed(int x, int y) {
		pointerX = pressX = x;
		pointerY = pressY = y;
		dragStartY = dragLastY = y;
		pointerDown = true;
		dragging = false;
		isPointerPressed = true;
	}

	protected synchronized void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = dragLastY = y;
		dragging = true;
	}

	protected synchronized void pointerReleased(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerDown = false;
		dragging = false;
		isPointerReleased = true;
	}

	protected void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	protected void showNotify() {
		paused = false;
	}

	protected void hideNotify() {
		paused = true;
	}
}
