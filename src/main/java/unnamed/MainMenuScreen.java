/*
 * Start screen that paints the logo and menu items; goBack calls GameHallCanvas.exitGame when
 * MainCanvas.lastKey is 98, else defers to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends StartScreen {
   public MainMenuScreen(GameHallCanvas canvas) {
   }

   public final void paintLayers(Graphics g) {
   	drawLogo(g);
      this.drawMenuItems(g);
   }

   public final void goBack() {
      if(MainCanvas.lastKey == 98) {
		GameHallCanvas.exitGame();
      } else {
         super.goBack();
      }

   }
}
