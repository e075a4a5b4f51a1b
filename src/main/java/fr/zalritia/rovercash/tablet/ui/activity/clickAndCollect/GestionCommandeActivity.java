/*
 * Shows one customer order with its order lines and its related deliveries, and lets the user
 * deliver, cancel, close ("traité") or edit it. initContent loads the deliveries into lstBlcs,
 * which feeds the deliveries tab and its count label. Cancelling and closing both put the order in
 * DocHolder and open PopupEncaissement. onActivityResult then dispatches on the request code: a
 * cancellation either finalises or restores the saved totals, and a closing starts a
 * DocValidationProcess. That process reports back through the docValidation callbacks, which end
 * in endValidation. Opening any delivery screen uses DOC_REQUEST_CODE, so returning from it closes
 * this activity.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupEncaissement;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.process.DefautPrintProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineBlc;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.ReglementNonRemboursement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * ACTIVITE GESTION COMMANDE
 */
public class GestionCommandeActivity extends GestionDocumentAbstractActivity<LMBCommande> implements View.OnClickListener {

    /**
     * Request code for the payment popup opened by launchRemboursement when an order is closed
     * with a refund; onActivityResult uses it to tell that return apart from a cancellation.
     */
    private static final int COMMANDE_CLOTURATION = 354;
    /**
     * Request code for the payment popup opened by cancelDocument when the order or its deliveries
     * carry payments.
     */
    private static final int COMMANDE_CANCELLATION = 242;

    /*DATA*/
    private List<LMBBlc> lstBlcs;
    /**
     * The order's total including tax, saved just before cancelDocument sets it to zero. It only
     * holds a meaningful value between that call and the COMMANDE_CANCELLATION result, where it is
     * written back if the order is not fully paid.
     */
    private BigDecimal montantTTCAvantAnnulation;
    /**
     * The total excluding tax, saved and restored in the same way as montantTTCAvantAnnulation.
     */
    private BigDecimal montantHTAvantAnnulation;

    @Override
    public String getPageTitle() {
        // The title is the formatted string filled with the order's display id.
        return getResources().getString(R.string.commande_, document.getNiceId());
    }

    /**
     * Initialisation du contenu de l'activité
     */
    @Override
    protected void initContent() {
        super.initContent();
        // A validated order cannot be delivered again from here; INVISIBLE rather than GONE keeps
        // the button's space in the layout.
        if (document.isValidated()) {
            btnPreparerLivrerDoc.setVisibility(View.INVISIBLE);
        }
        // Must run in initContent so lstBlcs is filled before the deliveries tab can be clicked.
        refreshLivraisons();

    }

    /**
     * Initialise la liste de livraisons.
     */
    private void refreshLivraisons() {
        lstBlcs = document.getRelatedBlcs();
        // The tab label is formatted with the delivery count as a string, for example "2" when the
        // order has two related deliveries.
        btnAutresDocuments.setText(getResources().getString(R.string.livraisons_qte, GetterUtil.getString(lstBlcs.size())));
    }


    /**
     * Traitement des évènements click sur la vue
     *
     * @param vue la vue déclenchante de l'évènement
     */
    @Override
    public void onClick(View vue) {
        // The base class handles the shared buttons first; only the deliver button is handled
        // here.
        super.onClick(vue);
        int id = vue.getId();
        if (id == R.id.btn_preparer_livrer_doc) {
            onClickBtnPreparerLivrer();
        }
    }

