/*
 * Replaces the typefaces of a view tree with four typefaces loaded from app assets. The
 * constructor must run first, because it fills the shared static fields that applyTypeFace reads,
 * and each new instance overwrites them for every later call. applyTypeFace walks the tree
 * depth-first. It sets text views directly, recurses into groups and reaches other views through
 * reflection, while getLatoTypeface picks each replacement from the bold and italic flags.
 */
package com.zenrovia.mpos.sdk.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

public class Font
{
    public static final String TAG = "Font";
    public static Typeface typeface_normal;
    public static Typeface typeface_bold;
    public static Typeface typeface_italic;
    public static Typeface typeface_bold_italic;

    public Font(Context context, String typeface_normal_font, String typeface_bold_font, String
            typeface_italic_font, String typeface_bold_italic_font)
    {
        typeface_normal = Typeface.createFromAsset(context.getAssets(), typeface_normal_font);
        typeface_bold = Typeface.createFromAsset(context.getAssets(), typeface_bold_font);
        typeface_italic = Typeface.createFromAsset(context.getAssets(), typeface_italic_font);
        typeface_bold_italic = Typeface.createFromAsset(context.getAssets(),
                typeface_bold_italic_font);
    }

    public static final void applyTypeFace(View v)
    {
        if (v == null) return;

        if (v instanceof TextView)
        {
            TextView textView = (TextView) v;
            textView.setTypeface(getLatoTypeface(textView.getTypeface()));
        }
        else if (v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) v;

            for (int i = 0; i < vg.getChildCount(); i++)
            {
                View child = vg.getChildAt(i);
                applyTypeFace(child);
            }
        }
        else
        {
            // Try calling setTypeface() if it exists
            try
            {
                // Any view whose public methods include getTypeface is assumed to have
                // setTypeface(Typeface). If that lookup or either call fails, the exception is
                // swallowed and the view keeps its font.
                for (Method method : v.getClass().getMethods())
                {
                    if (method.getName().equals("getTypeface"))
                    {
                        Method setTypeFaceMethod = v.getClass().getMethod("setTypeface",
                                Typeface.class);
                        Typeface typeface = (Typeface) method.invoke(v);
                        setTypeFaceMethod.invoke(v, getLatoTypeface(typeface));
                        break;
                    }
                }
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * @param typeface Old typeface
     * @return New typeface to apply
     */
    private static Typeface getLatoTypeface(Typeface typeface)
    {
        // Only a view with no typeface gets typeface_normal; a plain typeface that is neither bold
        // nor italic falls through and is returned unchanged. For example, bold maps to
        // typeface_bold, and bold with italic maps to typeface_bold_italic.
        if (typeface == null) return typeface_normal;

        if (typeface.isItalic() && typeface.isBold()) return typeface_bold_italic;
        else if (typeface.isItalic()) return typeface_italic;
        else if (typeface.isBold()) return typeface_bold;

        return typeface; // no matches, keep default
    }
}
