/*
 * Builds one styled single-line TextView for a LinearLayout row, applying the given size, gravity,
 * color, style, background and right margin, and a fixed height.
 */
package fr.zalritia.commons.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.DisplayUtils;

public class FilArianeUtils {
    /**
     * Height is fixed at 40 dp converted to pixels for the given context, and text longer than one
     * line is cut with an ellipsis at the end. The margin is applied only on the right side, and
     * the params are LinearLayout ones, so the parent must be a LinearLayout.
     */
    public static TextView InitTextView(Context context, String text, float textSize, int textAlignment, int textColor, int textStyle, Drawable background, int margin){
        TextView textView = new TextView(context,null, R.style.TextAppearance_FontSemiBold);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setGravity(textAlignment);
        textView.setTextColor(textColor);
        textView.setTypeface(null,textStyle);
        textView.setBackground(background);
        textView.setHeight(DisplayUtils.convertDpToPixelInt(40,context));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, 0, margin, 0);
        textView.setLayoutParams(textViewParams);
        return textView;
    }
}
