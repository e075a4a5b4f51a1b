/*
 * A form line offering two choices, left and right, on a horizontal two-way selector. initField
 * inflates the selector, labels it with each choice's lib and preselects the given choice. It then
 * listens for changes: each change updates selected, calls onSelected on the chosen item and,
 * unless turned off, logs the chosen lib. Every value passes checkValue, and save does nothing.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

public class SelectorFillFieldLine extends FillFieldLine<SelectorField> {
    private SelectorField left, right;
    private HorizontalSelectorCompoundView selector;

    private boolean logOnSelected = true;

    /**
     * Follows the user's latest pick; getValue reads the selector itself, not this field.
     */
    private SelectorField selected;

    public SelectorFillFieldLine(String lib, LINE_STYLE line_style, Pair<SelectorField, SelectorField> couple, SelectorField selected, Log_User.Element elementSaisie, Object... params) {
        super(lib, line_style, selected, elementSaisie, params);
        left = couple.first;
        right = couple.second;
        this.selected = selected;
    }

    /**
     * Reads the live selector, so it must not be called before initField has set selector.
     */
    @Override
    public SelectorField getValue() {
        return selector.isLeftSelectorSelected() ? left : right;
    }

    @Override
    protected View initField(LayoutInflater globalInflater, ViewGroup parent) {
        View v = globalInflater.inflate(R.layout.selector_fill_field, parent, false);

        selector = v.findViewById(R.id.selector_field);
        selector.setSelectorsText(left.getLib(), right.getLib());
        // selected must be non-null. Any value not equal to left preselects the right side, even
        // if it is neither choice.
        if (selected.equals(left)) {
            selector.selectLeftSelector();
        } else {
            selector.selectRightSelector();
        }
        selector.setOnSelectorChangedListener(new HorizontalSelectorCompoundView.OnSelectorChangedListener() {
            @Override
            public void onChanged(boolean left, boolean right) {
                // The listener's left flag picks which of the two stored choices becomes current.
                // onSelected runs on every change, even when logging is turned off.
                SelectorFillFieldLine.this.selected = left ? SelectorFillFieldLine.this.left : SelectorFillFieldLine.this.right;
                SelectorFillFieldLine.this.selected.onSelected();
                if (element != null && logOnSelected) {
                    if (params != null && params.length > 0) {
                        Log_User.logSaisie(element, SelectorFillFieldLine.this.selected.getLib(), params);
                    } else {
                        Log_User.logSaisie(element, SelectorFillFieldLine.this.selected.getLib());
                    }
                }
            }
        });

        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return v;
    }

    /**
     * Turns off only the log entry on change; onSelected still runs.
     */
    public void setLogOnSelected(boolean logOnSelected) {
        this.logOnSelected = logOnSelected;
    }

    @Override
    public boolean checkValue(SelectorField value) {
        return true;
    }

    @Override
    public void save(SelectorField value) {

    }
}
