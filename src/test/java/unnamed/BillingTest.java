/*
 * Buys shop product 2 and submits a score over SMS by pressing keys in the running game, then
 * checks the dialog text, the level's state numbers and the saved gold. Connection.operator
 * decides whether an SMS is paid. Every test runs against one game that LevelJobsTest.game()
 * starts once, and the tests run in name order. Each test finishes with the keys that close what
 * it opened, so the next one starts from the battle again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.LevelJobsTest.state;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.cldc.sms.Connection;

/**
 * The shop purchase and the score submit over SMS, through the running game and the billing
 * stand-in. The stand-in answers unpaid; one test sets a paid operator of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest {
	private static final Connection.Operator unpaid = Connection.operator;

	@BeforeClass
	public static void startGame() {
		LevelJobsTest.game();
	}

	@After
	public void restoreTheStandIn() {
		Connection.operator = unpaid;
	}

	private static String[] dialogLines() {
		// Reads the static GameCanvas.dialog and then its private lines by reflection.
		// buyFromTheShop presses FIRE once for each of these lines.
		return (String[]) Emu.field(Emu.field(GameCanvas.class, "dialog"), "lines");
	}

	/** From the battle: in-level menu, shop entry, confirm, and yes through the note. */
	private static LevelScreen buyFromTheShop() {
		LevelScreen ls = LevelJobsTest.inBattle();
		Emu.key(Emu.SOFT_LEFT, Emu.FIRE);
		assertEquals("the shop page", 7, state(ls));
		Emu.key(Emu.FIRE);
		assertEquals(4, ((TextDialog) Emu.field(GameCanvas.class, "dialog")).mode);
		for (int i = 0; i < dialogLines().length; i++)
			Emu.key(Emu.FIRE);
		// The reply comes back asynchronously. Both "购买成功！" and "购买失败，请稍后再试。" begin with "购买", so
		// the wait ends on either result.
		Emu.waitFor("the result", () -> dialogLines()[0].startsWith("购买"));
		return ls;
	}

	@Test
	public void a_purchaseRefusedByTheStandInSaysSoAndChangesNothing() {
		// Zeroed first, so the later check that gold is still 0 shows that the refusal added
		// nothing.
		GameState.gold = 0;
		LevelScreen ls = buyFromTheShop();
		assertEquals("购买失败，请稍后再试。", dialogLines()[0]);
		Emu.key(Emu.FIRE);
		assertEquals(7, state(ls));
		assertFalse(Shop.isBought(2));
		assertEquals(0, GameState.gold);
		// The first right soft key leaves the shop for the in-level menu. The second closes that
		// menu and returns to the battle.
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals("back restores the in-level menu", 6, state(ls));
		Emu.key(Emu.SOFT_RIGHT);
	}

	@Test
	public void b_paidPurchaseRecordsAddsGoldAndSkillUses() {
		final String[] sent = new String[2];
		// Records the address and text it is given and returns true, which the game treats as a
		// paid message.
		Connection.operator = (address, text) -> {
			sent[0] = address;
			sent[1] = text;
			return true;
		};
		GameState.gold = 0;
		LevelScreen ls = buyFromTheShop();
		assertEquals("购买成功！", dialogLines()[0]);
		// The address and the text come from the product's row in GameState.products.
		assertEquals(GameState.products[2][0], sent[0]);
		assertEquals(GameState.products[2][1], sent[1]);
		// Counted before FIRE dismisses the result, because the purchase adds four skill uses.
		int skills = ls.playerUnits.skills.size();
		Emu.key(Emu.FIRE);
		assertEquals(6, state(ls));
		assertTrue(Shop.isBought(2));
		assertEquals(20, GameState.gold);
		assertEquals(skills + 4, ls.playerUnits.skills.size());
		// Clears the gold in memory and reloads it, which proves the 20 was written to storage and
		// not only held in the field.
		GameState.gold = 0;
		GameState.loadProgress();
		assertEquals("the gold is saved", 20, GameState.gold);
		// Choosing the same entry again shows alreadyBought instead of starting another purchase.
		Emu.key(Emu.FIRE);
		assertEquals(TextTable.alreadyBought, dialogLines()[0]);
		Emu.key(Emu.FIRE);
		assertEquals("a bought product is not offered again", 6, state(ls));
		Emu.key(Emu.SOFT_RIGHT);
	}

	@Test
	public void c_scoreSubmitIsSentAndReportsTheRefusal() {
		LevelScreen ls = LevelJobsTest.inBattle();
		// debugKeys is on only for the star press, which leads to the score screen (state 5).
		// Turning it off straight away keeps later keys normal.
		GameCanvas.debugKeys = true;
		Emu.key(Canvas.KEY_STAR);
		GameCanvas.debugKeys = false;
		Emu.waitFor("the score screen", () -> state(ls) == 5);
		Emu.key(Emu.FIRE);
		assertEquals(16, state(ls));
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("the SMS warning", 4, Emu.field(ls, "dialogStep"));
		Emu.key(Emu.SOFT_LEFT);
		// dialogStep moves from 4 to 3 once the SMS reply has come back.
		Emu.waitFor("the reply", () -> (Integer) Emu.field(ls, "dialogStep") == 3);
		assertTrue(ls.scoreSubmitted);
		// The operator restored by @After refuses, so the score is sent but not accepted.
		assertFalse(ls.scoreAccepted);
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor("the next level", () -> LevelJobsTest.host().battle != ls);
	}
}
