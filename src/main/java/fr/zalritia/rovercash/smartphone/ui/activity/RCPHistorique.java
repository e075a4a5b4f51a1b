package fr.zalritia.rovercash.smartphone.ui.activity;

import android.content.Intent;

import fr.zalritia.commons.activities.phone.PHistoriqueVente;

/**
 * History screen that closes itself with result 2 when a child screen answers request 12 with
 * result 13.
 */
public class RCPHistorique extends PHistoriqueVente {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 12 && resultCode == 13){
            setResult(2);
            finish();
        }
    }
}
