package unnamed;

/**
 * Gets the commands of a hall screen: the source screen and the command (a row index, or a
 * command number the screen was given).
 */
public interface CanvasListener {
	public void onEvent(Object source, int command);
}
