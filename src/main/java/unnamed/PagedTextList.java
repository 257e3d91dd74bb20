/*
 * Wraps an array of text lines to the list width and shows them one page at a time, with a
 * "page/count" footer. setBounds has to come before setText, because setText derives the margins,
 * page size and page count from the bounds. handleKey flips pages with wraparound and returns a
 * code for the keys it does not use itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedTextList {
	private int textX;
	private int textY;
	private int textWidth;
	private int pageIndex;
	private int pageCount;
	private int originX;
	private int originY;
	private int width;
	private int height;
	public byte align;
	private int lineHeight;
	private int perPage;
	private TextLine[] rows;
	private int lineGap;
	private int mode;

	public PagedTextList() {
	}

	public final void setText(String[] lines) {
		lineGap = 5;
		lineHeight = GraphicsUtil.fontHeight + lineGap;
		textX = originX + 10;
		textY = originY + 10;
		textWidth = width - 20;
		// Leaves 30 px for the footer and margins. With height 200, font height 15 and lineGap 5,
		// lineHeight is 20 and perPage is 170 / 20 = 8, so 20 rows make 3 pages.
		perPage = (height - 30) / lineHeight;
		rows = TextLine.wrapLines(lines, textWidth, GraphicsUtil.font, 2, align);
		pageIndex = 0;
		pageCount = GraphicsUtil.divideCeil(rows.length, perPage);
	}

	public final void paint(Graphics g) {
		switch(mode)
		{
		case 0:
			// Stops early on the last page when it holds fewer than perPage rows.
			for(int j = 0; j < perPage && j + perPage * pageIndex < rows.length; j++)
				rows[j + perPage * pageIndex].paint(g, textX, textY + lineHeight * j);

			break;
		}
		g.setColor(0);
		g.drawString((new StringBuffer()).append(pageIndex + 1).append("/").append(pageCount).toString(), originX + width / 2, (originY + height) - 25, 0);
	}

	/**
	 * Keys 13 and 14 step back and forward with wraparound and return -1. Key 17 returns 0, key 18
	 * returns -2, and any other key returns -1.
	 */
	public final int handleKey(int key) {
		switch(key)
		{
		case 13:
			switch(mode)
			{
			case 0:
				pageIndex--;
				if(pageIndex < 0)
					pageIndex = pageCount - 1;
				break;
			}
			break;

		case 14:
			switch(mode)
			{
			case 0:
				pageIndex++;
				if(pageIndex > pageCount - 1)
					pageIndex = 0;
				break;
			}
			break;

		case 17:
			return 0;

		case 18:
			return -2;
		}
		return -1;
	}

	public final void setBounds(int originX, int originY, int width, int height) {
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
	}
}
