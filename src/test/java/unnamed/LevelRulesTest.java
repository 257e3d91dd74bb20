package unnamed;

import static org.junit.Assert.*;
import static unnamed.LevelJobsTest.life;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules a level rests on, tried on a level of its own (level 1: no walls, one item in the
 * middle) while the game waits in its main menu. Game time is moved on by hand.
 */
public class LevelRulesTest {
	private GameState host;
	private LevelScreen ls;
	private Snake player, enemy;
	private Graphics g;

	@Before
	public void setUp() throws Exception {
		GameCanvas game = com.MainMIDlet.midlet == null ? Emu.startGame() : com.MainMIDlet.midlet.game;
		if (!(GameCanvas.currentScreen instanceof MenuScreen)) {
			synchronized (game) {
				GameCanvas.switchScreen(0);
			}
			Emu.waitFor("main menu", () -> GameCanvas.currentScreen instanceof MenuScreen);
		}
		host = (GameState) Emu.field(GameCanvas.class, "gameData");
		g = Image.createImage(240, 320).getGraphics();
		ls = new LevelScreen(host, 1);
		ls.resetBoard();
		ls.spawnSnake(true, 2, 9, 2, 11);
		ls.spawnSnake(false, 10, 3, 10, 1);
		player = ls.playerUnits;
		enemy = ls.enemyUnits;
	}

	// drops the level's touch listeners and shown dialogs (unload would also drop the shared help pages)
	@After
	public void tearDown() {
		ls.resetBoard();
	}

	static void later(long ms) throws Exception {
		Field f = Clock.class.getDeclaredField("time");
		f.setAccessible(true);
		f.setLong(null, Clock.now() + ms);
	}

	private void step(Snake s) throws Exception {
		later(s.config.stepTime);
		s.update();
	}

	private static void head(Snake s, int col, int row) {
		assertEquals("head column", col, s.cell.col);
		assertEquals("head row", row, s.cell.row);
	}

	private static Vector bullets(Fighter f) throws Exception {
		return (Vector) Emu.field(f, "bullets");
	}

	// the 0.5 s a cast disables the skills, without moving the snake
	private void rest() throws Exception {
		later(600);
		player.setStatus(0, 0);
	}

	private Skill skill(int i) {
		return (Skill) player.skills.elementAt(i);
	}

	@Test
	public void turnsTakeEffectOnTheNextStepAndNeverReverse() throws Exception {
		step(player);
		head(player, 2, 8);
		player.turn(3); // down is its neck
		step(player);
		head(player, 2, 7);
		player.turn(2);
		step(player);
		head(player, 3, 7);
		// up then left before the step: left would reverse the last step, so up stands
		player.turn(0);
		player.turn(1);
		step(player);
		head(player, 3, 6);
		assertEquals(3, player.body.length);
		assertEquals(-2, player.distanceTo(2, 7));
		assertEquals(0, player.distanceTo(3, 6));
		assertEquals(5, player.distanceTo(6, 4));
	}

	@Test
	public void eatingGrowsScoresAndCharges() throws Exception {
		int total = GameState.totalScore;
		ls.effectSprites.spawn(1, 2, 8);
		step(player);
		head(player, 2, 8);
		assertNull(ls.findPlacedBlock(2, 8));
		assertEquals(4, player.body.length);
		assertEquals(20, player.points);
		assertEquals(total + 20, GameState.totalScore);
		assertEquals(2, ls.leftPlayer.power);
		// growth still owed comes one cell a step; a cut keeps the head
		player.counter.add(2);
		step(player);
		step(player);
		step(player);
		assertEquals(6, player.body.length);
		player.changeLength(-9);
		assertEquals(1, player.body.length);
		// the computer's meals are its own points, not the player's total
		enemy.ai = null;
		ls.effectSprites.spawn(0, 10, 4);
		step(enemy);
		assertEquals(10, enemy.points);
		assertEquals(total + 20, GameState.totalScore);
	}

	@Test
	public void blockedCellsCostAHeartAndTheComputerGoesAround() throws Exception {
		ls.boardGrid[2][7] = 1;
		assertTrue(ls.isCellBlocked(2, 7));
		assertTrue(ls.isCellBlocked(2, 10));
		assertTrue(ls.isCellBlocked(6, 6)); // the level's item
		assertTrue(ls.isCellBlocked(-1, 0));
		assertFalse(ls.isCellBlocked(5, 5));
		step(player);
		step(player); // into the wall
		head(player, 2, 8);
		assertEquals(4, life(ls.leftPlayer));
		assertFalse(player.isAlive());
		assertFalse(skill(0).trigger());
		player.turn(2);
		step(player);
		head(player, 2, 8);
		later(1000);
		player.update();
		head(player, 3, 8);

		// a wall across the computer's way down, an item beyond it
		enemy.skills.removeAllElements();
		enemy.ai = new AiBehavior(enemy, ls.rightPlayer, 2);
		for (int col = 8; col < 12; col++)
			ls.boardGrid[col][5] = 1;
		ls.effectSprites.spawn(0, 10, 7);
		for (int i = 0; i < 20 && ls.findPlacedBlock(10, 7) != null; i++)
			step(enemy);
		assertNull(ls.findPlacedBlock(10, 7));
		assertEquals(5, life(ls.rightPlayer));
	}

