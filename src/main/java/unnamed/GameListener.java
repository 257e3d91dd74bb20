/*
 * Callback pair, each handed an Event, for entering and for leaving.
 */
package unnamed;

public interface GameListener {
	
	
	public void onEnter(Event e);
	
	public void onExit(Event e);

}
