/*
 * Defines the basket menu entries that only the cash register offers. Each one extends
 * OptionLine.Click, is shown only when its mustBeDisplayed test on the DocHolder singleton passes,
 * and runs its action in onClick. The three transformations share OptionTransform: when there is
 * no basket it sets the type of the next document, otherwise it swaps the current document, and
 * then it calls onDocTransform. Every nested class is abstract, so the screen that creates an
 * entry supplies its own step (refresh, navigation, follow-up after a transform).
 * getDescriptionName gives each entry a fixed key.
 */
package fr.zalritia.rovercash.panier;

import android.app.Activity;
import android.widget.Toast;

import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.activities.panier.RecoverPanierProcess;
import fr.zalritia.commons.activities.panier.TransfertPanierProcess;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.rovercash.R;

import java.util.Calendar;

/**
 * Basket options that only the cash register app offers: turning the basket into an order, a
 * delivery note or a sale, assigning a seller, and sending a basket to the back office or taking
 * one back from it.
 */
public class RCPanierOptionsManager extends PanierOptionsManager {

    /**
     * Common part of the transformations: with no document the type of the next basket is set;
     * otherwise the current document is replaced by the one transform builds from it.
     */
    private abstract static class OptionTransform extends OptionLine.Click {

        OptionTransform(int resColor, int resLib, Log_User.Element element) {
            super(resColor, resLib, element);
        }

        @Override
        public void onClick(Activity activity) {
            // With no current document there is nothing to convert, so only the type that the next
            // basket will take is set.
            if (DocHolder.getInstance().isNull()) {
                setDocType();
            } else {
                LMDocument source = DocHolder.getInstance().getCurrentDoc();
                // The source is read before the holder is cleared, and transform runs after the
                // clear, so the cancelled or deleted source is no longer current while the new
                // document is built.
                DocHolder.getInstance().clearCurrentDoc();
                DocHolder.getInstance().setCurrentDocument(transform(source));
            }
            // Called in both branches, so the screen is told of the change whether a type was set
            // or a document was replaced.
            onDocTransform();
        }

        protected abstract void setDocType();

        protected abstract LMDocument transform(LMDocument source);

        protected abstract void onDocTransform();
    }

    /**
     * The sale is cancelled with the transformation reason and its content goes into a new
     * customer order.
     */
    public abstract static class OptionTranformCmd extends OptionTransform {

        public OptionTranformCmd() {
            super(R.color.red, R.string.transform_into_commande, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_COMMANDE);
        }

        @Override
        protected void setDocType() {
            DocHolder.getInstance().setCurrentDocTypeCommande();
        }

        @Override
        protected LMDocument transform(LMDocument source) {
            // The reason id is set on the sale before cancel() so that it is already in place when
            // the sale is cancelled.
            source.setData("id_vente_motif_abandon", LMBVentesMotifsAbandon.getIdMotifTransformation());
            source.cancel();
            return LMBCommande.tranformIntoCommande(source);
        }

        @Override
        public boolean mustBeDisplayed() {
            // Three conditions must all hold: new customer orders may be recorded, the basket is a
            // sale, and the sale has no related documents. A sale already linked to other
            // documents is never offered this conversion.
            return RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.get()
                    && DocHolder.getInstance().isVente()
                    && !DocHolder.getInstance().hasRelatedDocs();
        }

        @Override
        public String getDescriptionName() {
            return "transformer_commande";
        }
    }

    /**
     * The sale is cancelled with the transformation reason and its content goes into a new
     * delivery note.
     */
    public abstract static class OptionTranformBlc extends OptionTransform {

        public OptionTranformBlc() {
            super(R.color.red, R.string.transform_into_blc, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_BLC);
        }

        @Override
        protected void setDocType() {
            DocHolder.getInstance().setCurrentDocTypeBlc();
        }

        @Override
        protected LMDocument transform(LMDocument source) {
            source.setData("id_vente_motif_abandon", LMBVentesMotifsAbandon.getIdMotifTransformation());
            source.cancel();
            // The delivery note takes the sale's customer, seller, discounts, calculation mode and
            // tariff, and is dated now. Lines and info lines are copied next, and it is saved
            // before it is returned to become the current document.
            LMBBlc blc = new LMBBlc(source.getClient(), source.getVendeur(), source.getRemiseInstances(), Calendar.getInstance().getTime(), source.getModeCalcul(), source.getIdTarif());
            blc.addLinesFrom(source);
            blc.setDocLineInfos(source.getInfoLines());
            blc.doSaveOrUpdate();
            return blc;
        }

        @Override
        public boolean mustBeDisplayed() {
            return RoverCashVariableInstance.ENREGISTER_NOUVEAUX_BLC.get()
                    && DocHolder.getInstance().isVente()
                    && !DocHolder.getInstance().hasRelatedDocs();
        }

