/*
 * A colour-swatch variant of ElementSelector. init inflates the picker layout, keeps the swatch
 * view and paints it from the stored colour through initSpecific. It then makes the whole layout
 * open a colour picker dialog when tapped. Both listener setters must be called before the tap,
 * because their values are handed to the dialog when it is built.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.colorpicker.ColorPickerDialog;

public class ColorSelector extends ElementSelector {

    private ColorPickerDialog.OnColorSelectedListener onColorSelectedListener;
    private ColorPickerDialog.OnSelectorCancelledListener onSelectorCancelledListener;

    public ColorSelector(int initialColor) {
        super(initialColor);
    }

    @Override
    public View init(Context context) {
        this.context = context;
        layout_2 = View.inflate(context, R.layout.view_color_picker, null);
        view = layout_2.findViewById(R.id.color_picker_image);
        initSpecific();
        layout_2.setOnClickListener(onClickSelector);
        return layout_2;
    }

    @Override
    protected void initSpecific() {
        // The stored id is used directly as a colour value; 0 is treated as unset and shown as
        // white.
        if (getRessourceId() != 0) {
            view.setBackgroundColor(getRessourceId());
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setBackgroundColor(int newColor){
        // Repaints only the swatch; the colour passed to the dialog still comes from
        // getRessourceId.
        view.setBackgroundColor(newColor);

    }

    public void setOnSelectorSelectedListener(ColorPickerDialog.OnColorSelectedListener onColorSelectedListener){
        this.onColorSelectedListener = onColorSelectedListener;
    }

    public void setOnSelectorCancelledListener(ColorPickerDialog.OnSelectorCancelledListener onSelectorCancelledListener){
        this.onSelectorCancelledListener = onSelectorCancelledListener;
    }

    @Override
    protected void onClickSelector(){
        // Each tap builds a new dialog, seeded with the stored colour and whichever listeners are
        // set at that moment.
        ColorPickerDialog cpd = new ColorPickerDialog(context, getRessourceId(),  onColorSelectedListener, onSelectorCancelledListener);
        cpd.show();
    }
}
