/*
 * Supplies the cart options for the tablet home screen. getOptions builds a new list on each call,
 * filling it in a fixed order with option objects from the shared PanierOptionsManager and the
 * RCPanierOptionsManager. Each option is an anonymous subclass whose hook does one of three
 * things: opens a screen, updates the DocHolder singleton, or reports a Panier code to the host
 * through onDataRefresh. The host reacts to those codes; this class keeps no state of its own
 * beyond what the parent fragment holds.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;

import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.PanierOptionsFragment;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.RefreshFragmentManager;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.rovercash.RCDocHolder;
import fr.zalritia.rovercash.panier.RCPanierOptionsManager;
import fr.zalritia.rovercash.tablet.ui.activity.ClientsActivity;

import java.util.ArrayList;
import java.util.List;

public class PanierOptionsPanierFragment extends PanierOptionsFragment {
    /**
     * Only passes its arguments on; the activity, fragment manager and refresher are kept by
     * PanierOptionsFragment.
     */
    public PanierOptionsPanierFragment(Activity context, RefreshFragmentManager refreshFragmentManager, OnDataRefresh refresher) {
        super(context, refreshFragmentManager, refresher);
    }

    @Override
    protected List<OptionLine> getOptions() {
        // A fresh list and fresh option instances are made each time, so no option object is
        // shared between two calls.
        List<OptionLine> options = new ArrayList<>();

        options.add(new PanierOptionsManager.OptionTarif(){
            @Override
            protected void onTarifChanged() {
                // A tariff change sends SHOW_PANIER_REFRESH_CATALOGUE rather than the SHOW_PANIER that most other options send, so
                // the host can handle it separately.
                onDataRefresh(Panier.SHOW_PANIER_REFRESH_CATALOGUE);

            }
        });

        options.add(new PanierOptionsManager.OptionCreateClient(){
            @Override
            protected void goToAnnuaire() {
                // Only opens the client screen with both extra arguments null; no refresh code is
                // sent from this hook.
                ClientsActivity.open(activity, null, null);
            }
        });

        options.add(new PanierOptionsManager.OptionCreationRapide(){
            @Override
            protected void onClientCreated() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        // Unlike the other options added here, this one takes the fragment's activity in its
        // constructor.
        options.add(new PanierOptionsManager.OptionRetirerClient(getActivity()) {
            @Override
            protected void onClientRemoved() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        options.add(new PanierOptionsManager.OptionSetWaiting(){
            @Override
            protected void onTarifChanged(boolean willWait) {
                // SHOW_PANIER_REFRESH_CATALOGUE is sent only when the cart is being put on hold; otherwise this reports SHOW_PANIER
                // like the other cart changes.
                onDataRefresh(willWait ? Panier.SHOW_PANIER_REFRESH_CATALOGUE : Panier.SHOW_PANIER);
            }

            @Override
            protected void onEndMettreEnAttente() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        options.add(new PanierOptionsManager.OptionAddInfoLine(){
            @Override
            protected void onInfoLineAdded() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        options.add(new PanierOptionsManager.OptionTransformDevis(){
            @Override
            protected void setDocTypeDevis() {
                // This hook only sets the current document type on the DocHolder singleton; the
                // cart refresh comes later from onDocTransform.
                DocHolder.getInstance().setCurrentDocType(RCDocHolder.RCDocTypes.devis);
            }

            @Override
            protected void onDocTransform() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        // The three RC transforms below share one behaviour: once the transform is done, each
        // reports SHOW_PANIER so the host redraws the cart.
        options.add(new RCPanierOptionsManager.OptionTranformCmd(){
            @Override
            protected void onDocTransform() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        options.add(new RCPanierOptionsManager.OptionTranformBlc(){
            @Override
            protected void onDocTransform() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        options.add(new RCPanierOptionsManager.OptionTranformVente(){
            @Override
            protected void onDocTransform() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        options.add(new RCPanierOptionsManager.OptionAssignerVendeur(){
            @Override
            protected void goToAssigner() {
                // Assigning a seller only sends SHOW_ATTRIBUTION; the host is expected to open the assignment
                // screen.
                onDataRefresh(Panier.SHOW_ATTRIBUTION);
            }
        });

        options.add(new PanierOptionsManager.OptionAbandonVente(){
            @Override
            protected void clearDocAndRefreshPanier() {
                // The document is cleared before SHOW_PANIER_ABANDON is sent, so the host never refreshes against
                // the abandoned sale.
                DocHolder.getInstance().clearCurrentDoc();
                onDataRefresh(Panier.SHOW_PANIER_ABANDON);
            }
        });

        // Transferring and recovering a cart both end the same way, with a plain SHOW_PANIER
        // refresh.
        options.add(new RCPanierOptionsManager.OptionTransfertPanier() {
            @Override
            protected void accueilPanierRefresh() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        options.add(new RCPanierOptionsManager.OptionRecupererPanier() {
            @Override
            protected void accueilPanierRefresh() {
                onDataRefresh(Panier.SHOW_PANIER);
            }
        });

        // The caller gets the list in the order the options were added above.
        return options;
    }
}
