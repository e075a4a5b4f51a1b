/*
 * Builds a configuration row that shows a label and a drop-down of ConfigVariable choices for one
 * RoverCashVariable. createView inflates the tablet or phone layout depending on
 * CommonsCore.isTabMode(), fills the spinner from configVariableList and preselects the entry that
 * matches the variable's current value. When the variable is editable, each pick is logged and
 * written back through MappingManager. Otherwise the row is dimmed and disabled.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public class ConfigSpinnerLine extends ConfigVariableLine {

    /**
     * Choices in spinner order; a position reported by the spinner indexes straight into this
     * list.
     */
    private List<ConfigVariable> configVariableList;
    /**
     * Kept from createView so the selection listener can resolve the row label later.
     */
    private Activity activity;
    private View view;

    public ConfigSpinnerLine(int libID, RoverCashVariable variable, List<ConfigVariable> configVariableList) {
        super(libID, variable);
        this.configVariableList = configVariableList;
    }

    /**
     * The listener is attached only after the initial selection is set, and only for editable
     * variables; a read-only variable is shown at 45% opacity with the spinner disabled.
     */
    @Override
    public View createView(Activity context) {
        view = context.getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.config_spinner_line : R.layout.p_config_spinner_line, null, false);
        this.activity = context;
        TextView title = (TextView) view.findViewById(R.id.config_spinner_line_title);
        title.setText(getLib(context));

        Spinner spinner = (Spinner) view.findViewById(R.id.config_spinner_line_spinner);
        LMBAdvancedSpinnerAdapter sp = new LMBAdvancedSpinnerAdapter(configVariableList);
        sp.setBaseLayoutID(R.layout.spinner_base3);
        spinner.setAdapter(sp);
        spinner.setSelection(getIndex());
        if (variable.canBeEdit()) {
            spinner.setOnItemSelectedListener(onValueSelected);
        } else {
            title.setAlpha(0.45f);
            spinner.setEnabled(false);
            spinner.setAlpha(0.45f);
        }

        return view;
    }

    /**
     * Maps the chosen position back to its ConfigVariable, logs the click with the row label and
     * the choice label, then stores that choice's value.
     */
    private AdapterView.OnItemSelectedListener onValueSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log_User.logClick(Log_User.Element.CONFIG_SPINNER_LINE, getLib(activity), configVariableList.get(i).lib);
            MappingManager.getInstance().setVariableValue(variable, configVariableList.get(i).getValue());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Returns the position of the first choice whose equals() matches the variable's current
     * value, or -1 if none does. For example, with choices [A, B, C] and B matching, it returns 1.
     */
    private int getIndex() {
        int index = -1;


        for (int i = 0; i < configVariableList.size(); i++) {
            ConfigVariable cfgVar = configVariableList.get(i);

            if (cfgVar.equals(MappingManager.getInstance().getVariableValue(variable))) {
                index = i;
                break;
            }
        }

        return index;
    }
}
