package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.MainMIDlet;

import hallserver.HallServer;

/**
 * The hall opened from the game's menu, against the stand-in server: back leaves it for the
 * game's screen, which goes on working.
 */
public class HallFromGameTest {
	@Test
	public void backFromTheHallReturnsToTheWorkingGame() throws Exception {
		System.setProperty("hall.gateway", "127.0.0.1:" + HallServer.start(0).getAddress().getPort());
		GameCanvas game = Emu.startGame();
		Emu.key(Emu.SOFT_LEFT); // yes to the first start's network prompt
		Emu.key(Emu.DOWN, Emu.FIRE); // the online item
		Emu.waitFor("hall page", () -> GameHallTest.page() != null && GameHallTest.page().done && !GameHallTest.loading());
		assertSame(MainMIDlet.midlet, GameHallCanvas.midlet);
		assertEquals(HallServer.USER, GameHallCanvas.currentUser.name);

		GameHallTest.key(-7);
		Emu.waitFor("game again", () -> Display.getDisplay(MainMIDlet.midlet).getCurrent() == game);
		Emu.waitFor("hall thread ends", () -> MainCanvas.stopped);
		Emu.key(Emu.DOWN, Emu.FIRE); // the next menu item still opens
		assertEquals(10, ((MenuScreen) GameCanvas.currentScreen).state);
	}
}
