/*
 * Single-method contract asking an implementer to reload its content.
 */
package fr.zalritia.commons.ui;

public interface RefreshContent {
    void refresh();
}
