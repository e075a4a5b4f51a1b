/*
 * Callback that hands over a selected item as an untyped Object.
 */
package fr.zalritia.commons.activities.encaissement;

public interface OnItemSelectedListener {

    public void onItemSelectedListener(Object selectedType);
}
