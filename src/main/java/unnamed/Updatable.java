package unnamed;

/**
 * A screen that GameCanvas steps once a frame besides painting it.
 */
public interface Updatable {
	public void update();
}
