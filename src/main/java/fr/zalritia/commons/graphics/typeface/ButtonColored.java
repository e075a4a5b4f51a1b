package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.RCCommons;

/**
 * Button filled with the app colour, or with the colour given through setSolidColor; its
 * typeface comes from TypefaceManager like TypefaceButton's.
 */
public class ButtonColored extends TypefaceButton {

    public ButtonColored(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSolidColor(RCCommons.getColor());
    }

    /**
     * Fills the button's background (its shape kept) with a colour resource.
     */
    public void setSolidColor(int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        Drawable background = getBackground();
        if (background == null) {
            setBackgroundColor(color);
            return;
        }
        background = background.mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else {
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        setBackground(background);
    }
}
