/*
 * A numeric line that edits a variable through MappingManager in an edit field limited to a set
 * number of decimals, with an optional prefix, suffix and length limit. Every non-blank edit is
 * written back at once. It is stored as a float when decimals are allowed or when the current
 * value is already a Float, and as an int otherwise. Pressing Done logs the typed text when a log
 * element was given, hides the keyboard and clears focus.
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
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;

public class ConfigNumberLine extends ConfigVariableLine {

    private int nbDecimals = 0;
    private int maxLength = 0;
    private String suffix = "";
    private String prefix = "";
    /**
     * Log element used on Done. It stays null with the other constructors, which means no log
     * entry.
     */
    private Log_User.Element element;

    public ConfigNumberLine(int libRes, RoverCashVariable variable, int nbDecimals) {
        this(libRes, variable, nbDecimals, 0);
    }

    /**
     * Chains to the four-argument constructor with maxLength 0, which means no length filter, and
     * then sets the log element.
     */
    public ConfigNumberLine(int libRes, RoverCashVariable variable, int nbDecimals, Log_User.Element element) {
        this(libRes, variable, nbDecimals, 0);
        this.element = element;
    }

    public ConfigNumberLine(int libRes, RoverCashVariable variable, int nbDecimals, int maxLength) {
        super(libRes, variable);
        this.nbDecimals = nbDecimals;
        this.maxLength = maxLength;
    }

    public ConfigNumberLine setSuffix(String suffix){
        this.suffix = suffix;
        return this;
    }

    public ConfigNumberLine setPrefix(String prefix){
        this.prefix = prefix;
        return this;
    }

    @Override
    public View createView(Activity activity) {

        View rootView = activity.getLayoutInflater().inflate(R.layout.config_variable_int_line, null, false);

        ((TextView)rootView.findViewById(R.id.variable_title)).setText(getLib(activity));

        DecimalEditText input = rootView.findViewById(R.id.variable_value);
        // Limits the field to nbDecimals digits after the separator. Zero means whole numbers.
        input.setNbDecimal(nbDecimals);
        if(this.maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Shows the current value read through MappingManager, converted to text.
        input.setText(GetterUtil.getString(MappingManager.getInstance().getVariableValue(variable)));

        ((TextView)rootView.findViewById(R.id.variable_suffix)).setText(this.suffix);
        ((TextView)rootView.findViewById(R.id.variable_prefix)).setText(this.prefix);

        // Tapping anywhere on the row focuses the field and shows the keyboard.
        rootView.setOnClickListener(v -> {
            input.requestFocus();
            KeyboardUtils.showKeyboard(activity, input);
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every keystroke, so each non-blank intermediate text is saved.
                // Clearing the field saves nothing, and any exception while parsing or saving is
                // caught here.
                try {
                    if ((input.getText() != null && StringUtils.isNotBlank(input.getText().toString()))) {
                        // With decimals allowed, spaces are stripped and a comma becomes a dot
                        // before parsing, so "1 234,5" is stored as the float 1234.5.
                        if (nbDecimals > 0){
                            MappingManager.getInstance().setVariableValue(variable, GetterUtil.getFloat(input.getText().toString().replace(" ", "").replace(',', '.')));
                        } else {
                            // With no decimals, a variable that already holds a Float keeps that
                            // type. For example, "12" is parsed as the int 12 and stored as 12.0f,
                            // while any other variable gets the int 12.
                            if(MappingManager.getInstance().getVariableValue(variable) instanceof Float) {
                                MappingManager.getInstance().setVariableValue(variable, GetterUtil.getFloat((GetterUtil.getInt(input.getText().toString().replace(" ", "")))));
                            } else {
                                MappingManager.getInstance().setVariableValue(variable, GetterUtil.getInt(input.getText().toString().replace(" ", "")));
                            }
                        }
                    }
                } catch (Exception e){
                    e.getMessage();
                };
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                // Logging happens only on Done, not on each keystroke, and only when an element
                // was supplied.
                if(input.getText() != null && element != null)Log_User.logSaisie(element, input.getText().toString());
                KeyboardUtils.hideKeyboard(activity, input);
                input.clearFocus();
                return true;
            }
            return false;
        });
        // The field takes focus as soon as the view is built.
        input.requestFocus();

        return rootView;
    }
}
