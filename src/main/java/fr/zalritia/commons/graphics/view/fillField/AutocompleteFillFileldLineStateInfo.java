/*
 * Adds a FieldStateInfos indicator (waiting, success or failure, plus info messages) to the
 * autocomplete line, using its own layout and view ids. okValue holds the text last confirmed
 * successful, so isOK turns false as soon as the text is edited, even though the indicator still
 * shows success. A non-blank default value counts as confirmed.
 */
package fr.zalritia.commons.graphics.view.fillField;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.FieldStateInfos;
import fr.zalritia.commons.graphics.view.IStateInfos;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AutocompleteFillFileldLineStateInfo extends AutocompleteFillFieldLine implements IStateInfos {
    protected FieldStateInfos fieldStateInfos;
    public AutocompleteFillFileldLineStateInfo(When when, String title, LINE_STYLE line_style, String description, Log_User.Element element, Object... objects) {
        super(when, title, line_style, description, element, objects);
    }

    public AutocompleteFillFileldLineStateInfo(List<When> whens, String title, LINE_STYLE line_style, String description, Log_User.Element element, Object... objects) {
        super(whens, title, line_style, description, element, objects);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.autocomplete_fill_field_line_advert;
    }

    @Override
    protected int getEditTextResId() {
        return R.id.autocomplete_edt;
    }

    @Override
    protected int getTxtErrorId() {
        return R.id.txt_error_autocomplete;
    }


    /**
     * Null until either a non-blank default exists or setState(true) is called.
     */
    private String okValue;
    @Override
    protected void initContent() {
        super.initContent();
        fieldStateInfos = view.findViewById(R.id.autocomplete_state);
        // A non-blank default value starts in the success state and is recorded as the accepted value.
        if(StringUtils.isNotBlank(getDefaultValue())) {
            this.okValue = getDefaultValue();
            fieldStateInfos.setState(true);
        }
    }

    public boolean isOK(){
        // Example: after Paris is confirmed, editing the text to Pari makes this false with no new
        // setState call.
        return fieldStateInfos.isOk() && okValue != null && getValue().equals(okValue);
    }

    @Override
    public void setWaiting(boolean waiting) {
        // Ignored while nothing is confirmed, or when the text still equals the confirmed value,
        // so re-checking an unchanged value shows no waiting state.
        if(okValue != null && !okValue.equals(getValue())) {
            fieldStateInfos.setWaiting(waiting);
        }
    }

    @Override
    public void setState(boolean success) {
        // A failure keeps the earlier confirmed value; waiting is always cleared before the new
        // state is shown.
        if(success) {
            this.okValue = getValue();
        }
        fieldStateInfos.setWaiting(false);
        fieldStateInfos.setState(success);
    }

    @Override
    public void addInfos(String msg) {
        fieldStateInfos.addInfos(msg);
    }

    @Override
    public void clear() {
        // Only the indicator is reset; the confirmed value is kept.
        fieldStateInfos.clear();
    }
}
