package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Pair;

/**
 * Bitmap building and scaling for the screens and the printers (logos, rendered ticket lines,
 * photos to send).
 */
public class BitmapUtils {

    /** Longest side of a photo once reduced for sending. */
    private static final int MAX_SENT_SIZE = 1024;
    /** Longest side of a bitmap loaded from a file when no size is given. */
    private static final int DEFAULT_MAX_LOADED_SIZE = 1024;
    /** Luminance below which a pixel prints black. */
    private static final int BLACK_THRESHOLD = 128;

    /* ---------------------------------------------------------------- text */

    public static Bitmap createBitmapFromText(String text, Typeface typeface, int textSize, int width) {
        return createBitmapFromText(text, typeface, textSize, width, Color.WHITE, Color.BLACK, 1, false);
    }

    /**
     * Draws the text wrapped in the given width. {@code multiple} stretches the characters
     * horizontally (2 for double-width text); an empty text gives a blank line of the text
     * height.
     */
    public static Bitmap createBitmapFromText(String text, Typeface typeface, int textSize, int width,
                                              int backgroundColor, int textColor, int multiple, boolean underline) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setUnderlineText(underline);
        if (multiple > 1) paint.setTextScaleX(multiple);
        if (text == null) text = "";
        int layoutWidth = Math.max(1, width);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .build();
        int height = Math.max(layout.getHeight(), (int) Math.ceil(paint.getFontMetrics().bottom - paint.getFontMetrics().top));
        Bitmap bitmap = Bitmap.createBitmap(layoutWidth, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        layout.draw(canvas);
        return bitmap;
    }

    /* ---------------------------------------------------------------- composition */

    /**
     * Draws the bitmaps onto a copy of the first one, each at its {x, y} offset (a null offset is
     * 0, 0). Parts outside the first bitmap are cut.
     */
    @SafeVarargs
    public static Bitmap mergeBitmaps(Pair<Bitmap, Integer[]>... layers) {
        if (layers == null || layers.length == 0 || layers[0].first == null) return null;
        Bitmap result = layers[0].first.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (int i = 1; i < layers.length; i++) {
            Pair<Bitmap, Integer[]> layer = layers[i];
            if (layer == null || layer.first == null) continue;
            float x = 0;
            float y = 0;
            if (layer.second != null && layer.second.length >= 2) {
                x = layer.second[0] != null ? layer.second[0] : 0;
                y = layer.second[1] != null ? layer.second[1] : 0;
            }
            canvas.drawBitmap(layer.first, x, y, null);
        }
        return result;
    }

    /**
     * Draws the bitmaps on top of one another, each centred on the first one.
     */
    public static Bitmap mergeBitmaps(Bitmap... bitmaps) {
        if (bitmaps == null || bitmaps.length == 0 || bitmaps[0] == null) return null;
        Bitmap result = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (int i = 1; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null) continue;
            canvas.drawBitmap(bitmap, (result.getWidth() - bitmap.getWidth()) / 2f, (result.getHeight() - bitmap.getHeight()) / 2f, null);
        }
        return result;
    }

    /**
     * A square bitmap of the given side holding an arc of a circle drawn with the given stroke,
     * from startAngle (degrees, 0 at three o'clock, clockwise) over sweepAngle degrees.
     */
    public static Bitmap createHalfCircleStroke(int size, int strokeWidth, int startAngle, int sweepAngle, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        float half = strokeWidth / 2f;
        canvas.drawArc(new RectF(half, half, size - half, size - half), startAngle, sweepAngle, false, paint);
        return bitmap;
    }

    /**
     * Each pixel turned black or white by its luminance (transparent pixels count as white), as a
     * thermal printer prints it.
     */
    public static Bitmap blackAndWhite(Bitmap source) {
        if (source == null) return null;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int alpha = Color.alpha(pixel);
            int luminance = (int) (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
            // A transparent pixel is paper.
            luminance = 255 - (alpha * (255 - luminance) / 255);
            pixels[i] = luminance < BLACK_THRESHOLD ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /* ---------------------------------------------------------------- scaling */

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * Scaled to the width, the height following the ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        if (bitmap == null) return null;
        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
        return resizeBitmap(bitmap, width, height);
    }

    /**
     * Scaled down to the width when wider, the ratio kept; narrower bitmaps are returned as they
     * are.
     */
    public static Bitmap reduceBitmap(Bitmap bitmap, int maxWidth) {
        if (bitmap == null || bitmap.getWidth() <= maxWidth) return bitmap;
        return resizeBitmap(bitmap, maxWidth);
    }

    /**
     * Scaled to fit in the box, the ratio kept.
     */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) return bitmap;
        float ratio = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        return resizeBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio));
    }

    /**
     * The photo reduced for sending: its longest side brought down to 1024 pixels.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= MAX_SENT_SIZE) return bitmap;
        return resize(bitmap, MAX_SENT_SIZE, MAX_SENT_SIZE);
    }

    /* ---------------------------------------------------------------- loading */

    public static Bitmap loadAutoScaledBitmap(String path) {
        return loadAutoScaledBitmap(path, DEFAULT_MAX_LOADED_SIZE);
    }

    /**
     * Decodes the image file (a "file://" prefix is accepted) subsampled so that its longest side
     * is close to maxSize, then scaled down to it; null when there is no readable image.
     */
    public static Bitmap loadAutoScaledBitmap(String path, int maxSize) {
        if (path == null || path.isEmpty()) return null;
        if (path.startsWith("file://")) path = path.substring("file://".length());
        Bitmap bitmap = decodeSampledBitmapFromResource(path, maxSize, maxSize);
        if (bitmap == null) return null;
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            bitmap = resize(bitmap, maxSize, maxSize);
        }
        return bitmap;
    }

    /**
     * Decodes the file with the largest power-of-two subsampling that keeps it at least as large
     * as the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