        @Override
        public String getDescriptionName() {
            return "transformer_blc";
        }
    }

    /**
     * An order or a delivery note being entered becomes a sale; the source document is deleted.
     */
    public abstract static class OptionTranformVente extends OptionTransform {

        public OptionTranformVente() {
            super(R.color.red, R.string.transform_into_vente, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_VENTE);
        }

        @Override
        protected void setDocType() {
            DocHolder.getInstance().setCurrentDocTypeVente();
        }

        @Override
        protected LMDocument transform(LMDocument source) {
            return LMBVente.transformIntoVente(source);
        }

        @Override
        public boolean mustBeDisplayed() {
            // This is the reverse of the two options above: only an order or a delivery note
            // without related documents can become a sale.
            return (DocHolder.getInstance().isCommande() || DocHolder.getInstance().isBLC())
                    && !DocHolder.getInstance().hasRelatedDocs();
        }

        @Override
        public String getDescriptionName() {
            return "transformer_vente";
        }
    }

    /**
     * Opens the seller assignment of the basket lines.
     */
    public abstract static class OptionAssignerVendeur extends OptionLine.Click {

        public OptionAssignerVendeur() {
            super(R.color.blue_grey, R.string.assign_vendor, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_ASSIGNER_VENDEUR);
        }

        @Override
        public void onClick(Activity activity) {
            // The assignment screen itself comes from the subclass; this entry only routes the
            // click to it.
            goToAssigner();
        }

        @Override
        public boolean mustBeDisplayed() {
            // Requires a current document, since the sellers are assigned to the lines of the open
            // basket.
            return !DocHolder.getInstance().isNull();
        }

        protected abstract void goToAssigner();

        @Override
        public String getDescriptionName() {
            return "assigner_vendeur";
        }
    }

    /**
     * Sends the current sale to the back office so that another register can take it back.
     */
    public abstract static class OptionTransfertPanier extends OptionLine.Click {

        public OptionTransfertPanier() {
            super(R.color.blue_grey, R.string.transferer_panier, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFERER_PANIER);
        }

        @Override
        public void onClick(final Activity activity) {
            // The current sale is handed over as it stands. On success the subclass refreshes the
            // basket home screen, a failure shows its message as a long toast, and an abort
            // changes nothing.
            new TransfertPanierProcess(activity, DocHolder.getInstance().getCurrentDoc(), new TransfertPanierProcess.OnTransferPanierListener() {
                @Override
                public void onSuccess() {
                    accueilPanierRefresh();
                }

                @Override
                public void onAbort() {
                }

                @Override
                public void onFailed(String msg, boolean haveRefunds) {
                    RCToast.makeText(activity, msg, Toast.LENGTH_LONG);
                }
            }).start();
        }

        @Override
        public boolean mustBeDisplayed() {
            // Requires the basket transfer feature and an open basket that is a sale; orders and
            // delivery notes are not transferred.
            return Fonctionnalites.vente.transfertPanier.get()
                    && !DocHolder.getInstance().isNull()
                    && DocHolder.getInstance().isVente();
        }

        protected abstract void accueilPanierRefresh();

        @Override
        public String getDescriptionName() {
            return "transferer_panier";
        }
    }

    /**
     * Takes back from the back office a basket sent by a register, found by its barcode; it
     * becomes the current sale.
     */
    public abstract static class OptionRecupererPanier extends OptionLine.Click {

        public OptionRecupererPanier() {
            super(R.color.blue_grey, R.string.recuperer_panier, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_RECUPERER_PANIER);
        }

        @Override
        public void onClick(final Activity activity) {
            // getFromLMB starts the lookup. A recovered basket leads to the same refresh hook as
            // the transfer, and a failure shows its message as a long toast.
            new RecoverPanierProcess(activity, new RecoverPanierProcess.OnRecoverPanierListener() {
                @Override
                public void onFailed(String message) {
                    RCToast.makeText(activity, message, Toast.LENGTH_LONG);
                }

                @Override
                public void onSuccess() {
                    accueilPanierRefresh();
                }
            }).getFromLMB();
        }

        @Override
        public boolean mustBeDisplayed() {
            // Offered only with the transfer feature, an active LMB profile and no basket open,
            // because the recovered basket becomes the current sale and would otherwise replace
            // the open one.
            return Fonctionnalites.vente.transfertPanier.get()
                    && ProfileHolder.isActiveProfileLMB()
                    && DocHolder.getInstance().isNull();
        }

        protected abstract void accueilPanierRefresh();

        @Override
        public String getDescriptionName() {
            return "recuperer_panier";
        }
    }
}
