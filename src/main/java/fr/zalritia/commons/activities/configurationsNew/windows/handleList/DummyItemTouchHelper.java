/*
 * Touch handler that ignores drag, drop and dismiss events and returns false for moves and
 * animation; ConfigHandleElementWindow uses it until a real handler is set.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;

public class DummyItemTouchHelper implements ItemTouchHelperAdapter {
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onDragStart(int pPosition) {

    }

    @Override
    public void onItemDropped(int pPosition) {

    }

    @Override
    public void onItemDismiss(int pPosition) {

    }

    @Override
    public boolean isAnimated(int pPosition, int pDirection) {
        return false;
    }
}
