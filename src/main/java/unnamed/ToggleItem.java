package unnamed;

/**
 * A list row that switches on a touch: ItemList hands it pointerPressed and pointerReleased in
 * list coordinates. The hall builds no such row, so it adds nothing to ListItem.
 */
public class ToggleItem extends ListItem {
}
