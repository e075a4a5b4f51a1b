/*
 * Cash register screen that sets as its content the layout of an anonymous Caisse.CaisseActivity
 * subclass, which names this activity as its parent. The back press is passed to that helper and
 * then reported as handled.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.caisse;

import android.os.Bundle;

import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.commons.ui.RCFragmentActivity;

public class RCPhoneCaisseActivity extends RCFragmentActivity {

    /**
     * The listener is empty, so changes to the screen's back button visibility have no effect
     * here.
     */
    private Caisse.CaisseActivity caisseActivity = new Caisse.CaisseActivity(new Caisse.CaisseActivity.OnChangeScreenBackButtonListener() {
        @Override
        public void onChangeScreenBackButton(boolean visible) {
        }
    }) {
    
        @Override
        public RCFragmentActivity getParentActivity() {
            return RCPhoneCaisseActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(caisseActivity.getContentLayout(getLayoutInflater(), null));
    }

    @Override
    protected boolean executeOnBackPressed() {
        caisseActivity.onBackPressed();
        // Returns true whatever the helper did with the back press.
        return true;
    }
}
