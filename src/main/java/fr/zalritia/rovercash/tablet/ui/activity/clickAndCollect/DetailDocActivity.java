/*
 * Shows one pre-sale document (a quote, an order or a delivery note), read from the database using
 * the id and type passed in the intent extras, and lets the user act on it. After the first layout
 * pass, refreshDisplayDoc fills the shared fields, shows one button per action from
 * getAvailableActions, adjusts the layout by document type and status, and loads the line list off
 * the UI thread. onClick routes each button to a method that changes or saves the document, and
 * most of these then reopen the screen through restartForDocument, so the new state is shown from
 * a fresh read. Validation runs through DocValidationProcess and the docValidation callback, which
 * prints the queue, may ask for a signature and finishes in endValidation. Payment hands the
 * document to PopupEncaissement through DocHolder, and the result comes back in onActivityResult.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupEncaissement;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.popup.PopUpPrintBLC;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.MultiInputPopupNice;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.ticket.PopupDocPreview;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineBlc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCCaisseActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.adapter.DocArticlesAdapter;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.adapter.DocHistoAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DetailDocActivity extends LMBTabletActivity implements View.OnClickListener {

    /**
     * Request code for the payment popup started by completerReglement; onActivityResult acts on a
     * payment result only when this code comes back.
     */
    private static final int DOC_REGLEMENT_CODE = 777;

    private ConstraintLayout layoutMontants;
    private ConstraintLayout layoutMontantsBas;
    private TextView txtTitre;
    private TextView txtDate;
    private TextView txtStatut;
    private View viewBtnPrint;
    private View refLabel;
    private TextView txtRef;
    private TextView txtClient, txtVendeur;
    private TextView txtAdresse;
    private TextView txtNumeroSuiviLabel;
    private EditText edtNumeroSuivi;
    private LinearLayout layoutScanner;
    private Button btnValiderNumeroSuivi;
    private PriceTextView txtMontant, txtMontantBas;
    private PriceTextView txtReste, txtResteBas;
    private ImageView imgEditAdresse;
    private TextView txtPaiementComplet;
    private View headerView;
    private TextView txtHeaderQtePrep;
    private TextView txtHeaderQteLivree;
    private TextView txtHeaderRef;
    private TextView txtHeaderPrix;
    private ListView lstViewArticlesDoc;
    private ListView lstViewHistoDoc;
    private TextView btnPreparerValider;
    private TextView btnLivrer;
    private TextView btnValiderLivraison;
    private TextView btnCancel;
    private TextView btnCompleterReglement;

    /**
     * Document shown on this screen, set in getContentLayout from the intent extras and replaced
     * by some actions just before the screen restarts. It stays null when there are no extras or
     * no type string.
     */
    private LMDocument currentDoc;
    private View mainLayout;
    /**
     * Adapter of the line list. It stays null until the background loading task finishes, which is
     * why preparerOuValiderDoc checks it before reading the edited lines.
     */
    private DocArticlesAdapter adapterArticlesDoc;
    /**
     * Vertical padding for the delivery button, in pixels: 12 dp scaled by the screen density, so
     * a density of 2.0 gives 24 px.
     */
    private int padding;

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup container) {
        mainLayout = getLayoutInflater().inflate(R.layout.detail_document_activity, container, false);

        // The two extras read here are the ones restartForDocument writes; the type string chooses
        // the model class, and the row is then read by its id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            long idDoc = bundle.getLong("selected_doc_id");
            String docType = bundle.getString("selected_doc_type");
            if(docType != null){
                currentDoc = (LMDocument) UIFront.getById(new LMBSimpleSelectById(LMDocument.getClassForDocType(docType), idDoc));
            }
        }

        btnCompleterReglement = mainLayout.findViewById(R.id.btn_completer_reglement);
        // initContent must run before initListeners, because the listeners are attached to the
        // views it looks up.
        initContent();

        initListeners();

        // Filling the screen waits for the first global layout. The listener removes itself first,
        // so refreshDisplayDoc runs once and not on every later layout pass.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshDisplayDoc();
            }
        });
        return mainLayout;
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    private void initContent() {
        // Converts 12 dp to pixels and rounds to the nearest integer.
        padding = Math.round(getResources().getDisplayMetrics().density * 12);
        txtTitre = mainLayout.findViewById(R.id.txt_title_doc);
        txtDate = mainLayout.findViewById(R.id.txt_date_doc);
        viewBtnPrint = mainLayout.findViewById(R.id.layout_printer_doc);
        refLabel = mainLayout.findViewById(R.id.txt_doc_ref_label);
        txtRef = mainLayout.findViewById(R.id.txt_doc_ref);
        txtClient = mainLayout.findViewById(R.id.txt_client_doc);
        txtVendeur = mainLayout.findViewById(R.id.txt_vendeur_doc);
        txtNumeroSuiviLabel = mainLayout.findViewById(R.id.txt_numero_suivi_label);
        edtNumeroSuivi = mainLayout.findViewById(R.id.edt_numero_suivi);
        layoutScanner = mainLayout.findViewById(R.id.layout_scanner);
        btnValiderNumeroSuivi = mainLayout.findViewById(R.id.btn_valider_numero_suivi);
        layoutMontants = mainLayout.findViewById(R.id.layout_montants);
        layoutMontantsBas = mainLayout.findViewById(R.id.layout_montants_bas);
        txtMontant = mainLayout.findViewById(R.id.txt_montant_doc);
        txtReste = mainLayout.findViewById(R.id.txt_reste_doc);
        txtMontantBas = mainLayout.findViewById(R.id.txt_montant_doc_bis);
        txtResteBas = mainLayout.findViewById(R.id.txt_reste_doc_bis);
        headerView = mainLayout.findViewById(R.id.header_view_doc);
        txtHeaderQtePrep = mainLayout.findViewById(R.id.header_qte_livr_prep);
        txtHeaderQteLivree = mainLayout.findViewById(R.id.header_qte_livr_doc);
        txtHeaderRef = mainLayout.findViewById(R.id.header_reference_doc);
        txtHeaderPrix = mainLayout.findViewById(R.id.header_prix_doc);
        lstViewArticlesDoc = mainLayout.findViewById(R.id.lst_articles_doc);
        imgEditAdresse = mainLayout.findViewById(R.id.img_edit_adresse);
        txtAdresse = mainLayout.findViewById(R.id.txt_adresse_doc);
        txtStatut = mainLayout.findViewById(R.id.txt_statut_doc);
        txtPaiementComplet = mainLayout.findViewById(R.id.txt_paiement_complet_doc);
        btnPreparerValider = mainLayout.findViewById(R.id.btn_preparer_valider_doc);
        btnLivrer = mainLayout.findViewById(R.id.btn_livrer_doc);
        // Default background for the delivery button; refreshBlcApreparer swaps it for a fully
        // rounded one while a delivery note is in progress.
        btnLivrer.setBackground(RCCommons.getColoredDrawable(this, "right_side_rounded_green"));
        btnLivrer.setPadding(0, padding, 0, padding);
        btnValiderLivraison = mainLayout.findViewById(R.id.btn_valider_livraison_doc);
        btnValiderLivraison.setBackground(RCCommons.getColoredDrawable(this, "dr_contour_max_rounded_green"));
        lstViewHistoDoc = mainLayout.findViewById(R.id.lst_histo_doc);
        btnCancel = mainLayout.findViewById(R.id.btn_annuler_doc);
        btnCompleterReglement = mainLayout.findViewById(R.id.btn_completer_reglement);
    }

    private void refreshDisplayDoc() {
        loadContent();
        // Title is the document label and its displayable id joined by a space through a format
        // string.
        txtTitre.setText(getResources().getString(R.string.text_space_text, currentDoc.getDisplayableLabel(), currentDoc.getNiceId()));
        txtStatut.setText(getResources().getString(R.string.space_text, currentDoc.getDisplayableStatut(this)));

        // Each returned action has its button made visible and wired to onClick. Buttons not in
        // the list keep the visibility set in the layout.
        List<AVAILABLE_DOC_ACTIONS> listActions = getAvailableActions();
        for (AVAILABLE_DOC_ACTIONS action : listActions) {
            View view = mainLayout.findViewById(action.viewId);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

        // Only open documents get the type-specific layout. Validated or cancelled ones go to
        // hideActions, which matches getAvailableActions returning an empty list for them.
        if (!currentDoc.isValidated() && !currentDoc.isCancelled()) {
            if (currentDoc instanceof LMBCommande) {
                refreshCommande();
            } else if (currentDoc instanceof LMBBlc) {
                refreshBlc();
            } else if (currentDoc instanceof LMBDevis) {
                refreshForDevis();
            }
        } else {
            hideActions();
        }

        // Lines are fetched in the background. The callback runs in onPostExecute on the UI
        // thread, stores the adapter and hooks quantity edits so the delivery-note buttons are
        // re-evaluated after each change.
        AdapterArticlesDocLoadingTask task = new AdapterArticlesDocLoadingTask(getLayoutInflater(), currentDoc, new AdapterArticlesDocLoadingTask.OnArticlesLoaded() {
            @Override
            public void onLoaded(DocArticlesAdapter adapter) {
                adapterArticlesDoc = adapter;
                lstViewArticlesDoc.setAdapter(adapter);
                adapterArticlesDoc.setOnQteLivChangedListener(new Runnable() {
                    @Override
                    public void run() {
                        refreshBtnValiderEtLivrerBlc();
                    }
                });
            }
        });
        task.execute();
    }

    private void loadContent() {
        // Fills the fields shared by every document type before refreshDisplayDoc applies the
        // type-specific changes.
        txtDate.setText(LMBDateDisplay.getDisplayableDateFormatted(currentDoc.getCreationDate()));
        // With no client the counter client name is shown, and the address keeps the text from the
        // layout.
        if (currentDoc.getClient() != null)
            txtClient.setText(currentDoc.getClient().getNameToDisplayRC(this, true));
        else
            txtClient.setText(LMBClient.CLIENT_COMPTOIR_NAME);
        txtVendeur.setText(currentDoc.getVendeur().getPseudo());
        // The price view takes the whole document and formats the amount itself.
        txtMontant.setText(currentDoc);
        // The remaining amount is passed as a plain string, so a BigDecimal such as 1E+2 reaches
        // the formatter as "100".
        txtReste.setText(LMBPriceDisplay.getDisplayablePriceFrom(currentDoc.getToPayValue().toPlainString()));
        if (currentDoc.getClient() != null)
            txtAdresse.setText(currentDoc.getClient().getFullAdresseOnTwoLines(this));

        // History of related documents; tapping one reopens this screen on that document through
        // listener.
        DocHistoAdapter histoAdapter = new DocHistoAdapter(this, currentDoc.getAllRelatedDocs(), listener);
        lstViewHistoDoc.setAdapter(histoAdapter);
        // Scrolling to the top runs 100 ms later, after the list has had time to lay out the new
        // adapter.
        lstViewHistoDoc.postDelayed(new Runnable() {
            @Override
            public void run() {
                lstViewHistoDoc.setSelectionAfterHeaderView();
            }
        }, 100);
    }

    /**
     * Builds the action list from document type and status. For example, a delivery note with no
     * payments at status apreparer gets CANCEL, PREPARE and DELIVER; once past preparation and not
     * paid, it gets CANCEL and PAY instead, and VALIDATE_DELIVERY only when paid.
     */
    private List<AVAILABLE_DOC_ACTIONS> getAvailableActions() {
        List<AVAILABLE_DOC_ACTIONS> listActions = new ArrayList<>();
        if (currentDoc.isValidated() || currentDoc.isCancelled())
            return listActions;

        if (canBeCancelled()) {
            listActions.add(AVAILABLE_DOC_ACTIONS.CANCEL);
        }
        // A refused quote gets no accept or modify action, and canBeCancelled also returns false
        // for it, so nothing is offered.
        if (currentDoc instanceof LMBDevis) {
            if(((LMBDevis) currentDoc).getStatut() != LMBDevis.DevisStatut.refuse) {
                listActions.add(AVAILABLE_DOC_ACTIONS.VALIDATE_DELIVERY);
                listActions.add(AVAILABLE_DOC_ACTIONS.MODIFY);
            }
        } else if (currentDoc instanceof LMBBlc) {
            // encours and apreparer both count as the preparation phase; PREPARE is added only for
            // apreparer.
            if (currentDoc.getStatut().equals(LMBBlc.BlcStatut.encours) || currentDoc.getStatut().equals(LMBBlc.BlcStatut.apreparer)) {
                if (currentDoc.getStatut().equals(LMBBlc.BlcStatut.apreparer))
                    listActions.add(AVAILABLE_DOC_ACTIONS.PREPARE);
                listActions.add(AVAILABLE_DOC_ACTIONS.DELIVER);
            } else {
                // A delivery note past preparation must be fully paid before its delivery can be
                // validated.
                if (!currentDoc.isPaid())
                    listActions.add(AVAILABLE_DOC_ACTIONS.PAY);
                else
                    listActions.add(AVAILABLE_DOC_ACTIONS.VALIDATE_DELIVERY);
            }
        } else if (currentDoc instanceof LMBCommande) {
            // An order always offers deliver, prepare and modify, plus pay while it is not fully
            // paid.
            listActions.add(AVAILABLE_DOC_ACTIONS.DELIVER);
            listActions.add(AVAILABLE_DOC_ACTIONS.PREPARE);
            listActions.add(AVAILABLE_DOC_ACTIONS.MODIFY);
            if (!currentDoc.isPaid()) {
                listActions.add(AVAILABLE_DOC_ACTIONS.PAY);
            }
        }
        return listActions;
    }

    /**
     * Any recorded payment blocks cancellation for every type. An order can be cancelled only when
     * it has at least one related delivery note, a quote only when it is not refused, and any
     * other type can always be cancelled.
     */
    private boolean canBeCancelled() {
        if (!currentDoc.getReglements().getList().isEmpty()) {
            return false;
        }
        if (currentDoc instanceof LMBCommande) {
            return !((LMBCommande) currentDoc).getRelatedBlcs().isEmpty();
        } else if (currentDoc instanceof LMBDevis) {
            return ((LMBDevis) currentDoc).getStatut() != LMBDevis.DevisStatut.refuse;
        }
        return true;
    }

    private void refreshCommande() {
        refreshTextAddress();
        // compareTo ignores scale, so a remaining amount of 0.00 counts as zero where
        // BigDecimal.equals would not. At zero the text from the layout is left unchanged.
        if (currentDoc.getToPayValue().compareTo(BigDecimal.ZERO) != 0) {
            txtPaiementComplet.setText(getResources().getString(R.string.paiement_incomplet));
        }
    }

    /**
     * The delivery address is read from the order itself or, for a delivery note, from its related
     * order. Other types return early and keep the client address set by loadContent.
     */
    private void refreshTextAddress() {
        LMBCommande commande = null;
        if (currentDoc instanceof LMBCommande) {
            commande = (LMBCommande) currentDoc;
        } else if (currentDoc instanceof LMBBlc) {
            commande = ((LMBBlc) currentDoc).getRelatedCDC();
        } else {
            return;
        }

        // Blank parts are skipped, so an order with only a city gives a single line. Each kept
        // part ends with the platform line separator.
        StringBuilder adresseText = new StringBuilder();
        if (StringUtils.isNotBlank(commande.getLivraisonAdresse())) {
            adresseText.append(commande.getLivraisonAdresse());
            adresseText.append(System.getProperty("line.separator"));
        }
        if (StringUtils.isNotBlank(commande.getLivraisonCp())) {
            adresseText.append(commande.getLivraisonCp());
            adresseText.append(System.getProperty("line.separator"));
        }
        if (StringUtils.isNotBlank(commande.getLivraisonVille())) {
            adresseText.append(commande.getLivraisonVille());
            adresseText.append(System.getProperty("line.separator"));
        }
        txtAdresse.setText(adresseText.toString());
    }

    /**
     * Delivery-note layout: shows the tracking number entry, the scanner and the reference column,
     * and hides the top amounts. The status then picks the in-preparation or the prepared layout.
     */
    private void refreshBlc() {
        refreshTextAddress();
        txtNumeroSuiviLabel.setVisibility(View.VISIBLE);
        edtNumeroSuivi.setVisibility(View.VISIBLE);
        layoutScanner.setVisibility(View.VISIBLE);
        txtHeaderRef.setVisibility(View.VISIBLE);
        layoutMontants.setVisibility(View.GONE);

        if (currentDoc.getStatut().equals(LMBBlc.BlcStatut.apreparer) || currentDoc.getStatut().equals(LMBBlc.BlcStatut.encours)) {
            refreshBlcApreparer();
        } else {
            refreshBlcPrepare();
        }

        // When a tracking code is already stored, the label changes and the field is filled with
        // that code.
        if (!((LMBBlc) currentDoc).getCodeSuivi().isEmpty()) {
            txtNumeroSuiviLabel.setText(getResources().getString(R.string.write_controle));
            edtNumeroSuivi.setText(((LMBBlc) currentDoc).getCodeSuivi());
        }

    }

    /**
     * Quotes reuse the validate-delivery and cancel buttons as accept and refuse, and onClick
     * sends them to acceptDevis and annulerDoc.
     */
    private void refreshForDevis() {
        btnValiderLivraison.setText(getResources().getString(R.string.doc_action_accept));
        btnCancel.setText(getResources().getString(R.string.doc_action_refuse));
    }

    /**
     * Read-only mode for validated or cancelled documents: the tracking field cannot take focus,
     * and the save button, scanner and address edit icon are hidden.
     */
    private void hideActions(){
        edtNumeroSuivi.setFocusable(false);
        btnValiderNumeroSuivi.setVisibility(View.GONE);
        layoutScanner.setVisibility(View.GONE);
        imgEditAdresse.setVisibility(View.GONE);
    }
    /**
     * Layout for a delivery note being prepared. At status encours the header is hidden and the
     * delivery button gets a fully rounded background; at apreparer the header stays and the
     * buttons are dimmed by refreshBtnValiderEtLivrerBlc.
     */
    private void refreshBlcApreparer() {
        btnPreparerValider.setText(getResources().getString(R.string.val));
        txtPaiementComplet.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        txtHeaderQteLivree.setVisibility(View.GONE);
        txtHeaderPrix.setVisibility(View.GONE);
        if (((LMBBlc) currentDoc).getStatut() == LMBBlc.BlcStatut.encours) {
            headerView.setVisibility(View.GONE);
            btnLivrer.setBackground(RCCommons.getColoredDrawable(this, "dr_contour_max_rounded_green"));
            btnLivrer.setPadding(0, padding, 0, padding);
        } else {
            headerView.setVisibility(View.VISIBLE);
            refreshBtnValiderEtLivrerBlc();
        }
    }

    /**
     * Returns true as soon as one line has a getQtyCommandee above zero, and false for an empty
     * list. Lines at 0 and 2 give true; lines all at 0 give false.
     */
    private boolean canValiderOuLivrerBlc(){
        List<LMBDocLineBlc> contentDocLineBlc = currentDoc.getContentList();
        for (LMBDocLineBlc blc : contentDocLineBlc) {
            if (blc.getQtyCommandee().compareTo(BigDecimal.ZERO) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Buttons are only dimmed to 50% opacity, not disabled. preparerOuValiderDoc and livrerDoc
     * repeat the check and return early.
     */
    private void refreshBtnValiderEtLivrerBlc(){
        boolean canActions = canValiderOuLivrerBlc();
        btnLivrer.setAlpha(canActions ? 1 : 0.5f);
        btnPreparerValider.setAlpha(canActions ? 1 : 0.5f);
    }

    /**
     * Layout for a prepared delivery note: shows the delivered quantity and price columns and the
     * bottom amount block. The complete-payment label appears only when the remaining amount
     * equals zero.
     */
    private void refreshBlcPrepare() {
        txtHeaderQteLivree.setVisibility(View.VISIBLE);
        if (RoverCashVariable.BigDecimalUtils.equals(currentDoc.getToPayValue(), 0)) {
            txtPaiementComplet.setVisibility(View.VISIBLE);
            txtPaiementComplet.setText(getResources().getString(R.string.paiement_complet));
        } else {
            txtPaiementComplet.setVisibility(View.GONE);
        }
        headerView.setVisibility(View.GONE);
        txtHeaderQtePrep.setVisibility(View.GONE);
        txtHeaderPrix.setVisibility(View.VISIBLE);
        layoutMontantsBas.setVisibility(View.VISIBLE);
        mainLayout.findViewById(R.id.separator_montant_bas).setVisibility(View.VISIBLE);
        txtMontantBas.setText(currentDoc);
        txtResteBas.setText(LMBPriceDisplay.getDisplayablePriceFrom(currentDoc.getToPayValue().toPlainString()));
    }

    /**
     * Logs the tap and asks the activity for a barcode scan; the result arrives in
     * onBarcodeScanned.
     */
    private final View.OnClickListener scannerListener = view -> {
        Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_SCANNER);
        ((DetailDocActivity) getActivity()).requestBarcodeScan();
    };

    /**
     * Selecting a document in the history list reopens this screen on it.
     */
    private final DocHistoAdapter.SelectDocument listener = document -> restartForDocument(document);

    /**
     * Only the fixed buttons are wired here; action buttons get their listener in
     * refreshDisplayDoc when they are made visible.
     */
    private void initListeners() {
        btnValiderNumeroSuivi.setOnClickListener(this);
        viewBtnPrint.setOnClickListener(this);
        imgEditAdresse.setOnClickListener(this);
        layoutScanner.setOnClickListener(scannerListener);
    }

    /**
     * Links each action to the id of the button that performs it; refreshDisplayDoc looks the view
     * up by viewId.
     */
    private enum AVAILABLE_DOC_ACTIONS {
        PAY(R.id.btn_completer_reglement),
        PREPARE(R.id.btn_preparer_valider_doc),
        DELIVER(R.id.btn_livrer_doc),
        VALIDATE_DELIVERY(R.id.btn_valider_livraison_doc),
        MODIFY(R.id.btn_modifier_doc),
        CANCEL(R.id.btn_annuler_doc);
        final int viewId;

        AVAILABLE_DOC_ACTIONS(int viewId) {
            this.viewId = viewId;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Every branch except saving the tracking number logs the tap
        // together with the document first.
        switch (view.getId()) {
            case R.id.layout_printer_doc:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_IMPRIMER, currentDoc);
                printerDoc();
                break;
            case R.id.btn_modifier_doc:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_MODIFIER, currentDoc);
                modifierDoc();
                break;
            case R.id.btn_completer_reglement:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_COMPLETER_REGLEMENT, currentDoc);
                // Disabled here and re-enabled in onActivityResult, so repeated taps do not open a
                // second payment screen.
                btnCompleterReglement.setEnabled(false);
                completerReglement();
                break;
            case R.id.btn_valider_livraison_doc:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_VALIDER_LIVRAISON, currentDoc);
                validateDocument();
                break;
            case R.id.btn_livrer_doc:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_LIVRER, currentDoc);
                livrerDoc();
                break;
            case R.id.btn_valider_numero_suivi:
                validerNumeroSuivi();
                break;
            case R.id.btn_annuler_doc:
                // Logs the button text, which reads as refuse for a quote.
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_ANNULER, btnCancel.getText(), currentDoc);
                annulerDoc();
                break;
            case R.id.img_edit_adresse:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_MODIF_ADRESSE, currentDoc);
                editerAdresse();
                break;

            case R.id.btn_preparer_valider_doc:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_PREPARER_LIVRER, btnValiderLivraison.getText(), currentDoc);
                preparerOuValiderDoc();
                break;
            default:
                break;
        }
    }

    /**
     * A quote goes through signature and conversion. A delivery note is validated directly. Any
     * other document is first queued for printing and then validated, and the printing itself
     * happens in onDocValidated.
     */
    private void validateDocument() {
        if (currentDoc instanceof LMBDevis) {
            acceptDevis((LMBDevis) this.currentDoc);
        } else if (currentDoc instanceof LMBBlc) {
            new DocValidationProcess(this, currentDoc, docValidation);
        } else {
            DocQueueBuilder.getInstance().queue(currentDoc, 1, true);
            new DocValidationProcess(this, currentDoc, docValidation);
        }
    }

    private void acceptDevis(LMBDevis devis) {
        // After signing, the signature is attached to the quote, the quote is converted by
        // DocumentUtils, and the screen reopens on the document it returns.
        SignaturePopup popupSignature = new SignaturePopup(this, bitmap -> {
            currentDoc.attachSignature(bitmap);
            currentDoc = DocumentUtils.acceptDevisAndDoCDC(devis);
            restartForDocument(currentDoc);
        });
        popupSignature.show();
    }

    /**
     * Only a delivery note takes a tracking number. The field text is saved as is, so an empty
     * field stores an empty code. The label changes only when the save reports success.
     */
    private void validerNumeroSuivi() {
        if (currentDoc instanceof LMBBlc) {
            ((LMBBlc) currentDoc).setCodeSuivi(edtNumeroSuivi.getText().toString());
            if (currentDoc.doSaveOrUpdate()) {
                Toast.makeText(this, getResources().getString(R.string.numero_suivi_saved), Toast.LENGTH_SHORT).show();
                txtNumeroSuiviLabel.setText(getResources().getString(R.string.controle));
            } else {
                Toast.makeText(this, getResources().getString(R.string.numero_suivi_saved_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void printerDoc() {
        // Opens the preview popup for the current document, from which it can be printed.
        PopupDocPreview popupDocPreview = new PopupDocPreview(this, currentDoc, true);
        popupDocPreview.show();
    }

    private void editerAdresse() {
        // Three inputs, in order: address, postal code and city.
        MultiInputPopupNice multiInputPopupNice = new MultiInputPopupNice(getResources().getString(R.string.adresse_livraison), 3);
        multiInputPopupNice.setHint(getResources().getString(R.string.adresse_livraison), getResources().getString(R.string.code_postal), getResources().getString(R.string.hint_ville));
        multiInputPopupNice.setOnValidateListener(strings -> {
            // If any field is empty, a toast is shown and the validator returns false without
            // saving anything.
            for (String s : strings) {
                if (StringUtils.isEmpty(s)) {
                    Toast.makeText(this, getResources().getString(R.string.missing_field), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // An order stores the address on itself; a delivery note stores it on its related
            // order, which is where refreshTextAddress reads it. For any other type nothing is
            // saved, but the text is still updated.
            if (currentDoc instanceof LMBCommande) {
                ((LMBCommande) currentDoc).setLivraisonAdresse(strings[0]);
                ((LMBCommande) currentDoc).setLivraisonCp(strings[1]);
                ((LMBCommande) currentDoc).setLivraisonVille(strings[2]);
                currentDoc.doSaveOrUpdate();
            } else if (currentDoc instanceof LMBBlc) {
                LMBCommande commande = ((LMBBlc) currentDoc).getRelatedCDC();
                commande.setLivraisonAdresse(strings[0]);
                commande.setLivraisonCp(strings[1]);
                commande.setLivraisonVille(strings[2]);
                commande.doSaveOrUpdate();
            }
            // The shown address is rebuilt from the inputs instead of being reloaded, one part per
            // line.
            String adresse = strings[0] + "\n" + strings[1] + "\n" + strings[2] + "\n";
            txtAdresse.setText(adresse);
            return true;
        });
        multiInputPopupNice.setOnCloseListener(multiInputPopupNice::dismiss);
        multiInputPopupNice.setInputWidth(300);
        multiInputPopupNice.show(this);
    }

    /**
     * Payment needs an open cash terminal. The document is handed over through DocHolder, and the
     * popup's result returns to onActivityResult. Otherwise a yes/no popup offers to open the cash
     * register screen.
     */
    private void completerReglement() {
        if (TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            DocHolder.getInstance().setCurrentDocument(currentDoc);
            Intent i = new Intent(this, PopupEncaissement.class);
            startActivityForResult(i, DOC_REGLEMENT_CODE);
        } else {
            YesNoPopupNice yesNo = new YesNoPopupNice(getResources().getString(R.string.caisse_not_opened), getResources().getString(R.string.warning));
            yesNo.setYesButtonText(getResources().getString(R.string.caisse_to_open));
            yesNo.setNoButtonText(getResources().getString(R.string.back));
            yesNo.setOnValidateListener(result -> {
                if (result) {
                    startRCFragmentActivity(new Intent(this, RCCaisseActivity.class));
                }
            });
            yesNo.show(this);
        }
    }

    /**
     * For an order, currentDoc becomes the document returned by deliverCommande. For a delivery
     * note, it needs at least one line with a quantity and a loaded adapter; the lines edited in
     * the list then replace the document lines, and the note is set to in progress and saved.
     */
    private void preparerOuValiderDoc() {
        if (currentDoc instanceof LMBCommande) {
            currentDoc = DocumentUtils.deliverCommande((LMBCommande) currentDoc);
        } else if (currentDoc instanceof LMBBlc){
            if(!canValiderOuLivrerBlc()) {
                return;
            }
            if (adapterArticlesDoc == null) {
                return;
            }
            currentDoc.setDocLines((List) adapterArticlesDoc.getAllDocLines());
            currentDoc.setEnCours();
            currentDoc.doSaveOrUpdate();
        }

        restartForDocument(currentDoc);
    }

    /**
     * For an order, it delivers first, then copies each delivery line's quantity into its
     * getQtyCommandee, so every line counts as fully prepared. For a delivery note, it drops the
     * unprepared lines and saves the related order. Both paths then mark the note prepared, save
     * it and reopen the screen.
     */
    private void livrerDoc() {
        if (currentDoc instanceof LMBCommande) {
            currentDoc = DocumentUtils.deliverCommande( (LMBCommande) currentDoc);
            List<LMBDocLine> lines = currentDoc.getDocLines();
            for (LMBDocLine line : lines) {
                if (line instanceof LMBDocLineBlc) {
                    ((LMBDocLineBlc) line).setQtyCommandee(((LMBDocLineBlc) line).getQuantity());
                }
            }
        } else if (currentDoc instanceof LMBBlc){
            if(!canValiderOuLivrerBlc()) {
                return;
            }
            keepOnlyDocLinesPreparees();
            ((LMBBlc) currentDoc).getRelatedCDC().doSaveOrUpdate(true);
        }
        ((LMBBlc) currentDoc).setPrepared();
        currentDoc.doSaveOrUpdate(true);
        restartForDocument(currentDoc);
    }

    /**
     * A line with getQtyCommandee 0 is removed, and a line with 3 gets quantity 3. Lines that are
     * not delivery-note lines are kept unchanged.
     */
    private void keepOnlyDocLinesPreparees(){
        List<LMBDocLine> documentLines = currentDoc.getDocLines();
        List<LMBDocLine> docLinesToRemove = new ArrayList<>();
        for (LMBDocLine docLine : documentLines) {
            if (docLine instanceof LMBDocLineBlc) {
                if(((LMBDocLineBlc) docLine).getQtyCommandee().compareTo(BigDecimal.ZERO) == 0){
                    docLinesToRemove.add(docLine);
                } else {
                    ((LMBDocLineBlc) docLine).setQuantity(((LMBDocLineBlc) docLine).getQtyCommandee());
                }
            }
        }
        // Removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        documentLines.removeAll(docLinesToRemove);
        currentDoc.setDocLines(documentLines);
    }

    private void modifierDoc() {
        // The document stays in DocHolder while this screen closes and the home screen opens.
        DocHolder.getInstance().setCurrentDocument(currentDoc);
        finish();
        Intent i = new Intent(this, AccueilActivity.class);
        startActivity(i);
    }

    private void annulerDoc() {
        YesNoPopupNice yesNo = new YesNoPopupNice(getResources().getString(R.string.confirmation_annulation_doc), getResources().getString(R.string.warning));
        yesNo.setOnValidateListener(result -> {
            if (result) {
                // Cancelling acts on the document held in DocHolder, so currentDoc is stored there
                // first.
                DocHolder.getInstance().setCurrentDocument(currentDoc);
                DocHolder.getInstance().cancelCurrentDoc(true);
                // After cancellation the screen closes as if back were pressed.
                onBackPressed();
            }
        });
        yesNo.show(this);
    }

    /**
     * This reopens the screen on the given document. It finishes this instance, then starts a new
     * one with the same two extras that getContentLayout reads, so the new screen reloads the
     * document from the database instead of reusing objects held here. onActivityResult does not
     * check request code DOC_REQUEST_CODE.
     */
    private void restartForDocument(LMDocument doc) {
        this.finish();
        Intent i = new Intent(this, DetailDocActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("selected_doc_id", doc.getKeyValue());
        bundle.putString("selected_doc_type", doc.getDocTypeString());
        i.putExtras(bundle);
        this.startActivityForResult(i, ClickAndCollectActivity.DOC_REQUEST_CODE);
    }


    private DocValidationProcess.OnDocValidation docValidation = new DocValidationProcess.OnDocValidation() {

        @Override
        public void onDocValidated(LMDocument document) {
            // The print queue is processed first. After printing, a delivery note opens the print
            // popup and ends on its related order; any other document ends directly.
            EasyPrintingProcess.printQueue(new Runnable() {
                @Override
                public void run() {
                    if (document instanceof LMBBlc) {
                        PopUpPrintBLC.open(DetailDocActivity.this, (LMBBlc) document, new PopUpPrintBLC.OnValidatePrintBLC() {
                            @Override
                            public void onValidate() {
                                LMBCommande commande = ((LMBBlc) document).getRelatedCDC();
                                // endValidation saves the related order, not the delivery note
                                // itself.
                                DetailDocActivity.this.endValidation(commande);
                            }
                        });
                    } else {
                        DetailDocActivity.this.endValidation(document);
                    }
                }
            });
        }

        @Override
        public void onRequestSignature(LMDocument doc) {
            // The signature is attached to currentDoc, not to the doc argument.
            SignaturePopup signatureCDCPopup = new SignaturePopup(DetailDocActivity.this, bitmap -> {
                DetailDocActivity.this.currentDoc.attachSignature(bitmap);
                if (DetailDocActivity.this.currentDoc instanceof LMBBlc) {

                    // The related order is re-read from the database by id, and its delivered
                    // quantities are updated from the delivery note. If the read returns null, the
                    // update is skipped.
                    LMBCommande commande = (LMBCommande) UIFront.getById(new LMBSimpleSelectById(LMBCommande.class, ((LMBBlc) doc).getRelatedCDC().getKeyValue()));
                    if (commande != null) {
                        commande.updateDeliveredQuantitiesWith(doc);
                    }
                    // Validation starts again with the same callback object, so its outcome comes
                    // back through onDocValidated or onRequestSignature above.
                    new DocValidationProcess(DetailDocActivity.this.getActivity(), currentDoc, DetailDocActivity.this.docValidation);
                } else {
                    // Unlike the delivery-note path, other documents are queued for printing again
                    // before validation restarts.
                    DocQueueBuilder.getInstance().queue(DetailDocActivity.this.currentDoc, 1, true);
                    new DocValidationProcess(DetailDocActivity.this.getActivity(), currentDoc, DetailDocActivity.this.docValidation);
                }
            });
            signatureCDCPopup.show();
        }

    };

    /**
     * Saves the document, clears DocHolder, hides the keyboard, plays the touch sound and shows a
     * confirmation before closing the screen.
     */
    private void endValidation(LMDocument doc) {
        doc.doSaveOrUpdate();
        DocHolder.getInstance().clearCurrentDoc();
        KeyboardUtils.hideKeyboard(DetailDocActivity.this, getCurrentFocus());
        TouchSoundsUtils.doSound(DetailDocActivity.this);
        ValidationPopup popup_confirm = new ValidationPopup(DetailDocActivity.this, getResources().getString(R.string.blc_validated));
        popup_confirm.show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The payment button is re-enabled for every result, including a cancelled payment or
        // another request code.
        btnCompleterReglement.setEnabled(true);
        if(requestCode == DOC_REGLEMENT_CODE){
            // payment completed in the payment popup
            if(resultCode == PopupEncaissement.VALIDATE_REGLEMENT_CODE){
                // On a validated payment, the screen reopens on the document held in DocHolder,
                // which is then saved and sent, and the holder is cleared.
                restartForDocument(DocHolder.getInstance().getCurrentDoc());
                DocHolder.getInstance().getCurrentDoc().saveAndSend();
                DocHolder.getInstance().clearCurrentDoc();
            }
        }
    }

    @Override
    public void onBarcodeScanned(String code) {
        super.onBarcodeScanned(code);
        // The scanned code only fills the field; it is saved when the tracking number button is
        // pressed.
        edtNumeroSuivi.setText(code);
    }

    /**
     * Declared static so it holds no implicit reference to the activity, only the inflater,
     * document and callback it is given. getContentList runs in the background, and the adapter is
     * built in onPostExecute on the UI thread.
     */
    private static class AdapterArticlesDocLoadingTask extends AsyncTask<Void, Void, List<LMBDocLineStandard>> {

        private LayoutInflater inflater;
        private LMDocument currentDoc;
        private OnArticlesLoaded onArticlesLoaded;

        AdapterArticlesDocLoadingTask(LayoutInflater inflater, LMDocument doc, OnArticlesLoaded onArticlesLoaded) {
            this.inflater = inflater;
            this.currentDoc = doc;
            this.onArticlesLoaded = onArticlesLoaded;
        }

        @Override
        protected List<LMBDocLineStandard> doInBackground(Void... voids) {
            return currentDoc.getContentList();
        }

        @Override
        protected void onPostExecute(List<LMBDocLineStandard> lines) {
            DocArticlesAdapter docArticlesAdapter = new DocArticlesAdapter(inflater, lines, currentDoc);
            onArticlesLoaded.onLoaded(docArticlesAdapter);
        }

        /**
         * Receives the built adapter on the UI thread; refreshDisplayDoc uses it to attach the
         * adapter to the list.
         */
        public interface OnArticlesLoaded {
            void onLoaded(DocArticlesAdapter adapter);
        }

    }

}
