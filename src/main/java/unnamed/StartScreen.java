package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page of the hall: the logo place on top (the selected game's picture, else the hall's name),
 * the user, and the page's recommended games as menu items. Up and down move through the games,
 * left and right turn the pages, the right soft key goes back; a touch selects a game, turns the
 * page on the page line or goes back on the back label.
 */
public class StartScreen extends GameScreen implements CanvasListener {
	static final int PAGE_SIZE = 5;
	static final int PREVIOUS_PAGE = 100;
	static final int NEXT_PAGE = 101;
	private static final int LOGO_HEIGHT = 110;
	private static final String TITLE = "\u6e38\u620f\u5927\u5385"; // game hall
	private static final String PLAYERS = "\u4eba"; // people
	private static final String BACK = "\u8fd4\u56de";
	public ItemList menu = new ItemList();
	public Vector games = new Vector();
	public int pageNo = 1;
	public boolean done; // its page has come
	private final int width = MainCanvas.screenWidth;
	private final int height = MainCanvas.screenHeight;
	private final int pageLineY;

	public StartScreen() {
		init();
		final int listY = LOGO_HEIGHT + GraphicsUtil.lineHeight + 4;
		menu.setBounds(4, listY, width - 8, PAGE_SIZE * GraphicsUtil.fontHeight);
		menu.listener = this;
		menu.leftCommand = PREVIOUS_PAGE;
		menu.rightCommand = NEXT_PAGE;
		pageLineY = listY + PAGE_SIZE * GraphicsUtil.fontHeight + 4;
	}

	/**
	 * Lists the games, one row each: name and players.
	 */
	final void setGames(Vector games) {
		this.games = games;
		for (int i = 0; i < games.size(); i++) {
			final GameInfo game = (GameInfo) games.elementAt(i);
			menu.addLabel(game.productName + "  " + game.userNum + PLAYERS);
		}
	}

	/**
	 * The page is loaded: its first game is selected.
	 */
	public final void finish() {
		menu.selectFirst();
	}

	private final GameInfo selectedGame() {
		final int i = menu.selectedIndex;
		return i >= 0 && i < games.size() ? (GameInfo) games.elementAt(i) : null;
	}

	public final void paint(Graphics g) {
		paintLayers(g);
		g.setFont(GraphicsUtil.font);
		g.setColor(0);
		g.drawString(BACK, width - 4, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void paintLayers(Graphics g) {
		drawLogo(g);
	}

	public final void drawLogo(Graphics g) {
		final GameInfo game = selectedGame();
		g.setFont(GraphicsUtil.font);
		g.setColor(0x59A9DE);
		if (game != null && game.image != null) {
			g.drawImage(game.image, width / 2, LOGO_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.drawString(TITLE, width / 2, (LOGO_HEIGHT - GraphicsUtil.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
		}
		if (GameHallCanvas.currentUser != null) {
			g.setColor(0);
			g.drawString(GameHallCanvas.currentUser.name, width / 2, LOGO_HEIGHT, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void drawMenuItems(Graphics g) {
		menu.paint(g);
		if (done) {
			g.setFont(GraphicsUtil.font);
			g.setColor(0);
			g.drawString("< " + GameHallCanvas.currentPage + "/" + GameHallCanvas.totalPages + " >", width / 2, pageLineY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void goBack() {
		GameHallCanvas.exitGame();
	}

	public void onKeyAction() {
		if (MainCanvas.keyState == 1 && MainCanvas.lastKey == 98) {
			goBack();
			return;
		}
		menu.onKeyAction();
	}

	public void onPointerPressed() {
		if (MainCanvas.pointerY >= height - GraphicsUtil.lineHeight && MainCanvas.pointerX >= width / 2) {
			goBack();
		} else if (MainCanvas.pointerY >= pageLineY && MainCanvas.pointerY < pageLineY + GraphicsUtil.lineHeight) {
			onEvent(this, MainCanvas.pointerX < width / 2 ? PREVIOUS_PAGE : NEXT_PAGE);
		} else {
			menu.pointerPressed();
		}
	}

	public void onPointerReleased() {
		menu.pointerReleased();
	}

	/**
	 * Turns the page on the list's left and right commands, within 1..totalPages. Rows chosen by
	 * touch need nothing more: the logo follows the selection.
	 */
	public void onEvent(Object source, int msg) {
		int page = 0;
		if (msg == PREVIOUS_PAGE) {
			page = GameHallCanvas.currentPage - 1;
		} else if (msg == NEXT_PAGE) {
			page = GameHallCanvas.currentPage + 1;
		}
		if (page >= 1 && page <= GameHallCanvas.totalPages) {
			final StartScreen next = new MainMenuScreen(GameHallCanvas.instance);
			next.pageNo = page;
			GameHallCanvas.session.request(next);
		}
	}
}
