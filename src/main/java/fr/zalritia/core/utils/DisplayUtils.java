package fr.zalritia.core.utils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fr.zalritia.core.printer.wrappers.JsonWrapper;

/**
 * Helpers for screen units, small view effects and the text formatting shared by the screens,
 * the customer displays and the printers.
 */
public class DisplayUtils {

    private static final int DEFAULT_RIPPLE_COLOR = 0x33000000;
    private static final float PRESSED_ALPHA = 0.5f;

    /* ---------------------------------------------------------------- units */

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int convertDpToPixelInt(float dp, Context context) {
        return Math.round(convertDpToPixel(dp, context));
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /* ---------------------------------------------------------------- effects */

    public static void addRippleEffect(View... views) {
        addRippleEffect(DEFAULT_RIPPLE_COLOR, false, views);
    }

    /**
     * Same as {@link #addRippleEffect(View...)} with the ripple colour given as a colour resource.
     */
    public static void addRippleEffect(int colorRes, View... views) {
        addRippleEffect(colorRes, true, views);
    }

    @SuppressWarnings("deprecation")
    private static void addRippleEffect(int color, boolean isResource, View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view == null) continue;
            int rippleColor = color;
            if (isResource) {
                try {
                    rippleColor = view.getContext().getResources().getColor(color);
                } catch (Resources.NotFoundException e) {
                    rippleColor = DEFAULT_RIPPLE_COLOR;
                }
            }
            ColorStateList colors = ColorStateList.valueOf(rippleColor);
            Drawable content = view.getBackground();
            // The mask keeps the ripple inside the view when it has no background of its own.
            Drawable mask = content == null ? new ColorDrawable(Color.WHITE) : null;
            RippleDrawable ripple = new RippleDrawable(colors, content, mask);
            view.setBackground(ripple);
            view.setClickable(true);
        }
    }

    /**
     * Dims the view while it is pressed. The touch is not consumed, so the click listener still
     * runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void clickEffect(final View view) {
        if (view == null) return;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Dims the target view while the touched view is pressed (the touched view may be a larger
     * area around it).
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void alphaEffect(final View target, View touched) {
        if (target == null || touched == null) return;
        touched.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        target.setAlpha(PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        target.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }

    public static void startFadeIn(View view, long duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Width in pixels of the widest item view the adapter gives, each item measured unbounded.
     */
    public static int getWidestView(Context context, Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        FrameLayout fakeParent = new FrameLayout(context);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            view = adapter.getView(i, view, fakeParent);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
        }
        return maxWidth;
    }

    /* ---------------------------------------------------------------- strings */

    /**
     * Turns a label into a content description usable as an Appium id: lower case, no accents,
     * every run of other characters than letters and digits becomes one underscore.
     */
    public static String formatStrToContentDescription(String str) {
        if (str == null) return "";
        String normalized = Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return normalized.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    public static String getStringHeureDeuxChiffres(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String replaceNullByEmptyString(String str) {
        return str == null ? "" : str;
    }

    /**
     * The string of the resource in the given locale, whatever the language of the device.
     */
    public static String getStringByLocal(Context context, int resId, Locale locale) {
        if (resId == 0) {
            return null; // no resource given (e.g. a label id never set)
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /**
     * The first value that is neither null nor blank, or null when all are.
     */
    public static String firstNotBlank(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) return value;
        }
        return null;
    }

    /**
     * A number as SQL and the web services read it: a dot as separator and no grouping, for
     * example 1.5 or 2 (no trailing ".0").
     */
    public static String formatFloat(float value) {
        DecimalFormat format = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value);
    }

    public static String addSpaces(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) builder.append(' ');
        return builder.toString();
    }

    /**
     * Cuts or pads the string with spaces so that it fills exactly one displayer line.
     */
    public static String formatStrForLenght(String str, int lenght) {
        if (str == null) str = "";
        if (str.length() > lenght) return str.substring(0, lenght);
        return str + addSpaces(lenght - str.length());
    }

    /**
     * Centres the text on the displayer lines: each line of the text (wrapped at the line length)
     * is padded on both sides to the full width.
     */
    public static String formatForDisplayer(String text, int lineLenght) {
        if (text == null) text = "";
        StringBuilder builder = new StringBuilder();
        for (String line : writeOnMultipleLines(text, lineLenght)) {
            int free = lineLenght - line.length();
            int left = free / 2;
            builder.append(addSpaces(left)).append(line).append(addSpaces(free - left));
        }
        return builder.toString();
    }

    /**
     * Wraps the text at the line length, breaking at spaces when it can and cutting words longer
     * than a line.
     */
    public static List<String> writeOnMultipleLines(String text, int lineLenght) {
        List<String> lines = new ArrayList<>();
        if (text == null) return lines;
        if (lineLenght <= 0) {
            lines.add(text);
            return lines;
        }
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder current = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > lineLenght) {
                    if (current.length() > 0) {
                        lines.add(current.toString());
                        current.setLength(0);
                    }
                    lines.add(word.substring(0, lineLenght));
                    word = word.substring(lineLenght);
                }
                if (current.length() == 0) {
                    current.append(word);
                } else if (current.length() + 1 + word.length() <= lineLenght) {
                    current.append(' ').append(word);
                } else {
                    lines.add(current.toString());
                    current.setLength(0);
                    current.append(word);
                }
            }
            lines.add(current.toString());
        }
        return lines;
    }

    public static String recalculateSpaceIfNeeded(String str, int lineLenght, int widthMultiplier) {
        return recalculateSpaceIfNeeded(str, lineLenght, widthMultiplier, 1);
    }

    /**
     * A line laid out for the full line length takes {@code widthMultiplier} times more room once
     * printed in wide characters. When it no longer fits, the runs of spaces that align its columns
     * are shortened (the longest first, keeping at least one space) until it fits in
     * lineLenght / widthMultiplier characters. The height does not change the width.
     */
    public static String recalculateSpaceIfNeeded(String str, int lineLenght, int widthMultiplier, int heightMultiplier) {
        if (str == null || widthMultiplier <= 1) return str;
        int maxChars = lineLenght / widthMultiplier;
        StringBuilder builder = new StringBuilder(str);
        while (builder.length() > maxChars) {
            int bestStart = -1;
            int bestLength = 1;
            int i = 0;
            while (i < builder.length()) {
                if (builder.charAt(i) == ' ') {
                    int start = i;
                    while (i < builder.length() && builder.charAt(i) == ' ') i++;
                    if (i - start > bestLength) {
                        bestLength = i - start;
                        bestStart = start;
                    }
                } else {
                    i++;
                }
            }
            if (bestStart < 0) break;
            builder.deleteCharAt(bestStart);
        }
        return builder.toString();
    }

    /**
     * The text with every line after the first indented, used for multi-line contents in a list.
     */
    public static CharSequence createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    /* ---------------------------------------------------------------- bitmaps */

    public static Bitmap createBitmapFromText(String text, int textSize, int width, int backgroundColor, int textColor,
                                              float spacingMult, Layout.Alignment alignment, List<JsonWrapper.TextStyle> styles) {
        return createBitmapFromText(text, textSize, width, backgroundColor, textColor, spacingMult, alignment, styles, false);
    }

    /**
     * Draws the text in a bitmap of the given width, wrapped, with the styles of the ticket line
     * (bold, underline, sizes 2 to 4 and large) and struck through when asked.
     */
    public static Bitmap createBitmapFromText(String text, int textSize, int width, int backgroundColor, int textColor,
                                              float spacingMult, Layout.Alignment alignment, List<JsonWrapper.TextStyle> styles,
                                              boolean strikeThrough) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        float size = textSize;
        if (styles != null) {
            for (JsonWrapper.TextStyle style : styles) {
                switch (style) {
                    case BOLD:
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                        paint.setFakeBoldText(true);
                        break;
                    case UNDERLINE:
                        paint.setUnderlineText(true);
                        break;
                    case TAILLE2:
                        size = textSize * 2;
                        break;
                    case TAILLE3:
                        size = textSize * 3;
                        break;
                    case TAILLE4:
                        size = textSize * 4;
                        break;
                    case LARGE:
                        paint.setTextScaleX(2f);
                        break;
                    default:
                        break;
                }
            }
        }
        paint.setTextSize(size);
        paint.setStrikeThruText(strikeThrough);
        if (text == null) text = "";
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width))
                .setAlignment(alignment != null ? alignment : Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, spacingMult)
                .setIncludePad(false)
                .build();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        layout.draw(canvas);
        return bitmap;
    }

    /* ---------------------------------------------------------------- amounts in words */

    /**
     * The amount written in words in the language of the device, as on a cheque: French for
     * French locales ("cent vingt euros et cinquante centimes"), English otherwise.
     */
    public static String getTextFromAmountCurrentLocale(BigDecimal amount) {
        BigDecimal scaled = amount.abs().setScale(2, RoundingMode.HALF_UP);
        long units = scaled.longValue();
        int cents = scaled.subtract(new BigDecimal(units)).movePointRight(2).intValue();
        boolean french = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage());
        StringBuilder builder = new StringBuilder();
        if (french) {
            builder.append(frenchNumber(units)).append(units > 1 ? " euros" : " euro");
            if (cents > 0) {
                builder.append(" et ").append(frenchNumber(cents)).append(cents > 1 ? " centimes" : " centime");
            }
        } else {
            builder.append(englishNumber(units)).append(units == 1 ? " euro" : " euros");
            if (cents > 0) {
                builder.append(" and ").append(englishNumber(cents)).append(cents == 1 ? " cent" : " cents");
            }
        }
        return builder.toString();
    }

    private static final String[] FR_UNITS = {"zéro", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf",
            "dix", "onze", "douze", "treize", "quatorze", "quinze", "seize", "dix-sept", "dix-huit", "dix-neuf"};
    private static final String[] FR_TENS = {"", "", "vingt", "trente", "quarante", "cinquante", "soixante", "soixante", "quatre-vingt", "quatre-vingt"};

    private static String frenchBelowHundred(int n) {
        if (n < 20) return FR_UNITS[n];
        int ten = n / 10;
        int unit = n % 10;
        if (ten == 7 || ten == 9) {
            // 70 to 79 and 90 to 99 are built on 60 and 80: soixante-dix, quatre-vingt-onze...
            int rest = 10 + unit;
            return FR_TENS[ten] + (ten == 7 && unit == 1 ? " et " : "-") + FR_UNITS[rest];
        }
        if (unit == 0) return ten == 8 ? "quatre-vingts" : FR_TENS[ten];
        if (unit == 1 && ten != 8) return FR_TENS[ten] + " et un";
        return FR_TENS[ten] + "-" + FR_UNITS[unit];
    }

    private static String frenchBelowThousand(int n, boolean last) {
        int hundred = n / 100;
        int rest = n % 100;
        StringBuilder builder = new StringBuilder();
        if (hundred > 0) {
            if (hundred > 1) builder.append(FR_UNITS[hundred]).append(' ');
            builder.append("cent");
            if (hundred > 1 && rest == 0 && last) builder.append('s');
            if (rest > 0) builder.append(' ');
        }
        if (rest > 0 || hundred == 0) {
            String words = frenchBelowHundred(rest);
            // "quatre-vingts" loses its s when followed by another word (quatre-vingt mille).
            if (!last && rest == 80) words = "quatre-vingt";
            builder.append(words);
        }
        return builder.toString();
    }

    private static String frenchNumber(long n) {
        if (n == 0) return FR_UNITS[0];
        long billions = n / 1_000_000_000L;
        int millions = (int) ((n / 1_000_000L) % 1000);
        int thousands = (int) ((n / 1000L) % 1000);
        int rest = (int) (n % 1000);
        List<String> parts = new ArrayList<>();
        if (billions > 0) parts.add(frenchNumber(billions) + (billions > 1 ? " milliards" : " milliard"));
        if (millions > 0) parts.add(frenchBelowThousand(millions, false) + (millions > 1 ? " millions" : " million"));
        if (thousands > 0) parts.add(thousands == 1 ? "mille" : frenchBelowThousand(thousands, false) + " mille");
        if (rest > 0) parts.add(frenchBelowThousand(rest, true));
        return join(parts);
    }

    private static final String[] EN_UNITS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
            "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] EN_TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};

    private static String englishBelowThousand(int n) {
        StringBuilder builder = new StringBuilder();
        int hundred = n / 100;
        int rest = n % 100;
        if (hundred > 0) {
            builder.append(EN_UNITS[hundred]).append(" hundred");
            if (rest > 0) builder.append(" and ");
        }
        if (rest > 0 || hundred == 0) {
            if (rest < 20) builder.append(EN_UNITS[rest]);
            else builder.append(EN_TENS[rest / 10]).append(rest % 10 > 0 ? "-" + EN_UNITS[rest % 10] : "");
        }
        return builder.toString();
    }

    private static String englishNumber(long n) {
        if (n == 0) return EN_UNITS[0];
        long billions = n / 1_000_000_000L;
        int millions = (int) ((n / 1_000_000L) % 1000);
        int thousands = (int) ((n / 1000L) % 1000);
        int rest = (int) (n % 1000);
        List<String> parts = new ArrayList<>();
        if (billions > 0) parts.add(englishNumber(billions) + " billion");
        if (millions > 0) parts.add(englishBelowThousand(millions) + " million");
        if (thousands > 0) parts.add(englishBelowThousand(thousands) + " thousand");
        if (rest > 0) parts.add(englishBelowThousand(rest));
        return join(parts);
    }

    private static String join(List<String> parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(part);
        }
        return builder.toString();
    }

    /* ---------------------------------------------------------------- nested helpers */

    /**
     * Runs {@link #call()} once on the main thread after the given delay in milliseconds; the
     * countdown starts when the object is created.
     */
    public static abstract class Callback implements Runnable {

        private final Handler handler = new Handler(Looper.getMainLooper());

        public Callback(long delayMillis) {
            handler.postDelayed(this, delayMillis);
        }

        /**
         * Drops the pending call; does nothing once it has run.
         */
        public void cancel() {
            handler.removeCallbacks(this);
        }

        public abstract void call();

        @Override
        public final void run() {
            call();
        }
    }

    public static class Screen {

        @SuppressWarnings("deprecation")
        public static int getWidth(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) return context.getResources().getDisplayMetrics().widthPixels;
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }

        @SuppressWarnings("deprecation")
        public static int getHeight(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) return context.getResources().getDisplayMetrics().heightPixels;
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
        }
    }

    /**
     * A whole row acting as a checkbox: a click anywhere on the row toggles the compound button
     * found in it under the given id.
     */
    public static class Checkbox {

        private final CompoundButton checkBox;

        public Checkbox(View row, int checkBoxId) {
            this.checkBox = row.findViewById(checkBoxId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox != null) checkBox.toggle();
                }
            });
        }

        public void setChecked(boolean checked) {
            if (checkBox != null) checkBox.setChecked(checked);
        }

        public boolean isChecked() {
            return checkBox != null && checkBox.isChecked();
        }
    }

    /**
     * Moves a progress value towards each new target over a given time instead of jumping, and
     * reports the intermediate values to its listener on the main thread.
     */
    public static class SmoothProgressor {

        public interface OnProgressListener {
            void onProgress(int progress, int max);

            void onFinished();
        }

        private final OnProgressListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int max = 100;
        private int current = 0;
        private ValueAnimator animator;
        private boolean finished = false;

        public SmoothProgressor(OnProgressListener listener) {
            this.listener = listener;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void smoothProgress(final int target, final long durationMillis) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (animator != null) animator.cancel();
                    animator = ValueAnimator.ofInt(current, Math.min(target, max));
                    animator.setDuration(durationMillis);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            current = (Integer) animation.getAnimatedValue();
                            if (listener != null) {
                                listener.onProgress(current, max);
                                if (current >= max && !finished) {
                                    finished = true;
                                    listener.onFinished();
                                }
                            }
                        }
                    });
                    animator.start();
                }
            });
        }
    }
}
