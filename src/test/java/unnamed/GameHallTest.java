/*
 * Starts HallServer on a free port, gives the hall its address through the hall.gateway property,
 * and runs the hall MIDlet headless. The tests look at the hall through GameHallCanvas statics and
 * private fields: screens[0] holds the current page and screens[1] the message box. They share one
 * running hall and depend on their order. The first waits for the page that the automatic login
 * brings up, the middle ones break and restore the login, turn pages and call the private parser
 * directly, and the last stops the hall.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import hallserver.HallServer;

/**
 * The game hall started on its own (unnamed.MainMidlet) in headless MicroEmulator, against the
 * stand-in server on a free local port. The tests share the running hall and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameHallTest {
	private static HttpServer server;
	private static int port;

	@BeforeClass
	public static void startHall() throws Exception {
		// Port 0 lets the system pick a free port. The chosen port is read back so the server can
		// be restarted on the same address later.
		server = HallServer.start(0);
		port = server.getAddress().getPort();
		// Set before the MIDlet is started.
		System.setProperty("hall.gateway", "127.0.0.1:" + port);
		Emu.start("unnamed.MainMidlet");
	}

	static MainCanvas canvas() {
		// The hall's own canvas. Keys and touches go straight to it, unlike Emu.key, which targets
		// the com.MainMIDlet game canvas.
		return (MainCanvas) Display.getDisplay(GameHallCanvas.midlet).getCurrent();
	}

	static StartScreen page() {
		return (StartScreen) GameHallCanvas.screens[0];
	}

	static boolean loading() {
		return (Boolean) Emu.field(GameHallCanvas.class, "loadingVisible");
	}

	static void waitForPage(int pageNo) {
		// A page counts as ready only when it exists, its done flag is set, it has the page number
		// asked for and the private loading overlay is gone. An older page or a half-loaded one
		// would not pass.
		Emu.waitFor("page " + pageNo, () -> page() != null && page().done && page().pageNo == pageNo && !loading());
	}

	static void key(int code) {
		canvas().keyPressed(code);
		Emu.sleep(100);
	}

	/**
	 * StartScreen acts on the press and passes the release to the list, so a tap sends both, each
	 * followed by time for a frame.
	 */
	static void touch(int x, int y) {
		canvas().pointerPressed(x, y);
		Emu.sleep(50);
		canvas().pointerReleased(x, y);
		Emu.sleep(100);
	}

	static String message() {
		// The private text of the message box, or null while there is no box at all.
		return GameHallCanvas.screens[1] == null ? null : (String) Emu.field(GameHallCanvas.screens[1], "text");
	}

	static String row(int i) {
		// Rows are built by setGames as name, two spaces, user count and the people suffix, so the
		// first game with 100 users reads GAMES[0] + "  100人".
		return ((ListItem) page().menu.items.elementAt(i)).text;
	}

	@Test
	public void a_opensLoggedInWithTheFirstPage() {
		waitForPage(1);
		assertTrue(page() instanceof MainMenuScreen);
		assertEquals(HallServer.USER, GameHallCanvas.currentUser.name);
		assertEquals(5, page().menu.items.size());
		assertEquals(HallServer.GAMES[0] + "  100\u4eba", row(0));
		assertEquals(3, GameHallCanvas.totalPages);
		assertEquals(0, page().menu.selectedIndex);
		// Because the picture is loaded, drawLogo shows it instead of the hall's title.
		assertNotNull("the logo shows the first game's picture", ((GameInfo) page().games.elementAt(0)).image);
		assertNull(GameHallCanvas.screens[1]);
	}

	@Test
	public void b_failedLoginsShowTheirMessageUntilAKeyOrTouch() throws Exception {
		// Read by HallServer to answer with an error. It is cleared right after the call, which
		// works because the asserts expect retryAutoLogin to have finished when it returns.
		System.setProperty("hallserver.error", "true");
		GameHallCanvas.retryAutoLogin();
		System.clearProperty("hallserver.error");
		assertNull(GameHallCanvas.currentUser);
		// serverMessages[5] is shown as errorMessages[5]
		assertEquals("\u94fe\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u9646\uff01", message());
		key(Canvas.KEY_NUM1);
		assertFalse(GameHallCanvas.screens[1].visible);

		// 1003 (log in again) to the login itself
		int[] logins = new int[1];
		// Every login reply now carries status 1003, and the counter shows how many requests reach
		// the server.
		server.createContext("/cmgcenter/op/", exchange -> {
			logins[0]++;
			byte[] body = "<r><status>1003</status><message>M</message></r>".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		GameHallCanvas.retryAutoLogin();
		server.removeContext("/cmgcenter/op/");
		assertEquals("three attempts, none starting another login", 3, logins[0]);
		assertEquals("M", message());

		// With the server stopped there is no reply at all. The restart on the same port keeps
		// hall.gateway valid for the remaining tests.
		server.stop(0);
		GameHallCanvas.retryAutoLogin();
		server = HallServer.start(port);
		// no reply at all gives errorMessages[2]
		assertEquals("\u5e94\u7528\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5\uff01", message());
		assertTrue(GameHallCanvas.screens[1].visible);
		touch(10, 10);
		assertFalse(GameHallCanvas.screens[1].visible);

		GameHallCanvas.retryAutoLogin();
		assertEquals(HallServer.USER, GameHallCanvas.currentUser.name);
	}

	@Test
	public void c_gamesMoveWithKeysAndTouchAndTurnPages() {
		ItemList list = page().menu;
		// With a top padding of one font height, the point padding + 2·fontHeight + 2 below
		// originY falls inside row 2 only if the hit test allows for the padding. The padding is
		// reset before the next tap.
		list.paddingTop = (byte) GraphicsUtil.fontHeight;
		touch(20, list.originY + list.paddingTop + 2 * GraphicsUtil.fontHeight + 2);
		list.paddingTop = 0;
		assertEquals("a padded list's rows are hit where they are drawn", 2, list.selectedIndex);
		touch(20, list.originY + 3 * GraphicsUtil.fontHeight + 2);
		assertEquals(3, list.selectedIndex);
		key(-2); // down
		assertEquals(4, list.selectedIndex);

		// Right is the list's rightCommand, so onEvent asks the session for a new MainMenuScreen
		// with currentPage + 1.
		key(-4); // right: next page
		waitForPage(2);
		assertEquals(2, GameHallCanvas.currentPage);
		// Each page holds five games, so page 2 opens with the sixth game, GAMES[5], at 600 users.
		assertEquals(HallServer.GAMES[5] + "  600\u4eba", row(0));
		assertNotNull(((GameInfo) page().games.elementAt(0)).image);
		key(-4);
		waitForPage(3);
		assertEquals(2, page().menu.items.size());
		StartScreen last = page();
		// onEvent sends no request past totalPages. After a short pause the page must still be the
		// same object.
		key(-4); // no page after the last
		Emu.sleep(200);
		assertSame(last, page());
		key(-3); // left
		waitForPage(2);
	}

	@Test
	public void d_gameListParsing() throws Exception {
		Method parse = GameHallCanvas.class.getDeclaredMethod("parseGameList", InputStream.class);
		parse.setAccessible(true);
		String game = "<gameInfo><productName>%s</productName><userNum>1</userNum></gameInfo>";
		// The undefined entity &bad; makes the kXML parser throw on entry B. That entry is
		// dropped, C after it is still read, and the two paging attributes set totalPages 4 and
		// currentPage 2.
		Vector games = (Vector) parse.invoke(null, new ByteArrayInputStream(("<r><status>0</status><gameList pagecount=\"4\" currentPage=\"2\">"
				+ String.format(game, "A") + String.format(game, "B&bad;") + String.format(game, "C") + "</gameList></r>").getBytes("UTF-8")));
		assertEquals("the bad entry is dropped", 2, games.size());
		assertEquals("C", ((GameInfo) games.elementAt(1)).productName);
		assertEquals(4, GameHallCanvas.totalPages);
		assertEquals(2, GameHallCanvas.currentPage);

		// Only pagecount is present, so the values set by the previous parse stay.
		parse.invoke(null, new ByteArrayInputStream("<gameList pagecount=\"9\"/>".getBytes("UTF-8")));
		assertEquals("paging needs both attributes", 4, GameHallCanvas.totalPages);

		// Cleared so that any message box seen afterwards must come from this parse.
		GameHallCanvas.screens[1] = null;
		games = (Vector) parse.invoke(null, new ByteArrayInputStream(("<r><message>M</message><status>1</status>" + String.format(game, "A") + "</r>").getBytes("UTF-8")));
		assertNull("a message before the status is not shown", GameHallCanvas.screens[1]);
		assertEquals(1, games.size());
		// Here the status comes before the message, so the message is shown and the game after it
		// is never read.
		games = (Vector) parse.invoke(null, new ByteArrayInputStream(("<r><status>1</status><message>M</message>" + String.format(game, "A") + "</r>").getBytes("UTF-8")));
		assertEquals("M", message());
		assertEquals("parsing stops at the message", 0, games.size());
		// Cleared so the message does not stay on screen for the last test.
		GameHallCanvas.screens[1] = null;
	}

	@Test
	public void e_rightSoftKeyLeavesTheHall() {
		// The right soft key reaches goBack and GameHallCanvas.exitGame. running drops at once,
		// and MainCanvas.stopped follows when the hall thread ends. With the hall stopped, this
		// test has to run last.
		key(-7);
		assertFalse(GameHallCanvas.running);
		Emu.waitFor("hall thread ends", () -> MainCanvas.stopped);
	}
}
