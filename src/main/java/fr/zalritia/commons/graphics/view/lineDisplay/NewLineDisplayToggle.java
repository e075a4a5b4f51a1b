/*
 * Builds a labelled row with a checkbox. generateView applies the stored checked state. When a
 * listener is given, it is wrapped so that each change updates checked before being forwarded.
 * Clicking the label flips the checkbox. setChecked and refresh act on the checkbox, so they need
 * generateView first.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.GetterUtil;

public class NewLineDisplayToggle extends LineDisplay {
    /**
     * Holds the initial state, which afterwards changes only through the wrapping listener.
     * Without a listener it keeps the constructor value.
     */
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener listener;
    private CheckBox checkBox;

    public NewLineDisplayToggle(String lib, boolean checked, CompoundButton.OnCheckedChangeListener checkListener) {
        super(lib);
        this.checked = checked;
        this.listener = checkListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value) {
        checkBox.setChecked(value);
    }



    @Override
    public View generateView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.new_line_display_toggle, null, false);
        TextView libTextView = view.findViewById(R.id.config_user_checkbox_lib);
        libTextView.setText(this.lib);
        checkBox = view.findViewById(R.id.checkbox_display);
        checkBox.setChecked(checked);
        if(listener == null){
            // Clears any change listener, so checked does not follow the checkbox.
            checkBox.setOnCheckedChangeListener(null);
        }else{
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                checked = isChecked;
                listener.onCheckedChanged(buttonView, isChecked);
            });
        }
        // A label click flips the checkbox from its own current state, so this works with or
        // without a listener.
        view.findViewById(R.id.config_user_checkbox_lib).setOnClickListener(view1 -> {
            checkBox.setChecked(!checkBox.isChecked());
        }
        );

        return view;
    }


    @Override
    public void refresh(Object... objects) {
        Object val = objects[0];
        // Only a Boolean first argument changes the checkbox.
        if (val instanceof Boolean) {
            checkBox.setChecked(GetterUtil.getBoolean(val));
        }
    }
}
