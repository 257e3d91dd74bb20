package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One game of the recommended list, and its picture once the session has fetched it.
 */
public final class GameInfo {
	public String productName;
	public String userNum; // players
	public String gameImgUrl;
	public String gameDetailsUrl;
	public Image image;
}
