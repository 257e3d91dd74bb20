/*
 * Plays the game's level through the emulator, sharing one game started once, so the tests run in
 * name order and each later one builds on the state the earlier ones leave. The helpers read
 * private fields through Emu.field, and enterFromMenu and inBattle bring the game to a level whose
 * battle has begun, reusing one already on screen. Direct calls into the game hold the game
 * object's lock, the same monitor that enterFromMenu takes around switchScreen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The level's jobs, played through the running game from its main menu with keys and touches.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelJobsTest {
	static GameCanvas game() {
		// Only the first call starts the game; later calls take the game of the running midlet.
		return com.MainMIDlet.midlet == null ? Emu.startGame() : com.MainMIDlet.midlet.game;
	}

	static GameState host() {
		return (GameState) Emu.field(GameCanvas.class, "gameData");
	}

	static int state(LevelScreen ls) {
		return (Integer) Emu.field(ls, "screenState");
	}

	static int life(Fighter f) {
		return (Integer) Emu.field(f, "life");
	}

	/** Main menu, "start", "new game": the level as the player reaches it. */
	static LevelScreen enterFromMenu() {
		GameCanvas game = game();
		// The old screen is kept so that the wait ends only on a new MenuScreen, not on the screen
		// that was current before the switch.
		KeyHandler old = GameCanvas.currentScreen;
		synchronized (game) {
			GameCanvas.switchScreen(0);
		}
		Emu.waitFor("main menu", () -> GameCanvas.currentScreen instanceof MenuScreen && GameCanvas.currentScreen != old);
		// A menu that opens in state 7 is first left with the right soft key.
		if (((MenuScreen) GameCanvas.currentScreen).state == 7)
			Emu.key(Emu.SOFT_RIGHT);
		// Setting level 1 before the two fire presses puts every new game on level 1, even after
		// job4 has saved a later level.
		GameState.setLevel(1);
		Emu.key(Emu.FIRE, Emu.FIRE);
		Emu.waitFor("the level", () -> GameCanvas.currentScreen == host() && host().battle != null);
		return host().battle;
	}

	static LevelScreen inBattle() {
		game();
		// A level is reused only if it is current and has a battle; otherwise it is entered from
		// the menu, and either way the wait lasts until screen state 4.
		LevelScreen ls = GameCanvas.currentScreen == host() && host().battle != null ? host().battle : enterFromMenu();
		Emu.waitFor("the battle", () -> state(ls) == 4);
		return ls;
	}

	@Test
	public void job1_startGameShowsTheTitleThenTheBoardThenTheBattle() {
		LevelScreen ls = enterFromMenu();
		assertEquals(8, state(ls));
		assertEquals(14, ((Dialog) Emu.field(ls, "activeDialog")).id);
		Emu.waitFor("dialog 0, then the intro words", () -> state(ls) == 1);
		assertNotNull(ls.playerUnits);
		assertNotNull(ls.enemyUnits);
		Emu.waitFor("the battle", () -> state(ls) == 4);
	}

	@Test
	public void job2_theSnakeRunsTurnsEatsAndItsFighterHits() {
		GameCanvas game = game();
		LevelScreen ls = inBattle();
		Snake p = ls.playerUnits;
		// A one-element array lets the lambdas read a value that is reassigned later, since a
		// captured local must be effectively final.
		Event[] before = new Event[1];
		synchronized (game) {
			before[0] = p.cell;
			game.keyPressed(Emu.RIGHT);
		}
		Emu.waitFor("a step", () -> p.cell != before[0]);
		assertEquals(before[0].col + 1, p.cell.col);
		synchronized (game) {
			before[0] = p.cell;
			game.keyPressed(Emu.LEFT); // back onto itself: ignored
			// The item lies two columns ahead of the head on its row, so the snake runs into it.
			ls.effectSprites.spawn(1, p.cell.col + 2, p.cell.row);
		}
		Emu.waitFor("a step", () -> p.cell != before[0]);
		assertEquals(before[0].col + 1, p.cell.col);
		int length = p.body.length, total = GameState.totalScore;
		Emu.waitFor("the meal", () -> p.points >= 20);
		assertEquals(length + 1, p.body.length);
		assertTrue(GameState.totalScore >= total + 20);
		Emu.waitFor("items on the board", () -> !ls.placedBlocks.isEmpty());
		synchronized (game) {
			// The 5 - shotProgress tops the shot progress up to 5; in LevelRulesTest, five power
			// after a reset sends one bullet that brings the right fighter to 4 lives.
			ls.enemyUnits.delay(60000); // so that it neither freezes nor meets the shot
			ls.rightPlayer.reset();
			ls.leftPlayer.gainPower(5 - (Integer) Emu.field(ls.leftPlayer, "shotProgress"));
		}
		Emu.waitFor("the bullet across", () -> life(ls.rightPlayer) == 4);
	}

	@Test
	public void job3_skillsGoByKeyAndTouchWithUsesAndCooldown() {
		GameCanvas game = game();
		LevelScreen ls = inBattle();
		Skill own = (Skill) ls.playerUnits.skills.elementAt(0);
		Skill unit = (Skill) ls.playerUnits.skills.elementAt(1);
		// held still, so that it cannot run into anything and be knocked out meanwhile
		synchronized (game) {
			ls.playerUnits.delay(60000);
		}
		Emu.waitFor("a snake on its feet", () -> ls.playerUnits.isAlive());
		// The touch at (40, 290) uses skill 0; the 600 ms sleep outlasts the cast's 0.5 s disable,
		// so digit 2 is refused for the cooldown alone.
		game.pointerPressed(40, 290);
		long used = (Long) Emu.field(own, "lastUseTime");
		assertTrue(used > 0);
		Emu.sleep(600);
		Emu.digit(2); // cooling down
		assertEquals(used, Emu.field(own, "lastUseTime"));
		// Two uses let digit 4 and the touch at (80, 290) each spend one, ending at 0.
		unit.usesLeft = 2;
		Emu.digit(4);
		assertEquals(1, unit.usesLeft);
		Emu.sleep(600);
		game.pointerPressed(80, 290);
		assertEquals(0, unit.usesLeft);
	}

	@Test
	public void job4_aWonRoundGoesOnToTheNextLevelALostOneToTheShortMenu() {
		GameState host = host();
		LevelScreen ls = inBattle();
		int level = (Integer) Emu.field(ls, "levelIndex");
		// Debug keys are on only for the star key and are turned off in finally, so no later test
		// sees them.
		GameCanvas.debugKeys = true;
		try {
			Emu.key(Canvas.KEY_STAR);
		} finally {
			GameCanvas.debugKeys = false;
		}
		Emu.waitFor("the score screen", () -> state(ls) == 5);
		Emu.key(Emu.FIRE);
		assertEquals(16, state(ls));
		assertEquals(level + 1, GameState.getLevel());
		// Slot 1 of the record store holds the reached level in its first entry.
		assertEquals(level + 1, RecordStore.load(1)[0]);
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor("the next level", () -> host.battle != null && host.battle != ls && (Integer) Emu.field(host.battle, "levelIndex") == level + 1);
		LevelScreen next = inBattle();
		synchronized (game()) {
			// Taking 5 lives from the left fighter loses the round.
			next.leftPlayer.changeLife(-5);
		}
		Emu.waitFor("the score screen", () -> state(next) == 5);
		Emu.key(Emu.FIRE, Emu.SOFT_RIGHT);
		assertEquals(6, state(next));
		assertEquals(3, Emu.field(next, "menuState"));
		Emu.key(Emu.FIRE); // restart
		Emu.waitFor("the restarted battle", () -> state(next) == 4 && next.playerUnits.points == 0);
	}

	@Test
	public void job5_theInLevelMenu() {
		LevelScreen ls = inBattle();
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(6, state(ls));
		// While the menu is open game time stands still: the 200 ms sleep leaves Clock.now
		// unchanged.
		long now = Clock.now();
		Emu.sleep(200);
		assertEquals(now, Clock.now());
		Emu.key(Emu.FIRE); // shop entry
		assertEquals(7, state(ls));
		Emu.key(Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE); // back, continue
		assertEquals(4, state(ls));
		Snake old = ls.playerUnits;
		Emu.key(Emu.SOFT_LEFT, Emu.DOWN, Emu.DOWN, Emu.FIRE); // restart
		Emu.waitFor("the restarted level", () -> ls.playerUnits != null && ls.playerUnits != old);
		Emu.waitFor("the battle", () -> state(ls) == 4);
		boolean sound = GameCanvas.soundOn;
		Emu.key(Emu.SOFT_LEFT, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.FIRE);
		assertEquals(!sound, GameCanvas.soundOn);
		Emu.key(Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE); // help
		assertEquals(2, Emu.field(ls, "menuState"));
		Emu.key(Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE, Emu.FIRE); // exit, confirmed
		Emu.waitFor("the main menu", () -> GameCanvas.currentScreen instanceof MenuScreen);
		assertEquals("the left level's skills take no more touches", 0, ((Vector) Emu.field(host(), "touchListeners")).size());
	}

	@Test
	public void job6_tenLevelsWithTheirOwnMapsAndEnemies() {
		GameCanvas game = game();
		GameState host = host();
		Hashtable maps = new Hashtable();
		for (int n = 1; n <= 10; n++) {
			final int level = n;
			synchronized (game) {
				// nextLevel is set under the lock before loadLevel, so the level loaded is this
				// one.
				host.nextLevel = level;
				GameCanvas.loadLevel();
			}
			Emu.waitFor("level " + level, () -> host.battle != null && (Integer) Emu.field(host.battle, "levelIndex") == level
					&& host.battle.enemyUnits != null);
			LevelScreen ls = host.battle;
			assertNotNull(Emu.field(ls, "backgroundImage"));
			assertEquals(13, ls.savedGrid.length);
			// Keyed by level name, the table reaches size 10 only if all ten levels have different
			// names.
			maps.put(ls.levelName, ls.enemyUnits.config);
		}
		assertEquals(10, maps.size());
	}
}
