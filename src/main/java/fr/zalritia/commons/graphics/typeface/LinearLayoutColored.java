/*
 * Linear layout whose background is tinted with one color. The color comes from the
 * backgroundColor attribute or, by default, from the color resource RCCommons.getColor() returns.
 * Each constructor resolves that color and then calls initColor, which recolors the existing
 * background drawable by its type or, when there is none, sets a flat color. setBackgroundColorId
 * repeats this for a new color resource.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

public class LinearLayoutColored extends LinearLayoutCompat {

    private int backgroundColor;

    public LinearLayoutColored(Context context) {
        super(context);
        // The field holds a resolved ARGB color, not a resource id.
        backgroundColor = ContextCompat.getColor(context, RCCommons.getColor());
        initColor();
    }

    public LinearLayoutColored(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default applies when the attribute is absent, so XML without backgroundColor gets
        // the same color as the code constructor.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LinearLayoutColored, 0, 0);
        try {
            backgroundColor = ta.getInteger(R.styleable.LinearLayoutColored_backgroundColor, ContextCompat.getColor(getContext(), RCCommons.getColor()));
        } finally {
            ta.recycle();
        }
        initColor();
    }

    /**
     * Takes a color resource id, resolves it against the current context and reapplies the tint at
     * once.
     */
    public void setBackgroundColorId(int backgroundColorId) {
        this.backgroundColor = ContextCompat.getColor(getContext(),backgroundColorId);
        initColor();
    }

    /**
     * Recolors the background in place; mutate gives this view its own drawable state, so other
     * views sharing the resource keep their color. Bitmaps are rebuilt from their constant state
     * and tinted with SRC_IN, which keeps the image's alpha shape but replaces its colors. Shapes
     * get a new paint color, and gradients get the color as fill and as a 1 px stroke. Any other
     * drawable type is left unchanged.
     */
    private void initColor(){
        try {
            Drawable background = getBackground();

            if (background != null) {
                background = background.mutate();
                if (background instanceof BitmapDrawable) {
                    ConstantState constantState = background.getConstantState();
                    background = constantState.newDrawable().mutate();
                    background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    setBackground(background);
                } else if (background instanceof ShapeDrawable) {
                    ShapeDrawable shapeDrawable = (ShapeDrawable) background;

                    Paint paint = shapeDrawable.getPaint();

                    paint.setColor(backgroundColor);
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(backgroundColor);
                    ((GradientDrawable) background).setStroke(1, backgroundColor);
                }
            }else{
                // With no background drawable, the color is applied as a flat fill.
                setBackgroundColor(backgroundColor);
            }
        }catch (Exception e){
            // Any exception while recoloring, such as a bitmap with a null constant state, ends in
            // the same flat fill.
            setBackgroundColor(backgroundColor);
        }
    }

}
