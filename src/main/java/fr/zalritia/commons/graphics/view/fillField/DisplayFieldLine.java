/*
 * Read-only line that shows a label and a fixed text value taken from the default value. Nothing
 * is saved or returned, and checkValue returns false, so the inherited check() is false for this
 * line. Subclasses give the layout and the two view ids, and they can add content in
 * initOtherContent.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;

public abstract class DisplayFieldLine extends FillFieldLine<String> {

    protected TextView valueTv;

    public DisplayFieldLine(String lib, LINE_STYLE style, String pValue) {
        // No log element is given, so the inherited logUser never logs for this line.
        super(lib, style, pValue, null);
    }

    @Override
    public void save(String valueToSave) {

    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public boolean checkValue(String valueToChek) {
        // Always false, so any caller that uses check() to validate a form will treat this line as
        // failing.
        return false;
    }

    @Override
    public String getValue() {
        return null;
    }

    public abstract int getResLayoutId();

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup container) {
        // Builds its own view, so lineStyle, initField and the base edit-permission lock are not
        // used.
        fieldView = inflater.inflate(getResLayoutId(), container, false);
        TextView title = fieldView.findViewById(getTitleResId());
        title.setText(getLib());
        valueTv = fieldView.findViewById(getValueResId());
        valueTv.setText(getDefaultValue());
        // Runs before applyDefaultVisibility, so the extra content is in place even when the line
        // starts hidden.
        initOtherContent(container.getContext());
        applyDefaultVisibility();
        return fieldView;
    }

    public abstract int getTitleResId();

    public abstract int getValueResId();

    public void initOtherContent(Context ctx){}
}
