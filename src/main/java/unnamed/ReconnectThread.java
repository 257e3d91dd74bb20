package unnamed;

/**
 * Logs in to the hall (GameHallCanvas.retryAutoLogin: the user, or a message) and then opens the
 * session, which lets the hall go on loading whether or not the login succeeded.
 */
public final class ReconnectThread extends Thread {
	public ReconnectThread(GameHallCanvas hall) {
	}

	public final void run() {
		GameHallCanvas.retryAutoLogin();
		GameHallCanvas.session = new Session();
	}
}
