/*
 * Draws one labelled switch bound to a boolean configuration variable and keeps the two in step
 * through MappingManager. createView picks the row layout and resolves the label either from a
 * plain string or from a string resource with parameters. It then wires both the switch and the
 * whole row to write the variable. The switch listener calls an OnButtonToggleListener, which a
 * holder such as ConfigListToggles can replace. isToggled and setToggle act on the button of the
 * last created view, so createView must run before them.
 */
package fr.zalritia.commons.activities.componants;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.Locale;

public class ConfigUserToggle {
    private String lib;
    private RoverCashVariable<Boolean> boolVariable;
    private ToggleButtonAnimation toggleButton;
    /**
     * Starts as a no-op so the switch listener can call it without a null check when no listener
     * is set.
     */
    private OnButtonToggleListener onButtonToggleListener = new OnButtonToggleListener() {
        @Override
        public void onButtonToggle() {

        }
    };
    /**
     * Chooses between the single-row layout and the line layout in createView.
     */
    private boolean isSingleRaw;
    private StringForToggle stringForToggle;

    public ConfigUserToggle(String lib, RoverCashVariable<Boolean> boolVariable) {
        this(lib, boolVariable, false);
    }

    public ConfigUserToggle(String lib, RoverCashVariable<Boolean> boolVariable, boolean isSingleRaw) {
        this.lib = lib;
        this.boolVariable = boolVariable;
        this.isSingleRaw = isSingleRaw;
    }

    public ConfigUserToggle(StringForToggle stringForToggle, RoverCashVariable<Boolean> boolVariable, boolean isSingleRaw) {
        this.stringForToggle = stringForToggle;
        this.boolVariable = boolVariable;
        this.isSingleRaw = isSingleRaw;
    }

    public View createView(Activity activity){
        LinearLayout view = null;
        if(isSingleRaw) view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.config_user_toggle_single_raw, null, false);
        else view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.config_user_toggle_line, null, false);
        if(stringForToggle != null) {
            // A resource label overrides lib and is formatted with the toggle's params.
            lib = CommonsCore.getResourceString(activity, stringForToggle.idResString, (Object[]) stringForToggle.params);
        }
        TextView txtLib = (TextView) view.findViewById(R.id.config_user_toggle_lib);
        txtLib.setText(lib);
        toggleButton = (ToggleButtonAnimation) view.findViewById(R.id.config_user_toggle);
        // The test id uses the resource text in the French locale, so it stays the same whatever
        // the device language; plain-string toggles use lib.
        Appium.setId(toggleButton, Appium.AppiumId.CONFIG_TOGGLE, stringForToggle != null ? DisplayUtils.getStringByLocal(activity, stringForToggle.idResString, Locale.FRANCE) : lib);
        toggleButton.setToggled(MappingManager.getInstance().getVariableValue(boolVariable));
        toggleButton.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation toggledButton, boolean toggled) {
                MappingManager.getInstance().setVariableValue(boolVariable, toggled);
                onButtonToggleListener.onButtonToggle();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row flips the stored value and then shows the new value on the
                // switch.
                MappingManager.getInstance().setVariableValue(boolVariable, !MappingManager.getInstance().getVariableValue(boolVariable));
                toggleButton.setToggled(MappingManager.getInstance().getVariableValue(boolVariable));
            }
        });

        return view;
    }

    public interface OnButtonToggleListener {
        void onButtonToggle();
    }

    public void setOnButtonToggleListener(OnButtonToggleListener listener) {
        this.onButtonToggleListener = listener;
    }

    public boolean isToggled() {
        // Reads the button assigned by the latest createView call; before any such call the field
        // is null.
        return this.toggleButton.isToggled();
    }

    public void setToggle(boolean toggle) {
        this.toggleButton.setToggled(toggle);
    }

    public static class StringForToggle {
        int idResString;
        String[] params;

        public StringForToggle(int idResString) {
            // Without parameters, a single empty string is passed as the format argument.
            this(idResString, new String[]{""});
        }

        public StringForToggle(int idResString, String[] params) {
            this.idResString = idResString;
            this.params = params;
        }
    }
}
