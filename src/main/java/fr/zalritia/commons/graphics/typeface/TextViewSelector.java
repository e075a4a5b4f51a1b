/*
 * Text view used as a selector cell, with selected and unselected looks taken from resources in
 * the barMenuSelectorCell attributes. The constructor stores text colors, backgrounds and an
 * appearance code. setSelected(boolean) applies the color, the font and a background chosen by the
 * cell's position, which setPosition sets beforehand.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.UiUtils;

public class TextViewSelector extends AppCompatTextView {

    private Position position = Position.mid;

    public static final int TYPE_TXT_REGULAR = 0;
    public static final int TYPE_TXT_BOLD = 1;

    public TextViewSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.barMenuSelectorCell, 0, 0);
        // TYPE_TXT_BOLD gives a semibold font while selected; any other value keeps the regular
        // font in both states.
        selectedTxtAppearance = typedArray.getInt(R.styleable.barMenuSelectorCell_selectedTextAppearance, TYPE_TXT_REGULAR);
        resTxtSelected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_selectedTextColor, R.color.noir);
        resTxtUnselected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_unselectedTextColor, R.color.noir);

        resMenuSelected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_selectedBackgroundColor, R.color.noir);
        resMenuUnselected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_unselectedBackgroundColor, R.color.transparent);

        // Left and right backgrounds fall back to the middle ones when their attributes are
        // absent, so one pair of backgrounds serves every position unless overridden.
        resLeftSelected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_resLeftSelected, resMenuSelected);
        resLeftUnselected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_resLeftUnselected, resMenuUnselected);
        resRightSelected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_resRightSelected, resMenuSelected);
        resRightUnselected = typedArray.getResourceId(R.styleable.barMenuSelectorCell_resRightUnselected, resMenuUnselected);

        typedArray.recycle();
    }

    int selectedTxtAppearance;
    int resTxtSelected;
    int resTxtUnselected;
    int resMenuSelected;
    int resMenuUnselected;
    int resLeftSelected;
    int resLeftUnselected;
    int resRightSelected;
    int resRightUnselected;

    /**
     * Only stored; the new position takes effect on the next setSelected call.
     */
    public void setPosition(Position position) {
        this.position = position;
    }

    public enum Position {
        left, mid, right
    }

    public void setUnselected() {
        setSelected(false);
    }

    public void setSelected() {
        setSelected(true);
    }

    /**
     * Applies the state from stored resources without calling the superclass, so the view's
     * built-in selected state is not changed. Example: position right, selected true and
     * appearance 1 give the resTxtSelected color, OPENSANS_SEMIBOLD and the resRightSelected
     * background.
     */
    @Override
    public void setSelected(boolean selected) {
        setTextColor(getResources().getColor(selected ? resTxtSelected : resTxtUnselected));
        UiUtils.setFont(this, selected && selectedTxtAppearance == TYPE_TXT_BOLD ? UiUtils.FontsManager.OPENSANS_SEMIBOLD : UiUtils.FontsManager.OPENSANS_REGULAR);
        switch (position) {
            case left:
                setBackgroundResource(selected ? resLeftSelected : resLeftUnselected);
                break;
            case mid:
                setBackgroundResource(selected ? resMenuSelected : resMenuUnselected);
                break;
            case right:
                setBackgroundResource(selected ? resRightSelected : resRightUnselected);
                break;
        }
    }
}
