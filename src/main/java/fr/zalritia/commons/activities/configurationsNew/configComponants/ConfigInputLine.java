/*
 * A line for a string variable that shows the current value read through MappingManager. When the
 * variable can be edited, a tap opens a multi-line input popup. Validating the popup writes the
 * result back through MappingManager, updates the shown text and notifies the line's update
 * listener.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.utils.GetterUtil;

public class ConfigInputLine extends ConfigVariableLine<String> {

    public ConfigInputLine(int libRes, RoverCashVariable<String> variable) {
        super(libRes, variable);
    }

    @Override
    public View createView(Activity activity) {
        // Tab mode uses config_variable_string_line and other modes use the p_ variant. Both must
        // contain variable_title and variable_value.
        View v = activity.getLayoutInflater().inflate((CommonsCore.isTabMode() ? R.layout.config_variable_string_line : R.layout.p_config_variable_string_line), null, false);
        ((TextView)v.findViewById(R.id.variable_title)).setText(getLib(activity));
        TextView variable_value = (TextView)v.findViewById(R.id.variable_value);
        variable_value.setText(MappingManager.getInstance().getVariableValue(variable));
        if (variable.canBeEdit()) {
            v.setOnClickListener(view -> {
                InputPopupNice popup = new InputPopupNice(getLib(activity));
                popup.setLargeInput(true);
                popup.setMultiLineInput(true);
                // The popup starts from the text currently shown, so after an earlier edit it
                // opens on the last validated result.
                popup.setDefaultValue(GetterUtil.getString(variable_value.getText()));
                popup.setOnValidateListener(result -> {
                    MappingManager.getInstance().setVariableValue(variable, result);
                    variable_value.setText(result);
                    if (listener != null) listener.onUpdated(result);
                });
                popup.show(activity);
            });
        } else {
            // Read-only variables get no click handler, and their value is dimmed to 45% opacity.
            variable_value.setAlpha(0.45f);
        }
        return v;
    }
}
