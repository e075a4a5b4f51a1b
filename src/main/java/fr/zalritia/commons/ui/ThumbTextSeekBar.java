/*
 * Draws a caption centred above the seek bar's thumb: the constructor makes room for it by growing
 * the top padding, and onDraw writes the text in that band after the bar itself.
 */
package fr.zalritia.commons.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar writing a text (e.g. the amount chosen) above its thumb.
 */
public class ThumbTextSeekBar extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String thumbText = "";

    public ThumbTextSeekBar(Context context) {
        this(context, null);
    }

    public ThumbTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getCurrentTextColor(context));
        // The extra top padding is one and a half text heights, so a 28px text adds 42px.
        int extra = (int) (textPaint.getTextSize() * 1.5f);
        setPadding(getPaddingLeft(), getPaddingTop() + extra, getPaddingRight(), getPaddingBottom());
    }

    private static int getCurrentTextColor(Context context) {
        TypedValue value = new TypedValue();
        // Falls back to black when the theme has no primary text colour, or when that colour is a
        // raw value rather than a resource.
        if (context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true) && value.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, value.resourceId);
        }
        return Color.BLACK;
    }

    public void setThumbText(String text) {
        this.thumbText = text == null ? "" : text;
        invalidate();
    }

    public String getThumbText() {
        return thumbText;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumbText.isEmpty()) return;
        Rect bounds = getThumb() != null ? getThumb().getBounds() : new Rect();
        // Thumb bounds are relative to the track, so the left padding is added and the thumb
        // offset removed to get the centre's canvas x.
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        // The baseline sits half a text height above the padded top, inside the band the
        // constructor added.
        float y = getPaddingTop() - textPaint.getTextSize() / 2f;
        canvas.drawText(thumbText, x, y, textPaint);
    }
}
