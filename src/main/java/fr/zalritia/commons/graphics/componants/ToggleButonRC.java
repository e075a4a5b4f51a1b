/*
 * Combines a ToggleButtonAnimation switch and an optional label, inflated from a layout, into one
 * row whose whole area flips the switch when tapped. The constructor reads the text and initial
 * value from XML attributes and shows the label only for non-empty text. It also installs a
 * toggled listener that does nothing until setOnToggleListener replaces it. The other setters
 * forward to the inner toggle, and disable removes the row's tap handling before passing the
 * activity and message on to the toggle.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.logger.Log_User;

public class ToggleButonRC extends LinearLayout {
    private ToggleButtonAnimation toggle;
    private TextView textView;
    /**
     * Empty listener installed in the constructor, so the toggle has a listener before any caller
     * supplies one.
     */
    private ToggleButtonAnimation.OnButtonToggledListener dummyToggleListener = new ToggleButtonAnimation.OnButtonToggledListener() {
        @Override
        public void OnButtonToggled(ToggleButtonAnimation tgl, boolean on) {
        }
    };

    /**
     * Attached to the whole row, so a tap anywhere on it, not only on the switch, flips the
     * toggle.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            toggle.toggle();
        }
    };
    String text;

    public ToggleButonRC(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.toggle_button_rc, this, true);

        toggle = findViewById(R.id.toggle_button);
        textView = findViewById(R.id.toggle_text);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ToggleButonRC, 0, 0);
        boolean value;
        try {
            text = styledAttributes.getString(R.styleable.ToggleButonRC_text);
            // A missing value attribute means the switch starts off.
            value = styledAttributes.getBoolean(R.styleable.ToggleButonRC_value, false);
        } finally {
            styledAttributes.recycle();
        }

        // When text is null or empty, the label is left untouched; only non-empty text makes it
        // visible.
        if (null != text && !text.isEmpty()) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
        toggle.setToggled(value);
        toggle.setOnToggledListener(dummyToggleListener);
        this.setOnClickListener(clickListener);
    }


    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setText(int text) {
        this.textView.setText(text);
    }

    public void disable(Activity activity, String message){
        this.setOnClickListener(null);
        this.toggle.disableToggle(activity, message);
    }

    /**
     * Skips the call when the state already matches, so the toggle is not set again to the value
     * it already has.
     */
    public void setToggle(boolean toggled) {
        if(isToggle() != toggled)
            toggle.setToggled(toggled);
    }

    public void setToggleWithoutAnimation(boolean toggled) {
        // Same as the two-argument form with notify set to true.
        setToggleWithoutAnimation(toggled, true);
    }

    public void setToggleWithoutAnimation(boolean toggled, boolean notify) {
        if(isToggle() != toggled)
            toggle.setToggledWithoutAnimation(toggled, notify);
    }

    public void setAction(Log_User.Element action, Object... args) {
        toggle.setAction(action, args);
    }

    public ToggleButtonAnimation getToggle () {
        return toggle;
    }

    public boolean isToggle() {
        return toggle.isToggled();
    }

    public void setOnToggleListener(ToggleButtonAnimation.OnButtonToggledListener listener) {
        toggle.setOnToggledListener(listener);
    }
}
