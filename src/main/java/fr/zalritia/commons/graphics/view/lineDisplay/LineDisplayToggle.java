/*
 * Builds a labelled row with an animated toggle. generateView sets the initial state from toggled.
 * When a listener is given, each toggle change updates toggled before it is forwarded, and a click
 * anywhere on the row flips the state. Without a listener the toggle is disabled. setToggled and
 * refresh act on the view, so they need generateView first.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.utils.GetterUtil;

public class LineDisplayToggle extends LineDisplay {
    private boolean toggled;
    private ToggleButtonAnimation.OnButtonToggledListener buttonToggledListener;
    private ToggleButtonAnimation toggleButton;

    public LineDisplayToggle(String lib, boolean toggled, ToggleButtonAnimation.OnButtonToggledListener onButtonToggledListener) {
        super(lib);
        this.toggled = toggled;
        this.buttonToggledListener = onButtonToggledListener;
    }

    /**
     * Returns the state last reported through the toggled listener, or the constructor value if no
     * change has been reported.
     */
    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        toggleButton.setToggled(toggled);
    }

    @Override
    public View generateView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.line_display_toggle, null, false);
        TextView libTextView = view.findViewById(R.id.config_user_toggle_lib);
        libTextView.setText(this.lib);
        toggleButton = view.findViewById(R.id.config_user_toggle);
        toggleButton.setToggled(toggled);
        // A null listener makes the row read-only.
        if(buttonToggledListener == null){
            toggleButton.disableToggle();
        }else{
            toggleButton.setOnToggledListener((toggleableView, isOn) -> {
                // toggled is kept in step here so that the row click below can invert the current
                // state.
                toggled = isOn;
                buttonToggledListener.OnButtonToggled(toggleableView, isOn);
            });
            view.setOnClickListener(view1 -> {
                toggleButton.setToggled(!toggled);
            }
            );
        }

        return view;
    }

    @Override
    public void refresh(Object... objects) {
        // A non-Boolean argument is ignored and leaves the toggle unchanged.
        Object val = objects[0];
        if (val instanceof Boolean) {
            toggleButton.setToggled(GetterUtil.getBoolean(val));
        }
    }
}
