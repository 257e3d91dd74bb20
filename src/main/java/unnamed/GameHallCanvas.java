/*
 * Runs a game-hall front end on a MIDP device, covering both its screens and its server calls.
 * launch starts a MainCanvas controller thread with this canvas attached, and state numbers decide
 * which screens get built. paintScreens and updateInput draw and route input across a two-slot
 * screens array: slot 0 holds the main screen and slot 1 a message overlay. Server calls are
 * signed HTTP GETs, sent through a gateway host by default, whose XML replies a pull parser turns
 * into UserInfo or GameInfo objects. Most state is static and shared by the controller thread and
 * the loading and reconnect threads, and setGameParams must run before any request so the key,
 * signature and paths carry real values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Single live instance, reachable through the static instance field; most members are static, so a
 * second launch reuses and overwrites the same fields.
 */
public final class GameHallCanvas extends BaseCanvas implements CanvasListener {
	/**
	 * The MainCanvas that launch starts as a thread and makes the current Displayable.
	 */
	private static MainCanvas controller;
	public static MIDlet midlet;
	/**
	 * Captured in launch before the controller is shown, and handed back to the display by
	 * exitGame so the host MIDlet regains its screen.
	 */
	private static Displayable previousDisplayable;
	public static boolean running = false;
	/**
	 * updateInput polls this in state 100; once it is non-null the loading indicator is hidden and
	 * state 111 is requested.
	 */
	public static Session session = null;
	public static boolean networkBusy = false;
	/**
	 * When true, httpGetBytes sends requests to the gateway host with an X-Online-Host header;
	 * when false it opens baseUrl plus the path directly. Nothing in this class changes it.
	 */
	private static boolean useGateway = true;
	public static GameHallCanvas instance;
	public static GameScreen[] screens;
	/**
	 * Position of the loading square, cycling through 0 to 4; it picks both the horizontal offset
	 * and the size in paintScreens.
	 */
	private int indicatorPos;
	/**
	 * Counts painted loading frames so that indicatorPos advances only on even counts.
	 */
	private int frameCounter;
	private static boolean loadingVisible; // loading animation state
	private static String appKey = ""; // key sent with every request
	/**
	 * buildSignature puts this value both into the signed text and, with "&" appended, into the
	 * signing key.
	 */
	private static String signingSalt = ""; // secret used to sign requests
	/**
	 * When set, its ub and uid are sent as the UB and UID headers on every httpGetBytes call;
	 * retryAutoLogin overwrites it on each attempt.
	 */
	public static UserInfo currentUser;
	/**
	 * Inserted into every request path as /op/games/{gameId}/...
	 */
	private static int gameId = 0;
	public static String callingLineId = ""; // calling line id header value
	// messages the server may send
	private static String[] serverMessages = {
		"\u7528\u6237\u672a\u4f7f\u7528\u6b63\u786e\u7684\u63a5\u5165\u70b9",
		"\u6709\u7528\u6237\u4f7f\u7528\u975e\u6b63\u5e38\u65b9\u5f0f\u8fdb\u884c\u767b\u9646",
		"\u7528\u6237\u53d1\u8d77\u7684\u8bf7\u6c42\u5c1a\u672a\u5f00\u53d1",
		"\u7528\u6237\u4f7f\u7528\u5916\u6302\u7b49\u975e\u5408\u6cd5\u624b\u6bb5\uff0c\u4e0a\u4f20\u6210\u7ee9\u7b49",
		"\u7cfb\u7edf\u5728\u8c03\u7528\u5e94\u7528\u63a5\u53e3\u53c2\u6570\u51fa\u9519",
		"\u670d\u52a1\u7aef\u4f1a\u8bdd\u8fc7\u671f", "\u7531\u4e8e\u7f51\u7edc\u3001\u63a5\u53e3\u51fa\u9519\uff0c\u6216\u662f\u793e\u533a\u6570\u636e\u5e93\u51fa\u73b0\u95ee\u9898",
	};
	// user-facing text shown for each server message
	private static String[] errorMessages = {
		"\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u4fee\u6539\u7f51\u7edc\u8bbe\u7f6e\uff0c\u91c7\u7528CMWAP\u8fde\u63a5",
		"\u767b\u9646\u5931\u8d25\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u65b9\u5f0f\u8fdb\u884c\u767b\u9646\uff01", "\u5e94\u7528\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5\uff01",
		"\u8bf7\u6c42\u88ab\u62d2\u7edd\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u7684\u65b9\u5f0f\uff0c\u91cd\u65b0\u53d1\u9001\uff01", "\u5e94\u7528\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\uff01",
		"\u94fe\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u9646\uff01", "\u5e94\u7528\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\uff01",
		"\u793e\u533a\u7cfb\u7edf\u6b63\u5728\u7ef4\u62a4\u4e2d\uff01",
	};
	/**
	 * Overwritten by parseGameList from the pagecount and currentPage attributes of a list element
	 * that has at least two attributes.
	 */
	public static int totalPages = 1;
	public static int currentPage = 1;
	// The gateway the requests and the pictures go through. The system property hall.gateway
	// (host:port), read at start, points both at another machine.
	private static String gateway = "10.0.0.172";
	private static String imageGateway = "10.0.0.172:80";

