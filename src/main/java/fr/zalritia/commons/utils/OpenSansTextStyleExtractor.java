/*
 * Supplies the Open Sans styles to TextStyleExtractor through one shared instance; getTextStyles
 * returns every OpenSansTextStyle constant in declaration order.
 */
package fr.zalritia.commons.utils;

import fr.zalritia.commons.graphics.typeface.TextStyle;
import fr.zalritia.commons.graphics.typeface.TextStyleExtractor;

public class OpenSansTextStyleExtractor extends TextStyleExtractor {

    private final static OpenSansTextStyleExtractor INSTANCE = new OpenSansTextStyleExtractor();

    /**
     * Get the TextStyleExctractor instance.
     *
     * @return the text style extractor
     */
    public static TextStyleExtractor getInstance() {
        return INSTANCE;
    }

    @Override
    public TextStyle[] getTextStyles() {
        return OpenSansTextStyle.values();
    }

}
