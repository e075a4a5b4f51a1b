/*
 * Shows the card-balance screen as a popup-style activity; open launches it from any activity, and
 * the screen's back buttons call onBackPressed so they behave like the system back key.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.commons.activities.RCPopupActivity;

public class ConsultationSoldeCartesActivity extends RCPopupActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ConsultationSoldeCartesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConsultationSoldeCartes p = new ConsultationSoldeCartes(this, new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        setContentView(p.getView());
    }
}
