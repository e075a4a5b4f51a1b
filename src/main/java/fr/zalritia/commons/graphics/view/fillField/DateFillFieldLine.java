/*
 * Date entry line that embeds a DateFormatter widget in its own inflated layout instead of the
 * base class's styled wrapper. The value is read back by parsing the widget's text as
 * day/month/year, and is null when that fails. Separated supplies the layout and view ids,
 * choosing the layout by tab mode.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.interfaces.DateFormatter;
import fr.zalritia.core.logger.Log_User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateFillFieldLine extends FillFieldLine<Date>{
    /**
     * Created in generateView, so it is null before the view is built. getValue then returns null
     * and requestFocus does nothing.
     */
    protected DateFormatter dateFormatter;

    public DateFillFieldLine(String lib, LINE_STYLE style, Date defaultValue, Log_User.Element logElement, Object... params) {
        super(lib, style, defaultValue, logElement, params);
    }

    public void initOtherContent(){}

    @Override
    public boolean check() {
        // Validates the parsed date, so subclasses see null in checkValue whenever the text is not
        // a valid day/month/year date.
        return checkValue(getValue());
    }

    @Override
    public Date getValue() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            // Every failure, including a null formatter or text that doesn't parse, ends in the
            // catch and yields null. SimpleDateFormat is lenient by default, so an out-of-range
            // day such as 32 rolls into the next month rather than failing.
            return dateFormat.parse(dateFormatter.getValue());
        }catch (Exception e){}
        return null;
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup container) {
        // Unused here, because generateView is overridden. As a result, lineStyle is ignored and
        // the base edit-permission lock is not applied to this line.
        return null;
    }

    @Override
    public void requestFocus() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, in practice the UI thread. The focus and log run on a later loop pass, not
        // inside this call.
        Handler mainHandler = new Handler();
        mainHandler.post(() -> {
            if(dateFormatter != null){
                dateFormatter.requestFocus();

                // Logs the entered date formatted for requests only when a log element is set and
                // the text parses. The params overload is used only when extra params were given.
                if(element != null && getValue() != null){

                    if(params != null && params.length > 0){
                        Log_User.logSaisie(element, LMBDateFormatters.getFormatterForRequest().format(getValue()), params);
                    }else {
                        Log_User.logSaisie(element, LMBDateFormatters.getFormatterForRequest().format(getValue()));
                    }

                }
            }
        });
    }

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so layout attributes on the layout's root are not applied
        // until the caller adds the view to a container.
        fieldView = inflater.inflate(getResLayoutId(), null, false);
        TextView title = fieldView.findViewById(getTitleResId());
        title.setSelected(true);
        title.setText(getLib());
        dateFormatter = new DateFormatter(container.getContext());
        ViewGroup fieldContainer = (ViewGroup) fieldView.findViewById(getValueResId());
        // Clears whatever the layout placed in the container, so the date widget is its only
        // child.
        fieldContainer.removeAllViews();
        fieldContainer.addView(dateFormatter.getView());
        if (getDefaultValue() != null) {
            dateFormatter.setDate(getDefaultValue());
        }
        // initOtherContent runs after the default date is set and before visibility is applied, so
        // subclasses can add content that sees a filled widget.
        initOtherContent();
        applyDefaultVisibility();
        return fieldView;
    }

    public abstract int getResLayoutId();

    public abstract int getTitleResId();

    public abstract int getValueResId();

    public static abstract class Separated extends DateFillFieldLine{
        public Separated(String lib, Date defaultValue, Log_User.Element logElement, Object... params) {
            // Passes a null style, which matters little because generateView here builds the view
            // without lineStyle.
            super(lib, null, defaultValue, logElement, params);
        }

        @Override
        public int getResLayoutId() {
            return CommonsCore.isTabMode() ? R.layout.fill_field_line_date : R.layout.fill_field_phone_date;
        }

        @Override
        public int getTitleResId() {
            return R.id.client_data_line_title;
        }

        @Override
        public int getValueResId() {
            return R.id.client_data_line_field_container;
        }
    }
}
