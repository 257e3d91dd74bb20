package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One layer of the hall (GameHallCanvas.screens). The hall paints it while visible and, while it
 * is the topmost visible layer, updates it each tick and hands it the pointer.
 */
public abstract class GameScreen {
	public boolean visible;
	public CanvasListener listener;
	// commands sent to the listener by dispatchCommand; -1 is none
	public int leftCommand;
	public int rightCommand;
	// key actions from the keypad digits (MainCanvas.altKeyAction) instead of getGameAction
	public boolean altKeys;

	/**
	 * Each screen calls this from its constructor: shown, no commands.
	 */
	public void init() {
		visible = true;
		leftCommand = -1;
		rightCommand = -1;
	}

	public abstract void paint(Graphics graphics);

	/**
	 * A key pressed or repeated this tick goes to onKeyAction.
	 */
	public void update() {
		if (MainCanvas.keyState != 0) {
			onKeyAction();
		}
	}

	public void onKeyAction() {
	}

	public final void pointerPressed() {
		onPointerPressed();
	}

	public final void pointerReleased() {
		onPointerReleased();
	}

	public void onPointerPressed() {
	}

	public void onPointerReleased() {
	}

	/**
	 * Sends the command to the listener; -1 sends nothing.
	 */
	public void dispatchCommand(boolean fromPointer, int command) {
		if (command != -1 && listener != null) {
			listener.onEvent(this, command);
		}
	}

	/**
	 * Reads this tick's key as a keypad digit for altKeys screens: 2 up, 4 left, 6 right, 8 down,
	 * 5 fire, into altKeyAction when pressed and altRepeatKeyAction when repeated.
	 */
	public void updateInput() {
		int action = 0;
		switch (MainCanvas.lastKey) {
			case Canvas.KEY_NUM2: action = Canvas.UP; break;
			case Canvas.KEY_NUM4: action = Canvas.LEFT; break;
			case Canvas.KEY_NUM6: action = Canvas.RIGHT; break;
			case Canvas.KEY_NUM8: action = Canvas.DOWN; break;
			case Canvas.KEY_NUM5: action = Canvas.FIRE; break;
		}
		MainCanvas.altKeyAction = MainCanvas.keyState == 1 ? action : 0;
		MainCanvas.altRepeatKeyAction = MainCanvas.keyState == 2 ? action : 0;
	}
}
