/*
 * Holds reusable cart option entries, each an abstract static nested class built on an OptionLine
 * variant (Click, Expand or Spinn) with a colour, a label and a user-log element. Each entry
 * decides whether it shows through mustBeDisplayed, using the current document in DocHolder, the
 * current seller's rights, licences or feature flags. On click it acts mostly on DocHolder's
 * current document. Follow-up work on the screen is left to abstract callbacks that the host
 * screen implements. Several entries gate their action on seller rights, fall back to a supervisor
 * permission request, or ask for confirmation in a popup.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.fragment.PFragmentPanier;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.CreationClientRapide;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.CheckVente;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;

public class PanierOptionsManager {

    protected Activity activity;

    /**
     * Cancels or abandons the current document. The label is chosen once, at construction, from
     * the current document type.
     */
    public abstract static class OptionAbandonVente extends OptionLine.Click {
        public OptionAbandonVente() {
            super(R.color.gris_clair_fonce_fonce, getLibID(), Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_ABANDONNER_VENTE);
        }

        @Override
        public boolean mustBeDisplayed(){
            // Shown whenever any current document exists, whatever its type.
            return DocHolder.getInstance().getCurrentDoc()!= null;
        }

        /**
         * Static because it is evaluated inside the super constructor call, before the instance
         * exists. Order: cancel order, then cancel delivery note, otherwise abandon sale.
         */
        private static int getLibID(){
            CheckVente checkVente = DocHolder.getInstance().getCurrentType();
            int resLib;
            if(checkVente.isCommande()){
                resLib = R.string.annuler_commande;
            }else if(checkVente.isBonLivraison()){
                resLib = R.string.annuler_blc;
            }else{
                resLib = R.string.abandon_vente;
            }
            return resLib;
        }

        @Override
        public void onClick(Activity activity) {
            // If isAbandonPossible is false, only messageAbandon runs. Otherwise the abandon goes
            // through a yes/no popup when isConfirmationRequested is true, or runs directly. The
            // base hooks allow every abandon, ask no confirmation and show no message, so
            // subclasses override them to change the flow.
            if (isAbandonPossible(activity)) {
                if (isConfirmationRequested()) {
                    LMDocument doc = DocHolder.getInstance().getCurrentDoc();

                    // The message uses the document's label in lower case. Documents with a
                    // barcode add their barcode number; others pass an empty string.
                    String confirm = CommonsCore.getResourceString(R.string.confirmation_annuler_document, doc.getDisplayableLabel().toLowerCase(), doc instanceof WithBarCode ? ((WithBarCode) doc).getCodeBarreNumber() : "");
                    YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(confirm, CommonsCore.getResourceString(activity, resLib));

                    yesNoPopupNice.setYesButtonText(CommonsCore.getResourceString(activity, R.string.yes_confirmer));
                    yesNoPopupNice.setNoButtonText(CommonsCore.getResourceString(activity, R.string.cancel));

                    // The abandon runs only on a yes answer. A no leaves the document untouched.
                    yesNoPopupNice.setOnValidateListener(validated -> {
                        if (validated)
                            abandonVente(activity);
                    });

                    yesNoPopupNice.show(activity);

                } else {
                    abandonVente(activity);
                }
            } else {
                messageAbandon(activity);
            }
        }

        protected void abandonVente(Activity activity) {
            // The runnable given to Panier.abandonVente logs the abandon, lets the subclass clear
            // the document and refresh the cart, then puts the customer display back to its
            // default message.
            Panier.abandonVente(activity, DocHolder.getInstance().getCurrentDoc(), null, new Runnable() {
                @Override
                public void run() {
                    Log_Dev.vente.i(OptionAbandonVente.class, "onClick", "La vente a bien été abandonnée");
                    clearDocAndRefreshPanier();
                    LMBDisplayerManager.getInstance().postDefaultMessage();
                }
            });
        }

        protected boolean isAbandonPossible(Activity activity) {
            return true;
        }

        protected boolean isConfirmationRequested() {
            return false;
        }

        protected void messageAbandon(Activity activity) {

        }

        /**
         * Called from the abandon callback. The subclass must clear the current document and
         * refresh the cart.
         */
        protected abstract void clearDocAndRefreshPanier();


        @Override
        public boolean isAllowed() {
            // Rests on the order-cancel access right for every document type, including plain
            // sales.
            return ActionAccess.getInstance().annulerCommande();
        }

        @Override public String getDescriptionName() {
            return "abandon_vente";
        }
    }

    public abstract static class OptionRemiseGlobale extends OptionLine.Click {

        public OptionRemiseGlobale() {
            super(R.color.blue_grey, R.string.remise_globale, Log_User.Element.PANIER_CLICK_REMISE);
        }

        @Override
        public void onClick(Activity activity) {
            // Passes the current seller to the subclass, which opens the global discount screen.
            onOpenRemiseGlobale(VendeurHolder.getCurrentVendeur());
        }

        @Override
        public boolean mustBeDisplayed() {
            // Shown only when global discount management is enabled.
            return Fonctionnalites.vente.gestionRemiseGlobale.get();
        }

        @Override public String getDescriptionName() {
            return "remise_globale";
        }

        protected abstract void onOpenRemiseGlobale(LMBVendeur currentVendeur);
    }


    public abstract static class OptionAM extends OptionLine.Click {

        public OptionAM() {
            super(R.color.red_dark, R.string.animation_markering, Log_User.Element.PANIER_CLICK_ANIMATION_MARKETING);
        }

        @Override
        public void onClick(Activity activity) {
            goToAM();
        }

        public abstract void goToAM();

        @Override
        public boolean mustBeDisplayed() {
            // Hidden in tab mode, and also when the marketing animation licence is missing.
            return !CommonsCore.isTabMode() && LMBLicencesFonctionnalites.animationMarketing();
        }

        @Override public String getDescriptionName() {
            return "am";
        }
    }

    public abstract static class OptionAddInfoLine extends OptionLine.Click {

        public OptionAddInfoLine() {
            super(R.color.blue_dark, R.string.add_info_line, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_AJOUTER_LIGNE_INFO);
        }

        @Override
        public void onClick(Activity activity) {
            InputPopupNice popupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.popup_ligne_info));
            // The text entered is added as an information line on the current document, and then
            // the subclass refreshes the cart.
            popupNice.setOnValidateListener(result -> {
                DocHolder.getInstance().addDocLineInfo(result);
                onInfoLineAdded();
            });
            popupNice.setLargeInput(true);
            popupNice.show(activity);
        }

        @Override public String getDescriptionName() {
            return "ligne_information";
        }

        protected abstract void onInfoLineAdded();

        @Override
        public boolean mustBeDisplayed() {
            // Always listed, even when there is no current document.
            return true;
        }
    }

    public abstract static class OptionSetWaiting extends OptionLine.Click {

        public OptionSetWaiting() {
            super(R.color.green_fonce, R.string.set_ticket_waiting, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_METTRE_EN_ATTENTE);
        }

        @Override
        public void onClick(Activity activity) {
            // The action is refused with a toast only when the seller lacks the right and
            // supervisor intervention is also unavailable. Otherwise the permission request
            // decides, and parking goes ahead only when its callback reports the grant.
            if (!isAllowed() && !ActionAccess.getInstance().interventionSuperviseur()) {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
            } else {
                PermissionsManager.getInstance().askPermissionMiseEnAttente(activity, (grantedByAdmin, grantor) -> {
                    if(grantedByAdmin) {
                        mettreEnAttente(activity);
                    }
                });
            }
        }

        private void mettreEnAttente(Activity activity) {
            // The check looks at the current document's payments. With none, onOkToGo parks the
            // document. With a payment present, a warning popup is shown and the document stays
            // current.
            final DocumentUtils.CheckReglementProcess checkReglementProcess = new DocumentUtils.CheckReglementProcess(DocHolder.getInstance().getCurrentDoc(),
                    new DocumentUtils.CheckReglementProcess.ICheckReglement() {
                        @Override
                        public void onOkToGo() {
                            // The tariff is read before clearCurrentDoc drops the document.
                            // setWaiting must also run first, so that it parks the document still
                            // held as current.
                            Long idTarif = DocHolder.getInstance().getCurrentDoc().getIdTarif();

                            DocHolder.getInstance().setWaiting();
                            DocHolder.getInstance().clearCurrentDoc();
                            // Tells the subclass whether the parked document used the default
                            // tariff, so it can reset the screen's tariff.
                            onTarifChanged(idTarif == LMBTarifs.getDefautId());

                            RoverCashMessageService.getInstance().postInfo(activity.getString(R.string.in_attente));
                            LMBDisplayerManager.getInstance().postDefaultMessage();
                            onEndMettreEnAttente();
                        }

                        @Override
                        public void onReglementPresent() {
                            MessagePopupNice.show(activity,
                                    activity.getString(R.string.annuler_rembourser_reglement_waiting),
                                    activity.getString(R.string.warning));
                        }
                    });
            checkReglementProcess.start();
        }

        protected abstract void onEndMettreEnAttente();

        protected abstract void onTarifChanged(boolean useDefault);

        @Override
        public boolean mustBeDisplayed() {
            LMDocument docCourant = DocHolder.getInstance().getCurrentDoc();
            // Shown only for an existing document that is not an order, with the parking feature
            // enabled.
            return docCourant != null &&
                    !docCourant.isCommande() &&
                    Fonctionnalites.vente.miseEnAttente.get();
        }

        @Override
        public boolean isAllowed() {
            // The seller's own right. onClick falls back to supervisor intervention when this is
            // false.
            return VendeurHolder.getInstance().getCurrent().canAdminMiseEnAttenteVente();
        }

        @Override public String getDescriptionName() {
            return "attente_ticket";
        }
    }

    public abstract static class OptionSaisieLibreClient extends OptionLine.Click {

        public OptionSaisieLibreClient() {
            super(R.color.blue, R.string.vente_select_client_free, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_RETIRER_CLIENT);
        }

        @Override
        public void onClick(Activity activity) {
            InputPopupNice popup = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.vente_select_client_hint));
            popup.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                @Override
                public void onValidated(String value) {
                    // The typed text becomes the client name on the current document. The document
                    // is saved before the subclass is notified.
                    DocHolder.getInstance().setNomClient(value);
                    DocHolder.getInstance().doSaveOrUpdate();
                    onClientValidated();
                }
            });
            popup.show(activity);
        }

        protected abstract void onClientValidated();

        @Override public String getDescriptionName() {
            return "saisie_client_libre";
        }
    }

    public abstract static class OptionRetirerClient extends OptionLine.Click {

        public OptionRetirerClient(Context context) {
            // The current client name is read once, here, and given to the option as extra text.
            // It does not update when the client changes later.
            super(R.color.blue, R.string.accueil_retirer_client, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_RETIRER_CLIENT, DocHolder.getInstance().getNomClient(context));
        }

        @Override
        public void onClick(Activity activity) {
            // An existing client is only logged. Removal is attempted either way.
            Client currentClient = DocHolder.getInstance().getCurrentClient();
            if (currentClient != null) {
                Log_Dev.vente.i(PFragmentPanier.class, "refreshClient", "Un client est déjà associé à la vente : " + currentClient.getDisplayableName());
            }

            ListenerUtils.removeClientForCurrentVente(activity, new ListenerUtils.SelectClientListener() {
                @Override
                public void onSuccess() {
                    Log_Dev.vente.i(OptionRetirerClient.class, "onClick", "Le client a bien été retiré");
                    // On success the document is saved, the subclass refreshes, and marketing
                    // animations with the contact trigger are checked. On error the failure is
                    // only logged and nothing is saved.
                    DocHolder.getInstance().doSaveOrUpdate();
                    onClientRemoved();

                    /* [START] Animation marketing */
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.contact, "Retirer un client");
                    /* [END] */
                }

                @Override
                public void onError(LMDocument.ResultSetClient result) {
                    Log_Dev.vente.i(OptionRetirerClient.class, "onClick", "Le client n'a pas été retiré avec succès");
                }
            });

        }

        protected abstract void onClientRemoved();

        @Override
        public boolean mustBeDisplayed() {
            // Shown only while a client is attached to the current document.
            return DocHolder.getInstance().getCurrentClient() != null;
        }

        @Override public String getDescriptionName() {
            return "retirer_client";
        }
    }

    public abstract static class OptionCreateClient extends OptionLine.Click {

        public OptionCreateClient() {
            this(R.string.accueil_creer_client);
        }

        /**
         * Lets a subclass reuse the entry with another label. The no-argument constructor uses the
         * create-client text.
         */
        public OptionCreateClient(int stringRes) {
            super(android.R.color.holo_blue_dark, stringRes, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_CREATION_CLIENT);
        }

        @Override
        public void onClick(Activity activity) {
            // Visibility rests on the create-client access, but the click also needs the
            // client-directory admin right. Without that right only a toast appears, with no
            // supervisor fallback.
            if (VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()) {
                goToAnnuaire();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.autorisation_requise), Toast.LENGTH_SHORT).show();
            }
        }

        protected abstract void goToAnnuaire();

        @Override
        public boolean mustBeDisplayed() {
            return ActionAccess.getInstance().createClient();
        }

        @Override public String getDescriptionName() {
            return "creation_client";
        }
    }

    public abstract static class OptionCreationRapide extends OptionLine.Expand {

        public OptionCreationRapide() {
            super(android.R.color.holo_blue_light, R.string.creation_client_rapide, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_CREATION_CLIENT_RAPIDE);
        }

        @Override
        protected void onClick(Activity activity) {
            // Expands when isAllowed or isVisible is true. Otherwise a supervisor permission
            // request is made if intervention is available, or else a toast is shown.
            if (isAllowed() || isVisible()) {
                super.onClick(activity);
            } else if (ActionAccess.getInstance().interventionSuperviseur()) {
                PermissionsManager.getInstance().askPermissionCreationClientRapide(activity, (grantedByAdmin, grantor) -> {
                    if(grantedByAdmin) {
                        OptionCreationRapide.super.onClick(activity);
                    }
                });
            } else {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
            }

        }

        @Override
        protected View getExpandableView(Activity activity, ViewGroup parent) {
            // Builds a new quick-creation form each time the option expands. Saving a client in it
            // calls onClientCreated.
            CreationClientRapide view = new CreationClientRapide(activity) {
                @Override
                protected void onClientSaved() {
                    onClientCreated();
                }
            };

            return view.generateView(activity, parent);
        }

        protected abstract void onClientCreated();

        @Override
        public boolean mustBeDisplayed() {
            // Visibility follows the quick-creation configuration variable, not the seller's
            // rights.
            return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ALLOW_CREATE_CLIENT_RAPID);
        }

        @Override
        public boolean isAllowed() {
            return VendeurHolder.getCurrentVendeur().canAdminClients();
        }

        @Override public String getDescriptionName() {
            return "creation_client_rapide";
        }
    }

    public abstract static class OptionTarif extends OptionLine.Spinn<LMBTarifs> {

        public OptionTarif() {
            this(R.string.appliquer_le_tarif);
        }

        public OptionTarif(int label) {
            // The list of active tariffs and the preselected tariff, taken from the current
            // document's tariff id, are both captured at construction.
            super(R.color.purple, label, LMBTarifs.getListTarifsActifs(), LMBTarifs.get(DocHolder.getInstance().getCurrentIdTarif()));
        }

        @Override
        public boolean mustBeDisplayed() {
            // Needs special tariff management and at least two active tariffs. With a single
            // tariff there is nothing to choose.
            return LMBTarifs.isGestionTarifSpecial(true) && LMBTarifs.getListTarifsActifs().size() > 1;
        }

        @Override
        protected void onItemSelected(LMBTarifs tarifs) {
            // Logs the tariff reference, sets the tariff id on the current document, then lets the
            // subclass refresh prices.
            Log_User.logSaisie(Log_User.Element.PANIER_FRAGMENT_OPTIONS_SPINNER_TARIFS_SELECTED, tarifs.getRefTarif());
            DocHolder.getInstance().setIdTarif(tarifs.getKeyValue());
            onTarifChanged();
        }

        @Override
        public String getDescriptionName() {
            return "changer_tarif";
        }

        protected abstract void onTarifChanged();
    }

    public abstract static class OptionTransformDevis extends OptionLine.Click {

        public OptionTransformDevis() {
            super(R.color.red, R.string.transform_into_devis,
                    Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_DEVIS);
        }

        @Override
        public void onClick(Activity activity) {
            // With no current document, an empty quote becomes current. Otherwise the document
            // gets the transformation abandon reason, is cancelled and cleared, and its content is
            // turned into a new quote that becomes current. The reason is set before cancel so it
            // is on the document when it is cancelled.
            if (DocHolder.getInstance().isNull()) {
                DocHolder.getInstance().setCurrentDocument(new LMBDevis());
            } else {
                LMDocument r = DocHolder.getInstance().getCurrentDoc();
                r.setData("id_vente_motif_abandon",
                        LMBVentesMotifsAbandon.getIdMotifTransformation());
                r.cancel();
                DocHolder.getInstance().clearCurrentDoc();
                LMBDevis devis = LMBDevis.transformIntoDevis(r);
                DocHolder.getInstance().setCurrentDocument(devis);
            }
            onDocTransform();
        }

        @Override
        public boolean mustBeDisplayed() {
            // Shown only in tab mode, when quotes are managed and the seller may save client
            // quotes, and only if the current document is neither a quote nor linked to related
            // documents.
            return (CommonsCore.isTabMode() && ActionAccess.getInstance().manageDevis()
                    && VendeurHolder.getCurrentVendeur().canAdminEnregistrerDevisClient()
                    && !DocHolder.getInstance().isDevis()
                    && !DocHolder.getInstance().hasRelatedDocs());
        }

        protected abstract void onDocTransform();

        protected abstract void setDocTypeDevis();

        @Override public String getDescriptionName() {
            return "transformer_devis";
        }
    }
}
