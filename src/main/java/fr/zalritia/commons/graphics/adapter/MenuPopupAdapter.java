/*
 * Adapts a list of MenuElement objects that build their own views. For each position, getView
 * returns the element's view with the element's click listener attached, and convertView is
 * ignored.
 */
package fr.zalritia.commons.graphics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MenuPopupAdapter extends BaseAdapter {

    private List<MenuElement> menuElements;

    public MenuPopupAdapter(List<MenuElement> menuElements) {
        this.menuElements = menuElements;
    }

    @Override
    public int getCount() {
        return menuElements.size();
    }

    @Override
    public Object getItem(int position) {
        return menuElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All items report id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuElement element = menuElements.get(position);
        View view = element.getView();
        // The listener is set again on every call to getView.
        view.setOnClickListener(element.getOnClickListener());
        return view;
    }
}
