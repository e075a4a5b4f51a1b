/*
 * Row that pairs a text label with a ToggleButtonAnimation, inflated from one layout. The code
 * constructor inflates and binds both children. The XML constructor inflates, sets the label text
 * and an optional semibold font from attributes, and makes a tap anywhere on the row reach the
 * toggle. onFinishInflate binds the children and registers the toggle with Appium, and the other
 * methods delegate to the toggle or update the label.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.Locale;

public class ToggleLabelCompoundView extends LinearLayout {
    
    private TextView txtLabel;
    private ToggleButtonAnimation toggleButton;

    private int idLabel;

    public ToggleLabelCompoundView(Context context) {
        super(context);
        initializeViews(context);
    }

    public ToggleLabelCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context, attrs);
    }

    /**
     * Fields are bound here because onFinishInflate does not run for a view created in code.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.toggle_label_view, this);
            this.toggleButton = findViewById(R.id.toggle_button);
            this.txtLabel = findViewById(R.id.txt_label);
        }
    }

    private void initializeViews(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToggleLabelCompoundView, 0, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.toggle_label_view, this);
            TextView textView = view.findViewById(R.id.txt_label);
            textView.setText(ta.getString(R.styleable.ToggleLabelCompoundView_Label));
            if(ta.getBoolean(R.styleable.ToggleLabelCompoundView_isBold, false)){
                UiUtils.setFont(textView, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
            }
            // The listener reads toggleButton only when a click arrives, and by then
            // onFinishInflate has bound it.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleButton.onClick(view);
                }
            });
        }
    }

    /**
     * Appends the toggle state to the description: 'wifi' while toggled becomes 'wifi_true'. A
     * null description gives 'null_true' through string concatenation.
     */
    @Override
    public CharSequence getContentDescription() {
        return super.getContentDescription() + "_" + isToggled();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.toggleButton = findViewById(R.id.toggle_button);
        this.txtLabel = findViewById(R.id.txt_label);
        // The Appium id text is the string for idLabel looked up in the French locale, whatever
        // the device language.
        Appium.setId(toggleButton, Appium.AppiumId.VIEW_TOGGLE, DisplayUtils.getStringByLocal(getContext(), idLabel, Locale.FRANCE));
    }

    public void onClick(View view){
        toggleButton.onClick(view);
    }
    
    public boolean isToggled(){
        return toggleButton.isToggled();
    }

    public void setToggled(boolean isToggled){
        toggleButton.setToggled(isToggled);
    }

    public void setOnToggledListener(ToggleButtonAnimation.OnButtonToggledListener onToggledListener){
        this.toggleButton.setOnToggledListener(onToggledListener);
    }

    /**
     * Does not call the superclass. It dims the label to 45% opacity when disabled and replaces
     * the row's click listener with one that forwards taps only when enabled, so any listener set
     * earlier is discarded.
     */
    @Override
    public void setEnabled(final boolean isEnable){
        this.txtLabel.setAlpha(isEnable ? 1 : 0.45f);
        this.toggleButton.setEnabled(isEnable);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEnable)
                    toggleButton.onClick(v);
            }
        });
    }

    /**
     * Updates the label and re-registers the toggle's Appium id with the new text.
     */
    public void setLabel(String label){
        this.txtLabel.setText(label);
        Appium.setId(toggleButton, Appium.AppiumId.VIEW_TOGGLE, label);
    }
}
