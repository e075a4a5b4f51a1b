/*
 * Activity that only displays the layout_commande_mode_de_livraison layout, opened from the test
 * menu to preview it.
 */
package fr.zalritia.rovercash.maintenance;

import android.os.Bundle;

import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.rovercash.R;

public class TestLayoutActivity extends RCActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_commande_mode_de_livraison);
    }
}
