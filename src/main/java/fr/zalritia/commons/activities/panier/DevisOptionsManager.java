/*
 * Provides abstract option lines for a quote's options menu. Every line uses the white colour, the
 * devis line layout, a label, a log element and a description key. The options that change the
 * document read the current document from DocHolder, cast it to LMBDevis, put the result back as
 * the current document and then call refresh, which subclasses supply. The send and print options
 * act on the current document without replacing it. The customer-order option hides itself unless
 * a setting, a licence and a seller right all allow it.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.popup.ticket.PopupSendMailTicket;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;

public class DevisOptionsManager {

    protected Activity activity;

    /**
     * Turns the current quote into a sale and makes that sale the current document.
     */
    public abstract static class OptionGenererVente extends OptionLine.Click {

        public OptionGenererVente() {
            super(android.R.color.white, R.string.generer_vente, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_VENTE);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            // Precondition: the current document must be an LMBDevis, otherwise the cast throws
            // ClassCastException.
            LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
            LMBVente vente = acceptDevisAndDoVente(devis);
            // The document is swapped before refresh runs, so refresh already sees the sale.
            DocHolder.getInstance().setCurrentDocument(vente);

            refresh();
        }

        /**
         * An overridable hook for producing the sale; the default delegates to DocumentUtils.
         */
        protected LMBVente acceptDevisAndDoVente(LMBDevis devis) {
            return DocumentUtils.acceptDevisAndDoVente(devis);
        }

        protected abstract void refresh();

        @Override
        public String getDescriptionName() {
            return "generer_vente";
        }
    }

    /**
     * Accepts the quote in place; the same quote stays the current document.
     */
    public abstract static class OptionAccepterDevis extends OptionLine.Click {


        public OptionAccepterDevis() {
            super(android.R.color.white, R.string.ne_rien_faire_de_plus, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_ACCEPTER_DEVIS);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public String getDescriptionName() {
            return "rien_faire";
        }

        @Override
        public void onClick(Activity activity) {
            LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
            DocumentUtils.acceptDevis(devis);

            refresh();
        }

        protected abstract void refresh();

    }

    public abstract static class OptionCopierDevis extends OptionLine.Click {

        public OptionCopierDevis() {
            super(android.R.color.white, R.string.copier_ce_devis, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_COMMANDE);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public String getDescriptionName() {
            return "dupliquer_devis";
        }

        @Override
        public void onClick(Activity activity) {
            // The copy becomes the current document, so DocHolder no longer holds the original
            // quote.
            LMBDevis devis = LMBDevis.createDevisFrom((LMBDevis) DocHolder.getInstance().getCurrentDoc());
            DocHolder.getInstance().setCurrentDocument(devis);
            refresh();
        }

        protected abstract void refresh();

    }

    /**
     * Only delegates to afficherLiaisons, which subclasses supply; the current document is
     * untouched.
     */
    public abstract static class OptionAfficherLiasonsDevis extends OptionLine.Click {

        public OptionAfficherLiasonsDevis() {
            super(android.R.color.white, R.string.documents_associes, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_DOCUMENTS_ASSOCIES);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public String getDescriptionName() {
            return "document_associés";
        }

        @Override
        public void onClick(Activity activity) {
            afficherLiaisons();
        }

        protected abstract void afficherLiaisons();
    }

    public abstract static class OptionEnvoyerDevis extends OptionLine.Click {

        public OptionEnvoyerDevis() {
            super(android.R.color.white, R.string.send_button, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_ACCEPTER_DEVIS);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public String getDescriptionName() {
            return "envoi_devis";
        }

        @Override
        public void onClick(Activity activity) {
            // Only opens the mail popup for the current document; this click neither changes
            // DocHolder nor calls refresh.
            PopupSendMailTicket p = new PopupSendMailTicket(DocHolder.getInstance().getCurrentDoc() , false);
            p.show(activity);
        }

        protected abstract void refresh();

    }

    public abstract static class OptionImprimerDevis extends OptionLine.Click {

        public OptionImprimerDevis() {
            super(android.R.color.white, R.string.print, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_ACCEPTER_DEVIS);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public String getDescriptionName() {
            return "impression_devis";
        }

        @Override
        public void onClick(Activity activity) {
            // Only opens the print popup for the current document; this click neither changes
            // DocHolder nor calls refresh.
            PrintTicketPopup p = new PrintTicketPopup(activity, DocHolder.getInstance().getCurrentDoc(), false);
            p.show();
        }

        protected abstract void refresh();

    }

    public abstract static class OptionGenererCommande extends OptionLine.Click {

        public OptionGenererCommande() {
            super(android.R.color.white, R.string.generer_commande_client, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_COMMANDE);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public String getDescriptionName() {
            return "generer_commande";
        }

        @Override
        public void onClick(Activity activity) {
            LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
            // Accepts the quote, builds a customer order from it and makes that order the current
            // document before refresh.
            DocHolder.getInstance().setCurrentDocument(DocumentUtils.acceptDevisAndDoCDC(devis));

            refresh();
        }

        @Override
        public boolean mustBeDisplayed() {

            boolean enregistrerCdc = RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.get();

            boolean gestionCommande = LMBLicencesFonctionnalites.gestionCommande();

            boolean canAdminEnregistrerCommandeClient = VendeurHolder.getCurrentVendeur().canAdminEnregistrerCommandeClient();

            return enregistrerCdc && gestionCommande && canAdminEnregistrerCommandeClient;
        }

        protected abstract void refresh();
    }
}
