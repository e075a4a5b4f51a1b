/*
 * ItemTouchHelper asks getMovementFlags for each item, reports moves and swipes through onMove and
 * onSwiped, and brackets each gesture with onSelectedChanged and clearView. dragFrom links the two
 * ends of a drag: set when it starts, it makes clearView tell the adapter where the item was
 * dropped, then goes back to -1.
 */
package fr.zalritia.commons.graphics.dragRecyclerViewHelper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback passing long-press drags and swipes on to an ItemTouchHelperAdapter:
 * drags in every direction on a grid, up and down on a list; swipes left or right where the
 * adapter allows them.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    /**
     * -1 means no drag is in progress; swipes leave it unchanged, so onItemDropped fires only
     * after a drag.
     */
    private int dragFrom = -1;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The adapter decides per item and direction; e.g. allowing only END lets the row swipe
        // one way, and denying both keeps it draggable but not swipeable.
        int position = viewHolder.getAdapterPosition();
        int swipeFlags = 0;
        if (adapter.isAnimated(position, ItemTouchHelper.START)) swipeFlags |= ItemTouchHelper.START;
        if (adapter.isAnimated(position, ItemTouchHelper.END)) swipeFlags |= ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap places; false leaves the positions unchanged.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter reports whether it applied the move; ItemTouchHelper treats true as the item
        // having moved.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Either allowed direction dismisses the item; the direction is not passed on.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a gesture ends the idle state comes with a null view holder, so clean-up is done in
        // clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragFrom = viewHolder.getAdapterPosition();
                adapter.onDragStart(dragFrom);
            }
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        // Reset before calling the adapter so each drag reports exactly one drop, at the item's
        // final position after all moves.
        if (dragFrom != -1) {
            dragFrom = -1;
            adapter.onItemDropped(viewHolder.getAdapterPosition());
        }
    }
}
