/*
 * Touch target: a rectangle plus an action that runs when it is touched.
 */
package unnamed;

public abstract interface Clickable {
	public abstract boolean trigger();

	public abstract int getX();

	public abstract int getY();

	public abstract int getWidth();

	public abstract int getHeight();
}
