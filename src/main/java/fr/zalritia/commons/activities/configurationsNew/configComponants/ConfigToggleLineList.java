/*
 * Builds a toggle row that records membership of one id in a String variable holding a JSON array.
 * The switch is on when the array held in MappingManager contains this row's value. Turning it on
 * appends the id to the array, turning it off removes matching entries, and the array is then
 * saved back as a string and reported to the listener. Several rows sharing the same variable can
 * therefore each control one id in a common list.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.json.LMBJSONArray;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;

public class ConfigToggleLineList extends ConfigVariableLine<String> {
    /**
     * The id this row adds to or removes from the array.
     */
    private long value;
    private ToggleButtonAnimation toggleButton;

    public ConfigToggleLineList(int libID, RoverCashVariable<String> variable, long value) {
        super(libID, variable);
        this.value = value;
    }

    public ConfigToggleLineList(String lib, RoverCashVariable<String> variable, long value) {
        super(lib, variable);
        this.value = value;
    }

    @Override
    public View createView(Activity context) {
        View view = context.getLayoutInflater().inflate(R.layout.config_user_toggle_line, null, false);

        TextView libText = (TextView) view.findViewById(R.id.config_user_toggle_lib);
        libText.setText(getLib(context));

        toggleButton = (ToggleButtonAnimation) view.findViewById(R.id.config_user_toggle);
        // When the label comes from a resource, the test id uses its French string, so the id
        // stays the same whatever language the screen shows.
        if (libResId != -1) {
            Appium.setId(toggleButton, Appium.AppiumId.CONFIG_TOGGLE, DisplayUtils.getStringByLocal(context, libResId, RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH.getLocale()));
        } else {
            Appium.setId(toggleButton, Appium.AppiumId.CONFIG_TOGGLE, getLib(context));
        }
        // The check compares each element of the array with this row's id.
        toggleButton.setToggled(isInArray());

        toggleButton.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation toggleButton, boolean isChecked) {
                try {
                    // Re-reads the stored array on every toggle, so changes made by sibling rows
                    // on the same variable are kept. For example, with "[3,7]" and value 9,
                    // checking saves "[3,7,9]", while unchecking value 7 saves "[3]".
                    LMBJSONArray array = new LMBJSONArray(MappingManager.getInstance().getVariableValue(variable));

                    if (isChecked) {
                        array.put(value);
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            // Compares string forms, so an entry stored as the number 7 and one
                            // stored as the string "7" both match value 7.
                            if (GetterUtil.getString(array.get(i)).equals(GetterUtil.getString(value))) {
                                array = (LMBJSONArray) array.remove(i);
                            }
                        }
                    }

                    MappingManager.getInstance().setVariableValue(variable, array.toString());

                    if (listener != null) {
                        listener.onUpdated(isChecked);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the opposite of the stored membership rather than the button's displayed
                // state.
                ConfigToggleLineList.this.toggleButton.setToggled(!isInArray());
            }
        });
        return view;
    }

    /**
     * Returns false when the stored value fails to parse as a JSON array or has no matching entry.
     */
    private boolean isInArray() {
        try {
            LMBJSONArray array = new LMBJSONArray(MappingManager.getInstance().getVariableValue(variable));
            for (int i = 0; i < array.length(); i++) {
                if (GetterUtil.getString(array.get(i)).equals(GetterUtil.getString(value))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setToggle(boolean toggle) {
        toggleButton.setToggled(toggle);
    }
}
