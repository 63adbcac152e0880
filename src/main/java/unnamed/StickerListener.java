package unnamed;

/**
 * What the item manager (historyView) reports to its view about the items on it.
 */
public interface StickerListener {

    /** Something changed that needs a redraw. */
    void onStickerChanged();

    void onItemSelected(TransformableItem item);

    /** A touch ended after a move, turn or stretch, or landed on no item. */
    void onInteractionEnd();

    void onItemAdded(TransformableItem item);

    /** Touch down and then a tap on the selected item. */
    void onItemEdited(TransformableItem item);

    /** The item was deleted with its delete handle. */
    void onItemDeleted(TransformableItem item);

    /** The opacity handle was touched. */
    void showOpacityPopup(TransformableItem item);

    /** The flip handle was touched. */
    void onItemFlipped(TransformableItem item);

    /** A turn or resize with the drag handle ended. */
    void onItemRotated(TransformableItem item);
}
