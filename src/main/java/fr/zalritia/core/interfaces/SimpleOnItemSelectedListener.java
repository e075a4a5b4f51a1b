package fr.zalritia.core.interfaces;

import android.widget.AdapterView;

/**
 * Simplification de {@link android.widget.AdapterView.OnItemSelectedListener}
 */
public abstract class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Subclasses only have to implement onItemSelected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Default do nothing when nothing selected
    }
}
