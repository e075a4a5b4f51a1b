/*
 * A numeric line for a time interval variable. It shows the interval's numeric value in an edit
 * field with an optional prefix and suffix. When the variable is editable, every non-blank edit is
 * written back into the interval. The variable is held twice, in the superclass and in a typed
 * field here, and getvalue reads through the typed one. Each write logs the input, fetches the
 * interval, sets its value and stores the interval back with set.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.DecimalEditText;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;

public class ConfigIntervalTimeLine extends ConfigVariableLine{

    private RoverCashVariable<RoverCashVariableInstance.TimeInterval> variable;
    /**
     * A value of zero or less means the input gets no length filter.
     */
    private int maxLength = 0;
    private String suffix = "";
    private String prefix = "";

    public ConfigIntervalTimeLine(int libRes, RoverCashVariable<RoverCashVariableInstance.TimeInterval> variable, int maxLength) {
        super(libRes, variable);

        this.variable = variable;
        this.maxLength = maxLength;
    }

    public ConfigIntervalTimeLine setSuffix(String suffix){
        this.suffix = suffix;
        return this;
    }

    public ConfigIntervalTimeLine setPrefix(String prefix){
        this.prefix = prefix;
        return this;
    }

    /**
     * Returns the interval's inner value rather than the interval object, so the field shows a
     * number.
     */
    @Override
    public Object getvalue(){
        return this.variable.get().getValue();
    }

    @Override
    public View createView(Activity activity) {

        View rootView = activity.getLayoutInflater().inflate(R.layout.config_variable_int_line, null, false);

        TextView title = rootView.findViewById(R.id.variable_title);
        title.setText(getLib(activity));

        DecimalEditText input = rootView.findViewById(R.id.variable_value);
        // The length filter replaces any filters the field already had. For example, maxLength 4
        // stops input at four characters.
        if(this.maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        input.setText(GetterUtil.getString(getvalue()));

        TextView suffix = rootView.findViewById(R.id.variable_suffix);
        suffix.setText(this.suffix);

        TextView prefix = rootView.findViewById(R.id.variable_prefix);
        prefix.setText(this.prefix);

        if(variable.canBeEdit()) {
            // Tapping anywhere on the row focuses the field and shows the keyboard.
            rootView.setOnClickListener(v -> {
                input.requestFocus();
                KeyboardUtils.showKeyboard(activity, input);
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every keystroke, so each non-blank intermediate text is logged
                    // and saved. Clearing the field saves nothing and keeps the last stored value.
                    // Any exception from parsing, logging or saving is caught here, and the field
                    // keeps the typed text.
                    try {
                        if ((input.getText() != null && StringUtils.isNotBlank(input.getText().toString()))) {
                            Log_User.logSaisie(Log_User.Element.CONFIG_INTERVAL_TIME_LINE, getLib(activity), input.getText().toString());
                            RoverCashVariableInstance.TimeInterval interval = variable.get();
                            // The text is converted with GetterUtil.getInt, and the result
                            // replaces the interval's value before the whole interval is written
                            // back.
                            interval.setValue(GetterUtil.getInt(input.getText().toString()));
                            variable.set(interval);
                        }
                    } catch (Exception e){
                        e.getMessage();
                    };
                }
            });
            // The Done key hides the keyboard, drops focus and consumes the action. Other actions
            // go to default handling.
            input.setOnEditorActionListener((v, actionId, event) -> {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    KeyboardUtils.hideKeyboard(activity, input);
                    input.clearFocus();
                    return true;
                }
                return false;
            });
            // Editable lines take focus as soon as the view is built.
            input.requestFocus();
        } else {
            // Non-editable lines disable the field and dim the field, title, prefix and suffix to
            // 45% opacity.
            input.setAlpha(.45f);
            input.setEnabled(false);
            input.setFocusable(false);
            title.setAlpha(.45f);
            suffix.setAlpha(.45f);
            prefix.setAlpha(.45f);
        }

        return rootView;
    }
}
