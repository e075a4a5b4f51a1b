/*
 * Contract for items giving a context-dependent display label and an integer identifier.
 */
package fr.zalritia.core.model;

import android.content.Context;

public interface withDisplayableLib {
    String getDisplayableLib(Context ctx);

    int getIdentifiant();
}
