/*
 * Contract for models exposing a reference column, a display prefix and a reference setter.
 */
package fr.zalritia.core.model;

public interface WithRef {
    String getRefColName();

    String getNicePrefix();

    void setRef(String ref);
}
