/*
 * Lets a view accept an OnKeyPreIme callback through one setter.
 */
package fr.zalritia.commons.graphics.searchComponants;

public interface KeyPreImeListener {
    void setOnKeyPreIme(OnKeyPreIme listener);
}
