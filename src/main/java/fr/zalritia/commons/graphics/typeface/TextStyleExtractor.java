/*
 * Source of text styles; getTextStyle returns the first style from getTextStyles whose name equals
 * the argument, or null if none does.
 */
package fr.zalritia.commons.graphics.typeface;

public abstract class TextStyleExtractor {
    public abstract TextStyle[] getTextStyles();

    public TextStyle getTextStyle(String styleName){
        for (TextStyle candidate : getTextStyles()) {
            if(candidate.getName().equals(styleName)){
                return candidate;
            }
        }
        return null;
    }
}
