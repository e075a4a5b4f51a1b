/*
 * Button whose typeface comes from the shared TypefaceManager: from the XML attributes at
 * construction, and from a TextStyle whenever setTextStyle is called.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceManager.getInstance().applyTypeface(this, context, attrs);
    }

    public void setTextStyle(TextStyle textStyle){
        TypefaceManager.getInstance().applyTypeface(this, textStyle);
    }

}