    /**
     * Traitement du click sur le bouton "livrer"
     */
    private void onClickBtnPreparerLivrer() {
        // When a delivery is already in progress the user must confirm; only a true answer creates
        // another delivery, and any other answer does nothing.
        if (document.hasBlcInProgress()) {
            YesNoPopupNice popup = new YesNoPopupNice(getResources().getString(R.string.gestion_commande_has_blc), getResources().getString(R.string.warning));
            popup.setYesButtonText(getResources().getString(R.string.continuer));
            popup.setNoButtonText(getResources().getString(R.string.cancel));
            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean createNewDocument) {
                    if (createNewDocument) {
                        deliverNewBlc();
                    }
                }
            });
            popup.show(this);
        } else {
            deliverNewBlc();
        }
    }

    private void deliverNewBlc() {
        // DocumentUtils.deliverCommande builds a new delivery from this order. Its key and type
        // string are the extras GestionLivraisonActivity is given to load it.
        LMBBlc newBlc = DocumentUtils.deliverCommande(document);
        Intent intent = new Intent(this, GestionLivraisonActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("selected_doc_id", newBlc.getKeyValue());
        extras.putString("selected_doc_type", newBlc.getDocTypeString());
        intent.putExtras(extras);
        // Request code DOC_REQUEST_CODE marks a return from a delivery screen. onActivityResult finishes this
        // activity after the base class has handled it, whatever the result code.
        startActivityForResult(intent, ClickAndCollectActivity.DOC_REQUEST_CODE);
    }

    /**
     * Methode modifiant l'affichage du resume du document lors du click sur l'onglet "documents finaux" pour actualiser la liste des documents finaux
     * et la rendre cliquable pour rentrer dans le document "document final" selectionné
     */
    @Override
    protected void onClickBtnAutresDocuments() {
        changeOngletSelected(false);
        // Ajout d'une ligne de séparation entre la liste d'entete et le contenu si le contenu n'est pas vide.
        if (lstBlcs.size() > 0) {
            separatorList.setVisibility(View.VISIBLE);
        } else {
            separatorList.setVisibility(View.GONE);
        }
        // Modification du contenu de la liste d'entete
        viewEnteteList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // The header row is swapped for the delivery-line header, replacing the order-line header
        // that initListContent set.
        View vue = inflater.inflate(R.layout.entete_line_document, null);
        viewEnteteList.addView(vue);

        // Modification du contenu de la liste des documents et de son adapter
        lstViewContenu.setDivider(new ColorDrawable(getResources().getColor(R.color.gris_clair)));
        lstViewContenu.setDividerHeight(1);
        // The adapter wraps lstBlcs as last loaded by refreshLivraisons; the list is not reloaded
        // from the database when the tab is clicked.
        lstViewContenu.setAdapter(new AdapterLivraisonLineDocument(this, lstBlcs));
        initBottomLineList();
    }

    /**
     * Initialise le popover contenant les options.
     * Une option apparait en fonction de l'état de la commande
     *
     * @return la liste des options disponibles dans le popover.
     */
    @Override
    protected List<AbovePopupLine> getListOptions() {
        // Options exist only while the order is neither validated nor cancelled, and an empty list
        // is returned otherwise. At most one of cancel and "traité" is offered: cancel when
        // canBeCancelled() is true, and otherwise "traité" only when no delivery is in progress.
        // Edit is always added after it, so there are at most two rows.
        List<AbovePopupLine> lstLines = new ArrayList<>();
        if (isNotValidatedOrCancelled()) {
            if (document.canBeCancelled()) {
                lstLines.add(new AbovePopupLine(this::askCancel) {
                    @Override
                    public View getView(ViewGroup parent) {
                        // generateView from the base class builds the row; each option only
                        // supplies its label.
                        return GestionCommandeActivity.this.generateView(getResources().getString(R.string.cancel));
                    }
                });
            } else if (!document.hasBlcInProgress()) {
                lstLines.add(new AbovePopupLine(this::askTraiter) {
                    @Override
                    public View getView(ViewGroup parent) {
                        return GestionCommandeActivity.this.generateView(getResources().getString(R.string.cdc_traite));
                    }
                });
            }
            lstLines.add(new AbovePopupLine(this::modifierDocument) {
                @Override
                public View getView(ViewGroup parent) {
                    return GestionCommandeActivity.this.generateView(getResources().getString(R.string.edit));
                }
            });
        }
        return lstLines;
    }

    private void askTraiter() {
        // Lists the order lines that still have an undelivered quantity. For example, a line with
        // qte 5 and qte_livree 3 gives the row notDelivered 2, which is shown as "2 x <lib>". When
        // every line is fully delivered no row matches and the message is built from an empty
        // join.
        String displayableQuery = "SELECT (qte-qte_livree) AS notDelivered, lib FROM commandes_contenu WHERE notDelivered > 0 AND id_commande = " + document.getKeyValue();
        List<HashMap<String, Object>> displayedResult = QueryExecutor.rawSelect(displayableQuery);
        String[] rowStrings = new String[displayedResult.size()];
        for (int i = 0; i < displayedResult.size(); i++) {
            HashMap<String, Object> row = displayedResult.get(i);
            // Each row becomes one line of the warning text; the rows are joined with newlines
            // below.
            rowStrings[i] = GetterUtil.getString(row.get("notDelivered")) + " x " + GetterUtil.getString(row.get("lib"));

        }
        String res = getResources().getString(R.string.cdc_articles_not_delivered, StringUtils.join(rowStrings, "\n"));
        String title = getResources().getString(R.string.warning);


        YesNoPopupNice popupDeliveryProblem = new YesNoPopupNice(res, title);
        popupDeliveryProblem.setYesButtonText(getResources().getString(R.string.continuer));
        // Only a confirmation is logged and leads on to the refund question; declining leaves the
        // order untouched.
        popupDeliveryProblem.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean confirm) {
                if(confirm) {
                    Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_TRAITER, document, confirm);
                    askRemboursement();
                }
            }
        });
        popupDeliveryProblem.show(this);

    }

    private void askRemboursement() {
        YesNoPopupNice popupRemboursement = new YesNoPopupNice(getResources().getString(R.string.continuer_remboursement));
        popupRemboursement.setYesButtonText(getResources().getString(R.string.bouton_rembourser));
        popupRemboursement.setNoButtonText(getResources().getString(R.string.bouton_non_rembourser));
        popupRemboursement.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean confirm) {
                // The answer is logged either way. Yes opens the payment popup for a refund. No
                // adds a non-refund payment equal to the amount still to pay on DocHolder's
                // current document, then runs the forced validation.
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_REMBOURSER, document, confirm);
                if (confirm) {
                    launchRemboursement();
                } else {
                    DocHolder.getInstance().getCurrentDoc().getReglements().addReglement(new ReglementNonRemboursement(DocHolder.getInstance().getCurrentDoc().getToPayValue()));
                    finalizeForceValidation();
                }
            }
        });
        popupRemboursement.show(this);
    }

    private void launchRemboursement() {
        // The order is put in DocHolder before the popup starts; the intent itself carries only
        // the closing flag, not the document.
        DocHolder.getInstance().setCurrentDocument(document);
        Intent intent = new Intent(this, PopupEncaissement.class);
        intent.putExtra("cloturation_intent", true);
        startActivityForResult(intent, COMMANDE_CLOTURATION);
    }

    private void askCancel() {
        YesNoPopupNice popupCancel = new YesNoPopupNice(
                getResources().getString(R.string.confirmation_annulation_doc),
                getResources().getString(R.string.warning));
        popupCancel.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean confirm) {
                // The answer is logged whether or not the user confirms; only a confirmation
                // cancels the order.
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_ANNULER, document, confirm);
                if(confirm) {
                    cancelDocument();
                }
            }
        });
        popupCancel.show(this);
    }

    private void cancelDocument() {
        // Adds the payments recorded on the order to the sum of the payments on every delivery
        // linked to it through liaisons_commandes_blcs. For example, 0 on the order plus 10 and 5
        // on two deliveries gives 15, which takes the refund path.
        BigDecimal montantReglementsLivraisons = document.getDataAsBigDecimal("montant_reglements")
                .add(QueryExecutor.rawSelectBigDecimal("SELECT SUM(blc.montant_reglements) FROM blcs blc JOIN liaisons_commandes_blcs l ON blc.id_blc = l.id_blc WHERE l.id_commande = "
                        + document.getKeyValue()));
        if (montantReglementsLivraisons.compareTo(BigDecimal.ZERO) == 0) {
            // With nothing paid, the linked deliveries are cancelled before the order itself, and
            // the current document is cleared before the screen closes.
            document.cancelLinkedBlcs();
            document.cancelDocument();
            DocHolder.getInstance().clearCurrentDoc();
            finish();
        } else {

            // The order is marked as cancelling and its totals are saved and then zeroed. The
            // popup therefore works on an order worth nothing while its payments remain, and the
            // saved values let onActivityResult put the totals back.
            document.setCancelling(true);
            montantTTCAvantAnnulation = document.getMontantTTC();
            montantHTAvantAnnulation = document.getMontantHT();
            document.setMontantTTC(BigDecimal.ZERO);
            document.setMontantHT(BigDecimal.ZERO);

            DocHolder.getInstance().setCurrentDocument(document);
            Intent intent = new Intent(this, PopupEncaissement.class);
            intent.putExtra("cloturation_intent", true);
            startActivityForResult(intent, COMMANDE_CANCELLATION);
        }
    }

    @Override
    protected boolean isAdresseEditable() {
        // The address can be edited under the same condition that enables the options menu.
        return isNotValidatedOrCancelled();
    }

    /**
     * Reinitialise la vue contenu de la page
     */
    @Override
    protected void initListContent() {
        // Modification du contenu de la liste d'entete
        viewEnteteList.removeAllViews();
        // The contents tab shows no dividers, undoing the grey dividers set for the deliveries
        // tab.
        lstViewContenu.setDivider(null);
        lstViewContenu.setDividerHeight(0);
        LayoutInflater inflater = getLayoutInflater();
        View vue = inflater.inflate(R.layout.entete_line_commande, null);
        viewEnteteList.addView(vue);
        // Each row of the order lines is built by AdapterContentLineDocument from
        // document.getContentList().
        lstViewContenu.setAdapter(new AdapterContentLineDocument(this, document.getContentList()));
    }

    /**
     * Callback au retour d'une activité tierce.
     * Le requestCode correspond à l'activité appelée.
     * Le resultCode correspond au résultat de l'activité.
     *
     * @param requestCode le code de requête défini lors de l'appel de l'activité tierce
     * @param resultCode  le code de résultat de l'activité tierce
     * @param data        l'intent éventuel retourné par l'activité tierce.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 778 is handled here, and it returns early so the base class never sees
        // these two request codes. Any other result for them falls through to super and, as
        // neither equals DOC_REQUEST_CODE, leaves the activity open. The popup's back key also answers 778, so
        // the order is cancelled only once what was paid on it has been given back; otherwise it
        // stops being cancelled and keeps its lines' totals.
        if (requestCode == COMMANDE_CANCELLATION && resultCode == PopupEncaissement.VALIDATE_REGLEMENT_CODE) {
            // The saved totals are written back only on the unpaid branch. When the cancellation
            // goes through, the cancelled order keeps its zeroed totals.
            if (document.isPaid()) {
                finalizeCancellation();
            } else {
                document.setCancelling(false);
                document.setMontantTTC(montantTTCAvantAnnulation);
                document.setMontantHT(montantHTAvantAnnulation);
            }
            return;
        } else if (requestCode == COMMANDE_CLOTURATION && resultCode == PopupEncaissement.VALIDATE_REGLEMENT_CODE) {
            finalizeForceValidation();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only after the base class has handled the result.
        if(requestCode == ClickAndCollectActivity.DOC_REQUEST_CODE){
            finish();
        }
    }

    private void finalizeCancellation(){
        // The payments are validated first, then the linked deliveries are cancelled before the
        // order, in the same order as the zero-payment branch of cancelDocument.
        document.getReglements().onDocumentValidated();
        document.cancelLinkedBlcs();
        document.cancelDocument();
        DocHolder.getInstance().clearCurrentDoc();
        finish();
    }

    /**
     * Created in finalizeForceValidation and used by the docValidation callbacks. It is null until
     * a forced validation starts, so those callbacks depend on that call having been made first.
     */
    private LMBSVProgressHUD progress;

    /**
     * Shows a progress indicator and creates a DocValidationProcess with the CLOTURATION
     * intention, keeping no reference to it. Its outcome arrives only through docValidation.
     * finish() is requested straight away, without waiting for those callbacks.
     */
    private void finalizeForceValidation() {
        progress = new LMBSVProgressHUD(this);
        progress.showInView();
        new DocValidationProcess(getActivity(), document, docValidation, DocValidationProcess.DocIntention.CLOTURATION);
        finish();
    }

    /**
     * Shared callback object for every validation started from this screen, including the retry
     * after a signature. The internet, error-toast and overpayment callbacks take no action here.
     */
    private DocValidationProcess.OnDocValidation docValidation = new DocValidationProcess.OnDocValidation() {

        @Override
        public void askInternetConnection() {
        }

        @Override
        public void onToastErrorToDisplay(String errorMessage) {

        }

        @Override
        public void onDocValidated(LMDocument validatedDocument) {
            // The progress indicator is dismissed before the end steps run through
            // DefautPrintProcess.printOnMain.
            progress.dismiss();
            DefautPrintProcess.printOnMain(new Runnable() {
                @Override
                public void run() {
                    endValidation(validatedDocument);
                }
            });
        }

        @Override
        public void onDocNotPayed() {
            // An incomplete payment is reported only by a short toast; the progress indicator is
            // not dismissed on this path.
            String errorToDisplay = getResources().getString(R.string.erreur_reglement_incomplet_doc);
            Toast.makeText(GestionCommandeActivity.this, errorToDisplay, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onDocTropPercu() {

        }

        @Override
        public void onRequestSignature(LMDocument document) {
            // When a signature is needed, the indicator is hidden while the signature popup is
            // open. The signature is then attached and validation restarts with the same
            // callbacks, so this path can repeat until the document validates or is reported
            // unpaid.
            progress.dismiss();
            new SignaturePopup(GestionCommandeActivity.this, new SignaturePopup.OnSignatureValidated() {
                @Override
                public void onSignatureValidated(Bitmap signature) {
                    document.attachSignature(signature);
                    progress.showInView();
                    new DocValidationProcess(getActivity(), document,
                            docValidation, DocValidationProcess.DocIntention.CLOTURATION);
                }
            }).show();
        }
    };

    private void endValidation(LMDocument document) {
        // Sends any queued mails, saves the validated document and clears DocHolder before
        // confirming with a sound and a validation popup.
        LMBResendMail.sendQueue(GestionCommandeActivity.this);
        document.doSaveOrUpdate();
        DocHolder.getInstance().clearCurrentDoc();
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        TouchSoundsUtils.doSound(this);
        new ValidationPopup(this, getResources().getString(R.string.blc_validated)).show();
        finish();
    }

    /**
     * Binds each order line to a row showing its reference, label, price including tax, ordered
     * quantity and delivered quantity. Rows are recycled through a holder stored in the view's
     * tag, and every row reports an item id of 0.
     */
    private class AdapterContentLineDocument extends BaseAdapter {

        private final Activity context;
        private final List<LMBDocLineCdc> lstDocLinesCdc;

        private AdapterContentLineDocument(Activity context, List<LMBDocLineCdc> lstDocLinesCdc) {
            this.context = context;
            this.lstDocLinesCdc = lstDocLinesCdc;
        }

        @Override
        public int getCount() {
            return lstDocLinesCdc.size();
        }

        @Override
        public Object getItem(int position) {
            return lstDocLinesCdc.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LMBDocLineCdc currentDocLine = lstDocLinesCdc.get(position);
            View vue = convertView;
            LineDocHolder holder;
            // A recycled view is reused only if it carries a holder; otherwise a new row is
            // inflated and its text views are looked up once.
            if (convertView != null && convertView.getTag() != null) {
                holder = (LineDocHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = context.getLayoutInflater();
                vue = inflater.inflate(R.layout.line_contenu_commande, parent, false);
                holder = new LineDocHolder();
                holder.txtReference = (TextView) vue.findViewById(R.id.line_reference_document);
                holder.txtDesignation = (TextView) vue.findViewById(R.id.txt_designation_document);
                holder.txtPrix = (TextView) vue.findViewById(R.id.line_prix_document);
                holder.txtQteCom = (TextView) vue.findViewById(R.id.line_qte_com_document);
                holder.txtQteLivr = (TextView) vue.findViewById(R.id.line_qte_livr_document);

                vue.setTag(holder);
            }
            // The full article is loaded on every bind, before its reference and label are read.
            currentDocLine.loadFullArticle();

            holder.txtReference.setText(currentDocLine.getArticle().getRefDependingOnInfos());
            holder.txtDesignation.setText(currentDocLine.getArticle().getLibelle());
            holder.txtPrix.setText(LMBPriceDisplay.getDisplayablePrice(currentDocLine.getMontantTtc(), true));
            // Zero is written as a literal "0" whatever its scale. Other values drop trailing
            // zeros in plain notation, for example 2.500 gives "2.5" and 1E+1 gives "10".
            holder.txtQteCom.setText((currentDocLine.getQuantity().compareTo(BigDecimal.ZERO) == 0) ? "0" : currentDocLine.getQuantity().stripTrailingZeros().toPlainString());
            // Same formatting for the delivered quantity, with the test written the other way
            // round.
            holder.txtQteLivr.setText((currentDocLine.getQteLivree().compareTo(BigDecimal.ZERO) != 0) ? currentDocLine.getQteLivree().stripTrailingZeros().toPlainString() : "0");
            return vue;
        }

        private class LineDocHolder {
            TextView txtReference;
            TextView txtDesignation;
            TextView txtPrix;
            TextView txtQteCom;
            TextView txtQteLivr;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Binds each related delivery to a row showing its date, reference, status, content summary
     * and total including tax. Tapping a row opens that delivery.
     */
    private class AdapterLivraisonLineDocument extends BaseAdapter {

        private final Activity context;
        private final List<LMBBlc> lstLivraisons;

        private AdapterLivraisonLineDocument(Activity context, List<LMBBlc> lstLivraisons) {
            this.context = context;
            this.lstLivraisons = lstLivraisons;
        }

        @Override
        public int getCount() {
            return lstLivraisons.size();
        }

        @Override
        public Object getItem(int position) {
            return lstLivraisons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LMBBlc livraison = lstLivraisons.get(position);
            View vue = convertView;
            LineLivraisonHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                holder = (LineLivraisonHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = context.getLayoutInflater();
                vue = inflater.inflate(R.layout.line_livraison, parent, false);
                holder = new LineLivraisonHolder();
                holder.txtDate = (TextView) vue.findViewById(R.id.txt_date_document);
                holder.txtReference = (TextView) vue.findViewById(R.id.txt_ref_document);
                holder.txtStatut = (TextView) vue.findViewById(R.id.txt_statut_document);
                holder.txtContenu = (TextView) vue.findViewById(R.id.txt_contenu_document);
                holder.txtMontant = (TextView) vue.findViewById(R.id.txt_montant_commande);

                vue.setTag(holder);
            }

            holder.txtDate.setText(LMBDateDisplay.getDisplayableDate(livraison.getCreationDate()));
            holder.txtReference.setText(livraison.getNiceId());
            holder.txtStatut.setText(livraison.getDisplayableStatut(context));

            // On n'affiche le contenu de la livraison que si elle n'est ni à préparer ni annulée.
            if (!livraison.isToBePrepared() && !livraison.isCancelled()) {
                List<LMBDocLineBlc> lstDocline = livraison.getContentList();
                StringBuilder content = new StringBuilder();
                for (LMBDocLineBlc docline : lstDocline) {
                    // A delivery in progress lists the ordered quantity, and only for lines where
                    // it is above zero. Any other delivery lists its quantity for every line. For
                    // example, an in-progress line ordered 3 gives "3 x <label>", and a line
                    // ordered 0 is skipped.
                    if (livraison.isEnCours()) {
                        if (docline.getQtyCommandee().compareTo(BigDecimal.ZERO) > 0) {
                            content.append((docline.getQtyCommandee().compareTo(BigDecimal.ZERO) == 0) ? "0" : docline.getQtyCommandee().stripTrailingZeros().toPlainString());
                            content.append(" x ");
                            content.append(docline.getLibelle());
                            content.append("\n");
                        }
                    } else {
                        // Each entry ends with a newline, so the summary keeps a trailing newline
                        // when it is passed to createIndentedText.
                        content.append((docline.getQuantity().compareTo(BigDecimal.ZERO) == 0) ? "0" : docline.getQuantity().stripTrailingZeros().toPlainString());
                        content.append(" x ");
                        content.append(docline.getLibelle());
                        content.append("\n");
                    }
                }
                holder.txtContenu.setText(DisplayUtils.createIndentedText(content.toString(), 0, 24));
            }
            holder.txtMontant.setText(LMBPriceDisplay.getDisplayablePrice(livraison.getMontantTTC(), true));

            // The listener is replaced on every bind so a recycled row always opens the delivery
            // it currently shows.
            vue.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    Intent intent = new Intent(GestionCommandeActivity.this, GestionLivraisonActivity.class);
                    Bundle extras = new Bundle();
                    extras.putLong("selected_doc_id", livraison.getKeyValue());
                    extras.putString("selected_doc_type", livraison.getDocTypeString());
                    intent.putExtras(extras);
                    // This reuses request DOC_REQUEST_CODE, so coming back from any delivery closes this
                    // screen.
                    startActivityForResult(intent, ClickAndCollectActivity.DOC_REQUEST_CODE);
                }
            });
            return vue;
        }

        private class LineLivraisonHolder {
            TextView txtDate;
            TextView txtReference;
            TextView txtStatut;
            TextView txtContenu;
            TextView txtMontant;
        }
    }
}
