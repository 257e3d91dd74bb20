package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertically stacked list of ListItem rows with keypad and pointer selection, drag scrolling and
 * a 5-pixel scrollbar strip at the right edge.
 */
public class ItemList extends GameScreen {
    public boolean rectHighlight = true;
    public boolean selectable = true;
    public boolean closeWhenEmpty;
    public boolean wrapForward = true;
    public boolean wrapBackward = true;
    /**
     * Field initializers run in order, so this copies rectHighlight's initial true; later changes
     * to rectHighlight do not carry over.
     */
    public boolean menuKeys = rectHighlight;
    public boolean clipToBounds = true;
    public Font font;
    private static Font defaultFont;
    public short selectedIndex = -1;
    public int originX;
    public int originY;
    public int scrollY;
    private int savedScrollY;
    public int viewWidth;
    public int contentHeight;
    public int viewHeight;
    public int innerHeight;
    public int outerHeight;
    public Vector items;
    public Vector visibleItems;
    private boolean drawSelected;
    public boolean scrollable;
    public byte paddingRight;
    public byte paddingTop;
    public byte paddingBottom;
    private int selectionColor;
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
        // items and visibleItems are the same Vector, so an index means the same item in either,
        // and every added item is at once open to selection and hit testing.
        this.visibleItems = (this.items = new Vector());
    }
    
    private final ListItem createItem(final String text) {
        final ListItem listItem;
        (listItem = new ListItem()).text = text;
        // Size is measured with the list font at creation; a font assigned to the item afterwards
        // does not re-measure it.
        listItem.width = this.font.stringWidth(text);
        listItem.height = this.font.getHeight();
        return listItem;
    }
    
    /**
     * Brings selectedIndex back into range after a step. Past the end, wrapForward gives 0 and
     * otherwise the last index. Below zero, closeWhenEmpty clears the selection and turns
     * selecting off, no wrapBackward gives 0, and otherwise the last index. An empty list leaves
     * the index unchanged.
     */
    public final void clampSelection() {
        if (this.visibleItems.size() == 0) {
            return;
        }
        while (true) {
            if (this.selectedIndex >= 0) {
                if ((int)this.selectedIndex > this.visibleItems.size() - 1) {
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
            this.selectedIndex = (short)(this.visibleItems.size() - 1);
            break;
        }
    }
    
    /**
     * The third argument is the horizontal extent and the fourth the vertical one. Paddings must
     * already be set, because the derived sizes are computed only here.
     */
    public final void setBounds(final int originX, final int originY, final int n, final int n2) {
        this.originX = originX;
        this.originY = originY;
        this.setViewHeight(n);
        this.setViewWidth(n2);
    }
    
    public final void setViewHeight(final int n) {
        // viewHeight holds the full horizontal extent. viewWidth leaves out the scrollbar strip
        // and paddingRight, so 240 with paddingRight 0 gives 235.
        this.viewWidth = (this.viewHeight = n) - 5 - this.paddingRight;
    }
    
    public final void setViewWidth(final int n) {
        // 100 with paddingTop 10 and paddingBottom 5 gives innerHeight 85.
        this.innerHeight = (this.outerHeight = n) - this.paddingTop - this.paddingBottom;
    }
    
    private final void paintItems(final Graphics graphics, final int x, final int y, final int width, final int height, final boolean showSelection) {
        if (this.items.size() == 0) {
            return;
        }
        if (this.clipToBounds) {
            GraphicsUtil.saveClip(graphics);
            graphics.setClip(x, y, width, height);
        }
        // Drawing in content coordinates lets item.y be used directly; the exact inverse
        // translation below undoes it.
        graphics.translate(x, y - this.scrollY);
        if (this.selectable && this.selectedIndex != -1 && showSelection && this.visibleItems.size() > 0) {
            // currentItem is refreshed on every paint and paintItem compares against it, so this
            // must run before the item loop.
            this.currentItem = (ListItem) this.visibleItems.elementAt(this.selectedIndex);
            if (GraphicsUtil.isSpanVisible(this.scrollY, height, this.currentItem.y, this.currentItem.height)) {
                final ListItem currentItem = this.currentItem;
                final Graphics graphics2 = graphics;
                final ItemList list = this;
                if (rectHighlight) {
                    graphics2.setColor(0xEBEBEB);
                    if (list.scrollable) {
                        // When the list scrolls, the highlight stops before the scrollbar strip;
                        // otherwise it spans the full width.
                        graphics2.fillRect(0, currentItem.y, list.viewWidth - 1, currentItem.height);
                    }
                    else {
                        graphics2.fillRect(0, currentItem.y, list.viewHeight, currentItem.height);
                    }
                }
                else {
                    currentItem.paintHighlight(graphics2, list.selectionColor);
                }
            }
        }
        else {
            this.currentItem = null;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            final ListItem listItem = (ListItem) this.items.elementAt(i);
            if (GraphicsUtil.isSpanVisible(this.scrollY, height, listItem.y, listItem.height)) {
                this.paintItem(listItem, graphics);
            }
        }
        graphics.translate(-x, -y + this.scrollY);
        if (this.clipToBounds) {
            GraphicsUtil.restoreClip(graphics);
        }
    }
    
    private final void paintContent(final Graphics graphics) {
        int n = this.contentHeight;
        // The list scrolls only when its rows are taller than the padded viewport.
        this.scrollable = (this.contentHeight > this.innerHeight);
        final int n2 = this.originX + this.viewHeight - 5;
        if (this.scrollable) {
            n = this.innerHeight;
        }
        if (this.scrollable) {
            this.paintItems(graphics, this.originX, this.originY + this.paddingTop, this.viewWidth, n, this.drawSelected);
        }
        else {
            this.paintItems(graphics, this.originX, this.originY + this.paddingTop, this.viewHeight, n, this.drawSelected);
        }
        if (this.scrollable) {
            if (this.clipToBounds) {
                GraphicsUtil.saveClip(graphics);
            }
            final int n3 = this.originY + this.paddingTop;
            final int n4 = this.innerHeight;
            final int scrollY = this.scrollY;
            final int contentHeight = this.contentHeight;
            final int innerHeight = this.innerHeight;
            final int b = n2;
            // The zero check keeps the divisions below from dividing by zero.
            if (contentHeight != 0 && contentHeight >= innerHeight) {
                int n5;
                // Clamping the offset keeps the thumb from running past the bottom of the track.
                if ((n5 = scrollY) + innerHeight > contentHeight) {
                    n5 = contentHeight - innerHeight;
                }
                graphics.setClip(b, n3, 5, n4);
                graphics.setColor(13816530);
                graphics.fillRect(b, n3, 5, n4);
                // Thumb size and position scale by innerHeight/contentHeight. innerHeight 100,
                // contentHeight 400 and scrollY 150 give a 25-pixel thumb 37 pixels down.
                final int n6 = n4 * innerHeight / contentHeight;
                final int n7 = n5 * n4 / contentHeight;
                graphics.setColor(7105644);
                graphics.fillRect(b, n3 + n7, 5, n6);
            }
            if (this.clipToBounds) {
                GraphicsUtil.restoreClip(graphics);
            }
        }
    }
    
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
    
    public final void addItem(final ListItem listItem) {
        if (this.items.size() > 0) {
            // Rows stack: each new row starts at the current contentHeight, which then grows by
            // the row height.
            listItem.y = this.contentHeight;
        }
        else {
            listItem.y = this.contentHeight;
        }
        this.items.addElement(listItem);
        this.contentHeight += listItem.height;
    }
    
    private final void appendItem(final ListItem listItem) {
        // Adds without advancing contentHeight, so the item shares the previous row.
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
    
    public final ListItem addInlineLabel(final String s, final int n) {
        final ListItem item;
        (item = this.createItem(s)).color = 16729344;
        if (this.items.size() > 0) {
            final ListItem listItem = (ListItem) this.items.lastElement();
            // The label joins the last row, right-aligned, only if it fits after the last item;
            // otherwise it starts a new row.
            if (listItem.x + listItem.width + item.width <= this.viewWidth) {
                this.placeInRow(item);
                return item;
            }
        }
        this.addItem(item);
        return item;
    }
    
    public final ListItem addTrailingLabel(final String s, final int n) {
        final ListItem item;
        (item = this.createItem(s)).color = 5876190;
        this.placeInRow(item);
        return item;
    }
    
    private final ListItem placeInRow(final ListItem listItem) {
        if (this.items.size() > 0) {
            final ListItem listItem2 = (ListItem) this.items.lastElement();
            // Right-aligned against viewWidth on the last item's row.
            listItem.x = this.viewWidth - listItem.width;
            listItem.y = listItem2.y;
            this.appendItem(listItem);
        }
        else {
            this.addItem(listItem);
        }
        return listItem;
    }
    
    public final ListItem addSameRowLabel(final String s, final int n) {
        final ListItem item;
        (item = this.createItem(s)).color = 5876190;
        if (this.items.size() > 0) {
            final ListItem listItem = (ListItem) this.items.lastElement();
            // Placed directly after the last item's right edge, with no width check.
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
        // Selection is cleared first so that a press outside every row leaves nothing selected.
        this.currentItem = null;
        this.selectedIndex = -1;
        this.selectItemAtPointer();
        System.out.println("::::::::::CM_list selIdx:" + this.selectedIndex);
        if (selectedIndex == -1) {
            return;
        }
        ListItem selectedItem;
        if ((selectedItem = this.getSelectedItem()) instanceof ActionItem || selectedItem instanceof ToggleItem) {
            // Converts the shared pointer coordinates into list-content coordinates for the item,
            // and they stay converted after this call. selectItemAtPointer has already read the
            // raw values, so the order matters.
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
            // Same conversion as on press, done after the hit test.
            MainCanvas.pointerX -= originX;
            MainCanvas.contentPointerY = (MainCanvas.pointerY = MainCanvas.pointerY - originY - paddingTop) + scrollY;
            System.out.println(".............item pointerReleased");
            selectedItem.pointerReleased();
        }
        if (selectedIndex == -1) {
            return;
        }
        // The listener receives command 1 only when the release landed on a row.
        if (listener != null) {
            System.out.println("...menuAction...");
            listener.onEvent(this, 1);
        }
        return;
    }
    
    public final boolean isPointerInside() {
        if (GraphicsUtil.pointInRect(MainCanvas.pointerX, MainCanvas.pointerY, originX, originY, viewWidth, innerHeight)) {
            return true;
        }
        System.out.println("FFFFFFFFFFFFFF: MyCanvas.pointerX:" + MainCanvas.pointerX + " MyCanvas.pointerY:" + MainCanvas.pointerY + " rectX:" + originX + " rectY:" + originY + " viewW:" + viewWidth + " viewH:" + innerHeight);
        System.out.println("yOff:" + scrollY + " MyCanvas.graphics.getTranslateY():" + MainCanvas.graphics.getTranslateY());
        return false;
    }
    
    public void selectItemAtPointer() {
        System.out.println("++++++++++++++++++++++++++++++current selIdx:" + this.selectedIndex);
        if (this.currentItem != null) {
            GraphicsUtil.log("  " + this.currentItem);
            this.currentItem.pointerPressed();
        }
        // Pointer position relative to the list origin, below the top padding where the rows are
        // drawn, with the current graphics translation removed.
        final int n = MainCanvas.pointerX - MainCanvas.graphics.getTranslateX() - this.originX;
        int n2 = MainCanvas.pointerY - MainCanvas.graphics.getTranslateY() - this.originY - this.paddingTop;
        // The viewport test comes before scrollY is added, so rows scrolled out of view cannot be
        // hit.
        if (!GraphicsUtil.pointInRect(n, n2, 0, 0, this.viewWidth, this.innerHeight)) {
            return;
        }
        n2 += this.scrollY;
        short n3 = -1;
        for (short n4 = 0; n4 < this.visibleItems.size(); ++n4) {
            final ListItem listItem = (ListItem) this.visibleItems.elementAt(n4);
            // With rectHighlight the whole row width is hit-tested; otherwise only the item's own
            // bounds are. The first match wins.
            if (this.rectHighlight) {
                if (GraphicsUtil.pointInRect(n, n2, 0, listItem.y, this.viewWidth, listItem.height)) {
                    n3 = n4;
                    break;
                }
            }
            else if (listItem.contains(n, n2)) {
                n3 = n4;
                break;
            }
        }
        System.out.println("********************************************pIdx:" + n3 + "      selIdx:" + this.selectedIndex);
        if (n3 == -1) {
            return;
        }
        final boolean changed = this.selectedIndex != n3;
        this.selectIndex(n3);
        if (changed) {
            this.refresh(true);
            return;
        }
        this.refresh(true);
        return;
    }
    
    public final void reselect() {
        this.refresh(true);
    }
    
    public final void refresh(final boolean fromPointer) {
        this.dispatchCommand(fromPointer, this.selectedIndex);
    }
    
    public final void ensureSelectionVisible() {
        // Runs clampSelection first, so callers may step the index out of range and rely on this
        // to wrap or clamp it.
        this.clampSelection();
        if (!this.selectable) {
            return;
        }
        if (this.selectedIndex == -1 || this.visibleItems.size() <= 0) {
            return;
        }
        final ListItem obj = (ListItem) this.visibleItems.elementAt(this.selectedIndex);
        // Top and bottom edges of the selected item relative to the viewport.
        final int n = obj.y - this.scrollY;
        final int n2 = obj.y + obj.height - this.scrollY;
        final boolean topVisible = GraphicsUtil.inRange(n, 0, this.innerHeight);
        final boolean bottomVisible = GraphicsUtil.inRange(n2, 0, this.innerHeight);
        boolean scrollUp = false;
        boolean scrollDown = false;
        // scroll so that the selected item's top or bottom edge comes into view
        if (!topVisible && !bottomVisible) {
            // An item wholly above the viewport scrolls its top to 0, and one wholly below scrolls
            // its bottom to innerHeight. With innerHeight 100, scrollY 50 and an item at y 180
            // with height 20, n is 130, n2 is 150 and scrollY becomes 100. scrollY is not clamped
            // to the content here.
            if (n2 < 0) {
                scrollUp = true;
            }
            else if (this.innerHeight < n) {
                scrollDown = true;
            }
        }
        else {
            scrollUp = !topVisible;
            scrollDown = !bottomVisible;
        }
        if (scrollUp) {
            this.scrollY += n;
        }
        if (scrollDown) {
            this.scrollY += n2 - this.innerHeight;
        }
    }
    
    @Override
	public void onKeyAction() {
        if (!this.selectable) {
            return;
        }
        // Actions 1 and 6 step the selection on every press. Other actions step only once the key
        // has repeated more than 6 times, and then the repeat action is used.
        this.updateInput();
        if (this.currentItem != null) {
            this.currentItem.keyAction();
        }
        int n = MainCanvas.keyAction;
        if (this.altKeys) {
            n = MainCanvas.altKeyAction;
        }
        if (n != 1 && n != 6) {
            if (MainCanvas.keyRepeatCount > 6) {
                n = MainCanvas.repeatKeyAction;
                if (this.altKeys) {
                    n = MainCanvas.altRepeatKeyAction;
                }
                this.moveSelection(n);
            }
        }
        else {
            this.moveSelection(n);
        }
        // With menuKeys, actions 2 and 5 dispatch leftCommand and rightCommand.
        if (this.menuKeys) {
            switch (n) {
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
    
    public final void dispatchCommand(final boolean fromPointer, final int n) {
        // -2 becomes a dispatch of the current selectedIndex.
        if (n == -2) {
            this.refresh(fromPointer);
            return;
        }
        super.dispatchCommand(fromPointer, n);
    }
    
    private final void moveSelection(final int n) {
        switch (n) {
            case 1:
            case 6: {
                if (n == 1) {
                    // The index may leave the range, for example going from -1 to -2;
                    // ensureSelectionVisible clamps or wraps it.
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
        // -1 scrolls the first item into view and then leaves nothing selected.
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
        if (GraphicsUtil.pointInRect(MainCanvas.pressX, MainCanvas.pressY, this.originX, this.originY, this.viewWidth, this.innerHeight)) {
            // The scroll offset at press time is the base for the whole drag.
            if (MainCanvas.pointerDown && !MainCanvas.dragging) {
                this.savedScrollY = this.scrollY;
            }
            if (MainCanvas.dragging && this.scrollable) {
                final int dragStartY = MainCanvas.dragStartY;
                final int dragLastY = MainCanvas.dragLastY;
                final int innerHeight = this.innerHeight;
                final int savedScrollY = this.savedScrollY;
                final int contentHeight = this.contentHeight;
                // Dragging up scrolls down. A saved offset of 40, dragStartY 200 and dragLastY 150
                // give 90, kept within 0..contentHeight-innerHeight.
                this.scrollY = ((contentHeight != 0 && contentHeight >= innerHeight) ? ScrollMath.clampScroll(false, savedScrollY, dragStartY - dragLastY, innerHeight, contentHeight) : savedScrollY);
                System.out.println("################" + this.scrollY + "  PointY:" + MainCanvas.pointerY + " ###startY:" + MainCanvas.dragStartY + " ###LastY:" + MainCanvas.dragLastY);
            }
        }
        this.paintContent(graphics);
    }
    
    public final ListItem getSelectedItem() {
        // Reads items, which is the same Vector as visibleItems.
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
        // Read once at class load; each list copies it in its constructor.
        ItemList.defaultFont = GraphicsUtil.font;
    }
}
