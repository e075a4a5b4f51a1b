/*
 * Cash register state screen that takes an OperationCaisseActivity from
 * OperationCaisseActivity.get(this) in onCreate and shows its layout. Resume events go to that
 * helper, and the back press returns whatever the helper's onBackPressed returns.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.caisse;

import android.os.Bundle;

import fr.zalritia.commons.activities.caisse.activity.OperationCaisseActivity;
import fr.zalritia.commons.ui.RCFragmentActivity;

public class RCPhoneEtatCaisseActivity extends RCFragmentActivity {

    private OperationCaisseActivity caisseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, not at field declaration, so onResume and back presses use the instance
        // made during onCreate.
        caisseActivity = OperationCaisseActivity.get(this);
        setContentView(caisseActivity.getContentLayout(getLayoutInflater(), null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        caisseActivity.onResume();
    }

    @Override
    protected boolean executeOnBackPressed() {
        return caisseActivity.onBackPressed();
    }
}
