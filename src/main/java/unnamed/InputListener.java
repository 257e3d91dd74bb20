/*
 * Answers whether a listener takes a given key code.
 */
package unnamed;

public interface InputListener {
	public boolean canHandleKey(int keyCode);
}