	/**
	 * Resets the static state of BaseCanvas and MainCanvas so a repeated launch starts from zero
	 * counters and cleared flags. It then builds the controller and this canvas, starts the
	 * controller thread, and swaps the display.
	 */
	public static final void launch(final MIDlet midlet) {
		controller = null;
		previousDisplayable = null;
		BaseCanvas.frameCount = 0;
		BaseCanvas.frameDelay = 10;
		MainCanvas.paused = false;
		MainCanvas.stopped = false;
		MainCanvas.lastEvent = null;
		MainCanvas.lastTime = 0L;
		MainCanvas.startTime = 0L;
		MainCanvas.keyState = 0;
    	GameHallCanvas.running = true;
        GameHallCanvas.midlet = midlet;
        GameHallCanvas.controller = new MainCanvas(GameHallCanvas.midlet);
        final GameHallCanvas base = GameHallCanvas.instance = new GameHallCanvas();
        // The constructor sets 111; this override makes 100, the wait-for-session state handled in
        // updateInput, the first state.
        base.nextState = 100;
        new Thread(GameHallCanvas.controller).start();
        MainCanvas.setCanvas(GameHallCanvas.instance);
        // Must be read before the setCurrent below, otherwise it would capture the controller
        // itself instead of the host's screen.
        GameHallCanvas.previousDisplayable = Display.getDisplay(GameHallCanvas.midlet).getCurrent();
        Display.getDisplay(GameHallCanvas.midlet).setCurrent(GameHallCanvas.controller);
    }
	
	/**
	 * Requires a prior launch, since it dereferences instance and midlet. Clearing running also
	 * turns later showMessage calls into no-ops.
	 */
	public static final void exitGame() {
    	GameHallCanvas.running = false;
    	(GameHallCanvas.instance).nextState = -1;
        Display.getDisplay(GameHallCanvas.midlet).setCurrent(GameHallCanvas.previousDisplayable);
        MainCanvas.stopped = true;
    }
    
	/**
	 * Each construction allocates a fresh two-slot screens array, dropping any screens from an
	 * earlier instance.
	 */
	public GameHallCanvas() {
        GameHallCanvas.instance = this;
        GameHallCanvas.screens = new GameScreen[2];
        this.nextState = 111;
        if (System.getProperty("hall.gateway") != null) {
            // The property value goes into both fields unchanged, so gateway then carries host and
            // port, for example "example.host:8080".
            gateway = imageGateway = System.getProperty("hall.gateway");
        }
    }
	
	/**
	 * While the flag is set, updateInput ignores input and paintScreens draws the moving square.
	 */
	public static final void beginLoading() {
        GameHallCanvas.loadingVisible = true;
    }
	   
