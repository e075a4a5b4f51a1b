/*
 * Builds one selectable row per possible value of a RoverCashVariable, radio-button style. Each
 * row holds one ConfigVariable choice and shows a check mark when the variable currently equals
 * that choice. Clicking an editable row runs onVariableClick, which by default stores the choice's
 * value, then tells the listener about that value. getConfigCheckLines turns a list of choices
 * into one row each, all bound to the same variable.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigVariableCheckLine extends ConfigVariableLine {

    /**
     * The choice this row represents; isChecked and the default click action dereference it, so it
     * must be set unless a subclass overrides both methods.
     */
    ConfigVariable configVariable;

    /**
     * Makes the row clickable even when there is no variable or the variable is read-only.
     */
    private boolean isAlwaysEditable;

    public ConfigVariableCheckLine(String lib) {
        super(lib);
    }

    public ConfigVariableCheckLine(String lib, boolean isAlwaysEditable) {
        super(lib);
        this.isAlwaysEditable = isAlwaysEditable;
    }

    public ConfigVariableCheckLine(String lib, RoverCashVariable variable) {
        super(lib, variable);
    }

    public ConfigVariableCheckLine(RoverCashVariable variable, ConfigVariable configVariable) {
        super(configVariable.lib, variable);
        this.configVariable = configVariable;
    }

    public ConfigVariableCheckLine(RoverCashVariable variable, ConfigVariable configVariable, String lib) {
        super(lib, variable);
        this.configVariable = configVariable;
    }

    @Override
    public View createView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.config_variable_string_check, null, false);
        TextView textView = (TextView) view.findViewById(R.id.constant_label);
        textView.setText(getLib(activity));
        // INVISIBLE rather than GONE keeps the check mark's space, so labels stay aligned whether
        // or not the row is checked.
        view.findViewById(R.id.img_checked).setVisibility(isChecked() ? View.VISIBLE : View.INVISIBLE);
        view.setContentDescription(DisplayUtils.formatStrToContentDescription("config_" + getLib(activity)));
        // Rows that are neither always editable nor backed by an editable variable get no click
        // handler and are dimmed to 45%.
        if (isAlwaysEditable || (variable != null && variable.canBeEdit())) {

            PerformedClickListener pcl = new PerformedClickListener(Log_User.Element.CONFIG_VARIABLE_CHECK_LINE, getLib(activity)) {
                @Override
                public void performClick(View view) {
                    // The click action runs before the listener is notified, so the listener sees
                    // the value already stored. When configVariable is null, the listener receives
                    // null.
                    onVariableClick().onClick(view);
                    if (listener != null) {
                        listener.onUpdated(configVariable != null ? configVariable.getValue() : null);
                    }
                }
            };

            view.setOnClickListener(pcl);
        } else {
            view.setAlpha(0.45f);
        }
        return view;
    }

    protected boolean isChecked() {
        return configVariable.equals(MappingManager.getInstance().getVariableValue(variable));
    }

    /**
     * Subclasses can override this to replace the default action, which stores this row's choice
     * in the variable.
     */
    protected PerformedClickListener onVariableClick() {
        return new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View view) {
                MappingManager.getInstance().setVariableValue(variable, configVariable.getValue());
            }
        };
    }

    public static List<ConfigLine> getConfigCheckLines(RoverCashVariable variable, List<ConfigVariable> configVariableList) {
        // Delegates with translateLabel and isAlwaysEditable both false.
        return getConfigCheckLines(variable, configVariableList, false);
    }

    public static List<ConfigLine> getConfigCheckLines(RoverCashVariable variable, List<ConfigVariable> configVariableList, boolean translateLabel) {
        return getConfigCheckLines(variable, configVariableList, false, false);
    }

    /**
     * Builds one row per choice, in list order; an empty list gives an empty result. With
     * translateLabel true, cv.lib is passed as an explicit label; otherwise the constructor reads
     * cv.lib itself.
     */
    public static List<ConfigLine> getConfigCheckLines(RoverCashVariable variable, List<ConfigVariable> configVariableList, boolean translateLabel, boolean isAlwaysEditable) {
        List<ConfigLine> lineList = new ArrayList<>();
        if (translateLabel) {
            for (ConfigVariable cv : configVariableList) {
                ConfigVariableCheckLine line = new ConfigVariableCheckLine(variable, cv, cv.lib);
                line.setIsAlwaysEditable(isAlwaysEditable);
                lineList.add(line);
            }
        } else {
            for (ConfigVariable cv : configVariableList) {
                ConfigVariableCheckLine line = new ConfigVariableCheckLine(variable, cv);
                line.setIsAlwaysEditable(isAlwaysEditable);
                lineList.add(line);
            }
        }
        return lineList;
    }

    private void setIsAlwaysEditable(boolean isAlwaysEditable) {
        this.isAlwaysEditable = isAlwaysEditable;
    }
}
