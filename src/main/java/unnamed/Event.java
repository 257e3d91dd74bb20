package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Something with an icon: an item on the board (type is its kind, held in the board grid as
 * type + 10), one cell of a snake's body (type is its frame), and the base of Skill.
 */
public class Event {
	public int id;
	public String name;
	public String description;
	public Image icon;
	public int[][] effects;
	public int x, y;
	public int col, row;
	public int type;
	// a rare item: its first appearance plays dialog 2 instead of 9
	public boolean special;

	public Event() {
	}

	public Event(Image icon, int type, int col, int row) {
		this.icon = icon;
		this.type = type;
		this.col = col;
		this.row = row;
	}

	/**
	 * Draws frame type of the icon's strip of 16-pixel tiles on cell col, row of the board.
	 */
	public void paint(Graphics g, int boardX, int boardY) {
		GraphicsUtil.drawFrame(g, this.icon, boardX + this.col * 16, boardY + this.row * 16, 16, 16, this.type, 1);
	}
}
