/*
 * Keeps the game's global progress in static fields and runs the active level as the top-level
 * screen. Construction loads the billing product table, builds the shared panel and dialog, sets
 * level 1, restores saved records and marks level 1 cleared. Keys go to an open dialog, otherwise
 * to the LevelScreen in battle. Updates stop while a dialog is open, and painting draws the battle
 * unless paused, with the dialog and fade on top. Progress is kept in two records, 1 for level and
 * flags and 2 for stars, scores and gold, each read back in the order it was written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState
  implements KeyHandler, Updatable
{
  public static int lives = 3;
  public static int coins = 0;
  public static boolean saved = false;
  /**
   * Twenty open flags against ten cleared flags; openLevel opens indices up to the given level.
   */
  private static boolean[] levelOpened = new boolean[20];
  private static boolean[] levelCleared = new boolean[10];
  public static int[] levelStars = new int[10];
  public static int[] levelScores = new int[10];
  private static boolean allCleared = false;
  private static boolean bonusUnlocked = false;
  public static int gold = 0;
  public static int lastLevel;
  public boolean twoPlayer;
  private boolean inDialog;
  public static boolean paused;
  public static int selectedHero = 1;
  public static boolean rewardShown;
  public static int totalScore;
  // billing products from /bin/sms.txt: sms number, sms text, gold, name
  public static String[][] products;
  public static int vibrateMode;
  private static Hashtable imageCache = null;

  private static Image titleImage = GraphicsUtil.loadImage("/res/titleword.png");
  private static Image frameImage = GraphicsUtil.loadImage("/res/frame.png");
  private static int fadeTimer = 0;
  private static boolean fadeIdle = true;
  private static int fadeStyle = 0;
  public static Panel panel;
  private static Dialog dialog;
  private static int level;
  public LevelScreen battle;
  private Clock clock = new Clock();
  private Vector touchListeners = new Vector();
  public static final void markAllCleared()
  {
    allCleared = true;
  }

  public static final void unlockAll() {
    bonusUnlocked = true;
    for (int i = 0; i < levelCleared.length; i++) levelCleared[i] = true;
  }

  public static final void setLevel(int newLevel) {
    System.out.println("setLevel" + newLevel);
    level = newLevel;
    // Below 10 this opens the previous index. At 10 or above the level is clamped to 10, so
    // setLevel(12) stores 10 and opens indices 0 through 10.
    if (level < 10)
      openLevel(level - 1);
    else if (level >= 10)
    {
      level = 10;
      openLevel(10);
    } else {
      level = 1;
    }
  }

  public static final int getLevel()
  {
    return level;
  }

  public static final boolean isAllCleared() {
    return allCleared;
  }

  public static final boolean isBonusUnlocked() {
    return bonusUnlocked;
  }

  public GameState()
  {
    try {
      // A failed load is only printed, so products may stay null.
      PropertyFile sms = PropertyFile.load("/bin/sms.txt");
      products = new String[sms.getInt("count")][];
      for (int i = 0; i < products.length; i++) products[i] = sms.getStrings(String.valueOf(i));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    panel = new Panel();
    dialog = new Dialog();
    dialog.owner = this;

    Bootstrap.init();

    // Order matters: setLevel(1) is the default, and loadGame may replace it with the saved level
    // before openLevel uses it.
    setLevel(1);
    loadProgress();
    loadGame();
    openLevel(level);

    clearLevel(1);

    // bonusUnlocked comes from loadProgress. Applying it after loadGame stops the restored cleared
    // flags from overriding the unlock.
    if (bonusUnlocked) unlockAll();
  }

  /**
   * levelNumber is 1-based, so clearLevel(1) sets index 0. Values outside 1 to length throw.
   */
  public static final void clearLevel(int levelNumber) {
    levelCleared[(levelNumber - 1)] = true;
  }

  /**
   * Snake type 1 is always playable; type n opens once level n - 1 is cleared.
   */
  public static final boolean isUnlocked(int id) {
    return id <= 1 || bonusUnlocked || (id - 2 < levelCleared.length && levelCleared[id - 2]);
  }

  public static final boolean canEnter(int level) {
    return true;
  }

  public static final void openLevel(int level) {
    System.out.println("openLevel " + level);
    // Levels below 10 change nothing here; 10 opens indices 0 to 10.
    if (level >= 10) {
      for (int i = 0; i <= level; i++)
        levelOpened[i] = true;
    }
  }

  public static final boolean isLevelOpen(int level)
  {
    return levelOpened[level];
  }

  /**
   * Only type 2 acts. It replaces battle with a new LevelScreen for nextLevel.
   */
  public final boolean onCommand(int type)
  {
    switch (type) {
    case 2:
      this.battle = new LevelScreen(this, this.nextLevel);
    }

    return true;
  }

  public final boolean handleKey(int key)
  {
    // While a dialog is open it takes every key and the battle gets none.
    if (this.inDialog) {
      dialog.handleKey(key);
      return true;
    }

    if (this.battle != null)
      this.battle.handleKey(key);
    return true;
  }

  public int nextLevel;

  /**
   * Step 1 builds the level, and every step is handed on to it.
   */
  public final boolean load(int step) {
    if (step == 1) onCommand(2);
    if (this.battle != null) this.battle.load(step);
    return true;
  }

  public final void show() {
    this.battle.show();
  }

  public final void unload() {
    if (this.battle != null) closeBattle();
  }

  public final void update() {
    // An open dialog also stops the clock.
    if (this.inDialog) return;

    if (this.battle != null) this.battle.updateScreen();
    this.clock.update(GameCanvas.frameCount);
  }

  public final void paint(Graphics g)
  {
    GraphicsUtil.clearScreen(g, 0);

    // Pausing hides the battle, but the dialog and fade are still drawn.
    if ((this.battle != null) && (!paused)) {
      this.battle.paint(g);
    }

    if (this.inDialog) dialog.paint(g);
    if (!fadeIdle) drawFade(g);
  }

  public static final Image loadImage(String name)
  {
    // Once a cache exists, images come only from it, and a name missing from the cache yields
    // null.
    if (imageCache != null) {
      return (Image)imageCache.get(name);
    }
    return GraphicsUtil.loadImage(new StringBuffer().append("/res/").append(name).append(".png").toString());
  }

  public static final void drawTitle(Graphics g, int frame, int top)
  {
    // The shift binds after the subtraction, so x is (240 - frame width) / 2, centring the frame
    // on a 240 px screen.
    int x = 240 - frameImage.getWidth() >> 1;
    int y = top;

    g.drawImage(frameImage, x, y, 0);

    x += (frameImage.getWidth() - titleImage.getWidth()) / 2;
    // titleImage holds three stacked frames. frame picks one, and each frame is a third of the
    // image height.
    y += (frameImage.getHeight() - titleImage.getHeight() / 3) / 2;

    GraphicsUtil.drawFrame(g, titleImage, x, y, titleImage.getWidth(), titleImage.getHeight() / 3, frame, 0);
  }

  public static boolean screenReady = true;

  /**
   * Passing false for idle starts a fade and marks the screen not ready. highQuality starts the
   * timer at -2 and adds 3 to the style.
   */
  public static final void setFade(boolean idle, boolean highQuality)
  {
    fadeIdle = idle;
    screenReady = idle;

    if (!fadeIdle) {
      fadeTimer = highQuality ? -2 : 0;
      fadeStyle = GraphicsUtil.random(0, 2) + (highQuality ? 3 : 0);
    }
  }

  public final void drawFade(Graphics g) {
    // A high-quality fade counts -1 and then 0, filling black when the style is 3 or more, and
    // ends on the third call once the timer passes 0. A plain fade ends on its first call.
    if (!fadeIdle) fadeTimer += 1;

    g.setColor(0);

    if (fadeTimer <= 0) {
      if (fadeStyle >= 3)
        g.fillRect(0, 0, 240, 320);
    }
    else {
      fadeTimer = 0;
      fadeIdle = true;

      screenReady = true;
    }

    if (screenReady) {
      GameCanvas.setScreenReady(true);
    }
  }

  public final void closeBattle()
  {
    // Needs a non-null battle; unload checks this before calling.
    this.battle.unload();
    this.battle = null;
  }

  public final void closeDialog()
  {
    this.inDialog = false;
  }

  public final void showDialog(String title, String message, boolean finished)
  {
    this.inDialog = true;
    dialog.show(title, message, finished);
  }

  public final void addTouchListener(Clickable c) {
    this.touchListeners.addElement(c);
  }

  public final void removeTouchListener(Clickable c) {
    this.touchListeners.removeElement(c);
    System.out.println("removeTouchListener" + this.touchListeners.size());
  }

  public static boolean touchLocked;
  public final void onTouch(int x, int y) {
    if ((this.inDialog) || (touchLocked)) return;
    for (int i = 0; i < this.touchListeners.size(); i++) {
      Clickable c = (Clickable)this.touchListeners.elementAt(i);
      // Bounds are inclusive on every edge, so a point exactly at x + width still hits.
      if ((x < c.getX()) || (y < c.getY())) continue; if ((x > c.getX() + c.getWidth()) || 
        (y > c.getY() + c.getHeight()))
        continue;
      // only the first listener under the point receives the touch
      c.trigger();
      return;
    }
  }

  public static final void saveGame()
  {
    try {
      ByteArrayOutputStream bs = new ByteArrayOutputStream();

      DataOutputStream output = new DataOutputStream(bs);

      // The field order must match loadGame, and the level is stored in a single byte.
      output.writeByte(getLevel());
      output.writeInt(lastLevel);

      Serializer.writeBooleans(output, levelOpened);
      Serializer.writeBooleans(output, levelCleared);

      output.writeBoolean(saved);

      RecordStore.save(bs.toByteArray(), 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static final void loadGame()
  {
    try {
      byte[] save = RecordStore.load(1);
      if (save == null) return;

      ByteArrayInputStream bs = new ByteArrayInputStream(save);

      DataInputStream input = new DataInputStream(bs);

      // Passing the stored level through setLevel applies its clamping and level opening again.
      setLevel(input.readByte());
      lastLevel = input.readInt();

      levelOpened = Serializer.readBooleans(input);
      levelCleared = Serializer.readBooleans(input);

      saved = input.readBoolean();
    }
    catch (Exception e) {
      e.printStackTrace();
      // On a bad record both flag arrays are reset, but values read before the failure are kept.
      levelCleared = new boolean[10];
      levelOpened = new boolean[20];
    }
  }

  public static final void saveProgress() {
    try {
      ByteArrayOutputStream bs = new ByteArrayOutputStream();

      DataOutputStream output = new DataOutputStream(bs);

      // The field order must match loadProgress.
      Serializer.writeInts(output, levelStars);
      Serializer.writeInts(output, levelScores);

      output.writeBoolean(isAllCleared());
      output.writeBoolean(isBonusUnlocked());

      output.writeInt(gold);

      RecordStore.save(bs.toByteArray(), 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static final void loadProgress()
  {
    try {
      byte[] save = RecordStore.load(2);
      if (save == null) return;

      ByteArrayInputStream bs = new ByteArrayInputStream(save);

      DataInputStream input = new DataInputStream(bs);

      levelStars = Serializer.readInts(input);
      levelScores = Serializer.readInts(input);

      allCleared = input.readBoolean();
      bonusUnlocked = input.readBoolean();

      gold = input.readInt();
    }
    catch (Exception e) {
      e.printStackTrace();
      // On failure only stars and scores are reset; the other fields keep whatever was read.
      levelStars = new int[10];
      levelScores = new int[10];
    }
  }
}
