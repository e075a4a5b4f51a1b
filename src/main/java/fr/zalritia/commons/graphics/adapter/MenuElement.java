package fr.zalritia.commons.graphics.adapter;

import android.view.View;

/**
 * One entry of a popup menu (MenuPopupAdapter): its ready-made view and its click.
 */
public class MenuElement {

    private final View view;
    private final View.OnClickListener onClickListener;

    public MenuElement(View view, View.OnClickListener onClickListener) {
        this.view = view;
        this.onClickListener = onClickListener;
    }

    public View getView() {
        return view;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
