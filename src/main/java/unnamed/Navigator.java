package unnamed;

/**
 * Receives the choice made in a TextDialog: 0 for the left soft key or fire, 1 for the right soft
 * key, with the dialog's mode.
 */
public interface Navigator {
	public void select(int choice, int mode);
}
