/*
 * Shows a vertically stacked, scrollable list of ListItem rows with one selected row, driven by
 * keys and pointer. The add methods lay rows out as they come: addItem stacks a row below the last
 * and grows contentHeight, while the row helpers place labels beside the last item. paint applies
 * any drag scroll, then paintContent and paintItems draw the visible rows, the highlight and a 5
 * px scrollbar. Key actions move selectedIndex through moveSelection, clampSelection and
 * ensureSelectionVisible. Pointer events hit-test rows in selectItemAtPointer, then dispatch the
 * selected index as a command or forward the event to the item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemList extends GameScreen {
    public boolean rectHighlight = true;
    public boolean selectable = true;
    public boolean closeWhenEmpty;
    public boolean wrapForward = true;
    public boolean wrapBackward = true;
    /**
     * Takes rectHighlight's initial value, which is true because that field is initialized first.
     */
    public boolean menuKeys = rectHighlight;
    public boolean clipToBounds = true;
    public Font font;
    private static Font defaultFont;
    /**
     * -1 means no row is selected; otherwise an index into visibleItems.
     */
    public short selectedIndex = -1;
    public int originX;
    public int originY;
    /**
     * How far the content's top is scrolled above the viewport; item y values are content
     * coordinates, and scrollY is subtracted from them when drawing.
     */
    public int scrollY;
    /**
     * The scrollY captured when a press starts, used as the base for drag scrolling in paint.
     */
    private int savedScrollY;
    public int innerWidth;
    /**
     * Sum of the heights of rows added through addItem; rows placed beside another row do not add
     * to it.
     */
    public int contentHeight;
    public int outerWidth;
    public int innerHeight;
    public int outerHeight;
    public Vector items;
    public Vector visibleItems;
    private boolean drawSelected;
    /**
     * Recomputed on every paint as contentHeight > innerHeight; it picks the drawing width and
     * whether the scrollbar is shown.
     */
    public boolean scrollable;
    public byte paddingRight;
    public byte paddingTop;
    public byte paddingBottom;
    private int selectionColor;
    /**
     * The selected row as of the last paint, or null; paintItem compares rows against it by
     * identity to choose the selected style.
     */
    public ListItem currentItem;
    
    public ItemList() {
        this.paddingRight = 0;
        this.paddingTop = 0;
        this.paddingBottom = 0;
        this.drawSelected = true;
        selectionColor = 5876190;
        currentItem = null;
        this.init();
        this.font = ItemList.defaultFont;
        // Both fields point at the same Vector, so an index from visibleItems is also valid in
        // items, which getSelectedItem relies on.
        this.visibleItems = (this.items = new Vector());
    }
    
    /**
     * Measures the text with this.font, so font must be non-null; it is set from defaultFont in
     * the constructor.
     */
    private final ListItem createItem(final String text) {
        final ListItem listItem;
        (listItem = new ListItem()).text = text;
        listItem.width = this.font.stringWidth(text);
        listItem.height = this.font.getHeight();
        return listItem;
    }
    
    /**
     * Brings an out-of-range selectedIndex back into range after a move and leaves an empty list
     * as it is. With 5 rows: index 5 becomes 0 if wrapForward and 4 otherwise. Index -1 makes the
     * list unselectable with index -1 if closeWhenEmpty, becomes 4 if wrapBackward, and becomes 0
     * otherwise.
     */
    public final void clampSelection() {
        if (this.visibleItems.size() == 0) {
            return;
        }
        while (true) {
            if (this.selectedIndex >= 0) {
                if (this.selectedIndex > this.visibleItems.size() - 1) {
                    if (this.wrapForward) {
                        this.selectedIndex = 0;
                        break;
                    }
                }
                else {
                    break;
                }
            }
            else {
                if (this.closeWhenEmpty) {
                    this.selectable = false;
                    this.selectedIndex = -1;
                    break;
                }
                if (!this.wrapBackward) {
                    this.selectedIndex = 0;
                    break;
                }
            }
            // Reached both for a forward overflow without wrapForward and for a backward move with
            // wrapBackward; both land on the last row.
            this.selectedIndex = (short)(this.visibleItems.size() - 1);
            break;
        }
    }
    
    /**
     * Paddings must already be set, because the derived sizes are computed only here.
     */
    public final void setBounds(final int originX, final int originY, final int width, final int height) {
        this.originX = originX;
        this.originY = originY;
        // setWidth and setHeight read the paddings, so a later padding change has no effect until
        // they are called again.
        this.setWidth(width);
        this.setHeight(height);
    }
    
    public final void setWidth(final int width) {
        // innerWidth leaves out the scrollbar strip and paddingRight, so 240 with paddingRight 0
        // gives 235.
        this.innerWidth = (this.outerWidth = width) - 5 - this.paddingRight;
    }
    
    public final void setHeight(final int height) {
        // With height 200, paddingTop 10 and paddingBottom 5, innerHeight is 185.
        this.innerHeight = (this.outerHeight = height) - this.paddingTop - this.paddingBottom;
    }
    
    /**
     * Draws the rows inside a window at (x, y) of the given size. The highlight is drawn first so
     * that the rows paint over it.
     */
    private final void paintItems(final Graphics graphics, final int x, final int y, final int width, final int height, final boolean showSelection) {
        if (this.items.size() == 0) {
            return;
        }
        if (this.clipToBounds) {
            GraphicsUtil.saveClip(graphics);
            graphics.setClip(x, y, width, height);
        }
        // Translating by -scrollY lets each row draw at its own content y; the translation is
        // undone before the clip is restored.
        graphics.translate(x, y - this.scrollY);
        if (this.selectable && this.selectedIndex != -1 && showSelection && this.visibleItems.size() > 0) {
            // Setting currentItem here is what later makes paintItem draw this row in its selected
            // style.
            this.currentItem = (ListItem) this.visibleItems.elementAt(this.selectedIndex);
            if (GraphicsUtil.isSpanVisible(this.scrollY, height, this.currentItem.y, this.currentItem.height)) {
                if (rectHighlight) {
                    graphics.setColor(0xEBEBEB);
                    if (this.scrollable) {
                        // When the scrollbar is shown, the highlight bar stops short of it;
                        // otherwise it spans the full outer width.
                        graphics.fillRect(0, this.currentItem.y, this.innerWidth - 1, this.currentItem.height);
                    }
                    else {
                        graphics.fillRect(0, this.currentItem.y, this.outerWidth, this.currentItem.height);
                    }
                }
                else {
                    this.currentItem.paintHighlight(graphics, this.selectionColor);
                }
            }
        }
        else {
            // With no drawable selection, currentItem is cleared so that no row draws as selected.
            this.currentItem = null;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            final ListItem listItem = (ListItem) this.items.elementAt(i);
            // Only rows whose vertical span GraphicsUtil.isSpanVisible reports inside the window
            // starting at scrollY are painted.
            if (GraphicsUtil.isSpanVisible(this.scrollY, height, listItem.y, listItem.height)) {
                this.paintItem(listItem, graphics);
            }
        }
        graphics.translate(-x, -y + this.scrollY);
        if (this.clipToBounds) {
            GraphicsUtil.restoreClip(graphics);
        }
    }
    
    /**
     * The row window begins below paddingTop. It is innerHeight tall when the content overflows,
     * and as tall as the content otherwise.
     */
    private final void paintContent(final Graphics graphics) {
        int visibleHeight = this.contentHeight;
        this.scrollable = (this.contentHeight > this.innerHeight);
        // The 5 px scrollbar strip sits at the right edge of the outer width.
        final int scrollbarX = this.originX + this.outerWidth - 5;
        if (this.scrollable) {
            visibleHeight = this.innerHeight;
        }
        if (this.scrollable) {
            this.paintItems(graphics, this.originX, this.originY + this.paddingTop, this.innerWidth, visibleHeight, this.drawSelected);
        }
        else {
            this.paintItems(graphics, this.originX, this.originY + this.paddingTop, this.outerWidth, visibleHeight, this.drawSelected);
        }
        if (this.scrollable) {
            if (this.clipToBounds) {
                GraphicsUtil.saveClip(graphics);
            }
            final int trackY = this.originY + this.paddingTop;
            // contentHeight != 0 guards the divisions by contentHeight below.
            if (this.contentHeight != 0 && this.contentHeight >= this.innerHeight) {
                int thumbScroll;
                // Caps the scroll used for the thumb so the thumb never runs past the end of the
                // track.
                if ((thumbScroll = this.scrollY) + this.innerHeight > this.contentHeight) {
                    thumbScroll = this.contentHeight - this.innerHeight;
                }
                graphics.setClip(scrollbarX, trackY, 5, this.innerHeight);
                graphics.setColor(13816530);
                graphics.fillRect(scrollbarX, trackY, 5, this.innerHeight);
                // Thumb size and offset scale by innerHeight/contentHeight. With innerHeight 100,
                // contentHeight 400 and scrollY 150, the thumb is 25 px tall at offset 37; scrollY
                // 350 is capped to 300, giving offset 75, so the thumb ends at 100.
                final int thumbHeight = this.innerHeight * this.innerHeight / this.contentHeight;
                final int thumbOffset = thumbScroll * this.innerHeight / this.contentHeight;
                graphics.setColor(7105644);
                graphics.fillRect(scrollbarX, trackY + thumbOffset, 5, thumbHeight);
            }
            if (this.clipToBounds) {
                GraphicsUtil.restoreClip(graphics);
            }
        }
    }
    
    /**
     * Picks one of four ListItem paint methods from rectHighlight and whether the row is
     * currentItem. It is public and not final, so subclasses can draw rows differently.
     */
    public void paintItem(final ListItem listItem, final Graphics graphics) {
        graphics.setFont(this.font);
        if (this.rectHighlight) {
            if (this.currentItem == listItem) {
                listItem.paintRowSelected(graphics);
                return;
            }
            listItem.paintRow(graphics);
        }
        else {
            if (this.currentItem == listItem) {
                listItem.paintSelected(graphics);
                return;
            }
            listItem.paintUnselected(graphics);
        }
    }
    
    /**
     * Both branches put the row directly below everything stacked so far. Rows of height 20 and 15
     * get y 0 and 20, leaving contentHeight 35.
     */
    public final void addItem(final ListItem listItem) {
        if (this.items.size() > 0) {
            listItem.y = this.contentHeight;
        }
        else {
            listItem.y = this.contentHeight;
        }
        this.items.addElement(listItem);
        this.contentHeight += listItem.height;
    }
    
    /**
     * Adds a row without moving contentHeight, for labels that share an existing row.
     */
    private final void appendItem(final ListItem listItem) {
        this.items.addElement(listItem);
    }
    
    public final ListItem addLabel(final String s) {
        final ListItem item = this.createItem(s);
        this.addItem(item);
        return item;
    }
    
    public final ListItem addLabelWithColor(final String s, final int color) {
        final ListItem label;
        (label = this.addLabel(s)).color = color;
        return label;
    }
    
    public final ListItem addLabelWithFont(final String s, final int n, final Font itemFont) {
        final ListItem label;
        (label = this.addLabel(s)).color = 0;
        label.font = itemFont;
        return label;
    }
    
    /**
     * Right-aligns the label on the last row if it fits after that row's last item, and otherwise
     * starts a new row. With innerWidth 235, a last item at x 0 that is 100 wide, and a 60 px
     * label, 160 <= 235, so the label goes to x 175.
     */
    public final ListItem addInlineLabel(final String s, final int n) {
        final ListItem item;
        (item = this.createItem(s)).color = 16729344;
        if (this.items.size() > 0) {
            final ListItem listItem = (ListItem) this.items.lastElement();
            if (listItem.x + listItem.width + item.width <= this.innerWidth) {
                this.placeInRow(item);
                return item;
            }
        }
        this.addItem(item);
        return item;
    }
    
    /**
     * Always right-aligns on the last row and does not check for overlap with items already there.
     */
    public final ListItem addTrailingLabel(final String s, final int n) {
        final ListItem item;
        (item = this.createItem(s)).color = 5876190;
        this.placeInRow(item);
        return item;
    }
    
    /**
     * An empty list has no row to join, so the item becomes the first stacked row at its existing
     * x.
     */
    private final ListItem placeInRow(final ListItem listItem) {
        if (this.items.size() > 0) {
            final ListItem last = (ListItem) this.items.lastElement();
            // Right-aligned against innerWidth on the last item's row.
            listItem.x = this.innerWidth - listItem.width;
            listItem.y = last.y;
            this.appendItem(listItem);
        }
        else {
            this.addItem(listItem);
        }
        return listItem;
    }
    
    /**
     * Puts the label immediately right of the last item at the same y, with no width check.
     */
    public final ListItem addSameRowLabel(final String s, final int n) {
        final ListItem item;
        (item = this.createItem(s)).color = 5876190;
        if (this.items.size() > 0) {
            final ListItem listItem = (ListItem) this.items.lastElement();
            item.x = listItem.x + listItem.width;
            item.y = listItem.y;
            this.appendItem(item);
        }
        else {
            this.addItem(item);
        }
        return item;
    }
    
    @Override
	public void onPointerPressed() {
        this.currentItem = null;
        this.selectedIndex = -1;
        this.selectItemAtPointer();
        System.out.println("::::::::::CM_list selIdx:" + this.selectedIndex);
        if (selectedIndex == -1) {
            return;
        }
        ListItem selectedItem;
        if ((selectedItem = this.getSelectedItem()) instanceof ActionItem || selectedItem instanceof ToggleItem) {
            // Rewrites the shared MainCanvas pointer coordinates in place to be relative to the
            // rows' top-left. contentPointerY adds scrollY to give a content y, so anything
            // reading these statics afterwards sees the local values.
            MainCanvas.pointerX -= originX;
            MainCanvas.contentPointerY = (MainCanvas.pointerY = MainCanvas.pointerY - originY - paddingTop) + scrollY;
            System.out.println(".............item pointerPressed");
            selectedItem.pointerPressed();
            return;
        }
        System.out.println("baseItem pressed...");
    }
    
    @Override
	public void onPointerReleased() {
        ListItem selectedItem = null;
        currentItem = null;
        selectedIndex = -1;
        selectItemAtPointer();
        if (selectedIndex == -1) {
            return;
        }
        if ((selectedItem = getSelectedItem()) instanceof ActionItem || selectedItem instanceof ToggleItem) {
            MainCanvas.pointerX -= originX;
            MainCanvas.contentPointerY = (MainCanvas.pointerY = MainCanvas.pointerY - originY - paddingTop) + scrollY;
            System.out.println(".............item pointerReleased");
            selectedItem.pointerReleased();
        }
        if (selectedIndex == -1) {
            return;
        }
        if (listener != null) {
            System.out.println("...menuAction...");
            listener.onEvent(this, 1);
        }
        return;
    }
    
    /**
     * Tests the raw pointer against the list origin and inner size, without removing the graphics
     * translation or the top padding as selectItemAtPointer does.
     */
    public final boolean isPointerInside() {
        if (GraphicsUtil.pointInRect(MainCanvas.pointerX, MainCanvas.pointerY, originX, originY, innerWidth, innerHeight)) {
            return true;
        }
        System.out.println("FFFFFFFFFFFFFF: MyCanvas.pointerX:" + MainCanvas.pointerX + " MyCanvas.pointerY:" + MainCanvas.pointerY + " rectX:" + originX + " rectY:" + originY + " viewW:" + innerWidth + " viewH:" + innerHeight);
        System.out.println("yOff:" + scrollY + " MyCanvas.graphics.getTranslateY():" + MainCanvas.graphics.getTranslateY());
        return false;
    }
    
    /**
     * Selects the row under the pointer, scrolls it into view and dispatches the selected index as
     * a command through refresh(true). It does nothing if the pointer is outside the viewport or
     * over no row.
     */
    public void selectItemAtPointer() {
        System.out.println("++++++++++++++++++++++++++++++current selIdx:" + this.selectedIndex);
        // When called from onPointerPressed or onPointerReleased, currentItem has already been
        // cleared, so this forwarding does not run on those paths.
        if (this.currentItem != null) {
            GraphicsUtil.log("  " + this.currentItem);
            this.currentItem.pointerPressed();
        }
        // Pointer position relative to the list origin, below the top padding where the rows are
        // drawn, with the current graphics translation removed.
        final int x = MainCanvas.pointerX - MainCanvas.graphics.getTranslateX() - this.originX;
        int y = MainCanvas.pointerY - MainCanvas.graphics.getTranslateY() - this.originY - this.paddingTop;
        if (!GraphicsUtil.pointInRect(x, y, 0, 0, this.innerWidth, this.innerHeight)) {
            return;
        }
        // Turns the viewport y into a content y so it can be compared with the row y values.
        y += this.scrollY;
        short hitIndex = -1;
        for (short i = 0; i < this.visibleItems.size(); ++i) {
            final ListItem listItem = (ListItem) this.visibleItems.elementAt(i);
            // In rectHighlight mode a row is hit anywhere across innerWidth within its vertical
            // span; otherwise the item's own contains test decides. The first match wins.
            if (this.rectHighlight) {
                if (GraphicsUtil.pointInRect(x, y, 0, listItem.y, this.innerWidth, listItem.height)) {
                    hitIndex = i;
                    break;
                }
            }
            else if (listItem.contains(x, y)) {
                hitIndex = i;
                break;
            }
        }
        System.out.println("********************************************pIdx:" + hitIndex + "      selIdx:" + this.selectedIndex);
        if (hitIndex == -1) {
            return;
        }
        this.selectIndex(hitIndex);
        this.refresh(true);
    }
    
    public final void reselect() {
        this.refresh(true);
    }
    
    /**
     * Sends the current selectedIndex as the command number; fromPointer tells the handler whether
     * a pointer started it.
     */
    public final void refresh(final boolean fromPointer) {
        this.dispatchCommand(fromPointer, this.selectedIndex);
    }
    
    /**
     * Scrolls just enough to bring the selected row into view. If the row only partly sticks out
     * it aligns the hidden edge: top -10 adds -10 to scrollY, and bottom 110 with innerHeight 100
     * adds 10. A row taller than the viewport that covers it on both sides leaves scrollY as it
     * is.
     */
    public final void ensureSelectionVisible() {
        // clampSelection may turn off selectable when closeWhenEmpty is set, so the check follows
        // it.
        this.clampSelection();
        if (!this.selectable) {
            return;
        }
        if (this.selectedIndex == -1 || this.visibleItems.size() <= 0) {
            return;
        }
        final ListItem selected = (ListItem) this.visibleItems.elementAt(this.selectedIndex);
        final int top = selected.y - this.scrollY;
        final int bottom = selected.y + selected.height - this.scrollY;
        final boolean topVisible = GraphicsUtil.inRange(top, 0, this.innerHeight);
        final boolean bottomVisible = GraphicsUtil.inRange(bottom, 0, this.innerHeight);
        boolean scrollUp = false;
        boolean scrollDown = false;
        // scroll so that the selected item's top or bottom edge comes into view
        if (!topVisible && !bottomVisible) {
            // An item wholly above the viewport scrolls its top to 0, and one wholly below scrolls
            // its bottom to innerHeight. With innerHeight 100, scrollY 50 and an item at y 180
            // with height 20, top is 130, bottom is 150 and scrollY becomes 100. scrollY is not
            // clamped to the content here.
            if (bottom < 0) {
                scrollUp = true;
            }
            else if (this.innerHeight < top) {
                scrollDown = true;
            }
        }
        else {
            // A row taller than the viewport can set both flags; the two adjustments then add up.
            scrollUp = !topVisible;
            scrollDown = !bottomVisible;
        }
        if (scrollUp) {
            this.scrollY += top;
        }
        if (scrollDown) {
            this.scrollY += bottom - this.innerHeight;
        }
    }
    
    @Override
	public void onKeyAction() {
        if (!this.selectable) {
            return;
        }
        this.updateInput();
        if (this.currentItem != null) {
            // The current row sees the key before the list moves the selection.
            this.currentItem.keyAction();
        }
        int action = MainCanvas.keyAction;
        if (this.altKeys) {
            action = MainCanvas.altKeyAction;
        }
        if (action != 1 && action != 6) {
            if (MainCanvas.keyRepeatCount > 6) {
                action = MainCanvas.repeatKeyAction;
                if (this.altKeys) {
                    action = MainCanvas.altRepeatKeyAction;
                }
                this.moveSelection(action);
            }
        }
        else {
            this.moveSelection(action);
        }
        if (this.menuKeys) {
            switch (action) {
                case 2: {
                    this.dispatchCommand(false, this.leftCommand);
                    return;
                }
                case 5: {
                    this.dispatchCommand(false, this.rightCommand);
                    return;
                }
                default: {}
            }
        }
    }
    
    /**
     * Command -2 is turned into a refresh, which dispatches the selected index instead.
     */
    public final void dispatchCommand(final boolean fromPointer, final int n) {
        if (n == -2) {
            this.refresh(fromPointer);
            return;
        }
        super.dispatchCommand(fromPointer, n);
    }
    
    /**
     * Action 1 moves up and 6 moves down; any other action is ignored. At index 0 with
     * wrapBackward, moving up gives -1, which clampSelection turns into the last index.
     */
    private final void moveSelection(final int action) {
        switch (action) {
            case 1:
            case 6: {
                if (action == 1) {
                    --this.selectedIndex;
                }
                else {
                    ++this.selectedIndex;
                }
                this.ensureSelectionVisible();
                return;
            }
            default: {}
        }
    }
    
    public final void selectIndex(final int n) {
        // -1 scrolls the first row into view and then clears the selection, which resets the
        // viewport without leaving a row selected.
        if (n == -1) {
            this.selectedIndex = 0;
            this.ensureSelectionVisible();
            this.selectedIndex = -1;
            return;
        }
        this.selectedIndex = (short)n;
        this.ensureSelectionVisible();
    }
    
    @Override
	public final void paint(final Graphics graphics) {
        // Drag scrolling only follows presses that began inside the list's inner area.
        if (GraphicsUtil.pointInRect(MainCanvas.pressX, MainCanvas.pressY, this.originX, this.originY, this.innerWidth, this.innerHeight)) {
            if (MainCanvas.pointerDown && !MainCanvas.dragging) {
                this.savedScrollY = this.scrollY;
            }
            if (MainCanvas.dragging && this.scrollable) {
                // The drag offset is taken from the scroll at press time and clamped without wrap.
                // savedScrollY 40, dragStartY 200 and dragLastY 150 give a delta of 50 and scrollY
                // 90, with innerHeight 100 and contentHeight 400.
                this.scrollY = ((this.contentHeight != 0 && this.contentHeight >= this.innerHeight) ? ScrollMath.clampScroll(false, this.savedScrollY, MainCanvas.dragStartY - MainCanvas.dragLastY, this.innerHeight, this.contentHeight) : this.savedScrollY);
                System.out.println("################" + this.scrollY + "  PointY:" + MainCanvas.pointerY + " ###startY:" + MainCanvas.dragStartY + " ###LastY:" + MainCanvas.dragLastY);
            }
        }
        this.paintContent(graphics);
    }
    
    public final ListItem getSelectedItem() {
        // Returns null for -1 or any index outside the list.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            return (ListItem) this.items.elementAt(this.selectedIndex);
        }
        return null;
    }
    
    public final void selectFirst() {
        if (this.items.size() > 0) {
            this.selectIndex(0);
        }
    }
    
    static {
        // Read once at class load; each new list copies it into its own font field.
        ItemList.defaultFont = GraphicsUtil.font;
    }
}
