/*
 * Tablet history screen for documents. The intent extras choose assistance mode and the kind of
 * document: order, delivery note, or sale by default. A HistoriqueFragment built with these fills
 * the layout's container, and the same choice sets the page title. The screen closes after opening
 * EncaissementActivity when the fragment reports refresh code 202, and also after a completed
 * return from the return screen. On a seller switch, a seller without history admin rights is sent
 * to the home screen.
 */
package fr.zalritia.rovercash.tablet.ui.activity.historique;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.historique.HistoriqueFragment;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.EncaissementActivity;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

public class HistoriqueActivity extends LMBTabletActivity{

    private boolean assistanceMode;
    /**
     * Only its runtime class is used here: it picks the title and is passed to the fragment as the
     * kind of document to list.
     */
    private LMDocument docType;
    OnDataRefresh onDataRefreshHisto = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData refreshData) {
            // Code 202 replaces this screen with EncaissementActivity; any other refresh code is
            // ignored.
            if(refreshData.code == 202){
                startActivity(new Intent(getActivity(), EncaissementActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onVendeurSwitched() {
        // The check uses the newly current seller, so losing the right after a switch opens the
        // home screen.
        if(!VendeurHolder.getCurrentVendeur().canAdminHistorique()){
            AccueilActivity.open(this);
        }
    }

    @Override
    public String getPageTitle() {

        // Assistance mode takes priority over the document kind when choosing the title.
        if(assistanceMode){
            return CommonsCore.getResourceString(this, R.string.titre_assistance_ventes, new Object[0]);
        } else if(docType instanceof LMBCommande){
            return R.string.titre_caisse_historique_cmd+"";
        } else if(docType instanceof LMBBlc){
            return R.string.titre_caisse_historique_blc+"";
        } else {
            return R.string.titre_caisse_historique_vente+"";
        }
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup inViews) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.histo_activity, inViews, false);
        FrameLayout container = rootView.findViewById(R.id.historique_container_fragment);
        // Any failure in this block, such as missing extras or a null "selected_doc_type", falls
        // back to a sale history.
        try {
            Bundle extras = getIntent().getExtras();
            assistanceMode = extras.getBoolean("mode_assistance", false);
            String type = extras.getString("selected_doc_type");
            // matches treats the enum name as a regular expression over the whole string, so "cdc"
            // gives orders and "blc" gives delivery notes. Any other value gives a sale.
            if(type.matches(LMDocument.DocTypes.cdc.name())){
                docType = new LMBCommande();
            } else if(type.matches(LMDocument.DocTypes.blc.name())){
                docType =  new LMBBlc();
            } else {
                docType = new LMBVente();
            }
        } catch (Exception e){
            docType = new LMBVente();
        }

        new HistoriqueFragment(this, container, docType, assistanceMode, onDataRefreshHisto).show();
        return rootView;
    }

    @Override
    protected boolean executeOnBackPressed() {
        finish();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return created on the return screen closes the history as well; other results go to the
        // parent.
        if(requestCode == RetourArticle.CODE_RETOUR_REQUEST && resultCode == RetourArticle.CODE_RETOUR_RESULT){
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
