/*
 * Keeps a text label above a SeekBar thumb by moving its left margin to follow the thumb position.
 * The label is clamped so it never leaves the bar.
 */
package fr.zalritia.commons.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import fr.zalritia.commons.graphics.typeface.TypefaceTextView;

/**
 * Affichage des valeurs au dessus des boutons du slider
 */
public class ThumbTextView extends TypefaceTextView {

    private LinearLayout.LayoutParams lp;
    private int width;

    public ThumbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        width = 0;
    }

    public void attachToSeekBar(SeekBar seekBar, int progress) {
        final String text = getText().toString();
        if (TextUtils.isEmpty(text) || seekBar == null) {
            return;
        }
        float textWidth = getPaint().measureText(text);
        // Largest left offset that still keeps the whole label inside the bar.
        int margin = (int)(seekBar.getWidth() - textWidth);
        // Centres the label on the thumb, then clamps it. For example, with a width of 400, a max
        // of 100, a progress of 50 and text 40 wide, x is 0.5×400−20 = 180. A progress of 100
        // gives 380, clamped to 360, and a progress of 0 gives −20, clamped to 0.
        int x = (int)(((float)progress / (float)seekBar.getMax()) * (float)seekBar.getWidth() - textWidth / 2);
        x = x <= 0 ? 0 : x < margin ? x : margin;
        lp.setMargins(x, 0, 0, 0);
        setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the width from the first measure pass; later passes leave it unchanged.
        if (width == 0)
            width = View.MeasureSpec.getSize(widthMeasureSpec);
    }
}
