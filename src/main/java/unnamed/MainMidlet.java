/*
 * Extends MyMidlet to install a GameHallCanvas as the current canvas and start the MainCanvas
 * thread.
 */
package unnamed;

import engine.base.MyMidlet;

public class MainMidlet extends MyMidlet {
	private GameHallCanvas game;

	public MainMidlet() {
		super();

		GameHallCanvas.running = true;

		game = new GameHallCanvas();
		MainCanvas.setCanvas(game);
		GameHallCanvas.midlet = this;

		Thread gt = new Thread(super.canvas);
		gt.start();
	}

}
