/*
 * Builds a toggle row bound to a Boolean RoverCashVariable held by MappingManager. createView sets
 * the switch from the variable's current value and, if it is editable, routes every toggle through
 * onToggled. onToggled stores the new value, shows or hides an optional text button, and notifies
 * the listener. Taps on the button or on the row pass through condition(), a hook that subclasses
 * can override to veto a change. A visibility requested before the view exists is remembered and
 * applied when it is created.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

public class ConfigToggleLine extends ConfigVariableLine<Boolean> {
    private View view;
    private ToggleButtonAnimation toggleButton;
    private TextView txtButton;
    private String lblButton;
    private View.OnClickListener onClickButtonListener;
    /**
     * Defaults to 0, which is View.VISIBLE; createView acts on it only when it equals GONE.
     */
    private int visibility;

    public ConfigToggleLine(Context context, int libID, RoverCashVariable<Boolean> variable) {
        this(CommonsCore.getResourceString(context, libID), variable);
    }

    public ConfigToggleLine(String lib, RoverCashVariable<Boolean> variable) {
        super(lib, variable);
    }

    /**
     * lblButton and onClickButtonListener describe an extra text button that is shown only while
     * the toggle is on.
     */
    public ConfigToggleLine(String lib, RoverCashVariable<Boolean> variable, String lblButton, View.OnClickListener onClickButtonListener) {
        super(lib, variable);
        this.lblButton = lblButton;
        this.onClickButtonListener = onClickButtonListener;
    }


    @Override
    public View createView(Activity activity) {
        view = activity.getLayoutInflater().inflate(R.layout.config_user_toggle_line, null, false);
        if (visibility == View.GONE) {
            view.setVisibility(View.GONE);
        }
        TextView libText = (TextView) view.findViewById(R.id.config_user_toggle_lib);
        libText.setText(getLib(activity));

        toggleButton = (ToggleButtonAnimation) view.findViewById(R.id.config_user_toggle);
        txtButton = (TextView) view.findViewById(R.id.config_txt_button);
        // When the label comes from a resource, the test id uses its French string, so the id
        // stays the same whatever language the screen shows.
        if (libResId != -1) {
            Appium.setId(toggleButton, Appium.AppiumId.CONFIG_TOGGLE, DisplayUtils.getStringByLocal(activity, libResId, RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH.getLocale()));
        } else {
            Appium.setId(toggleButton, Appium.AppiumId.CONFIG_TOGGLE, getLib(activity));
        }

        toggleButton.setToggled(MappingManager.getInstance().getVariableValue(variable));

        // Restores the extra button for a variable that is already on when the row is built.
        if (toggleButton.isToggled() && lblButton != null) {
            showTxtButton();
        }

        if (variable.canBeEdit()) {
            toggleButton.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(ToggleButtonAnimation toggleButton, boolean isChecked) {
                    // Stores the value first, so the logged state and any listener see the new
                    // value.
                    ConfigToggleLine.this.onToggled(isChecked);

                    Log_User.logToggle(Log_User.Element.CONFIG_TOGGLE_LINE, getLib(activity), ConfigToggleLine.this.toggleButton.isToggled());
                }
            });

            // Both the button tap and the row tap are gated by condition(). The row tap inverts
            // the stored value, not the button's displayed state.
            toggleButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (condition()) {
                        ConfigToggleLine.this.toggleButton.onClick(v);
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (condition()) {
                        ConfigToggleLine.this.toggleButton.setToggled(!MappingManager.getInstance().getVariableValue(variable));
                    }
                }
            });
        } else {
            // A non-editable variable keeps its displayed state but is dimmed to 45% and disabled.
            toggleButton.setAlpha(0.45f);
            toggleButton.setEnabled(false);
            libText.setAlpha(0.45f);
        }


        return view;
    }

    /**
     * Can be called before createView; the value is kept and applied once the view is inflated.
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
        if (null != view) {
            view.setVisibility(visibility);
        }
    }

    private void showTxtButton() {
        txtButton.setText(lblButton);
        txtButton.setOnClickListener(onClickButtonListener);
        txtButton.setVisibility(View.VISIBLE);
    }

    private void hideTxtButton() {
        txtButton.setVisibility(View.GONE);
    }

    /**
     * Persists the checked state, shows the text button only when it is checked and a label exists
     * (otherwise hides it), then calls the listener with the new state.
     */
    protected void onToggled(boolean checked) {
        MappingManager.getInstance().setVariableValue(variable, checked);
        if (checked && lblButton != null) {
            showTxtButton();
        } else {
            hideTxtButton();
        }
        if (listener != null) {
            listener.onUpdated(checked);
        }
    }

    /**
     * Valid only after createView, which is where toggleButton is assigned.
     */
    public void setToggle(boolean toggle) {
        toggleButton.setToggled(toggle);
    }

    /**
     * Veto hook for user taps; returning false leaves the toggle unchanged.
     */
    protected boolean condition() {
        return true;
    }
}
