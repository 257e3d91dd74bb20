package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A state machine that MainCanvas runs: when nextState differs from state, the next tick makes it
 * the state and calls changeState; then each tick calls updateInput and counts stateTicks.
 */
public abstract class BaseCanvas {
	public static int frameCount;
	public static int frameDelay = 10; // ms per tick
	public int state;
	public int nextState;
	public int stateTicks;
	public int width = MainCanvas.screenWidth;
	public int height = MainCanvas.screenHeight;

	public abstract void changeState(int state);

	public abstract void updateInput();

	public abstract void paintScreens(Graphics graphics);

	/**
	 * Clears the screen to white, then paints the screens.
	 */
	public void paintBase(Graphics graphics) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, width, height);
		paintScreens(graphics);
	}
}