    public static final void endLoading() {
        GameHallCanvas.loadingVisible = false;
    }
	
	/**
	 * Later requests read these values: gameId in every path, appKey in the X-OF-Key header, and
	 * signingSalt in buildSignature.
	 */
	public static final void setGameParams(final int gameId, final String appKey, final String signingSalt) {
    	GameHallCanvas.gameId = gameId;
    	GameHallCanvas.appKey = appKey;
    	GameHallCanvas.signingSalt = signingSalt;
    }
    
	/**
	 * Writes MainCanvas's static screen size, which is shared by every canvas.
	 */
	public static final void setScreenSize(final int width, final int height) {
        MainCanvas.screenWidth = width;
        MainCanvas.screenHeight = height;
    }
    
	/**
	 * Tries auto login up to three times, sleeping one second before the second and third tries
	 * only, and stops early when LoginState.isSuccess() returns true. httpGetBytes also calls it
	 * on status 1003, so it runs on whichever thread made that request.
	 */
	public static final void retryAutoLogin() {
    	for (int i = 0; i < 3; ++i) {
    		if (i != 0) {
		    	try {
					Thread.sleep(1000L);
		    	}
		    	catch (InterruptedException e) {
                }
    		}
    		// Each attempt replaces currentUser, so if the last try fails it is left null and
    		// later requests go out without UB and UID headers.
    		GameHallCanvas.currentUser = requestAutoLogin();
    		if (LoginState.isSuccess()) {
    			break;
    		}
    	}
    	System.out.println(currentUser);
    }

