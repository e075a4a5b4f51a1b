/*
 * Text view drawn a quarter turn rotated: measuring swaps width and height, and drawing rotates
 * the canvas so text reads top-down, or bottom-up when the layout asked for bottom gravity. The
 * reading direction is fixed once, at construction.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zalritia.commons.R;

public class VerticalTextView extends androidx.appcompat.widget.AppCompatTextView {
    final boolean topDown;

    private String customAttr;

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.textViewTypeFace);
    }

    public VerticalTextView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final int gravity = getGravity();
        // Bottom gravity is rewritten as top gravity and recorded as bottom-up reading, so after
        // rotation the text starts at the bottom; for example BOTTOM|CENTER_HORIZONTAL becomes
        // TOP|CENTER_HORIZONTAL.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
        // load the styled attributes and set their properties
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.TypeFaceTextView, defStyle, R.style.TextViewDefault);
        customAttr = attributeArray.getString(R.styleable.TypeFaceTextView_typeFaceAttr);

        attributeArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is measured as if laid out horizontally by passing the specs swapped, then the
        // result is swapped back so the view's width is the text's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        if (topDown) {
            // Moving the origin to the right edge before rotating by 90 degrees keeps the text
            // inside the view; bottom-up reading moves it to the bottom edge before rotating by
            // -90 instead.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied after the rotation, so it follows the text's own axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }



}
