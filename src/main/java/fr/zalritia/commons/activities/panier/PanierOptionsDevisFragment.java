/*
 * Builds the list of actions offered for the current quote in one of two modes, general options or
 * validation, chosen by the refresh code. refresh sets the mode flag and then hands over to the
 * parent refresh, which rebuilds the option views by calling getOptions, so the flag has to be set
 * first. Each option's callback reports back through onDataRefresh with a Panier code, so the host
 * screen can update the cart or show linked documents.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDevis;

import java.util.ArrayList;
import java.util.List;

public class PanierOptionsDevisFragment extends PanierOptionsFragment {

    /**
     * Refresh code that switches to the general option list. REFRESH_VALIDATION switches to the
     * validation list.
     */
    public static final int REFRESH_OPTIONS = 10;
    public static final int REFRESH_VALIDATION = 20;

    /**
     * Starts false, so the general list is built until a REFRESH_VALIDATION code arrives.
     */
    protected boolean isOptionsValidation;

    public PanierOptionsDevisFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // Any other code keeps the previous mode, so a plain refresh rebuilds the same list.
        switch (data.code) {
            case REFRESH_OPTIONS :
                isOptionsValidation = false;
                break;
            case REFRESH_VALIDATION:
                isOptionsValidation = true;
                break;
        }

        // Runs after the flag is set, because the parent refresh calls getOptions, which reads it.
        super.refresh(data);
    }

    @Override
    protected List<OptionLine> getOptions(){
        List<OptionLine> options = new ArrayList<>();

        // The cast requires the current document to be a quote. Its status is read again on every
        // rebuild.
        LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();

        // Copy is always offered in general mode. In validation mode it is offered only for a
        // validated quote.
        if((!isOptionsValidation || devis.getStatut().equals(LMBDevis.DevisStatut.valide))) {
            options.add(new DevisOptionsManager.OptionCopierDevis() {
                @Override
                protected void refresh() {
                    PanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.PANIER_UPDATED));
                }

            });
        }

        // Example: a validated quote with two related documents gets copy and linked documents in
        // general mode, but copy, order and sale in validation mode.
        if((!isOptionsValidation && devis.getStatut().equals(LMBDevis.DevisStatut.valide) && DocHolder.getInstance().getCurrentDoc().getAllRelatedDocs().size() > 0)) {
            options.add(new DevisOptionsManager.OptionAfficherLiasonsDevis() {
                @Override
                protected void afficherLiaisons() {
                    PanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_DOCUMENTS_ASSOCIES));
                }
            });
        }


        if(isOptionsValidation) {
            options.add(new DevisOptionsManager.OptionGenererCommande(){
                @Override
                protected void refresh() {
                    PanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.PANIER_UPDATED));
                }
            });
            options.add(new DevisOptionsManager.OptionGenererVente(){
                @Override
                protected void refresh() {
                    PanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.PANIER_UPDATED));
                }
            });
            // Accept is added only for a quote still in progress. In validation mode such a quote
            // gets order, sale and accept, but no copy.
            if(devis.getStatut().equals(LMBDevis.DevisStatut.encours)) {
                options.add(new DevisOptionsManager.OptionAccepterDevis(){
                    @Override
                    protected void refresh() {
                        PanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.PANIER_UPDATED));
                    }
                });
            }
        }

        return options;
    }


}
