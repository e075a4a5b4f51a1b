/*
 * Builds a single-choice field from a list of selectables laid out in a row or a column; the field
 * value is the one currently checked, or null. Each selectable is inflated and given its initial
 * check state, then wired so that checking it makes it the value, unchecks all the others and
 * notifies OnSelectedChoice. Unchecking the current value clears it. Unchecking the others fires
 * their own listeners with false, which is why the value is set before that loop runs.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public abstract class MultiChoiceFillFieldLine extends FillFieldLine<FillFieldSelectable> {

    protected List<FillFieldSelectable> selectables;
    private LinearLayout layout;
    /**
     * Takes LinearLayout.HORIZONTAL or VERTICAL; it sets the box orientation and the spacing each
     * item gets.
     */
    private int orientation; //default horizontal
    private OnSelectedChoice onSelectedChoice;

    public MultiChoiceFillFieldLine(String label, LINE_STYLE lineStyle, List<FillFieldSelectable> selectables, int orientation, Log_User.Element element, Object... params) {
        this(label, lineStyle, selectables, null, orientation, element, params);
    }

    public MultiChoiceFillFieldLine(String label, LINE_STYLE lineStyle, List<FillFieldSelectable> selectables, Log_User.Element element, Object... params) {
        this(label, lineStyle, selectables, null, LinearLayout.HORIZONTAL, element, params);
    }

    public MultiChoiceFillFieldLine(String label, LINE_STYLE lineStyle, List<FillFieldSelectable> selectables, FillFieldSelectable selectedChoice, int orientation, Log_User.Element element, Object... params) {
        super(label, lineStyle, selectedChoice, element, params);
        this.selectables = selectables;
        this.orientation = orientation;
    }

    protected View initField(LayoutInflater inflater, ViewGroup layout) {
        this.layout = new LinearLayout(layout.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.layout.setLayoutParams(layoutParams);
        this.layout.setOrientation(orientation);

        for(final FillFieldSelectable selectable:this.selectables){
            LinearLayout.LayoutParams externalSLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Vertical stacks get 15dp above each item, and horizontal rows get 25dp to the right
            // of each item.
            if(orientation == LinearLayout.VERTICAL)
                externalSLP.setMargins(0, DisplayUtils.convertDpToPixelInt(15, layout.getContext()), 0, 0);
            else
                externalSLP.setMargins(0, 0, DisplayUtils.convertDpToPixelInt(25, layout.getContext()), 0);
            View externalSelectable = selectable.getView(inflater, this.layout);
            externalSelectable.setLayoutParams(externalSLP);
            // Done before the toggle listener is attached, so restoring the initial state is not
            // logged and does not count as a user choice.
            selectable.setChecked(selectable.selected);
            selectable.setOnToggleListener(new FillFieldSelectable.OnToggleListener() {
                @Override
                public void isToggled(boolean isToggled) {
                    selectable.setSelected(isToggled);
                    // Logging is skipped when no element was given; the extra params are passed
                    // only when there are some.
                    if(element != null){
                        if(params != null && params.length > 0) {
                            Log_User.logClick(element, selectable.getLabel(MultiChoiceFillFieldLine.this.layout.getContext()), isToggled, params);
                        }else {
                            Log_User.logClick(element, selectable.getLabel(MultiChoiceFillFieldLine.this.layout.getContext()), isToggled);
                        }
                    }
                    if(isToggled){
                        // Set before the others are unchecked. Each of them then fires
                        // isToggled(false), and because its id no longer matches getValue, it
                        // leaves the new value alone. Example: with A as the value, checking B
                        // sets the value to B; A's false callback then sees B as the value and
                        // does nothing.
                        setValue(selectable);
                        for(FillFieldSelectable sl:selectables){
                            if(sl.getId() != selectable.getId())
                                sl.setChecked(false);
                        }
                        if(onSelectedChoice != null){
                            onSelectedChoice.onSelected(selectable);
                        }
                    }else{
                        // Only unchecking the current value clears it; other items going to false,
                        // including the cascade above, are ignored here.
                        if(getValue() != null && selectable.getId() == getValue().getId()) {
                            setValue(null);
                            if(onSelectedChoice != null){
                                onSelectedChoice.onSelected(null);
                            }
                        }
                    }

                }
            });

            this.layout.addView(externalSelectable);
        }
        return this.layout;
    }

    public List<FillFieldSelectable> getSelectables(){
        return selectables;
    }

    /**
     * Needs initField to have run first, because layout is created there.
     */
    public void setAlpha(float alpha){
        layout.setAlpha(alpha);
    }

    public void setOnSelectedChoice(OnSelectedChoice onSelectedChoice) {
        this.onSelectedChoice = onSelectedChoice;
    }

    public interface OnSelectedChoice{
        void onSelected(FillFieldSelectable choice);
    }
}
