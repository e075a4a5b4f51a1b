/*
 * Fits the text into the view's inner area by shrinking its size, never above the last size set
 * from outside and never below about 8 sp. Each text change and each size change runs resizeText.
 * resizeText measures candidate sizes with a StaticLayout and applies the first one that fits.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that lowers its text size (down to a minimum) until its text fits in its bounds, and
 * goes back up to the size it was given when the text gets shorter.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Ceiling for the fitted size: taken from the style at construction and reset by any external
     * setTextSize.
     */
    private float maxTextSize;
    private final float minTextSize;
    /**
     * Set while resizeText applies a fitted size, so that size is not taken as the new ceiling.
     */
    private boolean resizing = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // An external size change becomes the new maximum; internal resizes leave it alone.
        if (!resizing) maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change in dimensions triggers a new fit.
        if (w != oldw || h != oldh) resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Returns early before layout, when there is no width or height, or on empty text, leaving
        // the size untouched.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down one pixel at a time from the maximum. For example, with a 40 px maximum and a
        // 16 px minimum it tries 40, 39, … and stops at the first height that fits, or at 16.
        while (size > minTextSize && textHeight(text, paint, width, size) > height) {
            size = Math.max(minTextSize, size - 1f);
        }
        resizing = true;
        // The sizes are measured in pixels, so they are applied in pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        resizing = false;
    }

    @SuppressWarnings("deprecation")
    private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
        paint.setTextSize(size);
        // Uses the view's own line spacing and includes font padding, to match the height the view
        // will draw.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight();
    }
}
