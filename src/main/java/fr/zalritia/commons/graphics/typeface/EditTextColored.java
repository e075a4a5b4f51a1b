/*
 * Recolours the edit text's own shape background from XML attributes. The constructor reads a
 * solid colour, a stroke colour, a stroke width and two on/off flags, then refresh() mutates the
 * current background and applies them. Views with no background or a plain ColorDrawable
 * background are left as they are. setStrokeColor changes only the stroke colour and runs
 * refresh() again.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

public class EditTextColored extends AppCompatEditText {

    private int solidColor;
    private boolean colorSolid = true;
    private int strokeColor;
    private boolean colorStroke = true;
    private float strokeWidth;

    public EditTextColored(Context context, AttributeSet attrs) {
        // Delegates with R.attr.textViewColoredAttr as the default style attribute, so a theme can
        // supply these values.
        this(context, attrs, R.attr.textViewColoredAttr);
    }

    public EditTextColored(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //si cer style n'est pas une forme, ou si il n'a pas de style, ne rien faire
        if(getBackground() == null || getBackground() instanceof ColorDrawable) return;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TextViewColored, 0, 0);
        try {
            // Defaults are a transparent fill and a stroke in the RCCommons.getColor() colour. The
            // width defaults to 0.
            solidColor = a.getInteger(R.styleable.TextViewColored_SolidColor, ContextCompat.getColor(context, R.color.transparent));
            colorSolid = a.getBoolean(R.styleable.TextViewColored_ColorSolid, true);
            strokeColor = a.getInteger(R.styleable.TextViewColored_StrokeColor, ContextCompat.getColor(context, RCCommons.getColor()));
            colorStroke = a.getBoolean(R.styleable.TextViewColored_ColorStroke, true);
            strokeWidth = a.getDimension(R.styleable.TextViewColored_StrokeWidth, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle();
        }
        refresh();
    }

    /**
     * Takes a colour resource id, not a colour int, and resolves it through ContextCompat before
     * storing it.
     */
    public void setStrokeColor(@ColorRes int strokeColor) {
        this.strokeColor = ContextCompat.getColor(getContext(),strokeColor);
        refresh();
    }

    private void refresh(){
        Drawable tmpDr = getBackground();
        if(tmpDr != null){
            // mutate() keeps the colour changes from reaching other views that share the same
            // drawable state.
            tmpDr = tmpDr.mutate();
            // A ShapeDrawable only gets its paint colour. Stroke settings apply only to the
            // GradientDrawable branch.
            if(tmpDr instanceof ShapeDrawable){
                if(colorSolid){
                    ((ShapeDrawable) tmpDr).getPaint().setColor(solidColor);
                }
            }else if(tmpDr instanceof GradientDrawable){
                if(colorSolid){
                    ((GradientDrawable) tmpDr).setColor(solidColor);
                }
                if(colorStroke){
                    ((GradientDrawable) tmpDr).setStroke((int)strokeWidth,strokeColor);
                }
            }
            // Any other drawable type falls through both branches and is set back unchanged.
            setBackground(tmpDr);
        }
    }
}
