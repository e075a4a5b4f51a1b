package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives text views the font of a text style: the styles are found by name among the registered
 * extractors (set at start by the Application), the fonts loaded once from the assets.
 */
public class TypefaceManager {

    private static final TypefaceManager INSTANCE = new TypefaceManager();
    private static final List<TextStyleExtractor> extractors = new ArrayList<>();

    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    public static void addTextStyleExtractor(TextStyleExtractor extractor) {
        if (extractor != null && !extractors.contains(extractor)) extractors.add(extractor);
    }

    /**
     * The first registered style with that name, or null.
     */
    public TextStyle getTextStyle(String name) {
        if (name == null) return null;
        for (TextStyle style : getAllStyles()) {
            if (style.getName().equals(name)) return style;
        }
        return null;
    }

    private List<TextStyle> getAllStyles() {
        List<TextStyle> styles = new ArrayList<>();
        for (TextStyleExtractor extractor : extractors) {
            for (TextStyle style : extractor.getTextStyles()) styles.add(style);
        }
        return styles;
    }

    /**
     * Applies the style named by the view's typeFaceAttr attribute, if any.
     */
    public void applyTypeface(TextView textView, Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceTextView);
        String styleName = array.getString(R.styleable.TypeFaceTextView_typeFaceAttr);
        array.recycle();
        TextStyle style = getTextStyle(styleName);
        if (style != null) applyTypeface(textView, style);
    }

    public void applyTypeface(TextView textView, TextStyle textStyle) {
        if (textView == null || textStyle == null) return;
        Typeface typeface = getTypeface(textView.getContext(), textStyle);
        if (typeface != null) textView.setTypeface(typeface);
    }

    /**
     * The style's font from the assets, loaded once; null when the font can't be read.
     */
    public Typeface getTypeface(Context context, TextStyle textStyle) {
        String fontName = textStyle.getFontName();
        synchronized (typefaces) {
            if (typefaces.containsKey(fontName)) return typefaces.get(fontName);
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (RuntimeException e) {
                Log_Dev.general.w(TypefaceManager.class, "getTypeface", "Font not found : " + fontName);
            }
            typefaces.put(fontName, typeface);
            return typeface;
        }
    }
}
