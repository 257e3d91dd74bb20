package unnamed;

/**
 * One hall user as the server sends it (auto login, user lists).
 */
public final class UserInfo {
	public String uid;
	public String ub;
	public String feint;
	public int rank;
	public String name;
	public int score;
	public String profilePictureUrl;
	public String province;
	public String city;
	public String mood;
}
