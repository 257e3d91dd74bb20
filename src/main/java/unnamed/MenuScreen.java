/*
 * Runs the main menu as a state machine in which the state field picks what paint draws and which
 * key handler runs. State 1 is the item list, 2 the start options, 3 and 4 a shared text panel, 5
 * settings and 6 the level grid; 7, 10, 11 and 12 are full-screen prompts. Images and the text
 * panel arrive through load(step) and are dropped in unload, so painting a state before its step
 * has run fails. Play starts through GameCanvas.loadLevel, and the answer to the new-game alert
 * returns through select. The static online and firstRun flags outlive each instance.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements KeyHandler, Navigator {
   /**
    * Set to 1 when menu item 0 opens the start options.
    */
   public static int startMode;
   // action to run once the network prompt (state 7) is confirmed
   private int pendingAction=20;
   /**
    * Static, so once the network prompt is accepted on first start it stays true for later menus,
    * and menu item 1 then launches the game hall without asking.
    */
   public static boolean online=false;
   /**
    * Cleared by the first constructor, so later instances never open on the network prompt.
    */
   public static boolean firstRun=true;
   /**
    * Built in load step 8 and shared by states 3 and 4, which differ only in the mode set before
    * showing it; unload releases it.
    */
   private TextPanel subMenu;
   private GameState gameData;
   /**
    * The initial 7 is always replaced by the constructor. frameTick drives the selector blink and
    * is advanced only through drawSelector.
    */
   public int state=7, frameTick;
   /**
    * Set in load step 2; handleMainKey wraps selectedIndex within it.
    */
   private int menuItemCount;
   /**
    * Position in the levels grid; key 18 resets both to 0 when leaving the grid.
    */
   public int selectedCol, selectedRow;
   private Image numberImage;
   private Image levelBackImage;
   private Image levelWordImage;
   /**
    * Holds two equal frames side by side, which is why draws use half its width and frame 0 or 1.
    */
   private static Image selectImage=GraphicsUtil.loadImage("/res/menu/select.png");
   private static int defaultY=260;

   /**
    * Loaded on the first paint of state 10 or 12 and then kept for both.
    */
   public Image lastImage=null;
   /**
    * menuItemX is computed in load step 2 so that the word back image sits centered.
    */
   private int menuItemY=defaultY, menuItemX;
   private static int[] menuItemFrames;
   private int selectedIndex;
   private int optionIndex;
   public AnimatedSprite cursor;
   private Image menuWordImage;
   private Image wordBackImage;
   private Image backImage;
   /**
    * Two rows of five level numbers. Column wrap uses the first row's length, so the rows must be
    * equal in length.
    */
   private int[][] levels={{1,2,3,4,5},{6,7,8,9,10}};
   public MenuScreen(GameState gameData) {
      this.gameData = gameData;
      this.cursor = new AnimatedSprite(GraphicsUtil.loadImage("/res/f_r.png"), 4, 0, -1);
      // the network prompt is shown only on the first start while offline
      if(firstRun) {if(online) this.state=1;else this.state=7;}
else this.state=1;
      firstRun=false;

   }

   /**
    * Does nothing; every change comes from handleKey, select and load.
    */
   public final void show() {
   }

   /**
    * Each line is centered as if it were ten glyphs wide, using one glyph width times 10. The
    * color in use on entry is restored before return.
    */
   private final void drawNetworkPrompt(Graphics g) {
      int oldColor = g.getColor();
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      g.drawString("需要联网才能使用互动", (240 - GraphicsUtil.font.stringWidth("链") * 10) / 2, 115, 0);
      g.drawString("功能，是否立刻联网？", (240 - GraphicsUtil.font.stringWidth("链") * 10) / 2 - 2, 170, 0);
      g.drawString("是", 6, 320 - GraphicsUtil.softKeyY, 0);
      g.drawString("否", 240 - GraphicsUtil.font.stringWidth("返回") - 3 - 3, 320 - GraphicsUtil.softKeyY, 0);
      g.setColor(oldColor);

   }

   private final void drawBackground(Graphics g) {            
      g.drawImage(this.backImage, 0, 0, 0);
   }

   public final void paint(Graphics g) {
   	// States 3 and 4 hand the whole screen to subMenu and skip the background, so subMenu must
   	// exist from load step 8.
   	if (this.state==4 || this.state==3) {subMenu.paint(g);return;}
	   this.drawBackground(g);     

      switch(this.state) {
      case 1:
         // selectedIndex must stay below menuItemCount, which load step 2 sets to
         // menuItemFrames.length.
         this.drawMenuItem(g, menuItemFrames[this.selectedIndex]);
         break;
      case 2:
         // optionIndex is kept within optionIds by handleOptionKey.
         this.drawMenuItem(g, optionIds[this.optionIndex]);
  	       			GameCanvas.drawSoftKey(g, 2, true);
         			GameCanvas.drawSoftKey(g, 4, false);
         break;
      case 5:
         this.drawSettingsText(g);
		
         break;
      case 6:
         this.drawLevelSelect(g);
   	    
         break;
      case 7:
         this.drawNetworkPrompt(g);
    
         break;
      case 10:
         this.drawLinkPrompt(g);
		   
         break;
	  case 11:
	     this.drawQuitConfirm(g);
  	       
		 break;	
		 
	  case 12:
	     this.drawMoreGames(g);
  	       
		 break;
      }

   }

   /**
    * Keys 13 and 14 move between rows and 15 and 16 between columns, each wrapping at the edge. 17
    * or 19 starts the chosen level, and 18 goes back.
    */
   private final void handleLevelKey(int key) {
      switch(key) {
      case 13:
         this.selectedRow--;
         if(this.selectedRow < 0) {
            this.selectedRow = this.levels.length - 1;
            return;
         }
         break;
      case 14:
         this.selectedRow++;
         if(this.selectedRow >= this.levels.length) {
            this.selectedRow = 0;
            return;
         }
         break;
      case 15:
         this.selectedCol--;
         if(this.selectedCol < 0) {
            this.selectedCol = this.levels[0].length - 1;
            return;
         }
         break;
      case 16:
         this.selectedCol++;
         if(this.selectedCol >= this.levels[0].length) {
            this.selectedCol = 0;
            return;
         }
         break;
      case 17:
      case 19:
   		 // Row 1, column 2 gives level 8. Picking from the grid sets twoPlayer true, while
   		 // startGame sets it false.
   		 this.gameData.nextLevel = this.levels[this.selectedRow][this.selectedCol];
         this.gameData.twoPlayer = true;
         GameCanvas.loadLevel();
         return;
      case 18:
		  this.selectedCol=0;
		  this.selectedRow=0;
         this.goToMenu();
         break;
      }

   }


   /**
    * Painted in state 11; handleKey sends key 17 back to the menu and key 18 on to state 12.
    */
   private final void drawQuitConfirm(Graphics g) {       
      int oldColor = g.getColor();
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
     g.drawString("确认退出", (240 - GraphicsUtil.font.stringWidth("是") * 4) / 2 +3, 160,0);

		  g.drawString("否", 6, 320 - GraphicsUtil.softKeyY, 0);
		  g.drawString("是",  240 - GraphicsUtil.font.stringWidth("否") - 3 - 3 , 320 - GraphicsUtil.softKeyY, 0);
      g.setColor(oldColor);
   }
   /**
    * Painted in state 12. The image is centered on both axes, so a 100 by 80 image lands at 70,
    * 120.
    */
   private final void drawMoreGames(Graphics g) {       
      int oldColor = g.getColor();
      g.setColor(0x40404);
      g.fillRect(0, 0, 240, 320);
if (lastImage == null){
		lastImage = GraphicsUtil.loadImage("/bin/last.png");
	  }
	  
	  g.drawImage(lastImage,  (240 - lastImage.getWidth()) / 2,  (320 - lastImage.getHeight()) / 2, 0);
      g.setColor(16777215);
     g.drawString("更多精彩游戏", (240 - GraphicsUtil.font.stringWidth("更") * 6) / 2 +3, 120,0);

    g.drawString("尽在游戏频道",  (240 - GraphicsUtil.font.stringWidth("更") * 6) / 2 +3, 145,0);
    g.drawString("  ",  (240 - GraphicsUtil.font.stringWidth("更") * 6) / 2, 175,0);

		  g.drawString("确认",  12 , 320 - GraphicsUtil.softKeyY, 0);
		  g.drawString("退出",  240 - GraphicsUtil.font.stringWidth("退出") - 3 - 3-3 -3, 320 - GraphicsUtil.softKeyY, 0);
      g.setColor(oldColor);
   }

   private final void drawLinkPrompt(Graphics g) {
      int oldColor = g.getColor();
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      // One glyph width serves as the unit for centering both lines by their glyph count.
      int charWidth = GraphicsUtil.font.stringWidth("链");
	  	  if (lastImage == null){
		lastImage = GraphicsUtil.loadImage("/bin/last.png");
	  }
	  
	  g.drawImage(lastImage,  (240 - lastImage.getWidth()) / 2,  (320 - lastImage.getHeight()) / 2, 0);

	  
      g.drawString("是否退出游戏", (240 - charWidth * 6) / 2, 115, 0);
      g.drawString("并激活联网", (240 - charWidth * 5) / 2 - 2, 170, 0);
	  g.drawString("确定", 6, 320 - GraphicsUtil.softKeyY, 0);
      g.drawString("返回", 240 - GraphicsUtil.font.stringWidth("返回") - 3 - 3, 320 - GraphicsUtil.softKeyY, 0);
      g.setColor(oldColor);

   }

   /**
    * Lays out each row of levels as five cells with six equal gaps, with rows 60 pixels apart
    * starting at y 50. For a 40 pixel wide cell, gap is (240 - 200) / 6 = 6 and column c starts at
    * 6 + 46c.
    */
   private final void drawLevelSelect(Graphics g) {
      int y = 20;
      g.drawImage(this.levelWordImage, 120, 20, 3);
      y += 30;
      // numberImage holds ten digit frames side by side, so one digit is a tenth of its width.
      // Numbers above 9 shift left by 10 so that two digits stay near the center.
      int numberOffsetX = (this.levelBackImage.getWidth() - this.numberImage.getWidth() / 10) / 2;
      int numberOffsetY = (this.levelBackImage.getHeight() - this.numberImage.getHeight()) / 2;
      int gap = (240 - 5 * this.levelBackImage.getWidth()) / 6;

      for(int row = 0; row < this.levels.length; ++row) {
         for(int col = 0; col < this.levels[row].length; ++col) {
            int x = gap + (this.levelBackImage.getWidth() + gap) * col;
            g.drawImage(this.levelBackImage, x, y, 0);
            GraphicsUtil.drawNumber(g, this.numberImage, this.levels[row][col], x + numberOffsetX + (this.levels[row][col] > 9?-10:0), y + numberOffsetY, 10);
         }

         y += 60;
      }
 
      // The selector's y is 25 + (20 + cell height) * (selectedRow + 1), and its frame comes from
      // frameTick.
      GraphicsUtil.drawRegion(g, selectImage, gap + (this.levelBackImage.getWidth() + gap) * this.selectedCol + numberOffsetX, 25 + (20 + this.levelBackImage.getHeight()) * (this.selectedRow + 1), selectImage.getWidth() >> 1, selectImage.getHeight(), 5, this.frameTick % 10 < 5?0:1, 0);
      GameCanvas.drawSoftKey(g, 4, false);
      GameCanvas.drawSoftKey(g, 2, true);
   }

   /**
    * Draws the blinking marks left and right of a span and returns tick plus one, which the caller
    * must store back to keep the blink moving. Frame 0 shows while tick % 10 is below 5, so a call
    * with tick 4 returns 5 and draws frame 1.
    */
   public static final int drawSelector(Graphics g, int left, int right, int y, int tick) {
      if(selectImage == null) {
         selectImage = GraphicsUtil.loadImage("/res/menu/select.png");
      }

      ++tick;
      // The left mark sits its own half-width plus 5 left of left, and it is drawn with argument 2
      // where the right mark uses 0.
      GraphicsUtil.drawRegion(g, selectImage, left - (selectImage.getWidth() >> 1) - 5, y, selectImage.getWidth() >> 1, selectImage.getHeight(), 2, tick % 10 < 5?0:1, 0);
      GraphicsUtil.drawRegion(g, selectImage, right + 5, y, selectImage.getWidth() >> 1, selectImage.getHeight(), 0, tick % 10 < 5?0:1, 0);
      return tick;
   }

   private final void drawMenuItem(Graphics g, int frame) {
      g.drawImage(this.wordBackImage, this.menuItemX, this.menuItemY, 0);
      // Centers the word horizontally within the back image.
      int x = this.menuItemX + (this.wordBackImage.getWidth() - this.menuWordImage.getWidth()) / 2;
      // menuWordImage is a vertical strip of 15 equal frames. Frame numbers in menuItemFrames and
      // optionIds must stay within 0..14.
      int y = this.menuItemY + (this.wordBackImage.getHeight() - this.menuWordImage.getHeight() / 15) / 2;
      GraphicsUtil.drawFrame(g, this.menuWordImage, x, y, this.menuWordImage.getWidth(), this.menuWordImage.getHeight() / 15, frame, 0);
      // Storing the result advances the blink by one step per paint.
      this.frameTick = drawSelector(g, x, x + this.menuWordImage.getWidth(), y, this.frameTick);
   }

   /**
    * Always returns false. Each state has its own key rules, a state with no case ignores keys,
    * and state -2 turns into -3 on any key.
    */
   public final boolean handleKey(int key) {
      switch(this.state) {
      case -2:
         this.state = -3;
         break;
      case 1:
          this.handleMainKey(key);
         break;
      case 2:
          this.handleOptionKey(key);
         break;
      case 3:
         {
            if(this.subMenu.handleKey(key) == -2) {
               this.goToMenu();
            }
         break;
         }
      case 4:
         {
            if(this.subMenu.handleKey(key) == -2) {
               this.goToMenu();
            }
         break;
         }
      // Keys 17 and 18 leave settings here, so handleSettingsKey only sees its other keys from
      // this path.
      case 5:
		   if(key == 18) {
               this.goToMenu();
            } else
         if(key == 17) {
            this.goToMenu();
         }
         else this.handleSettingsKey(key);
         break;
      case 6:
		  this.handleLevelKey(key);
         break;
      case 7:
		  switch(key) {
            case 17:
				// pendingAction is 20 on first start and only marks online. It is 2 when set by
				// menu item 1 and launches the game hall. Declining leaves online false, so the prompt
				// returns on the next attempt.
				switch(pendingAction) {
					case 2:
						GameHallCanvas.launch(MainMIDlet.midlet);
						break;
					case 20:online=true;
				}
				this.state=1;
			
					break;
            case 18:
					this.state=1;
               
                  break;
            }
			
         break;
	  case 10:
		 switch (key) {
         case 17:
				// If the page request fails, the stack trace is printed and the screen is
				// dismissed anyway.
				try{
			MainMIDlet.midlet.platformRequest("http://g.10086.cn/gamecms/wap/game/index");		
		}catch(ConnectionNotFoundException e){e.printStackTrace();}					
				GameCanvas.dismiss();        
		break;
            case 18:
					this.goToMenu();
                  break;
            }
			
         break;
	 case 11:
		 switch (key) {
         case 17:			
			this.goToMenu();
		break;
            case 18:
					// From state 11 this always yields 12, the more-games screen.
					this.state=MenuScreen.this.state+1;
                  break;
            }
			
         break;
	case 12:
		 switch (key) {
         case 17:
				try{
			MainMIDlet.midlet.platformRequest("http://g.10086.cn/gamecms/wap/game/index");		
		}catch(ConnectionNotFoundException e){e.printStackTrace();}					
				GameCanvas.dismiss();        
		break;
            case 18:
					// Key 18 dismisses the screen without the page request.
					GameCanvas.dismiss();
                  break;
            }
         break;
      }

      return false;
   }

   /**
    * Only the state changes, so selectedIndex and optionIndex keep their last values.
    */
   private final void goToMenu() {
      this.state = 1;
   }

   /**
    * Keys 13/15 decrement and 14/16 increment over menuItemCount entries with wrap. Only 19
    * activates.
    */
   private final void handleMainKey(int key) {
      switch(key) {
      case 13:
      case 15:
         --this.selectedIndex;
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.menuItemCount - 1;
            return;
         }
         break;
      case 14:
      case 16:
         ++this.selectedIndex;
         if(this.selectedIndex > this.menuItemCount - 1) {
            this.selectedIndex = 0;
            return;
         }
         break;
      case 19:
         this.handleMenuAction(this.selectedIndex);
         break;
      }

   }

   /**
    * Uses the same wrap rules as handleMainKey, but over optionIds. 17 or 19 acts on the option,
    * and 18 returns to the menu.
    */
   private final void handleOptionKey(int key) {
      switch(key) {
      case 13:
      case 15:
         --this.optionIndex;
         if(this.optionIndex < 0) {
            this.optionIndex = this.optionIds.length - 1;
            return;
         }
         break;
      case 14:
      case 16:
         ++this.optionIndex;
         if(this.optionIndex > this.optionIds.length - 1) {
            this.optionIndex = 0;
            return;
         }
         break;
      case 17:
      case 19:
          this.handleStartKey(this.optionIndex);
         return;
      case 18:
		  this.goToMenu();
         break;
      }

   }


   /**
    * Single-player start. lastLevel is cleared only when starting from level 1, lives is reset to
    * 1, and nextLevel takes the stored level before GameCanvas.loadLevel runs.
    */
   private final void startGame() {
      this.gameData.twoPlayer = false;
      if(GameState.getLevel() == 1) {
         GameState.lastLevel = 0;
      }

      this.gameData.nextLevel = GameState.getLevel();
      GameState.lives = 1;
      GameCanvas.loadLevel();
   }

   /**
    * Option 0 starts fresh at level 1, asking first when the stored level is past 1. Option 1
    * starts at the stored level.
    */
   private final void handleStartKey(int option) {
      switch(option) {
      case 0:
         // a saved game exists: ask before starting over
         if(GameState.getLevel() > 1) {
            // The answer comes back through select while state is still 2.
            GameCanvas.showAlert(this, TextTable.dialogText, 4);
            return;
         }

         GameState.setLevel(1);
         this.startGame();
         break;
      case 1:
         this.startGame();
      }

   }

   /**
    * Row 0 holds the sound labels, indexed by soundOn; row 1 holds the vibrate labels, indexed by
    * vibrateMode. textIndex picks the row.
    */
   private String[][] texts=TextTable.texts;
   private int textIndex=0;

   /**
    * Keys 13 and 14 move textIndex with wrap. Activation toggles sound for row 0 or cycles vibrate
    * for row 1.
    */
   private final void handleSettingsKey(int key) {
      switch(key) {
      case 13:
         --this.textIndex;
         if(this.textIndex < 0) {
            this.textIndex = this.texts.length - 1;
            return;
         }
         break;
      case 14:
         ++this.textIndex;
         if(this.textIndex >= this.texts.length) {
            this.textIndex = 0;
            return;
         }
         break;
      case 17:
      case 19:
         if(this.textIndex == 0) {
            GameCanvas.soundOn = !GameCanvas.soundOn;
            if(GameCanvas.soundOn) {
               GameCanvas.enableSound();
            } else {
               GameCanvas.disableSound();
            }
            return;
         }

         if(this.textIndex == 1) {
            // Cycles 0, 1, 2, 0. Only mode 2 turns GameCanvas.vibrate on, so mode 1 leaves it off
            // like mode 0.
            ++GameState.vibrateMode;
            if(GameState.vibrateMode > 2) {
               GameState.vibrateMode = 0;
            }

            GameCanvas.vibrate = GameState.vibrateMode == 2;
            return;
         }
         break;
      case 18:
         this.goToMenu();
      }

   }

   /**
    * item is selectedIndex, so these cases follow menuItemFrames order.
    */
   private final void handleMenuAction(int item) {
      // Item 1 either launches the game hall at once or, while offline, opens state 7 with
      // pendingAction 2. Items 3 and 4 share subMenu and only set its mode.
      switch(item) {
      case 0:
         startMode = 1;
         this.state = 2;
         return;
      case 1:
         if(online) {
          GameHallCanvas.launch(MainMIDlet.midlet);
		  } else {
            this.state = 7;
            this.pendingAction = 2;
         }
         return;
      case 2:
         this.state = 10;
         return;
      case 3:
         this.state = 4;
         this.subMenu.setMode(1);
         return;
      case 4:
         this.state = 3;
         this.subMenu.setMode(0);
         return;
		 case 5:
	     this.state = 11;
	  	  return;
			 
      }
   }
   /**
    * Each step sets up one part, and all steps return false. Step 2 needs menuItemFrames, which
    * the static block fills, and later paints need the images from steps 1 and 2.
    */
   public final boolean load(int step) {
      switch(step) {
      case 1:{
         this.backImage = GraphicsUtil.loadImage("/res/menu/back.png");
      break;}
      case 2:
         this.numberImage = GraphicsUtil.loadImage("/res/menu/number1.png");
         this.levelBackImage = GraphicsUtil.loadImage("/res/menu/levelback.png");
         this.levelWordImage = GraphicsUtil.loadImage("/res/menu/levelword.png");
         this.menuWordImage = GraphicsUtil.loadImage("/res/menu/menuword.png");
         this.wordBackImage = GraphicsUtil.loadImage("/res/menu/wordback.png");
         // Shift binds looser than minus, so this is (240 - width) / 2; a 200 pixel wide image
         // gives 20.
         this.menuItemX = 240 - this.wordBackImage.getWidth() >> 1;
		this.menuItemCount = menuItemFrames.length;

         break;
	 case 7:
	 	Bootstrap.init();
        
         return false;
	case 8:
	 	TextPanel.reset();
		
		// TextPanel.reset runs before the full-screen panel is built.
		this.subMenu = new TextPanel(0,0,240,320);
        
         break;
	case 9:
         // Only a menu in state 6 gets menuItemY set back to defaultY.
         if(this.state == 6) {
			this.menuItemY=defaultY;
         }

         break;
	  }
	return false;
   }
   /**
    * Drops the images and the sprite so they can be collected. subMenu must exist, so this depends
    * on load step 8 having run.
    */
   public final void unload() {
     this.numberImage = null;
     this.levelBackImage = null;
     this.levelWordImage = null;
     this.menuWordImage = null;
     this.wordBackImage = null;
     this.backImage = null;
     this.cursor = null;
     this.subMenu.release();
     this.subMenu=null;
     this.wordBackImage = null;
     System.out.println("menu destory");
   }

   private final void drawSettingsText(Graphics g) {
  GameState.panel.drawBox(g, 0, 0, 240, 320);
  // x centers the first sound label, and both lines start there, 20 pixels apart.
  int x = 240 - g.getFont().stringWidth(this.texts[0][0]) >> 1;

    // The cursor sits 30 pixels left of the text, on the row given by textIndex: 80 for sound, 100
    // for vibrate.
    this.cursor.paint(g, x - 30, 80 + 20 * this.textIndex);

  GameState.drawTitle(g, 2, 30);
  g.setColor(0);
  g.drawString(this.texts[0][GameCanvas.soundOn?0:1], x, 80, 0);
  g.drawString(this.texts[1][GameState.vibrateMode], x, 100, 0);
   GameCanvas.drawSoftKey(g,2, true);
   GameCanvas.drawSoftKey(g,4, false);		
}




   /**
    * Dialog 5 dismisses the screen on choice 0. For any other dialog, only state 2 reacts: choice
    * 0 resets to level 1, saves and starts, and any other choice returns to the menu.
    */
   public final void select(int choice, int dialogId) {
      if(dialogId != 5) {

         switch(this.state) {
         case 2:
			switch(choice) {
			case 0:
					GameState.setLevel(1);
				GameState.saveGame();
				this.startGame();
		 break;
		 default:this.goToMenu();
			}
		 break;
			 
         }

      } else {
         if(choice == 0) {
            GameCanvas.dismiss();
         }

      }
   }

   static {
      // Each entry is a menuWordImage frame, and the count becomes menuItemCount.
      menuItemFrames = new int[]{0, 14, 12, 5,6, 7};
      // Frames for the two start options; optionIndex doubles as the option passed to
      // handleStartKey.
      optionIds = new int[]{1, 2};

   }

   /**
    * Assigned in the static block above; with no initializer here, that value stands.
    */
   private static int[] optionIds;
}
