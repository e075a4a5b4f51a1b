/*
 * Recolours a text view's shape or gradient background with a fill colour and a stroke, taken from
 * XML attributes or set later by colour resource id. The constructor reads the attributes only
 * when a background exists and is not a plain ColorDrawable, then calls refresh. refresh mutates
 * the background and applies fill and stroke according to the two enabling flags.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;

public class TextViewColored extends TypefaceTextView {

    private int solidColor, strokeColor;
    private float strokeWidth;
    /**
     * Both flags default to true; when one is false, refresh leaves that part of the background as
     * it was.
     */
    private boolean colorStroke = true, colorSolid = true;

    public TextViewColored(Context context, AttributeSet attrs) {
        // Uses the theme attribute textViewColoredAttr as the default style.
        this(context, attrs, R.attr.textViewColoredAttr);
    }

    /**
     * Takes a colour resource id, stores its resolved colour value, and reapplies the background
     * at once.
     */
    public void setStrokeColor(int colorId) {
        strokeColor = ContextCompat.getColor(getContext(), colorId);
        refresh();
    }

    public void setSolidColor(int colorId) {
        solidColor = ContextCompat.getColor(getContext(), colorId);
        refresh();
    }

    public TextViewColored(Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (null != getBackground()) {
            if (!(getBackground() instanceof ColorDrawable)) {

                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewColored, 0, 0);
                try {
                    solidColor= a.getInteger(R.styleable.TextViewColored_SolidColor, ContextCompat.getColor(context, RCCommons.getColor()));
                    colorSolid = a.getBoolean(R.styleable.TextViewColored_ColorSolid, true);
                    strokeColor = a.getInteger(R.styleable.TextViewColored_StrokeColor, R.color.transparent);
                    colorStroke = a.getBoolean(R.styleable.TextViewColored_ColorStroke, true);
                    strokeWidth = a.getDimension(R.styleable.TextViewColored_StrokeWidth, 0);
                } finally {
                    a.recycle();
                }
                refresh();
            }
        }
    }

    private void refresh() {
        Drawable frame = getBackground();
        if (frame != null) {
            // mutate gives this view its own drawable state, so other views using a drawable from
            // the same resource are not recoloured too.
            frame = frame.mutate();
            // A ShapeDrawable only gets a fill through its Paint, so stroke settings apply only to
            // GradientDrawable, and other drawable types are set back unchanged.
            if (frame instanceof ShapeDrawable) {
                if (colorSolid) {
                    ((ShapeDrawable) frame).getPaint().setColor(solidColor);
                }
            } else if (frame instanceof GradientDrawable) {
                if (colorSolid) {
                    ((GradientDrawable) frame).setColor(solidColor);
                }
                if (colorStroke) {
                    ((GradientDrawable) frame).setStroke((int) strokeWidth, strokeColor);
                }
            }
            setBackground(frame);
        }
    }
}
