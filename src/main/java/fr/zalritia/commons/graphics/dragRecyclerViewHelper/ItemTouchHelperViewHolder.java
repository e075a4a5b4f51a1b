package fr.zalritia.commons.graphics.dragRecyclerViewHelper;

/**
 * View holder side of the drag and swipe gestures: told when its item is picked up and released.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
