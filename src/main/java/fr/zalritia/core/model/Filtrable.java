/*
 * Contract for objects that say whether they match a text filter.
 */
package fr.zalritia.core.model;

public interface Filtrable {
    boolean matches(String filter);
}
