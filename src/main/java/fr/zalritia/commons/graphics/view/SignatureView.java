package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pad on which the customer signs with a finger: the strokes are drawn in black on a transparent
 * background, and the drawing can be cleared or taken as a bitmap the size of the view.
 */
public class SignatureView extends View {

    private static final float STROKE_WIDTH = 5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX, lastY;
    private boolean empty = true;

    public interface OnBitmapCreatedListener {
        void onBitmapCreated(Bitmap bitmap);
    }

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH * context.getResources().getDisplayMetrics().density);
    }

    public boolean isEmpty() {
        return empty;
    }

    public void ClearCanvas() {
        path.reset();
        empty = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lastX = event.getHistoricalX(i);
                    lastY = event.getHistoricalY(i);
                    path.lineTo(lastX, lastY);
                }
                path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                path.lineTo(x, y);
                lastX = x;
                lastY = y;
                empty = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /**
     * The drawing as a bitmap the size of the view, taken now.
     */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public void getBitmap(OnBitmapCreatedListener listener) {
        getBitmap(false, listener);
    }

    /**
     * Hands the drawing to the listener once the view has been drawn (on the UI thread); with
     * nullIfEmpty, an empty pad gives null.
     */
    public void getBitmap(final boolean nullIfEmpty, final OnBitmapCreatedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBitmapCreated(nullIfEmpty && empty ? null : createBitmap());
            }
        });
    }

    /**
     * Hands the drawing to the listener at once, on the calling thread.
     */
    public void getBitmapNoAsync(OnBitmapCreatedListener listener) {
        listener.onBitmapCreated(createBitmap());
    }
}
