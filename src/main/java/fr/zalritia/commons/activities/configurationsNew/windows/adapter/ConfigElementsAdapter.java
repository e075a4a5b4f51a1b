/*
 * Declares an empty class with no fields or methods.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.adapter;

public class ConfigElementsAdapter {
}
