/*
 * Shows a random tip and a progress bar while show() drives a count of load steps through
 * GameCanvas.runLoadStep. load() releases the previous screen and resets progress. The first
 * show() call only arms the counter with a total of 10. Later calls run one step each until
 * progress passes the total, then call finishLoading and reset the counters. progress and
 * maxProgress are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements KeyHandler {
   private int tipIndex;
   /**
    * Starts at -1; the constructor, load and unload set it to 0.
    */
   public static int progress = -1;
   public static int maxProgress;
   private boolean busy;

   public LoadingScreen(GameState gameState) {
      progress = 0;
   }

   public final boolean load(int step) {
      this.tipIndex = GraphicsUtil.randomInRange(0, TextTable.tips.length - 1);
      if(GameCanvas.currentScreen != null) {
         GameCanvas.currentScreen.unload();
      }

      GameCanvas.currentScreen = null;
      progress = 0;
      System.gc();
      return true;
   }

   public final void setTotal(int total) {
      maxProgress = total;
      GameCanvas.delay = 10;
   }

   /**
    * With total 10, calls run steps 1 to 9. The call that reaches 10 clears busy and bumps
    * progress to 11. The next call runs step 11, sees 12 and finishes.
    */
   public final void show() {
      if(progress == 0) {
         progress = 1;
         this.setTotal(10);
         this.busy = true;
      } else {
         GameCanvas.instance.runLoadStep(progress);
         ++progress;
         if(progress >= maxProgress) {
            this.busy = false;
         }

         if(!this.busy) {
            if(progress < maxProgress + 1) {
               ++progress;
            } else {
               GameCanvas.delay = 60;
               GameCanvas.finishLoading();
               this.unload();
            }
         }
      }
   }

   private final void drawProgress(Graphics g) {
      int width = 0;
      g.setColor(605727);
      g.fillRect(0, 290, 240, 3);
      // Guards the division, since unload leaves maxProgress at 0. Progress 5 of 10 gives a 120
      // pixel bar.
      if(maxProgress <= 0) {
         return;
      } else {
         if((width = progress * 240 / maxProgress) > 240) {
            width = 240;
         }

         g.setColor(12713937);
         g.fillRect(0, 290, width, 3);
      }
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      GraphicsUtil.drawTextBox(g, TextTable.tips[this.tipIndex], 10, 10, 230, 320, 0xffffff, 0);
      this.drawProgress(g);
   }

   public final void unload() {
      this.busy = false;
      progress = 0;
      maxProgress = 0;
   }

   public final boolean handleKey(int key) {
      return false;
   }
}
