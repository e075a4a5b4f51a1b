/*
 * Gives every TextWatcher callback an empty default body, so an implementation overrides only the
 * callbacks it needs, as DateFormatter's watchers do.
 */
package fr.zalritia.core.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

public interface SimpleTextWatcher extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    default void afterTextChanged(Editable s) {

    }
}
