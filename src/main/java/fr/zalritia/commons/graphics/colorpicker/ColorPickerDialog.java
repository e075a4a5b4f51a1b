/*
 * Shows a color choice dialog in which a ColorPicker view and a hex text field are kept in step.
 * Changes made on the picker rewrite the field, and pressing done or enter in the field parses its
 * text back into the picker. The validate button passes the picker's current color to the
 * selection listener and closes the dialog.
 */
package fr.zalritia.commons.graphics.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;

public class ColorPickerDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Holds the color that is finally returned; the text field only feeds values into it.
     */
    private final ColorPicker colorPickerView;
    private final OnColorSelectedListener onColorSelectedListener;
    private final OnSelectorCancelledListener onSelectorCancelledListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public interface OnSelectorCancelledListener {
        void onSelectorCancelled();
    }

    /**
     * Delegates to the full constructor with no cancellation listener.
     */
    public ColorPickerDialog(final Context context, int startColor, OnColorSelectedListener finishListener) {
        this(context, startColor, finishListener, null);
    }

    public ColorPickerDialog(final Context context, int startColor, OnColorSelectedListener finishListener, OnSelectorCancelledListener selectorCancelledListener) {
        super(context);
        this.onColorSelectedListener = finishListener;
        this.onSelectorCancelledListener = selectorCancelledListener;
        // Inflated with no parent, so the picker's placement comes from the params built further
        // down.
        RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_color_picker, null, false);
        colorPickerView = new ColorPicker(context);
        final EditText colorValue = contentView.findViewById(R.id.edt_select_color);
        colorPickerView.setOnColorChangedListener(() -> {
            KeyboardUtils.hideKeyboard(context, colorValue);
            // The mask drops alpha and %06X zero-pads, so 0xFF0000FF is shown as "0000FF".
            colorValue.setText(String.format("%06X", 0xFFFFFF & colorPickerView.getColor()));
        });
        colorPickerView.setColor(startColor);
        // Writes the starting value into the field directly rather than relying on the change
        // listener.
        colorValue.setText(String.format("%06X", 0xFFFFFF & colorPickerView.getColor()));
        colorValue.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE || KeyboardUtils.pressedEnter(actionId, event)) {
                // Accept only lengths that can hold a hex color, with or without a leading '#'
                if(colorValue.length() <= 5 || colorValue.length() >= 10) {
                    RCToast.makeText(context, context.getResources().getString(R.string.error_parsing_color), Toast.LENGTH_SHORT);
                    return false;
                }
                KeyboardUtils.hideKeyboard(getContext(), colorValue);
                try {
                    String color = colorValue.getText().toString();
                    // Color.parseColor needs a leading '#' for hex input, so "3366CC" becomes
                    // "#3366CC" here.
                    if(color.indexOf("#") != 0) {
                        color = "#" + color;
                    }
                    // Throws IllegalArgumentException on text it cannot parse; the catch below
                    // shows a toast and leaves the picker's color unchanged.
                    int newColor = Color.parseColor(color);
                    colorPickerView.setColor(newColor);
                } catch (IllegalArgumentException iae) {
                    RCToast.makeText(context, context.getResources().getString(R.string.error_parsing_color), Toast.LENGTH_SHORT);
                    iae.getMessage();
                }
            }
            // Returning false marks the action as not consumed, on success as well as on error.
            return false;
        });
        // Keeps the soft keyboard tied to the field's focus.
        colorValue.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                KeyboardUtils.showKeyboard(context, colorValue);
            } else {
                KeyboardUtils.hideKeyboard(context, colorValue);
            }
        });
        colorValue.setOnClickListener(v -> KeyboardUtils.showKeyboard(context, colorValue));
        // Fills the width above the validate button, with a 25 pixel margin on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ABOVE, R.id.color_picker_validate_button);
        params.bottomMargin = 25;
        params.topMargin = 25;
        params.leftMargin = 25;
        params.rightMargin = 25;
        contentView.addView(colorPickerView, params);
        // The dialog itself receives the click, and onClick routes it by view id.
        contentView.findViewById(R.id.color_picker_validate_button).setOnClickListener(this);
        setView(contentView);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.color_picker_validate_button) {
            validateButton();
        }
    }

    /**
     * Reads the picker rather than the field, so typed text that was never confirmed with done or
     * enter is not used.
     */
    private void validateButton() {
        int color = colorPickerView.getColor();
        // The selection listener must be non-null here, otherwise this call throws a
        // NullPointerException before the dialog is dismissed.
        this.onColorSelectedListener.onColorSelected(color);
        this.dismiss();
    }

}
