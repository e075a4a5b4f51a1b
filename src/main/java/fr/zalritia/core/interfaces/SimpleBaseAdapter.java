package fr.zalritia.core.interfaces;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list: the count, items and ids (the positions) come from the list, only
 * getView is left to write.
 */
public abstract class SimpleBaseAdapter extends BaseAdapter {

    protected List<?> items;

    public SimpleBaseAdapter(List<?> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
