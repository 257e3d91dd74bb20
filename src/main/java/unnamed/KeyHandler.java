/*
 * Screen contract: stepwise loading, key input, a show hook, painting and release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface KeyHandler {
   boolean load(int step);

   boolean handleKey(int key);

   void show();

   void paint(Graphics g);

   void unload();
}
