/*
 * Renders a row of selectable menu items into a container and keeps one index selected. init picks
 * a layout strategy from the container type and the theme's resource ids, rebuilds every child
 * view, marks the item at selectIndex and reports it to the OnSelectedItemListener. Clicks go
 * through BarMenuListener, which stores the new index and calls init again, so each selection
 * change rebuilds the whole bar and fires the listener. BarMenuTheme bundles the text layout, an
 * optional image layout and the selected-image background, where an id of 0 means that part is
 * absent. Nothing is drawn until init or a selection setter runs.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TextViewSelector;
import fr.zalritia.commons.hasAppiumId;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.withDisplayableLib;

import java.util.List;

public class BarMenuSelector<T extends ViewGroup>{

    /**
     * Each theme supplies the TextViewSelector layout; the last three also give an
     * ImageViewColored layout and its selected background. One-argument themes keep both image ids
     * at 0, so outside a FrameLayout they use the flat addToContainer layout.
     */
    public enum BarMenuTheme{
        STAT(R.layout.bar_selector_stat),
        NAV_TXT_GREEN(R.layout.bar_selector_nav_txt_green),
        NAV_BOT_GREEN(R.layout.bar_selector_nav_bot_green),
        NAV_BOT_BLACK(R.layout.bar_selector_nav_bot_black),
        NAV_BOT_GREY(R.layout.bar_selector_nav_bot_grey),
        BASIC(R.layout.bar_selector_basic),
        NAV_BOT_GREEN_AND_BLACK(R.layout.bar_selector_nav_bot_green_and_white, R.layout.image_view_colored_green_bottom, R.drawable.p_object_menu_selecter_bottom_green),
        NAV_BOT_BLUE_AND_BLACK(R.layout.bar_selector_nav_bot_green_and_white, R.layout.image_view_colored_green_bottom, R.drawable.p_object_menu_selecter_bottom_blue),
        NAV_BOT_RED_AND_BLACK(R.layout.bar_selector_nav_bot_red_and_white, R.layout.image_view_colored_red_bottom, R.drawable.p_object_menu_selecter_bottom_red)
        ;

        int resTextViewId = 0;
        int resImageColorViewId = 0;
        int resImageColorViewBackgroundId = 0;
        /**
         * Delegates with 0 for both image ids, meaning no image view and no selected background.
         */
        BarMenuTheme(int townTextView) {
            this(townTextView, 0, 0);
        }
        BarMenuTheme(int townTextView, int resImageColorViewId) {
            this(townTextView, resImageColorViewId, 0);
        }
        BarMenuTheme(int townTextView, int resImageColorView, int backgroundColorView){
            this.resTextViewId = townTextView;
            this.resImageColorViewId = resImageColorView;
            this.resImageColorViewBackgroundId = backgroundColorView;
        }
    }

    private T container;
    private Activity activity;
    private List<BarMenuItem> items;
    private int selectIndex;
    /**
     * Starts as a no-op so init can report the selection before any listener is set.
     */
    private OnSelectedItemListener listener = new OnSelectedItemListener(){
        @Override
        public void onItemSelected(BarMenuItem item) {}
    };
    private int textViewSelectorResourceId = 0;
    private int imageColorViewRessourceId = 0;
    private int imageColorViewSelectedBackgroundResId = 0;

    public BarMenuSelector(Activity activity, T container, List<BarMenuItem> items, BarMenuTheme barMenuTheme){
        this(activity, container, items, barMenuTheme.resTextViewId, barMenuTheme.resImageColorViewId, barMenuTheme.resImageColorViewBackgroundId);
    }

    public BarMenuSelector(Activity activity, T container, List<BarMenuItem> items, int textViewSelectorResourceId){
        this(activity, container, items, textViewSelectorResourceId, 0, 0);
    }

    public BarMenuSelector(Activity activity, T container, List<BarMenuItem> items, int textViewSelectorResourceId, int imageColorViewRessourceId, int imageColorViewSelectedBackgroundResId){
        this.activity = activity;
        this.container = container;
        this.items = items;
        this.selectIndex = 0;
        this.textViewSelectorResourceId = textViewSelectorResourceId;
        this.imageColorViewRessourceId = imageColorViewRessourceId;
        this.imageColorViewSelectedBackgroundResId = imageColorViewSelectedBackgroundResId;
    }

    public void setOnSelectedItemListener(OnSelectedItemListener listener){
        this.listener = listener;
    }

    /**
     * Matches each item by toString and rebuilds for every match, so the last matching index wins.
     * With no match the bar is left as it is and nothing is rebuilt; item must be non-null.
     */
    public void setSelectedItem(Object item){
        for(int i=0; i<items.size(); i++){
            if(item.toString().equals(items.get(i).toString())){
                selectIndex = i;
                init();
            }
        }
    }

    /**
     * The index is not range-checked, and init passes it to items.get, so it must lie between 0
     * and size()-1.
     */
    public void setSelectedIndex(int index){
        this.selectIndex = index;
        init();
    }

    public int size(){
        return items.size();
    }

    public interface OnSelectedItemListener{
        void onItemSelected(BarMenuItem item);
    }

    /**
     * A FrameLayout container always takes the nested-row path, whatever ids are set. Otherwise,
     * columns with spacers need both a text and an image layout, and anything else gets flat
     * children. Every path clears the container first and ends by reporting
     * items.get(selectIndex), so items must be non-empty.
     */
    public void init(){
        if(container instanceof FrameLayout){
            addToFrameLayout();
        }else if(textViewSelectorResourceId!=0 && imageColorViewRessourceId!=0){
            addToLinearLayout();
        }else{
            addToContainer();
        }
    }

    /**
     * Builds one horizontal row inside the frame, with a vertical column per item holding the text
     * view on top and the optional image below. The column, not the text view, takes the click and
     * carries the item's Appium id as content description.
     */
    private void addToFrameLayout(){
        container.removeAllViews();
        LinearLayout fill = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dummy_linear_layout, container, false);
        fill.setOrientation(LinearLayout.HORIZONTAL);
        for(int i=0; i<items.size(); i++) {
            LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dummy_linear_layout, fill, false);
            ll.setOrientation(LinearLayout.VERTICAL);
            TextViewSelector btn = (TextViewSelector) activity.getLayoutInflater().inflate(textViewSelectorResourceId, ll, false);
            ImageViewColored imgColor = null;
            if(imageColorViewRessourceId!=0){
                imgColor = (ImageViewColored) activity.getLayoutInflater().inflate(imageColorViewRessourceId, ll, false);
                addImage(imgColor, i);
            }
            addText(btn, i);
            ll.addView(btn);
            if(imgColor!=null) {
                ll.addView(imgColor);
            }
            ll.setOnClickListener(new BarMenuListener(i));
            ll.setContentDescription(items.get(i).getAppiumId());
            fill.addView(ll);
        }
        container.addView(fill);
        listener.onItemSelected(items.get(selectIndex));
    }

    /**
     * Adds a spacer before and after each column. Two items give space, column 0, space, space,
     * column 1, space: two spacers between neighbours and one at each edge.
     */
    private void addToLinearLayout(){
        container.removeAllViews();
        for(int i=0; i<items.size(); i++){
            LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dummy_linear_layout, container, false);
            ll.setOrientation(LinearLayout.VERTICAL);
            addSpace(container);
            TextViewSelector btn = (TextViewSelector) activity.getLayoutInflater().inflate(textViewSelectorResourceId, ll, false);
            ImageViewColored imgColor = null;
            if(imageColorViewRessourceId!=0){
                imgColor = (ImageViewColored) activity.getLayoutInflater().inflate(imageColorViewRessourceId, ll, false);
                addImage(imgColor, i);
            }
            addText(btn, i);
            ll.addView(btn);
            if(imgColor!=null) {
                ll.addView(imgColor);
            }
            ll.setOnClickListener(new BarMenuListener(i));
            container.addView(ll);
            addSpace(container);
        }
        listener.onItemSelected(items.get(selectIndex));
    }

    /**
     * Adds text and image views directly as siblings in the container, each text followed by its
     * image if any; only the text view takes clicks.
     */
    private void addToContainer(){
        container.removeAllViews();
        for(int i=0; i<items.size(); i++) {
            TextViewSelector btn = (TextViewSelector) activity.getLayoutInflater().inflate(textViewSelectorResourceId, container, false);
            ImageViewColored imgColor = null;
            if(imageColorViewRessourceId!=0){
                imgColor = (ImageViewColored) activity.getLayoutInflater().inflate(imageColorViewRessourceId, container, false);
                addImage(imgColor, i);
            }
            btn.setOnClickListener(new BarMenuListener(i));
            addText(btn, i);
            container.addView(btn);
            if(imgColor!=null) {
                container.addView(imgColor);
            }
        }
        listener.onItemSelected(items.get(selectIndex));
    }

    private void addSpace(T container){
        Space space = (Space) activity.getLayoutInflater().inflate(R.layout.space, container, false);
        container.addView(space);
    }

    /**
     * Labels come from getDisplayableLib when the item implements withDisplayableLib, and from
     * toString otherwise; the lowercased label becomes the content description.
     */
    private void addText(TextViewSelector btn, int i){
        String text;
        if(items.get(i) instanceof withDisplayableLib) {
            text = ((withDisplayableLib) items.get(i)).getDisplayableLib(activity);
            btn.setText(((withDisplayableLib) items.get(i)).getDisplayableLib(activity));
            btn.setContentDescription(((withDisplayableLib) items.get(i)).getDisplayableLib(activity).toLowerCase());
        }else {
            text = items.get(i).toString();
            btn.setText(items.get(i).toString());
            btn.setContentDescription(text.toLowerCase());
        }
        // Position sets the end shapes: three items give left, mid, right, and a single item gets
        // left because index 0 is tested first.
        if (i == 0) {
            btn.setPosition(TextViewSelector.Position.left);
        } else if (i == items.size() - 1) {
            btn.setPosition(TextViewSelector.Position.right);
        } else {
            btn.setPosition(TextViewSelector.Position.mid);
        }
        btn.setSelected(i == selectIndex);
    }

    /**
     * The image is marked only when a selected background is set; otherwise it keeps its inflated
     * state.
     */
    private void addImage(ImageViewColored btn, int i){
        if(btn != null){
            if(imageColorViewSelectedBackgroundResId!=0) {
                btn.setSelected(i == selectIndex, imageColorViewSelectedBackgroundResId);
            }
        }
    }

    public interface BarMenuItem extends hasAppiumId {
        String getActionName();
    }

    /**
     * Its base class receives the bar-click log element and the item's action name. A click stores
     * the index and calls init, which rebuilds all views and fires the listener even when the same
     * item is clicked again.
     */
    private class BarMenuListener extends PerformedClickListener {
        private int index;

        private BarMenuListener(int index){
            super(Log_User.Element.BAR_MENU_SELECTOR_CLICK_ITEM, items.get(index).getActionName());
            this.index = index;
        }

        @Override
        public void performClick(View v) {
            BarMenuItem item = items.get(index);
            selectIndex = index;
            init();
        }
    };
}
