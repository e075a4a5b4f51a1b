/*
 * Lists the Open Sans styles as TextStyle values. Each pairs a style name with the asset path of
 * its font file, exposed through getName and getFontName.
 */
package fr.zalritia.commons.utils;

import fr.zalritia.commons.graphics.typeface.TextStyle;

public enum OpenSansTextStyle implements TextStyle {

    NORMAL("normal", "opensans/OpenSans-Regular.ttf"),

    LIGHT("light", "opensans/OpenSans-Light.ttf"),

    BOLD("bold", "opensans/OpenSans-Bold.ttf"),

    ITALIC("italic", "opensans/OpenSans-Italic.ttf"),

    BOLD_ITALIC("boldItalic", "opensans/OpenSans-BoldItalic.ttf"),

    EXTRA_BOLD("extraBold", "opensans/OpenSans-ExtraBold.ttf"),

    EXTRA_BOLD_ITALIC("extraBoldItalic", "opensans/OpenSans-ExtraBoldItalic.ttf"),

    SEMI_BOLD("semiBold", "opensans/OpenSans-Semibold.ttf"),

    SEMI_BOLD_ITALIC("semiBoldItalic", "opensans/OpenSans-SemiboldItalic.ttf"),;

    private String mName;
    private String mFontName;

    /**
     * The fields are set only here and never changed, so every constant keeps the name and path
     * from its declaration.
     */
    private OpenSansTextStyle(final String name, final String fontName) {
        this.mName = name;
        this.mFontName = fontName;
    }

    @Override
    public String getFontName() {
        return mFontName;
    }

    @Override
    public String getName() {
        return mName;
    }
}
