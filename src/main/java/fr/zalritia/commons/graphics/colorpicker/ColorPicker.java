/*
 * The current color lives in the hsv array, which every method reads or writes. onSizeChanged lays
 * out the wheel on the left and the bar to its right and builds both shaders; onDraw paints them
 * with markers placed from hsv; onTouchEvent maps a touch back into hsv and notifies the listener.
 * The bar's gradient depends on hue and saturation, so it is rebuilt each time these change, but
 * only once a layout has given the bar a height; setColor may therefore come before the first
 * layout.
 */
package fr.zalritia.commons.graphics.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color chooser: a wheel where the angle gives the hue and the distance to the centre the
 * saturation, and a bar on its right for the brightness. A touch on either moves the color and
 * tells the listener.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged();
    }

    /**
     * Colors around the wheel; red at both ends closes the circle.
     */
    private static final int[] HUES = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    /** Hue (0-360), saturation and value (0-1) of the current color. */
    private final float[] hsv = new float[]{0f, 0f, 1f};
    /**
     * Set in onSizeChanged; they stay 0 until the first layout.
     */
    private float centerX, centerY, radius;
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture, so a drag begun on the wheel never
     * changes brightness even if the finger crosses the bar.
     */
    private boolean touchingBar;
    private OnColorChangedListener listener;

    public ColorPicker(Context context) {
        super(context);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4f);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * colorToHSV overwrites hsv in place, and the bar gradient follows the new hue and saturation.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        updateBarShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar takes a tenth of the width, at least 20 px, with half its width as the gap. E.g.
        // w = 400, h = 300: bar 40, gap 20, radius min(340, 300) / 2 - 6 = 144, centerX 150, bar
        // from x 314 to 354.
        float barWidth = Math.max(w / 10f, 20f);
        float gap = barWidth / 2f;
        // The 6 px margin keeps the wheel edge and marker inside the view; the floor of 1 keeps
        // the radius positive on tiny views, since touches divide by it.
        radius = Math.max(Math.min(w - barWidth - gap, h) / 2f - 6f, 1f);
        centerX = radius + 6f;
        centerY = h / 2f;
        barRect.set(centerX + radius + gap, centerY - radius, centerX + radius + gap + barWidth, centerY + radius);

        Shader sweep = new SweepGradient(centerX, centerY, HUES, null);
        // White at the centre fading to transparent at the edge, drawn over the hue sweep:
        // saturation 0 in the middle, full hue at the rim.
        Shader saturation = new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, saturation, PorterDuff.Mode.SRC_OVER));
        updateBarShader();
    }

    private void updateBarShader() {
        // Before the first layout barRect is empty; onSizeChanged builds the gradient once it has
        // a height.
        if (barRect.height() <= 0) {
            return;
        }
        // The top of the bar shows the current hue and saturation at full value, fading to black
        // at the bottom, which matches value 1 down to 0.
        int bright = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        barPaint.setShader(new LinearGradient(0, barRect.top, 0, barRect.bottom, bright, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        canvas.drawRect(barRect, barPaint);

        // Marker on the wheel: the hue turns counter-clockwise, as the sweep colors do.
        double angle = Math.toRadians(-hsv[0]);
        // The marker sits at a distance of saturation times the radius, so a gray color puts it at
        // the centre.
        float mx = centerX + (float) (Math.cos(angle) * hsv[1] * radius);
        float my = centerY + (float) (Math.sin(angle) * hsv[1] * radius);
        // Black marker on bright colors, white on dark ones, so it stays visible.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(mx, my, 10f, markerPaint);

        // Value 1 puts the bar marker at the top, value 0 at the bottom.
        float by = barRect.top + (1f - hsv[2]) * barRect.height();
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawRect(barRect.left - 2f, by - 4f, barRect.right + 2f, by + 4f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch right of a point 10 px left of the bar counts as a touch on the bar.
                touchingBar = x >= barRect.left - 10f;
                // fall through: the first touch already picks a color
            case MotionEvent.ACTION_MOVE:
                if (touchingBar) {
                    // Inverse of the bar marker's position; e.g. a touch a quarter of the way down
                    // gives 0.75, and drags above or below the bar are clamped to 1 or 0.
                    float v = 1f - (y - barRect.top) / barRect.height();
                    hsv[2] = Math.max(0f, Math.min(1f, v));
                } else {
                    float dx = x - centerX;
                    float dy = y - centerY;
                    // dy is negated because screen y grows downward, so angles grow
                    // counter-clockwise like the sweep: straight above the centre gives 90,
                    // straight below gives -90, which becomes 270. The saturation is the distance
                    // over the radius, capped at 1 outside the wheel.
                    double angle = Math.toDegrees(Math.atan2(-dy, dx));
                    hsv[0] = (float) ((angle + 360) % 360);
                    hsv[1] = Math.max(0f, Math.min(1f, (float) (Math.hypot(dx, dy) / radius)));
                    // Only hue or saturation changes alter the bar's gradient, so brightness
                    // changes don't rebuild it.
                    updateBarShader();
                }
                invalidate();
                if (listener != null) {
                    listener.onColorChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger is reported as a click.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
