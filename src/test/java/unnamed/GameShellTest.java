/*
 * Presses raw keys on the com.MainMIDlet game and checks the main menu's state numbers, the key
 * mapping, help paging, starting a new or saved game, saving to the record store, and the clock
 * across a pause. freshMenu puts each test on a new MenuScreen, so its key presses count from the
 * first entry whatever the previous test left behind. The tests still depend on their name order.
 * The first needs the network question that only the first start shows, pauseAndResumeOnce needs
 * the level that continueStartsTheSavedLevel left running, and the last one ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.MainMIDlet;

/**
 * The game's shell jobs, driven through com.MainMIDlet in headless MicroEmulator. The tests share
 * one running MIDlet and run in name order: the first sees the first start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameShellTest {
	private static GameCanvas game;

	@BeforeClass
	public static void startGame() {
		game = Emu.startGame();
	}

	private static MenuScreen menu() {
		return (MenuScreen) GameCanvas.currentScreen;
	}

	/** Leaves whatever screen is on for a new main menu, through the loading screen. */
	private static MenuScreen freshMenu() {
		// Kept so the wait below ends on a different object, not on the old menu.
		final KeyHandler before = GameCanvas.currentScreen;
		GameCanvas.switchScreen(0);
		Emu.waitFor("new menu", () -> GameCanvas.currentScreen != before && GameCanvas.currentScreen instanceof MenuScreen);
		return menu();
	}

	private static GameState startLevelFromMenu(int... keys) {
		Emu.key(Emu.FIRE);
		// FIRE on the first entry opens the start submenu (state 2). The keys passed in then
		// choose an entry there.
		assertEquals(2, menu().state);
		Emu.key(keys);
		// Waits until the level screen exists and has also built its battle.
		Emu.waitFor("level", () -> GameCanvas.currentScreen instanceof GameState && ((GameState) GameCanvas.currentScreen).battle != null);
		return (GameState) GameCanvas.currentScreen;
	}

	@Test
	public void a_firstStartLoadsMenuAndAsksForNetwork() {
		// State 7 is the network question. The right soft key answers no and the left answers yes,
		// and both return to state 1. The state is forced back to 7 so the question can be
		// answered a second time.
		assertEquals(7, menu().state);
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals(1, menu().state);
		assertFalse(MenuScreen.online);
		menu().state = 7;
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(1, menu().state);
		assertTrue(MenuScreen.online);
		// Put back to false, as it was before the test.
		MenuScreen.online = false;
	}

	@Test
	public void b_keyMap() {
		// Soft keys map to 17 and 18, directions to 13–16, fire to 19 and digits to their own
		// value. 0 maps to 10 and star to 11.
		assertEquals(17, game.mapKey(Emu.SOFT_LEFT));
		assertEquals(18, game.mapKey(Emu.SOFT_RIGHT));
		assertEquals(13, game.mapKey(Emu.UP));
		assertEquals(14, game.mapKey(Emu.DOWN));
		assertEquals(15, game.mapKey(Emu.LEFT));
		assertEquals(16, game.mapKey(Emu.RIGHT));
		assertEquals(19, game.mapKey(Emu.FIRE));
		assertEquals(2, game.mapKey(Canvas.KEY_NUM2));
		assertEquals(10, game.mapKey(Canvas.KEY_NUM0));
		assertEquals(11, game.mapKey(Canvas.KEY_STAR));
	}

	@Test
	public void c_menuWrapsBothWaysAndFireOpensTheEntry() {
		freshMenu();
		Emu.key(Emu.UP, Emu.FIRE);
		assertEquals("up from the first entry wraps to quit", 11, menu().state);
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(1, menu().state);
		Emu.key(Emu.DOWN, Emu.FIRE);
		assertEquals("down from the last entry wraps to start", 2, menu().state);
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals(1, menu().state);
	}

	@Test
	public void d_helpAndAboutPageAndReturn() throws Exception {
		freshMenu();
		// Three DOWN presses reach help (state 4). Its pages object is read by reflection to
		// follow pageIndex and pageCount.
		Emu.key(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
		assertEquals(4, menu().state);
		Object pages = Emu.field(Emu.field(menu(), "subMenu"), "pages");
		assertTrue("help runs over pages", (Integer) Emu.field(pages, "pageCount") > 1);
		Emu.key(Emu.DOWN);
		assertEquals(1, Emu.field(pages, "pageIndex"));
		// The first UP goes back from page 1 to 0, and the second wraps to the last page.
		Emu.key(Emu.UP, Emu.UP);
		assertEquals("up from the first page wraps", (Integer) Emu.field(pages, "pageCount") - 1, Emu.field(pages, "pageIndex"));
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals(1, menu().state);
		// The selection stays on help after the return, so one DOWN reaches about (state 3).
		Emu.key(Emu.DOWN, Emu.FIRE);
		assertEquals(3, menu().state);
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals(1, menu().state);
	}

	@Test
	public void e_moreGamesAndQuitPromptsReturnOnBack() {
		freshMenu();
		Emu.key(Emu.DOWN, Emu.DOWN, Emu.FIRE);
		assertEquals(10, menu().state);
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals(1, menu().state);
		// The selection stays on more games (state 10), so three more DOWN presses reach quit.
		Emu.key(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
		assertEquals(11, menu().state);
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals("yes shows the closing page", 12, menu().state);
	}

	@Test
	public void f_newGameStartsLevelOne() {
		freshMenu();
		// With the saved level at 1, new game starts at once and asks nothing.
		GameState.setLevel(1);
		GameState state = startLevelFromMenu(Emu.FIRE);
		assertEquals(1, state.nextLevel);
		// The level screen is Updatable, so GameCanvas steps it every frame.
		assertTrue(GameCanvas.currentScreen instanceof Updatable);
	}

	@Test
	public void g_newGameOverASaveAsksFirst() {
		freshMenu();
		// A saved level of 3 makes new game ask the dialogText question first. The right soft key
		// answers no and leaves the saved level unchanged.
		GameState.setLevel(3);
		Emu.key(Emu.FIRE, Emu.FIRE);
		Emu.key(Emu.SOFT_RIGHT);
		assertSame("no returns to the menu", MenuScreen.class, GameCanvas.currentScreen.getClass());
		assertEquals(1, menu().state);
		assertEquals(3, GameState.getLevel());
		GameState state = startLevelFromMenu(Emu.FIRE, Emu.SOFT_LEFT);
		assertEquals(1, state.nextLevel);
		// After yes, the first byte of record 1 holds the level, now overwritten with 1.
		assertEquals("yes saved level 1", 1, RecordStore.load(1)[0]);
	}

	@Test
	public void h_continueStartsTheSavedLevel() {
		freshMenu();
		GameState.setLevel(4);
		// Continue is the second entry of the start submenu, so the level saved above (4) starts.
		GameState state = startLevelFromMenu(Emu.DOWN, Emu.FIRE);
		assertEquals(4, state.nextLevel);
	}

	@Test
	public void i_progressIsReadBackFromTheRecordStore() {
		// Saves, overwrites the values in memory, then loads. saveGame and loadGame carry the
		// level and lastLevel, and saveProgress and loadProgress carry gold and levelScores.
		GameState.setLevel(5);
		GameState.lastLevel = 4;
		GameState.saveGame();
		GameState.gold = 7;
		GameState.levelScores[2] = 300;
		GameState.saveProgress();
		GameState.setLevel(1);
		GameState.gold = 0;
		GameState.levelScores = new int[10];
		GameState.loadGame();
		GameState.loadProgress();
		assertEquals(5, GameState.getLevel());
		assertEquals(4, GameState.lastLevel);
		assertEquals(7, GameState.gold);
		assertEquals(300, GameState.levelScores[2]);
	}

	@Test
	public void j_pauseAndResumeOnce() {
		MainMIDlet midlet = MainMIDlet.midlet;
		long running = Clock.now();
		// A rising Clock shows that the level left by the previous test is running.
		Emu.waitFor("the level's clock", () -> Clock.now() > running);
		midlet.pauseApp();
		// Pausing twice checks that a second pause changes nothing, so a single startApp is enough
		// to resume.
		midlet.pauseApp();
		assertTrue(GameState.paused);
		long stopped = Clock.now();
		long pausedAt = System.currentTimeMillis();
		Emu.sleep(1500);
		assertEquals("the clock stops while paused", stopped, Clock.now());
		midlet.startApp();
		long pausedFor = System.currentTimeMillis() - pausedAt;
		assertFalse(GameState.paused);
		Emu.sleep(300);
		long advanced = Clock.now() - stopped;
		assertTrue("the clock runs again", advanced > 0);
		// pausedFor covers the whole sleep. The clock gaining less than that after resuming shows
		// the paused time was not added on.
		assertTrue("the pause adds nothing on resume", advanced < pausedFor);
	}

	@Test
	public void z_moreGamesConfirmOpensTheAddressAndEnds() throws Exception {
		freshMenu();
		// DOWN, DOWN, FIRE opens the more-games prompt (state 10), and the left soft key confirms
		// it. The MIDlet then stops, so this test is named to run last.
		Emu.key(Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.SOFT_LEFT);
		assertFalse("the MIDlet has ended", (Boolean) Emu.field(GameCanvas.class, "running"));
	}
}
