/*
 * Starts the game by creating a GameCanvas, showing it on this MIDlet's display and keeping the
 * MIDlet and display in static fields. Pause and resume are passed to GameCanvas only when the
 * GameState.paused flag says a change is needed.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.GameCanvas;

public class MainMIDlet extends MIDlet
{
	public GameCanvas game;
	
	public static MainMIDlet midlet;
    
    public static Display display;
    
    public static String qqaddr;
    public static String[] url;

	public MainMIDlet()
	{
		game = new GameCanvas();
		display = Display.getDisplay(this);
		display.setCurrent(game);
		midlet=this;
	}
	
	public final void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
	
	public final void pauseApp() {
		if (!GameState.paused)
			GameCanvas.pauseGame();

	}


	public final void startApp() {
		if (GameState.paused)
			GameCanvas.resumeGame();
	}

}
