/*
 * Date line backed by an RCDatePicker attached to a labelled text view. The chosen date is written
 * straight into value by the picker's callback, and getValue returns it, which is the default
 * until a pick is made. The min and max bounds are handed to the picker when the view is built, so
 * they must be set before generateView to apply. Warning state swaps the field's background.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_User;

import java.util.Date;

public abstract class DatePickerFillFieldLine extends FillFieldLine<Date> implements HasWarning{
    protected String minDate;
    protected String maxDate;
    /**
     * The text view the picker attaches to. It is null until generateView runs.
     */
    protected TextView datePicker;

    public DatePickerFillFieldLine(String lib, LINE_STYLE style, Date defaultValue, Log_User.Element logElement, Object... params) {
        super(lib, style, defaultValue, logElement, params);
    }

    @Override
    public boolean check() {
        return checkValue(getValue());
    }

    @Override
    public Date getValue() {
        try {
            // Returns the default value until the picker callback stores a newer date.
            return value;
        }catch (Exception e){}
        return null;
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup container) {
        // Not used, because generateView builds the view itself, so lineStyle and the base
        // edit-permission lock don't apply here.
        return null;
    }


    @Override
    public View generateView(LayoutInflater inflater, ViewGroup container) {
        fieldView = inflater.inflate(R.layout.date_picker_labelled, container, false);
        datePicker = fieldView.findViewById(R.id.date_picker_text);

        LMBDateFormatters.getFormatterForRequest(true);
        // minDate and maxDate are read now, so a later setMinDate or setMaxDate does not reach a
        // picker that is already built.
        RCDatePicker r = new RCDatePicker(container.getContext(), datePicker, defaultValue, minDate, maxDate, new RCDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                DatePickerFillFieldLine.this.value = date;
            }
        });
        applyDefaultVisibility();
        return fieldView;
    }

    public String getMinDate() {
        return minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public void activeWarning(boolean activated) {
        // Requires generateView to have run, since fieldView is null before then.
        fieldView.setBackgroundResource(activated ? warningBorder : getDefaultBorder());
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
