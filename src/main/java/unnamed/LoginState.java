package unnamed;

public final class LoginState {
	/**
	 * requestAutoLogin gives a user only for a reply with status 0, so a login succeeded while
	 * there is a current user.
	 */
	public static boolean isSuccess() {
		return GameHallCanvas.currentUser != null;
	}
}
