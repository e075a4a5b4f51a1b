/*
 * Popup that edits the delivery address of the order held in DocHolder as the current document.
 * The embedded CommandeEditLivraisonLayout runs a callback on validation. That callback sends the
 * address update to the server and closes the popup only when the request succeeds; on failure the
 * popup stays open. The current document must be an LMBCommande, or the casts throw
 * ClassCastException.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.os.Bundle;
import android.widget.FrameLayout;

import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.composantView.CommandeEditLivraisonLayout;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.rovercash.R;

public class LivraisonCommandePopup extends RCPopupActivity {

    /**
     * Result code set when a refresh event with code 313 arrives.
     */
    public static final int VALIDATE_LIVRAISON_CODE = 678;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_livraison_commande_edition);

        findViewById(R.id.img_close_popup).setOnClickListener(view -> {
            onBackPressed();
        });

        FrameLayout frame = findViewById(R.id.livraison_commande_fragment);
        CommandeEditLivraisonLayout fragment = new CommandeEditLivraisonLayout(this, (LMBCommande) DocHolder.getInstance().getCurrentDoc(), new Runnable() {
            @Override
            public void run() {
                // Re-reads the current document at validation time and requests an update of only
                // the address part of the order.
                LMBHttpRequestNew.updateCommande((LMBCommande) DocHolder.getInstance().getCurrentDoc(), LMBHttpRequestNew.UpdateCommandeWhat.ADRESS, new LMBHttpRequestNew.CommnandeListener() {
                    @Override
                    public void onSuccess() {
                        LivraisonCommandePopup.this.finish();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });

        frame.addView(fragment.generateView(frame));

    }

    private OnDataRefresh onDataRefresh = data -> {
        if (data.code == 313) {
            setResult(VALIDATE_LIVRAISON_CODE);
            finish();
        }
    };

}
