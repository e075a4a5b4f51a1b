/*
 * Callback that reports whether a data input step succeeded.
 */
package fr.zalritia.core.model.articlesEffets;

public interface OnDataInput {
    void then(boolean success);
}
