package unnamed;

import java.util.Vector;

/**
 * The hall after its login. It loads the pages of recommended games the hall asks for: each page
 * is a StartScreen that a LoadTask puts on show, fills from the server and finishes.
 */
public final class Session {
	public LoadTask pending; // started and not yet running
	public Vector items = new Vector(); // pages asked for and not yet taken
	public StartScreen current; // the page the task loads

	/**
	 * Shows the loading mark (input waits for it) and starts a task unless one is about to run.
	 */
	public final void request(StartScreen page) {
		GameHallCanvas.beginLoading();
		items.addElement(page);
		if (pending == null) {
			pending = new LoadTask(this);
			pending.start();
		}
	}

	/**
	 * The task takes the oldest page asked for.
	 */
	static final void flush(Session session) {
		session.current = (StartScreen) session.items.firstElement();
	}

	/**
	 * The page goes on show in place of the last one, empty under the loading mark until it is
	 * filled.
	 */
	static final void commit(Session session) {
		GameHallCanvas.setMainScreen(session.current);
	}

	/**
	 * Fetches the page's games and their pictures and lists them in the page.
	 */
	final void process(StartScreen page) {
		final Vector games = GameHallCanvas.getRecommendedGames(page.pageNo, StartScreen.PAGE_SIZE);
		for (int i = 0; i < games.size(); i++) {
			final GameInfo game = (GameInfo) games.elementAt(i);
			game.image = GameHallCanvas.loadImage(game.gameImgUrl);
		}
		page.setGames(games);
	}
}
