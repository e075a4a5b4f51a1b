/*
 * Feeds a menu list that mixes two row kinds. A MenuComponent with a null title is drawn as a
 * horizontal divider. Any other component becomes a line showing its title, with a ripple, its
 * click listener and an Appium id built from the title. Both kinds are inflated fresh on every
 * getView call, and convertView is not used.
 */
package fr.zalritia.commons.graphics.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class RCMenuAdapter extends BaseAdapter {

    /**
     * View type values must stay within 0 to getViewTypeCount() minus one, as the list's recycling
     * requires.
     */
    private static final int TYPE_COMPONENT_LINE = 0;
    private static final int TYPE_DIVIDER = 1;

    private final List<MenuComponent> menuComponents;

    public RCMenuAdapter(List<MenuComponent> menuComponents) {
        this.menuComponents = menuComponents;
    }

    @Override
    public int getCount() {
        return menuComponents.size();
    }

    @Override
    public Object getItem(int position) {
        return menuComponents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type check decides the layout, so a component with a null title never reaches
        // initComponentView.
        return getItemViewType(position) == TYPE_COMPONENT_LINE ? initComponentView(parent, position) : initDividerView(parent);
    }

    private View initDividerView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_divider_view, parent, false);
    }

    private View initComponentView(ViewGroup parent, int position) {
        MenuComponent component = menuComponents.get(position);
        View lineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lmb_tablet_menu_line, parent, false);

        // Applies a ripple in the light grey colour resource to the line view.
        DisplayUtils.addRippleEffect(R.color.gris_clair, new View[]{lineView});
        TextView lineTitleTextView = (TextView) lineView.findViewById(R.id.line_title);
        lineTitleTextView.setSelected(true);
        lineTitleTextView.setText(component.getTitle());
        lineView.setOnClickListener(component.getOnClickListener());
        // The title is part of the Appium id, so each menu line can be located by its text.
        Appium.setId(lineView, Appium.AppiumId.MENU_GENERAL_ITEM, component.getTitle());
        return lineView;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null title is the only marker of a divider; an empty string still counts as a normal
        // line.
        boolean isDivider = ((MenuComponent) getItem(position)).getTitle() == null;
        return isDivider ? TYPE_DIVIDER : TYPE_COMPONENT_LINE;
    }
}