	@Test
	public void aCursorLevelWithNoComputerSnakeGoesOn() {
		LevelScreen level = new LevelScreen(host, 5);
		level.resetBoard();
		level.spawnSnake(true, 2, 9, 2, 11);
		level.spawnEnemy(0, 0, 0, 0, 0, 0);
		level.setScreenState(4);
		level.updateScreen();
		assertEquals(4, LevelJobsTest.state(level));
		level.resetBoard();
	}

	@Test
	public void shotsCarryOverHitAndCancel() throws Exception {
		Fighter left = ls.leftPlayer, right = ls.rightPlayer;
		enemy.skills.removeAllElements(); // its skill 3 would freeze the shots at random
		left.gainPower(3);
		assertEquals(0, bullets(left).size());
		left.gainPower(9);
		assertEquals(2, bullets(left).size());
		assertEquals(2, Emu.field(left, "shotProgress"));
		player.setStatus(4, 1000);
		left.gainPower(2);
		assertEquals(3, bullets(left).size());
		assertEquals(1, Emu.field(left, "shotProgress"));

		player.setStatus(0, 0);
		left.reset();
		ls.setScreenState(4);
		left.gainPower(5);
		for (int i = 0; i < 30; i++)
			ls.updateScreen();
		assertEquals(4, life(right));
		assertEquals(0, bullets(left).size());

		left.gainPower(5);
		right.gainPower(5);
		for (int i = 0; i < 40; i++) {
			ls.updateScreen();
			ls.paint(g);
		}
		assertEquals(0, bullets(left).size() + bullets(right).size());
		assertEquals(4, life(right));
		assertEquals(5, life(left));
	}

	@Test
	public void skillsChargeCoolDownAndApplyTheirEffects() throws Exception {
		// own skill 1 (unlimited, 12 s): shrink by 3 and speed up for 4 s; the cast disables for 0.5 s
		assertTrue(skill(0).trigger());
		assertEquals(1, player.body.length);
		assertTrue(player.isDisabled());
		assertFalse(skill(0).trigger());
		player.update();
		later(player.config.stepTime / 2);
		player.update();
		head(player, 2, 7);
		later(600);
		player.update();
		assertFalse(player.isDisabled());
		assertFalse(skill(0).trigger());
		later(12000);
		assertTrue(skill(0).trigger());

		// unit skills spend their uses, unless skills are free
		rest();
		skill(1).usesLeft = 1;
		assertTrue(skill(1).trigger());
		rest();
		assertFalse(skill(1).trigger());
		GameCanvas.freeSkills = true;
		try {
			assertTrue(skill(1).trigger());
			assertEquals(0, skill(1).usesLeft);
		} finally {
			GameCanvas.freeSkills = false;
		}

		// skill 2: grow 3 over the next steps, power gain doubled for 6 s
		rest();
		skill(2).usesLeft = 1;
		assertTrue(skill(2).trigger());
		assertEquals(3, player.counter.value);
		assertEquals(4, player.status);
		// skill 3: held still 2 s, the other side's bullets stopped for 3 s
		skill(3).usesLeft = 1;
		assertTrue(skill(3).trigger());
		assertTrue(ls.rightPlayer.frozen);
		Event head = player.cell;
		step(player);
		assertSame(head, player.cell);
		later(3000);
		player.update();
		assertFalse(ls.rightPlayer.frozen);
		// skill 4: clears the board's items
		rest();
		skill(4).usesLeft = 1;
		assertFalse(ls.placedBlocks.isEmpty());
		assertTrue(skill(4).trigger());
		assertTrue(ls.placedBlocks.isEmpty());

		// the keys under the icons: 2, 4, fire, 8, 0
		ls.setScreenState(4);
		later(13000);
		ls.handleKey(2);
		assertTrue(player.isDisabled());
	}

	@Test
	public void levelScriptsSetTheLevelAndPlayTheirDialogs() throws Exception {
		LevelScreen five = new LevelScreen(host, 5);
		try {
			assertEquals("chengbao", five.levelName);
			assertEquals(1, five.cursorMode);
			assertEquals(1, five.aiLevel);
			assertEquals(3, Emu.field(five, "enemyType"));
			assertEquals(13, five.savedGrid.length);
			assertEquals(-1, five.savedGrid[6][6]);
			assertEquals(1, five.savedGrid[3][4]);
			assertEquals(2, five.effectSprites.maxItems);
			// the title waits out dialog 14's 30 frames
			for (int i = 0; i < 30; i++)
				five.updateScreen();
			assertEquals(8, Emu.field(five, "screenState"));
			for (int i = 0; i < 300 && (Integer) Emu.field(five, "screenState") != 1; i++) {
				five.updateScreen();
				five.paint(g);
			}
			assertEquals(1, Emu.field(five, "screenState"));
			assertEquals(3, five.enemyUnits.config.id);
			assertEquals(101, five.boardGrid[5][5]);
			assertTrue(five.isCellBlocked(7, 7));
		} finally {
			five.resetBoard();
		}
		// the level grid: hero list, then the _1 script's mirror match
		host.twoPlayer = true;
		LevelScreen grid = new LevelScreen(host, 2);
		try {
			grid.handleKey(14);
			grid.handleKey(19);
			assertEquals(2, GameState.selectedHero);
			for (int i = 0; i < 100 && grid.playerUnits == null; i++) {
				grid.paint(g);
				grid.updateScreen();
			}
			assertEquals(2, grid.playerUnits.config.id);
			assertEquals(2, grid.enemyUnits.config.id);
		} finally {
			host.twoPlayer = false;
			GameState.selectedHero = 1;
			grid.resetBoard();
		}
	}
}
