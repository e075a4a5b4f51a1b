/*
 * Multiple-choice input drawn as checkboxes, one CustomCheckbox per element. Checking a box adds
 * its value to selectedValues, and unchecking removes it. getSelectedValue returns the checked
 * values in the order of elements, not in click order. setSelectedValue resets the list and then
 * sets each checkbox's checked state from the given values. The warning is shown by swapping the
 * container background.
 */
package fr.zalritia.commons.graphics.view.input;

import android.view.View;

import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.view.fillField.HasWarning;
import fr.zalritia.core.logger.Log_User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckInputField<T> extends MultiFieldInput<List<T>,T> implements HasWarning{
    /**
     * Checked values in click order; the order is fixed only when they are read through
     * getSelectedValue.
     */
    private List<T> selectedValues = new ArrayList<>();

    public CheckInputField(Log_User.Element element, Object... params) {
        super(element, params);
    }

    public CheckInputField(List<T> values, Log_User.Element element, Object... params) {
        super(values, element, params);
    }

    @Override
    protected boolean isSelected(T value) {
        // Uses equals, so distinct but equal values count as the same choice.
        return selectedValues.contains(value);
    }

    @Override
    protected void onValueSelected(T value, boolean isChecked) {
        if(isChecked){
            selectedValues.add(value);
        }else{
            // remove(Object) drops the first equal entry, if any.
            selectedValues.remove(value);
        }
    }

    @Override
    protected CustomCheckbox generateChildView(T value) {
        return new CustomCheckbox(context);
    }

    @Override
    public List<T> getSelectedValue() {
        List<T> nSelect = new ArrayList<>();
        // Example: with elements [a, b, c] and c checked before a, the result is [a, c].
        for(T v : elements){
            if(selectedValues.contains(v)){
                nSelect.add(v);
            }
        }
        return nSelect;
    }

    @Override
    public void setSelectedValue(List<T> value) {
        // The list is replaced before the boxes are updated. value must not be null, since
        // contains is called on it.
        selectedValues = new ArrayList<>();
        for(Map.Entry<T,CustomCheckbox> e : checkboxVALUEHashMap.entrySet()){
            // Each box is checked exactly when the given list contains its key.
            e.getValue().setChecked(value.contains(e.getKey()));
        }
    }

   /**********************************************
     * Gestion du warning
     *********************************************/

    @Override
    public void activeWarning(boolean active) {
        // The warning border replaces the default border, and turning the warning off restores the
        // default.
        container.setBackgroundResource(active ? warningBorder : getDefaultBorder());
    }

    @Override
    public View getLayout() {
        // No separate layout or view ids are used for the warning; these return null.
        return null;
    }

    @Override
    public Integer getViewId() {
        return null;
    }

    @Override
    public Integer getWarningViewId() {
        return null;
    }
}
