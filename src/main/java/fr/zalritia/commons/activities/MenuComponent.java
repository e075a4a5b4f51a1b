package fr.zalritia.commons.activities;

import android.content.Context;
import android.view.View;

/**
 * One line of the main menu: a title and what a click does. A null title makes it a divider
 * (see MenuComponentDivider and RCMenuAdapter).
 */
public class MenuComponent {

    private final String title;
    private final View.OnClickListener onClickListener;

    public MenuComponent(String title, View.OnClickListener onClickListener) {
        this.title = title;
        this.onClickListener = onClickListener;
    }

    public MenuComponent(Context context, int titleResId, View.OnClickListener onClickListener) {
        this(context.getResources().getString(titleResId), onClickListener);
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
