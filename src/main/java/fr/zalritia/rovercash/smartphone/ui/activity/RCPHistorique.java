/*
 * Sales history screen that reports INDEX_PANIER to its own caller and closes when a return flow
 * launched from it ends with RetourArticle's return result.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import android.content.Intent;

import fr.zalritia.commons.activities.phone.PHistoriqueVente;
import fr.zalritia.commons.activities.retour.RetourArticle;

public class RCPHistorique extends PHistoriqueVente {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == RetourArticle.CODE_RETOUR_REQUEST && resultCode == RetourArticle.CODE_RETOUR_RESULT){
            setResult(INDEX_PANIER);
            finish();
        }
    }
}
