/*
 * Relative layout whose background is tinted with a single color. The constructors resolve it from
 * the backgroundColor attribute or from the color resource RCCommons.getColor() returns. initColor
 * then recolors the current background drawable by its type, or paints a flat color when there is
 * none. setBackgroundColorId resolves a new color resource and applies it straight away.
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
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

public class RelativeLayoutColored extends RelativeLayout {

    private int backgroundColor;

    public RelativeLayoutColored(Context context) {
        super(context);
        backgroundColor = ContextCompat.getColor(context, RCCommons.getColor());
        initColor();
    }

    public RelativeLayoutColored(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read through the LinearLayoutColored styleable, so the same
        // backgroundColor attribute configures both layouts; the default is used when it is
        // absent.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LinearLayoutColored, 0, 0);
        try {
            backgroundColor = ta.getInteger(R.styleable.LinearLayoutColored_backgroundColor, ContextCompat.getColor(getContext(), RCCommons.getColor()));
        } finally {
            ta.recycle();
        }
        initColor();
    }

    public void setBackgroundColorId(int backgroundColorId) {
        this.backgroundColor = ContextCompat.getColor(getContext(),backgroundColorId);
        initColor();
    }

    /**
     * Mutating first detaches this view's drawable from any shared state. A BitmapDrawable is
     * copied from its constant state and filtered with SRC_IN, which keeps transparent pixels
     * transparent and paints opaque ones in the color. A ShapeDrawable has its paint color set,
     * and a GradientDrawable takes the color as fill and as a 1 px stroke. Other drawable types
     * are not changed.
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
                // With no background at all, the color is set directly.
                setBackgroundColor(backgroundColor);
            }
        }catch (Exception e){
            // If recoloring throws, for instance on a null constant state, the flat color is used
            // instead.
            setBackgroundColor(backgroundColor);
        }
    }

}
