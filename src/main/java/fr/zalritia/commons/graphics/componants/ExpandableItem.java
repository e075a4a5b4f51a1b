/*
 * Wraps a given view in an inflated row with a title, and that row can show or hide the view.
 * createView must run before getLineContainer or any click, since it sets item, container and
 * arrow. A row built expanded hides its arrow and gets no click listener, so it stays open. A row
 * built collapsed toggles on a header tap, animating the arrow and the container. The
 * three-argument constructor starts expanded, and setBordsVisible affects only later createView
 * calls.
 */
package fr.zalritia.commons.graphics.componants;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.AnimationUtils;

public class ExpandableItem {
    private LayoutInflater inflater;
    private String title;
    private View viewToExpand;
    private boolean expand = false;
    private boolean isBordsVisible = true;
    private View item;
    private LinearLayout container;
    private View arrow;

    public ExpandableItem(LayoutInflater inflater, String title, View viewToExpand, boolean expand) {
        this.inflater = inflater;
        this.title = title;
        this.viewToExpand = viewToExpand;
        this.expand = expand;
    }
    public ExpandableItem(LayoutInflater inflater, String title, View viewToExpand) {
        this(inflater, title, viewToExpand, true);
    }

    public LinearLayout getLineContainer(){
        return item.findViewById(R.id.line_container);
    }

    public View createView(){
        // Inflated without a parent; the caller attaches the returned view.
        item = inflater.inflate(R.layout.expandable_item_layout, null,false);
        TextView lineTitle = item.findViewById(R.id.line_title);
        lineTitle.setText(title);

        item.findViewById(R.id.view_ligne_haut).setVisibility(isBordsVisible ? View.VISIBLE : View.GONE);
        item.findViewById(R.id.view_ligne_bas).setVisibility(isBordsVisible ? View.VISIBLE : View.GONE);

        container = item.findViewById(R.id.container);
        container.removeAllViews();
        // Under Android's rule, viewToExpand must have no parent here, so calling createView again
        // throws unless it was detached first.
        container.addView(viewToExpand);
        container.setVisibility(expand ? View.VISIBLE : View.GONE);

        arrow = item.findViewById(R.id.arrow);
        if(expand) {
            arrow.setVisibility(View.GONE);
        } else {
            item.findViewById(R.id.linear_layout_item).setOnClickListener(onClickExpand);

            // Only reached when expand is false, so the rotation set here is always 0.
            arrow.setRotation(expand ? 180 : 0);
        }

        return item;
    }

    public void setBordsVisible(boolean isOnBords) {
        this.isBordsVisible = isOnBords;
    }

    private View.OnClickListener onClickExpand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state flips before animating: 180 degrees goes with the open container, 0 with
            // the closed one.
            expand = !expand;
            if(expand){
                arrow.animate().rotation(180).start();
                AnimationUtils.expand(container);
            }else{
                arrow.animate().rotation(0).start();
                AnimationUtils.collapse(container);
            }
        }
    };

}
