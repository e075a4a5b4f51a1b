package fr.zalritia.commons.graphics.dragRecyclerViewHelper;

/**
 * Adapter side of the drag and swipe gestures handled by SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    /**
     * An item was dragged over another position; true when the move was applied.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * An item was swiped away.
     */
    void onItemDismiss(int position);

    default void onDragStart(int position) {
    }

    default void onItemDropped(int position) {
    }

    /**
     * Whether the item may be swiped in that direction (ItemTouchHelper.START / END), its view
     * following the finger.
     */
    default boolean isAnimated(int position, int direction) {
        return true;
    }
}
