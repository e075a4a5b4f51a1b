package com.starmicronics.cloudservices;

import android.os.Bundle;

/**
 * Receives the result of a dialog: the dialog's id (the text of its id string resource) and what
 * the user chose.
 */
public interface CallbackListener {
    void onFragmentResult(String fragmentId, Bundle result);
}
