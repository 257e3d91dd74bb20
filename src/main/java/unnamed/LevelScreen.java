/*
 * Runs one level on a 240x320 screen: a 13x13 board of 16-pixel cells, a player Snake and an
 * optional enemy Snake with a Fighter object for each side, hotkey skills, scripted dialogs, a
 * pause menu, a shop prompt, a score screen and a score-submission screen. screenState drives all
 * of it: setScreenState does each state's entry work, and handleKey, updateScreen and paint each
 * switch on it. Some transitions happen inside paint or tickDialog, such as the end of the intro
 * animation, the end of a dialog and a chosen hero finishing its animation. While a dialog is
 * open, updateScreen only advances the dialog and handleKey swallows keys. Dialog.shown records
 * which dialog ids have played, so each plays once per resetBoard unless it is marked repeatable.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen
implements KeyHandler, InputListener, Navigator {
    private static int[][] indexTable = new int[][] {{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}};
    private int skillBarY;
    private int boardSize;
    private int boardPixels;
    public Snake playerUnits;
    public Snake enemyUnits;
    public Fighter leftPlayer;
    public Fighter rightPlayer;
    public EffectSprites effectSprites;
    private long startTime;
    private int levelBonus;
    /**
     * Events placed on the board. While an event is in this list, its cell in boardGrid holds its
     * type + 10, and removePlacedBlock clears both together.
     */
    public Vector placedBlocks;
    private Vector dialogs;
    /**
     * Indexed [col][row], 13 by 13. 0 is empty, 10 to 99 hold a block or effect value, and 100 and
     * up mark side cells. isCellBlocked treats any nonzero value as blocked.
     */
    public int[][] boardGrid;
    /**
     * When set, resetBoard copies this into boardGrid through loadGrid. loadGrid reads it as
     * [row][col], the transpose of boardGrid.
     */
    public int[][] savedGrid;
    public String levelName;
    private int enemyType;
    public int aiLevel;
    private Vector aiTasks;
    private boolean aiTaskActive;
    private boolean messageOpen;
    private MessageBox messageBox;
    private Image mapImage;
    private Image levelImage;
    private Image levelNumberImage;
    private Image wordBackImage;
    private AnimatedSprite pointerSprite;
    private AnimSprite starSprite;
    private Image shopImage;
    private static final int[] skillIds = new int[]{1, 2, 3, 4};
    /**
     * Hotkeys bound in order to the player's skills by showSkillBar. Index 0 goes to the snake's
     * own skill, which addSkills adds first.
     */
    public static final int[] skillKeys = new int[]{2, 4, 19, 8, 10};
    /**
     * 1 turns on the target cell: side-cell tiles, the cursor sprite, and checkHits ending the
     * round when a snake covers the cursor cell.
     */
    public int cursorMode;
    private Image backgroundImage;
    private Image collideImage;
    private AnimSprite cursorSprite;
    /**
     * Set true on entering state 3 (round lost) and false on entering state 2 (round won). The
     * score screen, onLevelFinished and showAfterDialog read it afterwards.
     */
    private boolean twoPlayer;
    private static Image scoreDigits = GraphicsUtil.loadImage("/res/number3.png");
    private static Image wordImage = GraphicsUtil.loadImage("/res/word2.png");
    private static Image resultWordImage = GraphicsUtil.loadImage("/res/resultword.png");
    private static Image digitImage = GraphicsUtil.loadImage("/res/number0.png");
    private static Image heartFull = GraphicsUtil.loadImage("/res/h_5.png");
    private static Image heartEmpty = GraphicsUtil.loadImage("/res/h_4.png");
    /**
     * Static, so it outlives this screen. onLevelFinished sets it true after a lost round and
     * false after a single-player win. It picks the result-screen prompt and decides whether back
     * leads to the short menu or out of the level.
     */
    public static boolean autoSubmit = false;
    /**
     * -1 hero list, 0 level start, 1 intro animation, 2 won, 3 lost, 4 battle, 5 score screen, 6
     * pause menu, 7 shop prompt, 8 to 10 level title, 16 score submission.
     */
    private int screenState;
    private int cursorX;
    private int cursorY;
    public GameState gameHost;
    private int levelIndex;
    private int boardX;
    private int boardY;
    public boolean debugOverlay;
    private int frameCounter;
    /**
     * Number of paint calls each intro word frame stays on screen in state 1.
     */
    private int framesPerStep;
    public int itemCount;
    private boolean itemChosen;
    private int itemIndex;
    private int cursorAnim;
    private int listX;
    private int listY;
    private int listWidth;
    private int itemX;
    private int labelX;
    private int itemBaseY;
    private int itemRightX;
    private int itemSpacing;
    /**
     * Pixel scroll offset for the hero description. A negative start delays the scroll, and every
     * hero change resets it to -10.
     */
    private int textScroll;
    private int fadeStep;
    public boolean showBackground;
    /**
     * Pause-menu sub-state: 0 the main list, 1 the sound toggle, 2 the text list panel, 3 the
     * short list from menuItemIds.
     */
    private int menuState;
    private int menuSelection;
    public static Image menuItemImage = GraphicsUtil.loadImage("/res/menu/menuword.png");
    private int[] mainMenuIds;
    private static int[] menuItemIds = new int[]{9, 11};
    private String[] menuLabels;
    /**
     * The state to return to when the shop prompt closes, set by openSavedDialog.
     */
    private int savedScreenState;
    private boolean rewardClaimed;
    private String[][] noteLines;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private TextPanel listPanel;
    private static Image frameImage = GraphicsUtil.loadImage("/res/snakeFrame.png");
    public GameListener gameListener;
    public boolean inputLocked;
    private boolean dialogOpen;
    private Dialog activeDialog;
    private boolean awaitingSmsReply;
    private int score;
    /**
     * Step of the submission screen: 1 the prompt, 4 the confirmation, 2 waiting on the worker
     * thread, 3 the outcome.
     */
    private int dialogStep;
    /**
     * Written by the submission thread and read by drawResultScreen on the paint side, hence
     * volatile.
     */
    public volatile boolean scoreAccepted;
    public volatile boolean scoreSubmitted;
    public int textLineY;
    public String resultText;
    public String retryText;
    private int dialogHeight;
    private int dialogScroll;

    public final void setCursor(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    /**
     * Does all the loading for the level, so load and show have nothing left to do. It ends by
     * entering the level's first state.
     */
    public LevelScreen(GameState host, int level) {
        this.placedBlocks = new Vector();
        this.dialogs = new Vector();
        this.levelName = "buluo";
        this.enemyType = 1;
        this.cursorX = -1;
        this.cursorY = -1;
        this.aiLevel = 0;
        this.cursorMode = 0;
        this.framesPerStep = 16;
        this.itemSpacing = 26;
        this.textScroll = -10;
        this.showBackground = true;
        this.menuLabels = TextTable.toggleLabels[0];
        this.panelWidth = 200;
        this.panelHeight = 160;
        // The shift binds after the subtraction: (240 - 200) >> 1 = 20 and (320 - 160) >> 1 = 80.
        // This centres the 200x160 menu panel.
        this.panelX = 240 - this.panelWidth >> 1;
        this.panelY = 320 - this.panelHeight >> 1;
        this.listPanel = new TextPanel(0, 0, 240, 320);
        this.score = 0;
        this.dialogStep = 1;
        this.scoreAccepted = false;
        this.scoreSubmitted = false;
        this.textLineY = 0;
        System.out.println("free meroy" + Runtime.getRuntime().freeMemory() / 1000L);
        this.gameHost = host;
        Skill.loadTemplates();
        EffectSprites.init();
        this.levelIndex = level;
        this.boardSize = 208;
        this.boardPixels = 208;
        this.initMenuIds();
        // (240 - 208) >> 1 = 16, which centres the board, since 13 cells of 16 pixels make 208.
        // The skill bar then sits at 51 + 208 + 20 = 279.
        this.boardX = 240 - this.boardSize >> 1;
        this.boardY = 51;
        this.skillBarY = this.boardY + this.boardPixels + 20;
        this.effectSprites = new EffectSprites(this);
        // If the script fails to load, the error is only printed. Any dialog id left unloaded
        // makes startDialog return false, and the state logic reads that as no dialog and moves
        // straight on.
        try {
            if (host.twoPlayer) {
                Dialog.load("/res/level" + level + "_1.txt", this);
            } else {
                Dialog.load("/res/level" + level + ".txt", this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.backgroundImage = GraphicsUtil.loadImage("/res/" + this.levelName + ".png");
        this.pointerSprite = new AnimatedSprite(GraphicsUtil.loadImage("/res/f_r.png"), 4, 0, -1);
        // cursorMode must already be 1 here for the collision tiles and cursor sprite to exist.
        // drawSideCells and drawCursor run under the same flag and use them.
        if (this.cursorMode == 1) {
            this.collideImage = GraphicsUtil.loadImage("/res/collide.png");
            this.cursorSprite = new AnimSprite("/res/red.sprite", "/res/red.png");
        }
        this.listPanel.setMode(1);
        // A single-player level loads the title images and tries dialog 15, falling back to title
        // state 8. A two-player host goes straight to the hero list.
        if (!host.twoPlayer) {
            this.mapImage = GraphicsUtil.loadImage("/res/map.png");
            this.levelNumberImage = GraphicsUtil.loadImage("/res/menu/number1.png");
            this.levelImage = GraphicsUtil.loadImage("/res/menu/level1.png");
            this.wordBackImage = GraphicsUtil.loadImage("/res/menu/wordback.png");
            if (!this.startDialog(15)) {
                this.setScreenState(8);
            }
        } else {
            this.setScreenState(-1);
        }
        // The star and shop images are only loaded with the shop on. The paths that draw them,
        // menu item 12 and tryRewardKey, are closed when noShop is set.
        if (!GameCanvas.noShop) {
            this.starSprite = new AnimSprite("/res/menu/xing.sprite", "/res/menu/xing.png");
            this.shopImage = GraphicsUtil.loadImage("/res/menu/shop.png");
        }
    }

    /**
     * Clears Dialog.shown so every dialog can play again, rebuilds the grid from savedGrid, and
     * drops units and skill bindings. Zeroing startTime makes the next entry to state 4 take a
     * fresh Clock reading.
     */
    public final void resetBoard() {
        for (int i = 0; i < Dialog.shown.length; ++i) {
            Dialog.shown[i] = false;
        }
        this.boardGrid = new int[13][13];
        this.placedBlocks.removeAllElements();
        // Must run before playerUnits is nulled below, because it walks the player's skills to
        // unregister their touch listeners.
        this.clearPlayerUnits();
        if (this.savedGrid != null) {
            this.loadGrid(this.savedGrid);
        }
        this.dialogOpen = false;
        this.activeDialog = null;
        this.levelBonus = 0;
        this.startTime = 0L;
        this.playerUnits = null;
        this.enemyUnits = null;
        System.gc();
        this.effectSprites.reset();
    }

    /**
     * A spawn for a side that already has a snake is ignored, and only resetBoard clears the
     * snakes. The player side builds its Fighter and skills and then lays out the skill bar.
     */
    public final void spawnSnake(boolean isPlayer, int headX, int headY, int tailX, int tailY) {
        if (isPlayer) {
            if (this.playerUnits != null) {
                return;
            }
            this.playerUnits = new Snake(true, GameState.selectedHero, this);
            this.playerUnits.place(headX, headY, tailX, tailY);
            this.leftPlayer = new Fighter(this, this.playerUnits, true);
            // The skills must exist before showSkillBar, which positions, binds and registers each
            // one.
            addSkills(this.playerUnits);
            this.showSkillBar();
        } else {
            if (this.enemyUnits != null) {
                return;
            }
            this.spawnEnemy(this.enemyType, this.aiLevel, headX, headY, tailX, tailY);
        }
    }

    /**
     * The first skill is the snake's own config id with -1. Then come the four unit skills, given
     * the player's gold for the player and 0 for the enemy. That makes five skills, one per hotkey
     * in skillKeys.
     */
    private final void addSkills(Snake snake) {
        // Passes the snake's own config id with -1.
        snake.addSkill(snake.config.id, -1);
        for (int i = 0; i < skillIds.length; ++i) {
            snake.addSkill(skillIds[i], snake.isPlayer ? GameState.gold : 0);
        }
    }

    /**
     * enemyId 0 creates only the right Fighter with no snake. enemyUnits then stays null, so the
     * enemy update, the enemy cursor check and the enemy paint are all skipped.
     */
    public final void spawnEnemy(int enemyId, int aiConfig, int headX, int headY, int tailX, int tailY) {
        if (enemyId == 0) {
            this.rightPlayer = new Fighter(this, null, false);
            return;
        }
        this.enemyUnits = new Snake(false, enemyId, this);
        this.enemyUnits.place(headX, headY, tailX, tailY);
        // Takes the ai the Snake holds right after construction, before the AiBehavior below
        // replaces it.
        this.gameListener = this.enemyUnits.ai;
        this.rightPlayer = new Fighter(this, this.enemyUnits, false);
        this.enemyUnits.ai = new AiBehavior(this.enemyUnits, this.rightPlayer, aiConfig);
        addSkills(this.enemyUnits);
    }

    /**
     * Registers the event, marks its cell and tells the listener. Type 3, for example, stores 13,
     * which sits in the 10 to 99 band that loadGrid also uses for effects. Dialog 2 or 9 plays
     * only the first time, since startDialog refuses shown ids.
     */
    public final void addPlacedBlock(Event event) {
        this.placedBlocks.addElement(event);
        this.boardGrid[event.col][event.row] = event.type + 10;
        if (this.gameListener != null) {
            this.gameListener.onEnter(event);
        }
        if (event.special) {
            this.startDialog(2);
        } else {
            this.startDialog(9);
        }
    }

    /**
     * Picks one of four dialog ids from the winner and the attacker: 10 and 11 for a player win,
     * 12 and 13 for a loss.
     */
    public final void onBattleResult(boolean isPlayerWin, boolean isPlayerAttacking) {
        if (isPlayerWin) {
            if (isPlayerAttacking) {
                this.startDialog(10);
            } else {
                this.startDialog(11);
            }
        } else if (isPlayerAttacking) {
            this.startDialog(12);
        } else {
            this.startDialog(13);
        }
    }

    public final void onLifeChanged(boolean left) {
        if (left) {
            this.startDialog(3);
        } else {
            this.startDialog(4);
        }
    }

    /**
     * Only starts the won or lost state. That state's entry in setScreenState plays the closing
     * dialog or goes to the score screen.
     */
    public final void onRoundOver(boolean playerWon) {
        if (playerWon) {
            this.setScreenState(2);
        } else {
            this.setScreenState(3);
        }
    }

    public final void onShotFired(boolean left) {
        if (left) {
            this.startDialog(6);
        } else {
            this.startDialog(7);
        }
    }

    /**
     * Sets the cell back to 0 whatever it held before, so a block removed from a side cell loses
     * the side marking.
     */
    public final void removePlacedBlock(Event placedBlock) {
        this.placedBlocks.removeElement(placedBlock);
        this.boardGrid[placedBlock.col][placedBlock.row] = 0;
        if (this.gameListener != null) {
            this.gameListener.onExit(placedBlock);
        }
    }

    /**
     * Linear scan that returns the first event at the cell, or null when none is there.
     */
    public final Event findPlacedBlock(int x, int y) {
        for (int i = 0; i < this.placedBlocks.size(); ++i) {
            Event block = (Event)this.placedBlocks.elementAt(i);
            if (block.col != x || block.row != y) continue;
            return block;
        }
        return null;
    }

    public final void setGridCell(int sideIndex, int x, int y) {
        // Side cells hold 100 + sideIndex. isSideCell treats any value of 100 or more as a side
        // cell. drawSideCells draws tile value - 101, so 100 marks a cell without drawing it.
        this.boardGrid[x][y] = 100 + sideIndex;
    }

    /**
     * Reads grid as [row][col] and writes boardGrid[col][row]. For example, grid[2][5] lands in
     * column 5, row 2. Rows may differ in length.
     */
    public final void loadGrid(int[][] grid) {
        for (int i = 0; i < grid.length; ++i) {
            for (int j = 0; j < grid[i].length; ++j) {
                this.setCell(j, i, grid[i][j]);
            }
        }
    }

    // -1 marks the cursor start, 10..99 also spawn an effect sprite
    private final void setCell(int x, int y, int value) {
        if (value == -1) {
            this.cursorX = x;
            this.cursorY = y;
            this.boardGrid[x][y] = 0;
        } else if (value >= 10 && value < 100) {
            // A value of 14, for example, spawns effect 4 at (x, y) and keeps 14 in the grid, so
            // the cell also blocks movement.
            this.effectSprites.spawn(value - 10, x, y);
            this.boardGrid[x][y] = value;
        } else {
            this.boardGrid[x][y] = value;
        }
    }

    /**
     * Cursor coordinates of -1 mean no start cell was loaded, so nothing is drawn. The sprite is
     * centred in its cell: cell (3, 5) with offsets (16, 51) draws at (72, 139).
     */
    private final void drawCursor(Graphics g, int offsetX, int offsetY) {
        if (this.cursorX == -1 || this.cursorY == -1) {
            return;
        }
        this.cursorSprite.paint(g, offsetX + this.cursorX * 16 + 8, offsetY + this.cursorY * 16 + 8);
        this.cursorSprite.nextFrame();
    }

    /**
     * Values below 101 give a negative frame and are skipped. A value of 103, for example, draws
     * collide.png frame 2 at the cell's top-left corner.
     */
    private final void drawSideCells(Graphics g, int offsetX, int offsetY) {
        for (int col = 0; col < 13; ++col) {
            for (int row = 0; row < 13; ++row) {
                int frame = this.boardGrid[col][row] - 101;
                if (frame < 0) continue;
                GraphicsUtil.drawRegion(g, this.collideImage, offsetX + col * 16, offsetY + row * 16, 16, 16, 0, frame, 0);
            }
        }
    }

    /**
     * Starts 16 pixels above the board at y = 35, so the frame's top row sits just above the first
     * cell row.
     */
    private final void drawBoard(Graphics g) {
        this.drawFrame(g, this.boardY - 16);
    }

    /**
     * Columns and rows are valid from 0 to 12 inclusive.
     */
    public static final boolean isOutOfBounds(int col, int row) {
        return col < 0 || row < 0 || col >= 13 || row >= 13;
    }

    public final boolean canHandleKey(int keyCode) {
        return true;
    }

    /**
     * Keys 13, 16, 14 and 15 turn the player's snake with directions 0, 2, 3 and 1. Key 17 opens
     * the pause menu at its main list. Any other key goes to the skills, and the first skill whose
     * bound key matches uses it and stops the search.
     */
    private final void handleBattleKey(int keyCode) {
        switch (keyCode) {
            case 11: {
                // debug key: ends the round at once
                if (GameCanvas.debugKeys) {
                    if (this.enemyUnits != null) {
                        this.enemyUnits.applyEvent(4);
                        return;
                    }
                    this.setScreenState(2);
                    return;
                }
                break;
            }
            case 15: {
                if (this.playerUnits != null) {
                    this.playerUnits.turn(1);
                }
                return;
            }
            case 16: {
                if (this.playerUnits != null) {
                    this.playerUnits.turn(2);
                }
                return;
            }
            case 13: {
                if (this.playerUnits != null) {
                    this.playerUnits.turn(0);
                }
                return;
            }
            case 14: {
                if (this.playerUnits != null) {
                    this.playerUnits.turn(3);
                }
                return;
            }
            case 17: {
                this.setScreenState(6);
                this.menuState = 0;
                return;
            }
            case 18: {
                return;
            }
            default: {
                for (int i = 0; i < this.playerUnits.skills.size(); ++i) {
                    if (((Skill)this.playerUnits.skills.elementAt(i)).useIfKey(keyCode)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * With the debug overlay on, key 17 first closes an open message or else unpauses a paused
     * dialog. After that, an open message or dialog swallows every key. Otherwise the key goes to
     * the current state's handler, and the method always reports the key as handled.
     */
    public final boolean handleKey(int keyCode) {
        if (this.debugOverlay && keyCode == 17) {
            if (this.messageOpen) {
                this.closeMessage();
            } else if (this.aiTaskActive) {
                this.resumeDialog();
            }
        }
        if (this.messageOpen) {
            return true;
        }
        if (this.dialogOpen) {
            return true;
        }
        switch (this.screenState) {
            case 4: {
                this.handleBattleKey(keyCode);
                break;
            }
            case -1: {
                this.handleHeroKey(keyCode);
                break;
            }
            case 16: {
                this.handleDialogKey(keyCode);
                break;
            }
            case 6: {
                this.handleMenuKey(keyCode);
                break;
            }
            case 7: {
                this.handleSelectKey(keyCode);
                break;
            }
            case 8: {
                this.handleTitleKey(keyCode);
                break;
            }
            case 5: {
                // Only confirm keys leave the score screen. dialogStep goes back to 1 so the
                // submission screen opens at its prompt.
                if (keyCode != 19 && keyCode != 17) break;
                this.dialogStep = 1;
                this.onLevelFinished();
            }
        }
        return true;
    }

    /**
     * Both fighters are tested every tick, and a fighter that is struck switches to action 4. With
     * the cursor on, the player's snake is checked first, so if both snakes cover the cursor cell
     * the round counts as won.
     */
    private final void checkHits() {
        if (Fighter.strike(this.leftPlayer, this.rightPlayer)) {
            this.rightPlayer.setAction(4);
        }
        if (Fighter.strike(this.rightPlayer, this.leftPlayer)) {
            this.leftPlayer.setAction(4);
        }
        if (this.cursorMode == 1) {
            if (this.playerUnits.covers(this.cursorX, this.cursorY)) {
                this.setScreenState(2);
                return;
            }
            if (this.enemyUnits != null && this.enemyUnits.covers(this.cursorX, this.cursorY)) {
                this.setScreenState(3);
                return;
            }
        }
    }

    /**
     * An open dialog freezes play: only the dialog advances. In battle each snake moves before its
     * fighter's bullets, and checkHits runs last so it sees this tick's positions.
     */
    public final void updateScreen() {
        if (this.dialogOpen) {
            this.tickDialog();
            return;
        }
        switch (this.screenState) {
            case 4: {
                if (this.playerUnits != null) {
                    this.playerUnits.update();
                }
                if (this.leftPlayer != null) {
                    this.leftPlayer.updateBullets();
                }
                if (this.enemyUnits != null) {
                    this.enemyUnits.update();
                }
                if (this.rightPlayer != null) {
                    this.rightPlayer.updateBullets();
                }
                this.effectSprites.update();
                this.checkHits();
                return;
            }
            case 0: {
                return;
            }
        }
    }

    /**
     * A null unit never blocks. A unit blocks its head cell and any cell where distanceTo returns
     * a negative value.
     */
    private final boolean isBlocked(Snake unit, int x, int y) {
        if (unit == null) {
            return false;
        }
        if (unit.cell.col == x && unit.cell.row == y) {
            return true;
        }
        if (unit.distanceTo(x, y) < 0) {
            return true;
        }
        return false;
    }

    /**
     * Out-of-bounds cells and a missing grid count as blocked, as does any nonzero grid value, so
     * placed blocks, effects and side cells all stop movement.
     */
    public final boolean isCellBlocked(int xIndex, int yIndex) {
        if (LevelScreen.isOutOfBounds(xIndex, yIndex)) {
            return true;
        }
        if (this.boardGrid == null) {
            return true;
        }
        if (this.boardGrid[xIndex][yIndex] != 0) {
            return true;
        }
        if (this.isBlocked(this.playerUnits, xIndex, yIndex)) {
            return true;
        }
        if (this.isBlocked(this.enemyUnits, xIndex, yIndex)) {
            return true;
        }
        return false;
    }

    private final void drawBackground(Graphics g) {
        if (this.showBackground) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
        } else {
            GraphicsUtil.clearScreen(g, 0);
        }
    }

    /**
     * Draw order sets layering: frame, side cells, fighter HUD and bullets, placed blocks, enemy
     * snake, player snake, cursor, then skill cooldowns. The player's snake therefore covers the
     * enemy's where they overlap.
     */
    private final void drawBoardLayer(Graphics g) {
        this.drawBoard(g);
        if (this.cursorMode == 1) {
            this.drawSideCells(g, this.boardX, this.boardY);
        }
        this.drawUnitsLayer(g);
        int i = 0;
        while (i < this.placedBlocks.size()) {
            ((Event)this.placedBlocks.elementAt(i)).paint(g, this.boardX, this.boardY);
            ++i;
        }
        if (this.enemyUnits != null) {
            this.enemyUnits.paint(g, this.boardX, this.boardY);
        }
        if (this.playerUnits != null) {
            this.playerUnits.paint(g, this.boardX, this.boardY);
        }
        g.setColor(255 << 16);
        if (this.cursorMode == 1) {
            this.drawCursor(g, this.boardX, this.boardY);
        }
        this.drawSkills(g, this.playerUnits, this.skillBarY);
    }

    private final void resetStatus() {
        this.frameCounter = 0;
        this.fadeStep = 0;
    }

    /**
     * word2.png holds four frames stacked vertically, and frameIndex picks one. Returns true on
     * every framesPerStep-th call and restarts the count, so with 16 each frame shows for 16
     * paints.
     */
    private final boolean tickFrames(Graphics g, int frameIndex) {
        int width = wordImage.getWidth();
        int height = wordImage.getHeight() >> 2;
        GraphicsUtil.drawRegion(g, wordImage, 120, 160, width, height, 0, frameIndex, 3);
        if (++this.frameCounter >= this.framesPerStep) {
            this.frameCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Lays the heroes out as rows 26 pixels apart starting at y = 50, so hero 2 sits at y = 102.
     * Each hero moves within x 136 to 200, and the previously selected index is highlighted again.
     */
    private final void initHeroList() {
        this.itemCount = Bootstrap.heroes.length;
        this.listWidth = 200;
        this.listX = 20;
        this.listY = 40;
        this.itemX = this.listX + 100;
        this.labelX = this.listX + 60;
        this.itemBaseY = this.listY + 10;
        this.itemRightX = this.listX + this.listWidth - 20;
        this.itemChosen = false;
        for (int i = 0; i < this.itemCount; ++i) {
            Bootstrap.heroes[i].reset();
            Bootstrap.heroes[i].stop();
            Bootstrap.heroes[i].setPosition(this.labelX, this.itemBaseY + this.itemSpacing * i);
            Bootstrap.heroes[i].setRange(this.itemX + 16, this.itemRightX);
        }
        this.pointerSprite.animating = true;
        Bootstrap.heroes[this.itemIndex].highlight();
        this.textScroll = -10;
    }

    /**
     * Keys are ignored once a hero is chosen, until its animation finishes and drawHeroList
     * starts the level. Up and down wrap around the list.
     */
    private final void handleHeroKey(int keyCode) {
        // Ignores keys once a hero is chosen.
        if (this.itemChosen) {
            return;
        }
        switch (keyCode) {
            case 13: {
                Bootstrap.heroes[this.itemIndex].deselect();
                --this.itemIndex;
                if (this.itemIndex < 0) {
                    this.itemIndex = this.itemCount - 1;
                }
                this.textScroll = -10;
                Bootstrap.heroes[this.itemIndex].select();
                break;
            }
            case 14: {
                Bootstrap.heroes[this.itemIndex].deselect();
                ++this.itemIndex;
                if (this.itemIndex >= this.itemCount) {
                    this.itemIndex = 0;
                }
                this.textScroll = -10;
                Bootstrap.heroes[this.itemIndex].select();
                break;
            }
            case 17: 
            case 19: {
                // A locked hero only raises an alert. An unlocked one becomes
                // GameState.selectedHero, and its choose animation leads drawHeroList to start the
                // level.
                if (GameState.isUnlocked(Bootstrap.heroes[this.itemIndex].id)) {
                    GameState.selectedHero = Bootstrap.heroes[this.itemIndex].id;
                    Bootstrap.heroes[this.itemIndex].choose();
                    this.itemChosen = true;
                    break;
                }
                GameCanvas.showAlert(this, new String[]{TextTable.heroLocked}, 1);
                break;
            }
            case 18: {
                GameCanvas.switchScreen(0);
            }
        }
    }

    public final void startLevel() {
        this.resetBoard();
        this.setScreenState(0);
    }

    /**
     * The chosen hero's finished flag starts the level from inside paint. While that hero is
     * moving, the pointer animation stops.
     */
    private final void drawHeroList(Graphics g) {
        if (Bootstrap.heroes[this.itemIndex].finished) {
            this.pointerSprite.animating = true;
            this.startLevel();
            return;
        }
        if (Bootstrap.heroes[this.itemIndex].moving) {
            this.pointerSprite.animating = false;
        }
        int listHeight = 150;
        GameState.drawTitle(g, 0, this.listY - 30);
        GameState.panel.drawBox(g, this.listX, this.listY, this.listWidth, listHeight);
        this.pointerSprite.paint(g, this.itemX, this.itemBaseY + this.itemSpacing * this.itemIndex);
        for (int i = 0; i < this.itemCount; ++i) {
            Bootstrap.heroes[i].paint(g);
        }
        GameState.panel.drawBox(g, this.listX, this.listY + 170, this.listWidth, 100);
        g.setColor(0);
        String lockNote = Bootstrap.heroes[this.itemIndex].name;
        if (!GameState.isUnlocked(Bootstrap.heroes[this.itemIndex].id)) {
            // A locked hero's name gets a fixed suffix before it is centred in the lower box.
            lockNote = lockNote + " (\u672a\u5f00\u901a)";
        }
        int noteWidth = g.getFont().stringWidth(lockNote);
        g.drawString(lockNote, 240 - noteWidth >> 1, this.listY + 190, 0);
        int textOffset = 190 + (GraphicsUtil.fontHeight + 2);
        int descY = this.listY + textOffset;
        // The description scrolls one pixel per frame while drawScrollText returns a positive
        // value. Once the offset reaches that value, it restarts at minus the box height so the
        // text comes round again.
        int lineCount = GraphicsUtil.drawScrollText(g, Bootstrap.heroes[this.itemIndex].description, this.listX + 20, descY, this.listWidth - 40, 60 - (GraphicsUtil.fontHeight + 2), 0, this.textScroll);
        if (lineCount > 0) {
            ++this.textScroll;
            if (this.textScroll >= lineCount) {
                this.textScroll = -(60 - (GraphicsUtil.fontHeight + 2));
            }
        } else {
            this.textScroll = 0;
        }
        ++this.cursorAnim;
        GameCanvas.drawSoftKey(g, 2, true);
        GameCanvas.drawSoftKey(g, 4, false);
    }

    /**
     * The title states draw only the title. An active AI task suppresses the whole base layer, but
     * the dialog, the message box and the debug text still draw on top.
     */
    public final void paint(Graphics g) {
        if (this.screenState == 8 || this.screenState == 9 || this.screenState == 10) {
            this.drawLevelTitle(g);
            return;
        }
        if (!this.aiTaskActive) {
            this.drawBackground(g);
            switch (this.screenState) {
                case 1: {
                    this.drawBoardLayer(g);
                    // The intro shows word frame 2 for framesPerStep paints, then frame 3 for as
                    // many, then enters battle. The switch to state 4 happens here in paint, so it
                    // advances only as the screen repaints.
                    if (this.fadeStep == 0) {
                        if (!this.tickFrames(g, 2)) break;
                        ++this.fadeStep;
                        break;
                    }
                    if (this.fadeStep != 1 || !this.tickFrames(g, 3)) break;
                    this.fadeStep = 0;
                    this.setScreenState(4);
                    break;
                }
                case 2: {
                    this.drawBoardLayer(g);
                    break;
                }
                case 3: {
                    this.drawBoardLayer(g);
                    break;
                }
                case 4: {
                    this.drawBoardLayer(g);
                    GameCanvas.drawSoftKey(g, 0, true);
                    break;
                }
                case 16: {
                    this.drawResultScreen(g);
                    break;
                }
                case -1: {
                    this.drawHeroList(g);
                    break;
                }
                case 6: {
                    this.drawBoardLayer(g);
                    this.drawMainMenu(g);
                    break;
                }
                case 7: {
                    this.drawBoardLayer(g);
                    this.drawShopScreen(g);
                    break;
                }
                case 5: {
                    this.drawBoardLayer(g);
                    this.drawScoreScreen(g);
                    break;
                }
            }
        }
        if (this.activeDialog != null) {
            this.activeDialog.paint(g);
        }
        if (this.messageOpen) {
            this.drawMessage(g);
        }
        if (this.debugOverlay) {
            g.setColor(0xFFFFFF);
            g.drawString(TextTable.debugText, 5, 300, 0);
        }
    }

    private final void handleTitleKey(int keyCode) {
        if (keyCode == 17 || keyCode == 19) {
            this.setScreenState(9);
        }
    }

    /**
     * Centres the level label inside the word-back image. The number starts 9 pixels left of the
     * label's midpoint, and 9 more for levels 10 and up, keeping a two-digit number near the
     * centre.
     */
    private final void drawLevelTitle(Graphics g) {
        g.drawImage(this.mapImage, 0, 0, 0);
        int backX = 240 - this.wordBackImage.getWidth() >> 1;
        int backY = 20;
        g.drawImage(this.wordBackImage, backX, backY, 0);
        int levelY = backY + (this.wordBackImage.getHeight() - this.levelImage.getHeight()) / 2;
        int levelX = backX + (this.wordBackImage.getWidth() - this.levelImage.getWidth()) / 2;
        g.drawImage(this.levelImage, levelX, levelY, 0);
        GraphicsUtil.drawNumber(g, this.levelNumberImage, this.levelIndex, levelX + this.levelImage.getWidth() / 2 - 9 - (this.levelIndex > 9 ? 9 : 0), levelY + (this.levelImage.getHeight() - this.levelNumberImage.getHeight()) / 2, 10);
        GameCanvas.drawSoftKey(g, 2, true);
    }

    /**
     * The ids are menuword.png frames, and handleMenuKey maps the same ids to actions: 12 shop, 2
     * resume, 9 restart, 10 sound, 5 text panel, 11 exit confirm. Without the shop, 12 and 10 are
     * left out.
     */
    private final void initMenuIds() {
        if (GameCanvas.noShop) {
            this.mainMenuIds = new int[]{2, 9, 5, 11};
        } else {
            this.mainMenuIds = new int[]{12, 2, 9, 10, 5, 11};
        }
    }

    /**
     * Shows label 0 when sound is on and label 1 when it is off.
     */
    private final void drawSoundToggle(Graphics g, int x, int y) {
        GameState.drawTitle(g, 2, y - 40);
        this.pointerSprite.paint(g, x - 30, y);
        g.setColor(0);
        g.drawString(this.menuLabels[GameCanvas.soundOn ? 0 : 1], x, y, 0);
        GameCanvas.drawSoftKey(g, 4, false);
    }

    /**
     * Confirm flips GameCanvas.soundOn and applies it at once. Back returns to the main list. Up
     * and down do nothing.
     */
    private final void handleSoundKey(int keyCode) {
        switch (keyCode) {
            case 13: {
                break;
            }
            case 14: {
                break;
            }
            case 17: 
            case 19: {
                GameCanvas.soundOn = !GameCanvas.soundOn;
                if (GameCanvas.soundOn) {
                    GameCanvas.enableSound();
                    break;
                }
                GameCanvas.disableSound();
                break;
            }
            case 18: {
                this.menuState = 0;
            }
        }
    }

    /**
     * Confirm opens the purchase for product 2, which needs noteLines to have at least two
     * entries. Back restores the state saved by openSavedDialog.
     */
    private final void handleSelectKey(int keyCode) {
        switch (keyCode) {
            case 13: {
                break;
            }
            case 14: {
                break;
            }
            case 17: 
            case 19: {
                GameCanvas.showPurchase(this, 2, GameState.products[2], this.noteLines[1]);
                break;
            }
            case 18: {
                this.setScreenState(this.savedScreenState);
            }
        }
    }

    /**
     * Opens the shop prompt only when the shop is on and the player has no gold. Case 1, tried on
     * each entry to battle, fires once per screen at level 3. Case 0, tried on the score screen,
     * fires once per GameState.rewardShown. A true result tells the caller the state has changed
     * to 7.
     */
    private final boolean tryRewardKey(int which) {
        if (GameCanvas.noShop || GameState.gold > 0) {
            return false;
        }
        switch (which) {
            case 0: {
                if (this.twoPlayer && !GameState.rewardShown && this.levelIndex >= 3 && !this.gameHost.twoPlayer) {
                    this.openSavedDialog();
                    GameState.rewardShown = true;
                    return true;
                }
                return false;
            }
            case 1: {
                if (!this.rewardClaimed && this.levelIndex == 3 && !this.gameHost.twoPlayer) {
                    this.openSavedDialog();
                    this.rewardClaimed = true;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Saving the state first lets the shop prompt return to it, through back in handleSelectKey or
     * status 2 in onDialogResult.
     */
    private final void openSavedDialog() {
        this.savedScreenState = this.screenState;
        this.setScreenState(7);
    }

    /**
     * Loads once per screen. Entries are read from keys "1" up to "count - 1", so a count of 3
     * gives two arrays from keys "1" and "2".
     */
    private final void loadNotes() {
        if (this.noteLines != null) {
            return;
        }
        PropertyFile props = PropertyFile.load("/res/note.txt");
        int count = props.getInt("count") - 1;
        this.noteLines = new String[count][];
        int i = 0;
        while (i < count) {
            this.noteLines[i] = GraphicsUtil.split(props.get(Integer.toString(i + 1)), ",");
            ++i;
        }
        this.pointerSprite.animating = true;
        this.textScroll = -10;
    }

    private final void drawShopScreen(Graphics g) {
        int x = 240 - this.shopImage.getWidth() >> 1;
        int y = 320 - this.shopImage.getHeight() >> 1;
        g.drawImage(this.shopImage, x, y, 0);
        GameCanvas.drawSoftKey(g, 2, true);
        GameCanvas.drawSoftKey(g, 4, false);
    }

    /**
     * Each button is one fifteenth of menuword.png tall, and spare height is shared evenly around
     * the buttons. With 20-pixel buttons and six items the gap is (160 - 20 - 120) / 7 = 2, so the
     * first button sits at y = 80 + 12 = 92. The text panel in sub-state 2 draws without the box.
     */
    private final void drawMainMenu(Graphics g) {
        int width = this.panelWidth;
        int height = this.panelHeight;
        int px = this.panelX;
        int py = this.panelY;
        if (this.menuState != 2) {
            GameState.panel.drawBox(g, px, py, width, height);
        }
        switch (this.menuState) {
            case 1: {
                int promptX = this.panelX + (this.panelWidth - g.getFont().stringWidth(this.menuLabels[0])) / 2;
                this.drawSoundToggle(g, promptX, this.panelY + this.panelHeight / 2);
                break;
            }
            case 3: {
                int btnHeight = menuItemImage.getHeight() / 15;
                int btnGap = (height - 20 - btnHeight * menuItemIds.length) / (menuItemIds.length + 1);
                int btnY = py + (10 + btnGap);
                int i = 0;
                while (i < menuItemIds.length) {
                    GraphicsUtil.drawFrame(g, menuItemImage, px + (width - menuItemImage.getWidth()) / 2, btnY, menuItemImage.getWidth(), btnHeight, menuItemIds[i], 0);
                    if (this.menuSelection == i) {
                        this.cursorAnim = MenuScreen.drawSelector(g, px + (width - menuItemImage.getWidth()) / 2, px + (width - menuItemImage.getWidth()) / 2 + menuItemImage.getWidth(), btnY, this.cursorAnim);
                    }
                    btnY += btnHeight + btnGap;
                    ++i;
                }
                GameCanvas.drawSoftKey(g, 2, true);
                break;
            }
            case 2: {
                this.listPanel.paint(g);
                break;
            }
            case 0: {
                int btnHeight = menuItemImage.getHeight() / 15;
                int btnGap = (height - 20 - btnHeight * this.mainMenuIds.length) / (this.mainMenuIds.length + 1);
                int btnY = py + (10 + btnGap);
                int i = 0;
                while (i < this.mainMenuIds.length) {
                    GraphicsUtil.drawFrame(g, menuItemImage, px + (width - menuItemImage.getWidth()) / 2, btnY, menuItemImage.getWidth(), btnHeight, this.mainMenuIds[i], 0);
                    if (this.menuSelection == i) {
                        this.cursorAnim = MenuScreen.drawSelector(g, px + (width - menuItemImage.getWidth()) / 2, px + (width - menuItemImage.getWidth()) / 2 + menuItemImage.getWidth(), btnY, this.cursorAnim);
                    }
                    // The star marks the first item only while it is selected and the shop is on,
                    // when that item is the shop entry.
                    if (!GameCanvas.noShop && this.menuSelection == 0 && i == 0) {
                        this.starSprite.paint(g, px + (width - menuItemImage.getWidth()) / 2 + menuItemImage.getWidth() / 2, btnY + btnHeight / 2);
                        this.starSprite.nextFrame();
                    }
                    btnY += btnHeight + btnGap;
                    ++i;
                }
                GameCanvas.drawSoftKey(g, 2, true);
                GameCanvas.drawSoftKey(g, 4, false);
            }
        }
    }

    /**
     * With MenuScreen.startMode 1, goes to the submission screen. Otherwise it opens the short
     * menu of restart and exit.
     */
    private final void showResult() {
        if (MenuScreen.startMode == 1) {
            this.setScreenState(16);
        } else {
            this.setScreenState(6);
            this.menuState = 3;
        }
    }

    /**
     * A lost round shows the result and sets autoSubmit. A two-player host win also shows the
     * result. A single-player win advances the saved level and plays dialog 16 under title state
     * 10, and finishing that dialog saves and exits. Without dialog 16 it saves here and then
     * opens the submission screen or leaves the level.
     */
    private final void onLevelFinished() {
        if (this.leftPlayer != null) {
            this.leftPlayer.reset();
        }
        if (this.rightPlayer != null) {
            this.rightPlayer.reset();
        }
        if (this.twoPlayer) {
            if (this.gameHost.twoPlayer) {
                this.showResult();
            } else {
                this.showResult();
            }
            LevelScreen.autoSubmit = true;
        } else {
            if (this.gameHost.twoPlayer) {
                this.showResult();
                return;
            }
            LevelScreen.autoSubmit = false;
            GameState.setLevel(GameState.getLevel() + 1);
            this.gameHost.nextLevel = GameState.getLevel();
            if (this.startDialog(16)) {
                this.setScreenState(10);
            } else {
                GameState.saveGame();
                if (MenuScreen.startMode == 1) {
                    // Assigned directly, not through setScreenState, which has no entry work for
                    // state 16.
                    this.screenState = 16;
                } else {
                    GameCanvas.exitLevel();
                }
            }
        }
    }

    /**
     * Sub-states 0 and 3 share the list handling, with the selected item id taken from the
     * matching array. Up and down wrap within that array's length, and back only closes the main
     * list. Sub-state 2 returns to the main list when the panel reports -2. Sub-state 1 hands keys
     * to the sound toggle.
     */
    private final void handleMenuKey(int keyCode) {
        outer : switch (this.menuState) {
            case 0: 
            case 3: {
                switch (keyCode) {
                    case 17: 
                    case 19: {
                        int selectedItem;
                        if (this.menuState == 0) {
                            selectedItem = this.mainMenuIds[this.menuSelection];
                        } else {
                            selectedItem = menuItemIds[this.menuSelection];
                        }
                        switch (selectedItem) {
                            case 2: {
                                this.setScreenState(4);
                                this.menuSelection = 0;
                                break;
                            }
                            case 9: {
                                // Restart on a two-player host reopens the hero list. Otherwise it
                                // resets the board and replays the level start.
                                if (this.gameHost.twoPlayer) {
                                    this.setScreenState(-1);
                                } else {
                                    this.startLevel();
                                }
                                this.menuSelection = 0;
                                break;
                            }
                            case 10: {
                                this.menuState = 1;
                                break;
                            }
                            case 5: {
                                this.menuState = 2;
                                break;
                            }
                            case 12: {
                                if (!Shop.isBought(2)) {
                                    this.openSavedDialog();
                                    break;
                                }
                                GameCanvas.showAlert(this, new String[]{TextTable.alreadyBought}, 1);
                                break;
                            }
                            case 11: {
                                GameCanvas.showAlert(this, new String[]{TextTable.exitConfirm}, 5);
                            }
                        }
                        break;
                    }
                    case 13: {
                        --this.menuSelection;
                        if (this.menuSelection >= 0) break;
                        if (this.menuState == 0) {
                            this.menuSelection = this.mainMenuIds.length - 1;
                            break;
                        }
                        this.menuSelection = menuItemIds.length - 1;
                        break;
                    }
                    case 18: {
                        if (this.menuState != 0) break;
                        this.setScreenState(4);
                        this.menuSelection = 0;
                        this.menuState = 0;
                        break;
                    }
                    case 14: {
                        ++this.menuSelection;
                        if (this.menuState == 0) {
                            if (this.menuSelection <= this.mainMenuIds.length - 1) break;
                            this.menuSelection = 0;
                            break;
                        }
                        if (this.menuSelection <= menuItemIds.length - 1) break;
                        this.menuSelection = 0;
                    }
                }
                break;
            }
            default: {
                switch (this.menuState) {
                    case 2: {
                        int action = this.listPanel.handleKey(keyCode);
                        if (action != -2) break outer;
                        this.menuState = 0;
                        break;
                    }
                    case 1: {
                        this.handleSoundKey(keyCode);
                    }
                }
            }
        }
    }

    /**
     * Draws resultword.png rows 1 and 2 as labels at x = 25, beside the snake's body length and
     * points at x = 115. Rows 3 and 4 go at x = 105, each above its value: the level bonus, then
     * the score two rows lower. The heart image differs for a won and a lost round.
     */
    private final void drawScoreScreen(Graphics g) {
        GameState.panel.drawBox(g, 0, 27, 240, 266);
        int titleX = 0 + (240 - wordImage.getWidth()) / 2;
        GraphicsUtil.drawFrame(g, wordImage, titleX, 47, wordImage.getWidth(), wordImage.getHeight() >> 2, this.twoPlayer ? 1 : 0, 0);
        int scoreTextY = 47 + ((wordImage.getHeight() >> 2) + 10);
        int rowHeight = resultWordImage.getHeight() / 5;
        int labelY = scoreTextY;
        for (int idx = 1; idx < 3; ++idx) {
            GraphicsUtil.drawFrame(g, resultWordImage, 25, labelY, resultWordImage.getWidth(), rowHeight, idx, 0);
            labelY += rowHeight;
        }
        GraphicsUtil.drawNumber(g, digitImage, this.playerUnits.body.length, 115, scoreTextY, 11);
        int scoreY = scoreTextY + rowHeight;
        GraphicsUtil.drawNumber(g, digitImage, this.playerUnits.points, 115, scoreY, 11);
        scoreY += 30;
        if (!this.twoPlayer) {
            g.drawImage(heartFull, 5, scoreY, 0);
        } else {
            g.drawImage(heartEmpty, 5, scoreY, 0);
        }
        GraphicsUtil.drawNumber(g, digitImage, this.levelBonus, 115, scoreY + rowHeight, 11);
        GraphicsUtil.drawNumber(g, digitImage, this.score, 115, scoreY + 3 * rowHeight, 11);
        for (int idx = 3; idx < 5; ++idx) {
            GraphicsUtil.drawFrame(g, resultWordImage, 105, scoreY, resultWordImage.getWidth(), rowHeight, idx, 0);
            scoreY += rowHeight * 2;
        }
        GameCanvas.drawSoftKey(g, 2, true);
    }

    /**
     * Centres the icons 40 pixels apart. Five icons give (240 - 200 + 20) >> 1 = 30, so x = 30,
     * 70, 110, 150, 190. skillKeys has five entries, so at most five skills fit.
     */
    private final void showSkillBar() {
        int menuCount = this.playerUnits.skills.size();
        int cellWidth = 40;
        int startX = 240 - menuCount * cellWidth + 20;
        startX >>= 1;
        int nextX = startX;
        int i = 0;
        while (i < menuCount) {
            Skill entry = (Skill)this.playerUnits.skills.elementAt(i);
            entry.setOwner(this.playerUnits);
            entry.setPosition(nextX, this.skillBarY);
            entry.bindKey(LevelScreen.skillKeys[i]);
            this.gameHost.addTouchListener(entry);
            nextX += cellWidth;
            ++i;
        }
    }

    /**
     * Unregisters each skill's touch listener before emptying the list, so the host stops routing
     * touches to them. The snake itself is kept.
     */
    private final void clearPlayerUnits() {
        if (this.playerUnits == null) {
            return;
        }
        int count = this.playerUnits.skills.size();
        for (int i = 0; i < count; ++i) {
            Skill entry = (Skill)this.playerUnits.skills.elementAt(i);
            this.gameHost.removeTouchListener(entry);
        }
        this.playerUnits.skills.removeAllElements();
        System.gc();
    }

    /**
     * Each skill paints its cooldown at the position showSkillBar gave it, using the number3.png
     * digits.
     */
    private final void drawSkills(Graphics g, Snake snake, int y) {
        if (snake == null) {
            return;
        }
        int count = snake.skills.size();
        for (int i = 0; i < count; ++i) {
            ((Skill)snake.skills.elementAt(i)).paintCooldown(g, scoreDigits);
        }
    }

    /**
     * Unlike isCellBlocked, an out-of-bounds cell returns false here.
     */
    public final boolean isSideCell(int xIndex, int yIndex) {
        if (LevelScreen.isOutOfBounds(xIndex, yIndex)) {
            return false;
        }
        if (this.boardGrid[xIndex][yIndex] >= 100) {
            return true;
        }
        return false;
    }

    /**
     * Besides drawing, this moves state: when Fighter.checkHit reports contact, both fighters
     * switch to action 2 and each pops one bullet, once per paint.
     */
    private final void drawUnitsLayer(Graphics g) {
        if (this.leftPlayer != null) {
            this.leftPlayer.drawLife(g);
        }
        if (this.rightPlayer != null) {
            this.rightPlayer.drawLife(g);
        }
        if (this.leftPlayer != null) {
            this.leftPlayer.drawBullets(g);
        }
        if (this.rightPlayer != null) {
            this.rightPlayer.drawBullets(g);
        }
        if (this.leftPlayer != null) {
            this.leftPlayer.drawShotProgress(g, 20, 37);
        }
        if (this.enemyUnits != null) {
            this.rightPlayer.drawShotProgress(g, 180, 37);
        }
        if (Fighter.checkHit(this.leftPlayer, this.rightPlayer)) {
            this.leftPlayer.setAction(2);
            this.rightPlayer.setAction(2);
            this.leftPlayer.popBullet();
            this.rightPlayer.popBullet();
        }
    }

    // tiles: top edge, the two side edges down to the middle joint, then the lower half and bottom edge
    private final void drawFrame(Graphics g, int top) {
        // frameImage holds 12 tiles side by side. With 16-pixel tiles, 13 inner columns fill 240 -
        // 32, and sideRows = 208 / 2 / 16 = 6. The frame is then 1 + 6 + 2 + 5 + 1 = 15 rows, from
        // y = 35 to 275.
        int cellW = frameImage.getWidth() / 12;
        int cellH = frameImage.getHeight();
        int right = 240;
        GraphicsUtil.drawFrame(g, frameImage, 0, top, cellW, cellH, 2, 1);
        int innerCols = (right - 2 * cellW) / cellW;
        for (int i = 0; i < innerCols; ++i) {
            GraphicsUtil.drawFrame(g, frameImage, 0 + cellW + cellW * i, top, cellW, cellH, 4, 1);
        }
        GraphicsUtil.drawFrame(g, frameImage, right - cellW, top, cellW, cellH, 5, 1);
        int sideRows = this.boardPixels / 2 / cellH;
        int y = top + cellH;
        for (int i = 0; i < sideRows; ++i) {
            GraphicsUtil.drawFrame(g, frameImage, 0, y, cellW, cellH, 1, 1);
            GraphicsUtil.drawFrame(g, frameImage, right - cellW, y, cellW, cellH, 1, 1);
            y += cellH;
        }
        GraphicsUtil.drawFrame(g, frameImage, 0, y, cellW, cellH, 0, 1);
        GraphicsUtil.drawFrame(g, frameImage, right - cellW, y, cellW, cellH, 3, 1);
        y += cellH;
        GraphicsUtil.drawFrame(g, frameImage, 0, y, cellW, cellH, 6, 1);
        GraphicsUtil.drawFrame(g, frameImage, right - cellW, y, cellW, cellH, 9, 1);
        y += cellH;
        for (int i = 0; i < sideRows - 1; ++i) {
            GraphicsUtil.drawFrame(g, frameImage, 0, y, cellW, cellH, 7, 1);
            GraphicsUtil.drawFrame(g, frameImage, right - cellW, y, cellW, cellH, 7, 1);
            y += cellH;
        }
        for (int i = 0; i < innerCols; ++i) {
            GraphicsUtil.drawFrame(g, frameImage, 0 + cellW + cellW * i, y, cellW, cellH, 10, 1);
        }
        GraphicsUtil.drawFrame(g, frameImage, 0, y, cellW, cellH, 8, 1);
        GraphicsUtil.drawFrame(g, frameImage, right - cellW, y, cellW, cellH, 11, 1);
    }

    /**
     * The constructor, run at load step 1, has already read the script and the images, so the
     * later steps find nothing left to load.
     */
    public final boolean load(int step) {
        return true;
    }

    /**
     * The constructor has already started the level's first state.
     */
    public final void show() {
    }

    /**
     * Frees what the screen holds. clearPlayerUnits runs while playerUnits still exists so skill
     * listeners are unregistered first. The static images stay loaded for the next screen.
     */
    public final void unload() {
        System.out.println("screen destroy");
        this.listPanel.release();
        this.listPanel = null;
        this.clearPlayerUnits();
        if (this.playerUnits != null) {
            this.playerUnits.release();
            this.playerUnits = null;
        }
        if (this.enemyUnits != null) {
            this.enemyUnits.release();
            this.enemyUnits = null;
        }
        if (this.leftPlayer != null) {
            this.leftPlayer.dispose();
        }
        this.leftPlayer = null;
        if (this.rightPlayer != null) {
            this.rightPlayer.dispose();
        }
        this.rightPlayer = null;
        this.effectSprites = null;
        this.placedBlocks.removeAllElements();
        this.placedBlocks = null;
        this.dialogs.removeAllElements();
        this.dialogs = null;
        this.boardGrid = null;
        this.savedGrid = null;
        this.levelName = null;
        if (this.aiTasks != null) {
            this.aiTasks.removeAllElements();
            this.aiTasks = null;
        }
        this.mapImage = null;
        this.pointerSprite = null;
        this.backgroundImage = null;
        this.collideImage = null;
        this.cursorSprite = null;
        this.levelImage = null;
        this.levelNumberImage = null;
        this.wordBackImage = null;
        this.pointerSprite = null;
        this.starSprite = null;
        this.shopImage = null;
        System.gc();
    }

    /**
     * -1 makes the enemy use the player's selected hero id.
     */
    public final void setEnemyType(int side) {
        if (side == -1) {
            this.enemyType = GameState.selectedHero;
            return;
        }
        this.enemyType = side;
    }

    /**
     * A repeatable dialog clears its shown flag so it can play again. The finished id then picks
     * what follows: 8 or 5 re-enters the won or lost state, 14 starts the level, 0 starts the
     * intro, and 16 saves and leaves the level.
     */
    private final void finishDialog() {
        int finished;
        this.dialogOpen = false;
        if (this.activeDialog.repeatable) {
            Dialog.shown[this.activeDialog.id] = false;
        } else {
            Dialog.shown[this.activeDialog.id] = true;
        }
        finished = this.activeDialog.id;
        this.activeDialog.reset();
        this.activeDialog = null;
        if (finished == 8 || finished == 5) {
            this.showAfterDialog();
        } else if (finished == 14) {
            this.startLevel();
        } else if (finished == 0) {
            this.setScreenState(1);
        } else if (finished == 16) {
            GameState.saveGame();
            GameCanvas.exitLevel();
        }
    }

    /**
     * Runs once per update while a dialog is open. All instant steps in a row are consumed in one
     * tick, finishing the dialog if they run out. inputLocked holds back only the next non-instant
     * step, and a paused dialog does not advance at all.
     */
    public final void tickDialog() {
        if (this.activeDialog.paused) {
            return;
        }
        if (this.activeDialog.hasMore()) {
            while (this.activeDialog.isInstant()) {
                this.activeDialog.advance(1);
                if (this.activeDialog.hasMore()) continue;
                this.finishDialog();
                return;
            }
            if (this.inputLocked) {
                return;
            }
            this.activeDialog.advance(1);
        } else {
            this.finishDialog();
        }
    }

    /**
     * Returns the first task with the id, or null when there is none or no task was ever added.
     */
    public final AiTask findAiTask(int id) {
        if (this.aiTasks != null) {
            int size = this.aiTasks.size();
            for (int i = 0; i < size; ++i) {
                AiTask task = (AiTask)this.aiTasks.elementAt(i);
                if (task.id != id) continue;
                return task;
            }
        }
        return null;
    }

    /**
     * Clearing dialogOpen pauses the dialog, and closeMessage sets it again, so a message is
     * expected to open during a dialog.
     */
    public final void showMessage(int offsetX, int offsetY, int width, int height, String content) {
        this.messageBox = new MessageBox();
        this.messageBox.open(content, GraphicsUtil.font, offsetX, offsetY, width, height);
        this.messageOpen = true;
        this.dialogOpen = false;
    }

    /**
     * Tasks are created inactive and only appear once activateAiTask is called with their id.
     */
    public final void addAiTask(int id, String sptPath, String picPath) {
        if (this.aiTasks == null) {
            this.aiTasks = new Vector();
        }
        AiTask task = new AiTask();
        task.id = id;
        new AnimSprite("/res/" + sptPath, "/res/" + picPath);
        task.active = false;
        this.aiTasks.addElement(task);
    }

    /**
     * Any active task sets aiTaskActive, which stops board painting.
     */
    public final void activateAiTask(int id, int offsetX, int offsetY, int height) {
        // An unknown id leaves the flag and all tasks unchanged.
        AiTask task = this.findAiTask(id);
        if (task != null) {
            this.aiTaskActive = true;
            task.active = true;
        }
    }

    /**
     * aiTaskActive clears only once no task is active. While another task stays active, the
     * deactivated task stays in the list.
     */
    public final void deactivateAiTask(int id) {
        if (this.aiTasks == null) {
            return;
        }
        AiTask task = this.findAiTask(id);
        if (task != null) {
            task.active = false;
        }
        this.aiTaskActive = true;
        int size = this.aiTasks.size();
        for (int i = 0; i < size; ++i) {
            if (!((AiTask)this.aiTasks.elementAt(i)).active) continue;
            return;
        }
        this.aiTasks.removeElement(task);
        this.aiTaskActive = false;
    }

    /**
     * Reopens the dialog that the message paused.
     */
    private final void closeMessage() {
        this.dialogOpen = true;
        this.messageBox.close();
        this.messageOpen = false;
    }

    /**
     * Closes itself from paint once the message box reports finished.
     */
    private final void drawMessage(Graphics g) {
        this.messageBox.paint(g, 16775089);
        if (this.messageBox.finished) {
            this.closeMessage();
        }
    }

    private final void resumeDialog() {
        if (this.activeDialog != null) {
            this.activeDialog.paused = false;
        }
    }

    public final void addDialog(Dialog dialog) {
        if (dialog != null) {
            this.dialogs.addElement(dialog);
        }
    }

    /**
     * The id is marked shown before the search, so an id with no loaded dialog also reads as shown
     * afterwards. A true result means activeDialog is set and dialog ticking has taken over.
     */
    public final boolean startDialog(int id) {
        if (Dialog.shown[id]) {
            return false;
        }
        Dialog.shown[id] = true;
        int i = 0;
        while (i < this.dialogs.size()) {
            if (((Dialog)this.dialogs.elementAt(i)).id == id) {
                this.activeDialog = (Dialog)this.dialogs.elementAt(i);
                this.activeDialog.reset();
                this.dialogOpen = true;
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Sets the state and does its entry work, which may chain into another state. For example,
     * entering 2 with dialog 8 already shown goes straight on to 5.
     */
    public final void setScreenState(int state) {
        this.screenState = state;
        switch (this.screenState) {
            case -1: {
                this.initHeroList();
                break;
            }
            case 0: {
                this.resetStatus();
                this.startDialog(0);
                break;
            }
            case 3: {
                this.twoPlayer = true;
                if (!this.startDialog(5)) {
                    this.setScreenState(5);
                    break;
                }
                break;
            }
            case 2: {
                this.twoPlayer = false;
                if (!this.startDialog(8)) {
                    this.setScreenState(5);
                    break;
                }
                break;
            }
            case 8: {
                if (!this.startDialog(14)) {
                    this.startLevel();
                    break;
                }
                break;
            }
            case 9: {
                if (!this.startDialog(14)) {
                    this.startLevel();
                    break;
                }
                break;
            }
            case 4: {
                // A two-player host on a level that is not open shows an alert and waits. select
                // then leaves to screen 0 when the alert is answered.
                if (this.gameHost.twoPlayer && !GameState.isLevelOpen(this.levelIndex)) {
                    this.awaitingSmsReply = true;
                    GameCanvas.showAlert(this, TextTable.levelLocked, 1);
                    break;
                }
                // On the first such entry the shop prompt takes over. Returning from it re-enters
                // state 4, where rewardClaimed lets play resume.
                if (this.tryRewardKey(1)) {
                    return;
                }
                // Only the first entry since resetBoard records the start time. Re-entering from
                // the pause menu keeps it, and resumes the Clock that states 6 and 7 paused.
                if (this.startTime == 0L) {
                    this.startTime = Clock.now();
                }
                Clock.setPaused(false);
                this.startDialog(1);
                break;
            }
            case 5: {
                // A loss or a two-player host gets no bonus and a score of totalScore - 240,
                // clamped at 0: 100 gives 0. A single-player win adds 240 first, so a total of
                // 1000 becomes 1240 and the score shown is 1000.
                if (this.twoPlayer || this.gameHost.twoPlayer) {
                    this.levelBonus = 0;
                    this.score = GameState.totalScore - 240;
                    if (this.score <= 0) {
                        this.score = 0;
                    }
                } else {
                    this.levelBonus = 240;
                    GameState.totalScore += this.levelBonus;
                    this.score = GameState.totalScore - 240;
                }
                this.tryRewardKey(0);
                break;
            }
            case 6: {
                Clock.setPaused(true);
                break;
            }
            case 7: {
                this.loadNotes();
                Clock.setPaused(true);
            }
        }
    }

    /**
     * In the prompt, 17 moves to the confirmation. In the confirmation, 17 starts the submission
     * thread and moves to the waiting step. From the prompt, the confirmation and the outcome, key
     * 18 with startMode 1 leads to the short menu when autoSubmit is set, and out of the level
     * otherwise.
     */
    private final void handleDialogKey(int keyCode) {
        switch (this.dialogStep) {
            case 1: {
                if (keyCode == 17) {
                    this.dialogStep = 4;
                    break;
                }
                if (keyCode != 18 || MenuScreen.startMode != 1) break;
                {
                    if (LevelScreen.autoSubmit) {
                        this.setScreenState(6);
                        this.menuState = 3;
                        break;
                    }
                    GameCanvas.exitLevel();
                    break;
                }
            }
            case 3: {
                if (keyCode != 18 || MenuScreen.startMode != 1) break;
                {
                    if (LevelScreen.autoSubmit) {
                        this.setScreenState(6);
                        this.menuState = 3;
                        break;
                    }
                    GameCanvas.exitLevel();
                    break;
                }
            }
            case 4: {
                if (keyCode == 17) {
                    // the submission blocks, so it runs on its own thread
                    Runnable submitTask = new Runnable(){

                        public final void run() {
                            GameHallCanvas.setGameParams(0, "YOUR_CHANNEL_ID", "YOUR_APP_KEY");
                            LevelScreen.this.scoreAccepted = GameHallCanvas.verifyRequest(LevelScreen.getScore(LevelScreen.this));
                            LevelScreen.this.scoreSubmitted = true;
                        }
                    };
                    // Cleared before the thread starts so drawResultScreen cannot read a flag left
                    // over from an earlier submission.
                    this.scoreSubmitted = false;
                    new Thread(submitTask).start();
                    this.dialogStep = 2;
                    break;
                }
                if (keyCode != 18 || MenuScreen.startMode != 1) break;
                {
                    if (LevelScreen.autoSubmit) {
                        this.setScreenState(6);
                        this.menuState = 3;
                        break;
                    }
                    GameCanvas.exitLevel();
                }
            }
        }
    }

    /**
     * Clears the screen each paint and draws the current step. The waiting step polls
     * scoreSubmitted and moves to the outcome once the thread has finished.
     */
    private final void drawResultScreen(Graphics g) {
        this.dialogHeight = 320 - GraphicsUtil.softKeyY - 10;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.textLineY = 30;
        switch (this.dialogStep) {
            case 1: {
                int lineCount;
                this.resultText = "\u60a8\u5f53\u524d\u79ef\u5206\u4e3a\uff1a" + this.score + "\n" + "\u662f\u5426\u63d0\u4ea4\u6210\u7ee9\uff1f" + "\u9009\u62e9 \u662f \u63d0\u4ea4\u6210\u7ee9," + "\u9009\u62e9 \u5426 \u8fdb\u5165\u4e0b\u4e00\u5173";
                this.retryText = "\u60a8\u5f53\u524d\u79ef\u5206\u4e3a\uff1a" + this.score + "\n" + "\u662f\u5426\u63d0\u4ea4\u6210\u7ee9\uff1f" + "\u9009\u62e9 \u662f \u63d0\u4ea4\u6210\u7ee9," + "\u9009\u62e9 \u5426 \u56de\u5230\u9009\u9879\u754c\u9762";
                // The two prompts differ only in their ending, and autoSubmit picks which one
                // shows. Either one scrolls two pixels per paint, then restarts above the box.
                if (!LevelScreen.autoSubmit) {
                    lineCount = GraphicsUtil.drawScrollText(g, this.resultText, 5, 5, 230, this.dialogHeight, 16777215, this.dialogScroll);
                    if (lineCount > 0) {
                        this.dialogScroll += 2;
                        if (this.dialogScroll >= lineCount) {
                            this.dialogScroll = -(5 + this.dialogHeight);
                        }
                    } else {
                        this.dialogScroll = 0;
                    }
                } else {
                    lineCount = GraphicsUtil.drawScrollText(g, this.retryText, 5, 5, 230, this.dialogHeight, 16777215, this.dialogScroll);
                    if (lineCount > 0) {
                        this.dialogScroll += 2;
                        if (this.dialogScroll >= lineCount) {
                            this.dialogScroll = -(5 + this.dialogHeight);
                        }
                    } else {
                        this.dialogScroll = 0;
                    }
                }
                g.drawString("\u662f", 6, 320 - GraphicsUtil.fontHeight, 0);
                // The right soft-key label is placed using the width of a two-character string, as
                // in the later steps.
                g.drawString("\u5426", 240 - GraphicsUtil.font.stringWidth("\u8fd4\u56de") - 3 - 3, 320 - GraphicsUtil.fontHeight, 0);
                break;
            }
            case 2: {
                g.setColor(0xFFFFFF);
                g.drawString("\u6210\u7ee9\u63d0\u4ea4\u4e2d\u3002\u3002\u3002", 10, this.textLineY += 25, 0);
                if (!this.scoreSubmitted) break;
                this.dialogStep = 3;
                break;
            }
            case 3: {
                g.setColor(0xFFFFFF);
                if (this.scoreAccepted) {
                    g.drawString("\u6210\u7ee9\u5df2\u7ecf\u63d0\u4ea4\uff01", 10, this.textLineY += 25, 0);
                } else {
                    g.drawString("\u6210\u7ee9\u63d0\u4ea4\u5931\u8d25\uff01", 10, this.textLineY += 25, 0);
                }
                g.drawString("\u8fd4\u56de", 240 - GraphicsUtil.font.stringWidth("\u8fd4\u56de") - 3 - 3, 320 - GraphicsUtil.fontHeight, 0);
                break;
            }
            case 4: {
                g.setColor(0xFFFFFF);
                int color = g.getColor();
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                int chainWidth = GraphicsUtil.font.stringWidth("\u94fe");
                // Centres on roughly ten characters of the width of one glyph, then restores the
                // caller's colour.
                g.drawString("\u5c06\u53d1\u9001\u77ed\u4fe1\u63d0\u4ea4", (240 - chainWidth * 10) / 2, 115, 0);
                g.drawString("\u6210\u7ee9\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", (240 - chainWidth * 10) / 2 - 2, 170, 0);
                g.drawString("\u662f", 6, 320 - GraphicsUtil.fontHeight, 0);
                g.drawString("\u5426", 240 - GraphicsUtil.font.stringWidth("\u8fd4\u56de") - 3 - 3, 320 - GraphicsUtil.fontHeight, 0);
                g.setColor(color);
            }
        }
    }

    /**
     * Re-enters title state 8, which plays dialog 14 if it has not been shown, or else starts the
     * level.
     */
    public final void showSaveScreen() {
        this.setScreenState(8);
    }

    /**
     * Re-entering the won or lost state now finds its dialog shown, unless it is repeatable, and
     * moves on to the score screen.
     */
    public final void showAfterDialog() {
        if (this.twoPlayer) {
            this.setScreenState(3);
        } else {
            this.setScreenState(2);
        }
    }

    /**
     * Status 2 closes the shop prompt, returns to the saved state at the main menu list, and adds
     * the four unit skills again with the current GameState.gold.
     */
    public final void onDialogResult(int status) {
        if (status == 2) {
            this.setScreenState(this.savedScreenState);
            this.menuState = 0;
            this.savedScreenState = 0;
            int i = 0;
            while (i < skillIds.length) {
                this.playerUnits.addSkill(skillIds[i], GameState.gold);
                ++i;
            }
        }
    }

    public final void onSoundChoice(int action) {
        if (action == 0) {
            GameCanvas.switchScreen(0);
        }
    }

    /**
     * Status 5 is the exit alert raised by menu item 11, and action 0 leaves to screen -1. Any
     * other status while battle is waiting on a locked level goes back to screen 0.
     */
    public final void select(int action, int status) {
        if (status == 5) {
            if (action == 0) {
                GameCanvas.switchScreen(-1);
            }
        } else if (this.screenState == 4 && this.awaitingSmsReply) {
            GameCanvas.switchScreen(0);
        }
    }

    /**
     * Lets the anonymous submission Runnable read the private score.
     */
    public static final int getScore(LevelScreen screen) {
        return screen.score;
    }

}
