package unnamed;

/**
 * State 111: loads the first page of recommended games through the session. Started on its own
 * (MainMidlet) the hall comes here first, so the page goes on show while the hall logs in here.
 */
public final class LoadingThread extends Thread {
	private final GameHallCanvas hall;

	public LoadingThread(GameHallCanvas hall) {
		this.hall = hall;
	}

	public final void run() {
		final StartScreen page = new MainMenuScreen(hall);
		if (GameHallCanvas.session == null) {
			GameHallCanvas.setMainScreen(page);
			new ReconnectThread(hall).run();
		}
		GameHallCanvas.session.request(page);
	}
}
