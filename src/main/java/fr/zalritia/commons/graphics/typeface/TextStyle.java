/*
 * Named text style pairing a style name with the font name used to render it.
 */
package fr.zalritia.commons.graphics.typeface;

public interface TextStyle {

    String getName();

    String getFontName();
}
