package unnamed;

/**
 * A list row that takes the touch itself: ItemList hands it pointerPressed and pointerReleased
 * in list coordinates. The hall builds no such row, so it adds nothing to ListItem.
 */
public class ActionItem extends ListItem {
}