    /**
     * Builds screens for a state number: 99 puts a StartScreen in slot 0, 100 waits for a paint
     * and then puts a MainMenuScreen in slot 0, 111 shows loading and starts a LoadingThread. Any
     * other value does nothing.
     */
    public final void changeState(int state) {
        switch (state) {
            case 99: {
                GameHallCanvas.screens[0] = new StartScreen();
                return;
            }
            case 100: {
                // wait until the main canvas has painted a new frame
                do {
                    try {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (MainCanvas.paintCount == MainCanvas.lastPaintCount);
                GameHallCanvas.screens[0] = new MainMenuScreen(this);
                return;
            }
            case 111: {
                System.out.println(".............state mg index...........");
                loadingVisible = true;
                new LoadingThread(this).start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Every event is ignored.
     */
    public final void onEvent(Object event, int msg) {
    }

    @Override
    public final void paintBase(final Graphics graphics) {
        // Defers entirely to BaseCanvas.
        super.paintBase(graphics);
    }

    /**
     * Draws the slots in ascending index, so the slot 1 message lands on top of slot 0. The clip
     * is reset before each screen because a screen may narrow it.
     */
    public final void paintScreens(final Graphics graphics) {
        graphics.setClip(0, 0, this.width, this.height);
        for (int i = 0; i < GameHallCanvas.screens.length; ++i) {
            final GameScreen gameScreen = GameHallCanvas.screens[i];
            if (gameScreen != null && gameScreen.visible) {
                graphics.setClip(0, 0, this.width, this.height);
                gameScreen.paint(graphics);
            }
        }
        if (loadingVisible) {
            graphics.setClip(0, 0, width, height);
            final int color = graphics.getColor();
            graphics.setColor(0xCAFF70);
            // Centre column plus an offset of -20, -10, 0, 10 or 20 for indicatorPos 0 to 4; with
            // width 240 and indicatorPos 3, x is 130.
            int x = width >> 1;
            if (indicatorPos == 0) {
                x -= 20;
            }
            else if (indicatorPos == 1) {
                x -= 10;
            }
            else if (indicatorPos == 2) {
                x += 0;
            }
            else if (indicatorPos == 3) {
                x += 10;
            }
            else if (indicatorPos == 4) {
                x += 20;
            }
            // Square side is 5 plus indicatorPos, so it grows from 5 to 9 pixels as it moves
            // right; for position 3 it is 8 by 8 at the vertical centre.
            graphics.fillRect(x, height >> 1, 5 + indicatorPos, 5 + indicatorPos);
            // Puts back the colour saved above so later drawing is not tinted.
            graphics.setColor(color);
            // Advancing only on even frame counts slows the movement to one step per two painted
            // frames; reaching 5 wraps back to 0 below.
            if (frameCounter % 2 == 0) {
                ++indicatorPos;
            }
            ++frameCounter;
            if (indicatorPos >= 5) {
                indicatorPos = 0;
            }
        }
    }
    
    /**
     * Replaces slot 1 with a new MessageScreen, discarding any earlier message; paintScreens draws
     * it above slot 0 and updateInput gives it input first.
     */
    private static final void showMessage(final String s) {
        if (GameHallCanvas.running) {
            final MessageScreen messageScreen = new MessageScreen();
            messageScreen.setText(s);
            GameHallCanvas.screens[1] = messageScreen;
        }
    }

    /**
     * In state 100, starts a ReconnectThread on the state's first tick and moves to state 111 once
     * session is set. Otherwise, unless loading is shown, it updates only the topmost visible
     * screen, the highest index, and hands pointer events to that same screen.
     */
    public final void updateInput() {
        if (state == 100) {
            if (stateTicks == 0) {
                loadingVisible = true;
                // stateTicks is 0 only on the first tick of the state, so a single reconnect
                // thread starts per entry into state 100.
                new ReconnectThread(this).start();
            }
            if (session != null) {
                loadingVisible = false;
                nextState = 111;
            }
        }
        if (loadingVisible) {
            // input is ignored while loading
            return;
        }
        for (int j = screens.length - 1; j >= 0; --j) {
            final GameScreen gameScreen = screens[j];
            if (gameScreen != null && gameScreen.visible) {
                gameScreen.update();
                break;
            }
        }
        if (MainCanvas.isPointerPressed || MainCanvas.isPointerReleased) {
            for (int i = screens.length - 1; i >= 0; --i) {
                final GameScreen screen = screens[i];
                if (screen != null && screen.visible) {
                    // When both flags are set, only the press is delivered.
                    if (MainCanvas.isPointerPressed) {
                        System.out.println("+++++++++++++RuoLianWang pointerPressed");
                        screen.pointerPressed();
                    }
                    else if (MainCanvas.isPointerReleased) {
                        System.out.println("+++++++++++++RuoLianWang pointerReleased");
                        screen.pointerReleased();
                    }
                    break;
                }
            }
        }
    }
    
	/**
	 * Requests auto registration and parses the same body twice: as a String for status and
	 * message, and through XmlParser into a UserInfo. The user is returned only when status is
	 * "0"; otherwise the mapped server message is shown and null is returned.
	 */
	private static final UserInfo requestAutoLogin() {
        int received = 0;
        try {
            final byte[] reply = httpGetWithRetry("/op/games/" + GameHallCanvas.gameId + "/auto_reg", null);
            // Exceptions before this line show errorMessages[0]; any later one, including a null
            // reply failing in the String constructor, shows errorMessages[2].
            received = 1;
            final String replyText = new String(reply, "UTF-8");
            System.out.println(replyText);
            final InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(reply), "UTF-8");
            // A fresh parser starts at the document's beginning, so parseUserInfo gathers known
            // fields from anywhere in the reply until a closing user or highScore element.
            final UserInfo user = parseUserInfo(new XmlParser(inputStreamReader));
            inputStreamReader.close();
            System.out.println("...Login over...");
            if (extractStatus(replyText).equals("0")) {
                return user;
            }
            showMessage(extractErrorMessage(replyText));
        }
        catch (Exception ex) {
            if (received == 0) {
                showMessage(GameHallCanvas.errorMessages[0]);
            }
            else {
                showMessage(GameHallCanvas.errorMessages[2]);
            }
            MainCanvas.debugInfo = "getLoginInfo:" + ex.getMessage();
            ex.printStackTrace();
        }
        return null;
    }

	/**
	 * Sends "#" + appKey + "#" + n + "#" as an SMS through GraphicsUtil.sendSms and returns its
	 * result; with appKey "k" and n 5 the text is "#k#5#".
	 */
	public static final boolean verifyRequest(final int n) {
    	final String smsNumber = "1065000000";
        final String s = "#";
        final StringBuffer sb;
        (sb = new StringBuffer()).append(s).append(GameHallCanvas.appKey).append(s).append(n).append(s);
        return GraphicsUtil.sendSms(smsNumber, sb.toString());
    }
    
	/**
	 * Takes the text between the first <message> and the first </message>. If it matches
	 * serverMessages[i] it becomes errorMessages[i] at the same index; otherwise the server text
	 * is returned as is. If </message> is absent, indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private static final String extractErrorMessage(final String s) {
        final String string = "<message>";
        String message = s.substring(s.indexOf(string) + string.length(), s.indexOf("</message>"));
        for (int i = 0; i < GameHallCanvas.serverMessages.length; ++i) {
            if (message.equals(GameHallCanvas.serverMessages[i])) {
                message = GameHallCanvas.errorMessages[i];
                break;
            }
        }
        return message;
    }
    
	/**
	 * Same approach for the status tag: "<r><status>0</status></r>" yields "0". A missing tag
	 * makes substring throw, which inside httpGetBytes turns the whole reply into null.
	 */
	private static final String extractStatus(final String s) {
        final String string = "<status>";
        return s.substring(s.indexOf(string) + string.length(), s.indexOf("</status>"));
    }
    
	/**
	 * Requests one page of recommended games; pageNo 2 and pageSize 5 send "pageNo=2&pageSize=5"
	 * before encoding. Any exception, a null reply included, yields an empty Vector instead.
	 * Parsing also updates totalPages and currentPage.
	 */
	public static final Vector getRecommendedGames(final int pageNo, final int pageSize) {
        try {
            final byte[] reply = httpGetWithRetry("/op/games/" + GameHallCanvas.gameId + "/gameStore/recommended_game_list", "pageNo=" + pageNo + "&pageSize=" + pageSize);
            System.out.println("getMoreGame" + new String(reply, "UTF-8"));
            return parseGameList(new ByteArrayInputStream(reply));
        }
        catch (Exception ex) {
            MainCanvas.debugInfo = "getMoreGame" + ex.getMessage();
            ex.printStackTrace();
            return new Vector();
        }
    }
    
	/**
	 * Walks the reply until the parser reports event type 1. user and highScore elements become
	 * UserInfo and gameInfo elements become GameInfo, all in one Vector, so callers must check
	 * element types.
	 */
	private static final Vector parseGameList(final InputStream inputStream) throws IOException {
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        final XmlParser xmlParser = new XmlParser(inputStreamReader);
        final Vector vector = new Vector();
        boolean statusOk = true;
        while (xmlParser.next() != 1) {
            switch (xmlParser.eventType) {
                case 2: {
                    if (xmlParser.name.equals("user") || xmlParser.name.equals("highScore")) {
                        vector.addElement(parseUserInfo(xmlParser));
                    }
                    else if (xmlParser.name.equals("status")) {
                        // Each of these branches advances one event to reach the element's text
                        // before reading it.
                        xmlParser.next();
                        if (!xmlParser.getText().equals("0")) {
                            statusOk = false;
                        }
                    }
                    else if (xmlParser.name.equals("message")) {
                        xmlParser.next();
                        // The message is shown only if a non-"0" status came before it; the method
                        // then returns whatever was collected so far.
                        if (!statusOk) {
                            showMessage(xmlParser.getText());
                            return vector;
                        }
                    }
                    else if (xmlParser.name.equals("gameInfo")) {
                        // A failing gameInfo is logged and skipped so the rest of the list is
                        // still read.
                        try {
                            vector.addElement(parseGameInfo(xmlParser));
                        }
                        catch (Exception ex) {
                            MainCanvas.debugInfo = "parseGameNesting: " + ex.getMessage();
                            ex.printStackTrace();
                        }
                    }
                    else if ((xmlParser.name.equals("users") || xmlParser.name.equals("highScores") || xmlParser.name.equals("applyList") || xmlParser.name.equals("comments") || xmlParser.name.equals("challengers") || xmlParser.name.equals("movements") || xmlParser.name.equals("gameList")) && xmlParser.attributeCount >= 2) {
                        // A non-numeric attribute value makes parseInt throw, which leaves this
                        // method and reaches the caller's catch.
                        GameHallCanvas.totalPages = Integer.parseInt(xmlParser.getAttributeValue("pagecount"));
                        GameHallCanvas.currentPage = Integer.parseInt(xmlParser.getAttributeValue("currentPage"));
                    }
                    break;
                }
                case 3: {
                    if (xmlParser.name.equals("users") || xmlParser.name.equals("highScores")) {
                        break;
                    }
                    if (xmlParser.name.equals("gameList")) {
                        break;
                    }
                    break;
                }
            }
        }
        return vector;
    }
    
	/**
	 * Fills one UserInfo from the elements it meets until a closing user or highScore, or the end
	 * of the document. Unknown elements are skipped. Paired names (gameFeint and feint, name and
	 * nickName, gamerScore and score) write the same field, so the later one wins. Non-numeric
	 * rank or score throws NumberFormatException.
	 */
	private static final UserInfo parseUserInfo(final XmlParser xmlParser) throws IOException {
        final UserInfo userInfo = new UserInfo();
        while (xmlParser.next() != 1) {
            switch (xmlParser.eventType) {
                case 2: {
                    if (xmlParser.name.equals("uid")) {
                        xmlParser.next();
                        userInfo.uid = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("ub")) {
                        xmlParser.next();
                        userInfo.ub = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("gameFeint")) {
                        xmlParser.next();
                        userInfo.feint = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("rank")) {
                        xmlParser.next();
                        userInfo.rank = Integer.parseInt(xmlParser.getText());
                    }
                    else if (xmlParser.name.equals("name") || xmlParser.name.equals("nickName")) {
                        xmlParser.next();
                        userInfo.name = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("gamerScore") || xmlParser.name.equals("score")) {
                        xmlParser.next();
                        userInfo.score = Integer.parseInt(xmlParser.getText());
                    }
                    else if (xmlParser.name.equals("profilePictureUrl")) {
                        xmlParser.next();
                        userInfo.profilePictureUrl = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("province")) {
                        xmlParser.next();
                        userInfo.province = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("city")) {
                        xmlParser.next();
                        userInfo.city = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("mood")) {
                        xmlParser.next();
                        userInfo.mood = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("feint")) {
                        xmlParser.next();
                        userInfo.feint = xmlParser.getText();
                    }
                    break;
                }
                case 3: {
                    if (xmlParser.name.equals("user") || xmlParser.name.equals("highScore")) {
                        return userInfo;
                    }
                    break;
                }
            }
        }
        return userInfo;
    }

	/**
	 * Fills one GameInfo until the closing gameInfo element. productName, userNum, gameImgUrl and
	 * gameDetailsUrl are kept; the other listed elements only have their text consumed.
	 */
	private static final GameInfo parseGameInfo(final XmlParser xmlParser) throws IOException {
        final GameInfo gameInfo = new GameInfo();
        while (xmlParser.next() != 1) {
            switch (xmlParser.eventType) {
                case 2: {
                    if (xmlParser.name.equals("productName")) {
                        xmlParser.next();
                        gameInfo.productName = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("billFlag")) {
                        xmlParser.next();
                        xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("fee")) {
                        xmlParser.next();
                        xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("typeName")) {
                        xmlParser.next();
                        xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("operatorCode")) {
                        xmlParser.next();
                        xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("gameDesc")) {
                        xmlParser.next();
                        xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("userNum")) {
                        xmlParser.next();
                        gameInfo.userNum = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("gameImgUrl")) {
                        xmlParser.next();
                        gameInfo.gameImgUrl = xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("gameBroadImgUrl")) {
                        xmlParser.next();
                        xmlParser.getText();
                    }
                    else if (xmlParser.name.equals("gameDetailsUrl")) {
                        xmlParser.next();
                        gameInfo.gameDetailsUrl = xmlParser.getText();
                    }
                    break;
                }
                case 3: {
                    if (xmlParser.name.equals("gameInfo")) {
                        return gameInfo;
                    }
                    break;
                }
            }
        }
        return gameInfo;
    }
	
	/**
	 * At most two attempts, one second apart; the result is still null if both fail.
	 */
	private static final byte[] httpGetWithRetry(final String path, final String s) {
        byte[] httpGetBytes;
        if ((httpGetBytes = httpGetBytes(path, s)) == null) {
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            httpGetBytes = httpGetBytes(path, s);
        }
        return httpGetBytes;
    }
	
	private static final byte[] httpGetBytes(final String s, final String query) {
        final String contextPath = "cmgcenter";
        final String onlineHost = "     ";
        final String baseUrl = "    ";
        InputStream openInputStream = null;
        HttpConnection httpConnection = null;
        try {
            MainCanvas.debugInfo = "getHttpBytes_data:0";
            String url = baseUrl + s;
            if (query != null) {
                url = url + "?" + buildQueryString(query);
            }
            if (useGateway) {
                if (query == null) {
                    System.out.println("http://" + gateway + "/" + contextPath + s);
                    httpConnection = (HttpConnection)Connector.open("http://" + gateway + "/" + contextPath + s);
                }
                else {
                    // Only the URL gets the encoded query; the signature below is computed over
                    // the raw query.
                    httpConnection = (HttpConnection)Connector.open("http://" + gateway + "/" + contextPath + s + "?" + buildQueryString(query));
                }
                httpConnection.setRequestProperty("X-Online-Host", onlineHost);
            }
            else {
                System.out.println(url);
                httpConnection = (HttpConnection)Connector.open(url);
            }
            httpConnection.setRequestProperty("X-OF-Signature", buildSignature(s, (query == null) ? "" : query));
            // buildSignature treats null and "" alike (both append "+GET+" and nothing more), so
            // the printed value matches the header sent.
            System.out.println(" sig  " + buildSignature(s, query));
            httpConnection.setRequestProperty("X-OF-Key", GameHallCanvas.appKey);
            httpConnection.setRequestProperty("Response-Type", "xml");
            if (GameHallCanvas.callingLineId != null && !GameHallCanvas.callingLineId.equals("")) {
                httpConnection.setRequestProperty("x-up-calling-line-id", GameHallCanvas.callingLineId);
            }
            httpConnection.setRequestProperty("OS_TYPE", "2");
            if (GameHallCanvas.currentUser != null && GameHallCanvas.currentUser.ub != null) {
                httpConnection.setRequestProperty("UB", GameHallCanvas.currentUser.ub);
            }
            if (GameHallCanvas.currentUser != null && GameHallCanvas.currentUser.uid != null) {
                httpConnection.setRequestProperty("UID", GameHallCanvas.currentUser.uid);
            }
            MainCanvas.debugInfo = "getHttpBytes_data:1";
            openInputStream = httpConnection.openInputStream();
            // A missing Content-Type header causes a NullPointerException here, which the catch
            // turns into a null result.
            if (httpConnection.getHeaderField("Content-Type").indexOf("application/octet-stream") != -1) {
                MainCanvas.debugInfo = "getHttpBytes_data:2";
                final byte[] body;
                // status 1003 triggers a fresh auto login, unless this request is the auto login
                if ("1003".equals(extractStatus(new String(body = readAllBytes(openInputStream), "UTF-8"))) && !s.endsWith("/auto_reg")) {
                    // The nested login runs while this connection is still open, and the original
                    // 1003 body is still returned to the caller.
                    retryAutoLogin();
                }
                return body;
            }
        }
        catch (Exception e) {
            return null;
        }
        finally {
            // Also runs after the body is returned, so the connection is closed on every path; the
            // stream is closed only when the connection was opened.
            if (httpConnection != null) {
                try {
                    if (openInputStream != null) {
                        openInputStream.close();
                    }
                    httpConnection.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
    
	/**
	 * Splits on "&", passes each piece to UrlEncoder.encode, and rejoins with "&", dropping the
	 * trailing one. "pageNo=2&pageSize=5" becomes encode("pageNo=2") + "&" + encode("pageSize=5").
	 * Null or empty input gives "".
	 */
	private static final String buildQueryString(final String s) {
        if (s != null && !"".equals(s)) {
            String query = "";
            for (final String part : GraphicsUtil.split(s, "&")) {
                query = query + UrlEncoder.encode(part, "UTF-8") + "&";
            }
            return query.substring(0, query.length() - 1);
        }
        return "";
    }
	
	/**
	 * Reads 256-byte chunks until read returns -1; the stream is left open for the caller to
	 * close.
	 */
	private static final byte[] readAllBytes(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] array = new byte[256];
        int read;
        while ((read = inputStream.read(array)) != -1) {
            byteArrayOutputStream.write(array, 0, read);
        }
        return byteArrayOutputStream.toByteArray();
    }
	
	/**
	 * Public entry point for fetchImage.
	 */
	public static final Image loadImage(final String s) {
        return fetchImage(s);
    }
    
    /**
     * urlParts[0] is sent as X-Online-Host and urlParts[1] is appended to the gateway URL. This
     * path ignores useGateway. The result is null if splitting fails or anything throws.
     */
    private static final Image fetchImage(final String s) {
        final String[] urlParts;
        if ((urlParts = GraphicsUtil.splitUrl(s)) == null) {
            return null;
        }
        HttpConnection httpConnection = null;
        InputStream openInputStream = null;
        Image image = null;
        try {
            System.out.println("get img " + s);
            System.out.println("http://" + imageGateway + urlParts[1]);
            System.out.println(urlParts[0]);
            httpConnection = (HttpConnection)Connector.open("http://" + imageGateway + urlParts[1]);
            httpConnection.setRequestProperty("X-Online-Host", urlParts[0]);
            httpConnection.setRequestProperty("Accept", "*/*");
            final byte[] bytes;
            // createImage decodes the whole body; an undecodable body throws
            // IllegalArgumentException, which the catch below logs, leaving image null.
            image = Image.createImage(bytes = readAllBytes(openInputStream = httpConnection.openInputStream()), 0, bytes.length);
        }
        catch (Exception ex) {
            MainCanvas.debugInfo = s + ex.getMessage();
            ex.printStackTrace();
        }
        finally {
            // The stream and the connection are closed in separate try blocks, so a failure
            // closing one still closes the other.
            if (openInputStream != null) {
                try {
                    openInputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }
    
	/**
	 * Signs the text path + "+" + signingSalt + "+GET+" + query, with the query left out when
	 * null, using XmlParser.sign keyed by signingSalt + "&", then passes the result through
	 * Md5Digest.encode. For path "/p", salt "s" and query "a=1", the text is "/p+s+GET+a=1" and
	 * the key is "s&".
	 */
	private static final String buildSignature(final String s, final String query) {
        final StringBuffer sb;
        (sb = new StringBuffer()).append(s);
        sb.append("+");
        sb.append(GameHallCanvas.signingSalt);
        if (query != null) {
            sb.append("+GET+");
            sb.append(query);
        }
        else {
            sb.append("+GET+");
        }
        return Md5Digest.encode(XmlParser.sign(sb.toString(), GameHallCanvas.signingSalt + "&"));
    }
	
	/**
	 * Replaces slot 0; the constructor must already have allocated screens.
	 */
	public static final void setMainScreen(final GameScreen gameScreen) {
        GameHallCanvas.screens[0] = gameScreen;
    }
}
