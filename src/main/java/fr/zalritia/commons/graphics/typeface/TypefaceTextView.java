/*
 * Text view that reads a typeface attribute through its XML attributes, theme attribute and
 * default style, and applies a TextStyle by handing itself and the style to the shared
 * TypefaceManager instance.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zalritia.commons.R;

public class TypefaceTextView extends androidx.appcompat.widget.AppCompatTextView {

    private String customAttr;

    public TypefaceTextView(final Context context, final AttributeSet attrs) {
        // The textViewTypeFace theme attribute is the default style, so a theme can style every
        // instance declared in layouts.
        this(context, attrs, R.attr.textViewTypeFace);
    }

    public TypefaceTextView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // load the styled attributes and set their properties
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.TypeFaceTextView, defStyle, R.style.TextViewDefault);
        customAttr = attributeArray.getString(R.styleable.TypeFaceTextView_typeFaceAttr);
        // The TypedArray is recycled only after the string has been read into the field.
        attributeArray.recycle();
    }

    public void setTextStyle(TextStyle textStyle){
        TypefaceManager.getInstance().applyTypeface(this, textStyle);
    }
}
