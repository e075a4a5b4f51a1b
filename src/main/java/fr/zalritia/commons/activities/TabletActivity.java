/*
 * Contract for a host that manages the page title and exposes an application context.
 */
package fr.zalritia.commons.activities;

import android.content.Context;

public interface TabletActivity {
    void refreshPageTitle();

    void setPageTitle(String title);

    Context getApplicationContext();

}
