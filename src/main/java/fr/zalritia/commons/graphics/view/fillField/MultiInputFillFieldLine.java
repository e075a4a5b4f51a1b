/*
 * Delegates a list-valued field to a CheckInputField. initField creates the input from the initial
 * values and returns its view; after that, the value is read from and written to that input as
 * well as the stored field. Warnings go straight to the input, so the three HasWarning lookups
 * return null and the default handling is never used here.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.CheckInputField;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public abstract class MultiInputFillFieldLine<T> extends FillFieldLine<List<T>> implements HasWarning {

    private CheckInputField multiFieldInput;

    public MultiInputFillFieldLine(String label, LINE_STYLE lineStyle, List<T> initValues, Log_User.Element element, Object... params) {
        super(label, lineStyle, initValues, element, params);
    }

    @Override
    public List<T> getValue() {
        // Reads the input's current selection rather than the stored value, so initField must have
        // run first.
        return (List<T>) multiFieldInput.getSelectedValue();
    }

    @Override
    public void setValue(List<T> value) {
        // Updates both the stored value and the selection shown by the input.
        super.setValue(value);
        multiFieldInput.setSelectedValue(value);
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup layout) {
        multiFieldInput = new CheckInputField(value, element, params);
        return multiFieldInput.generateView(inflater, layout);
    }

    @Override
    public void activeWarning(boolean active) {
        multiFieldInput.activeWarning(active);
    }

    @Override
    public View getLayout() {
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
