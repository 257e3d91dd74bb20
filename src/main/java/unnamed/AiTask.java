package unnamed;

/**
 * A picture a level script shows in place of the board while it is active.
 */
public final class AiTask {
	public int id;
	public boolean active;
}
