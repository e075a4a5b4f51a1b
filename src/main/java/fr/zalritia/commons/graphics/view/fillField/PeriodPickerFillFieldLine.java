/*
 * Presents a start and end date pair through a DatePeriodeSelecteur, building the selector in an
 * overridden generateView instead of in initField. Each period the user picks replaces value, and
 * check validates that current pair through checkValue. The min and max strings reach the selector
 * only when generateView runs, so they must be set before then. Warnings change the selector's
 * background directly.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.graphics.componants.DatePeriodeSelecteur;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

import java.util.Date;

public abstract class PeriodPickerFillFieldLine extends FillFieldLine<Pair<Date, Date>> implements HasWarning {

    /**
     * Bounds for the start and end dates, handed to the selector as strings; they stay null unless
     * the setters are called.
     */
    protected String minStart, maxStart, minEnd, maxEnd;

    public PeriodPickerFillFieldLine(String label, LINE_STYLE lineStyle, Pair<Date, Date> value, Log_User.Element element, Object... params) {
        super(label, lineStyle, value, element, params);
    }

    @Override
    public boolean check() {
        return checkValue(getValue());
    }

    @Override
    public Pair<Date, Date> getValue() {
        try {
            return value;
        }catch (Exception e){
            return null;
        }
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup layout) {
        // Not reached from the generateView below, which builds the field view itself.
        return null;
    }

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup layout) {
        // value must already be a non-null pair here, because its first and second seed the
        // selector.
        DatePeriodeSelecteur dateSelecteur = new DatePeriodeSelecteur(layout.getContext(), null, minStart, maxStart, minEnd, maxEnd, value.first, value.second);
        // Stores each picked period, so getValue and check see the latest choice.
        dateSelecteur.setOnPeriodeSelectedListener((start, end) -> value = new Pair<>(start, end));
        fieldView = dateSelecteur;
        applyDefaultVisibility();
        return fieldView;
    }

    public String getMinStart() {
        return minStart;
    }

    public void setMinStart(String minStart) {
        this.minStart = minStart;
    }

    public String getMaxStart() {
        return maxStart;
    }

    public void setMaxStart(String maxStart) {
        this.maxStart = maxStart;
    }

    public String getMinEnd() {
        return minEnd;
    }

    public void setMinEnd(String minEnd) {
        this.minEnd = minEnd;
    }

    public String getMaxEnd() {
        return maxEnd;
    }

    public void setMaxEnd(String maxEnd) {
        this.maxEnd = maxEnd;
    }

    @Override
    public void activeWarning(boolean active) {
        // Acts on fieldView, so generateView must have run first.
        fieldView.setBackgroundResource(active ? HasWarning.warningBorder : getDefaultBorder());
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
