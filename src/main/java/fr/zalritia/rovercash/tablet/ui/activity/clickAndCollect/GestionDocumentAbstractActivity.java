/*
 * Shows one sales document, loaded from the database by the id and type string in the launching
 * intent's extras, with its header data, delivery mode and address for orders, the remaining
 * payment, and a two-tab list whose content subclasses supply. getContentLayout inflates the
 * layout and loads the document, then runs initContent, refreshModeLivraison, initListeners,
 * initListContent and initBottomLineList in that order; onResume refreshes the payment, list and
 * delivery again. Payment and delivery edits hand the document to other activities through the
 * shared DocHolder current document, and onActivityResult restores any document held before and
 * refreshes the matching section. Two inner adapters render related documents and prepared
 * delivery lines.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupEncaissement;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.popup.abovePopup.AbovePopup;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.ticket.PopupDocPreview;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLineBlc;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCCaisseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * DOC is cast unchecked from the loaded row in getContentLayout, so a subclass's DOC must match
 * the model class resolved from the type string it is launched with.
 */
public abstract class GestionDocumentAbstractActivity<DOC extends LMDocument> extends LMBTabletActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * The delivery popup is also started with the literal 777, so both requests share this value
     * and onActivityResult tells them apart by result code.
     */
    private static final int DOC_REGLEMENT_CODE = 777;
    protected static final int RESULT_BACK = 100;

    protected View btnCompleterReglement;
    protected TextView btnContenuDocument, btnAutresDocuments;
    protected TextViewColored btnPreparerLivrerDoc;
    protected ListView lstViewContenu;
    protected LinearLayout viewEnteteList;
    /**
     * Document type string from the extras; LMDocument.getClassForDocType turns it into the model
     * class to select.
     */
    protected String type;
    private View btnOptions;
    /**
     * Document DocHolder held before the delivery popup replaced it; onActivityResult puts it back
     * and resets this to null.
     */
    private LMDocument previousDoc;
    protected List<LMDocument> lstDocs;
    protected DOC document;
    private TextView txtModeLivraison;
    private TextView txtAdresse;
    private View bottomLineList;
    protected View separatorList;
    private TextView txtPaiementComplet;
    protected View mainLayout;

    /**
     * Picks the management screen from the document's runtime type, checked in this order; any
     * type not matched opens DetailDocActivity. The result comes back under
     * ClickAndCollectActivity.DOC_REQUEST_CODE.
     */
    public static void startDocManagementFor(Activity context, LMDocument doc) {
        Intent intent = null;
        if (doc instanceof LMBCommande) {
            intent = new Intent(context, GestionCommandeActivity.class);
        } else if (doc instanceof LMBBlc) {
            intent = new Intent(context, GestionLivraisonActivity.class);
        } else if (doc instanceof LMBDevis) {
            intent = new Intent(context, GestionDevisActivity.class);
        } else {
            intent = new Intent(context, DetailDocActivity.class);
        }
        // These two keys are the ones getContentLayout reads, so both must be set for the target
        // screen to load its document.
        Bundle bundle = new Bundle();
        bundle.putLong("selected_doc_id", doc.getKeyValue());
        bundle.putString("selected_doc_type", doc.getDocTypeString());
        intent.putExtras(bundle);
        context.startActivityForResult(intent, ClickAndCollectActivity.DOC_REQUEST_CODE);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        mainLayout = getLayoutInflater().inflate(R.layout.gestion_document_activity, container, false);
        // initContent reads document without a null check, so launching without both extras leaves
        // nothing to display.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            long selectedDocId = bundle.getLong("selected_doc_id");
            type = bundle.getString("selected_doc_type");
            if (type != null) {
                // Selects the row by id from the table of the class resolved from the type string.
                document = (DOC) UIFront.getById(new LMBSimpleSelectById(LMDocument.getClassForDocType(type), selectedDocId));
            }

        }
        // initContent must run first because it assigns the view fields the following steps use.
        initContent();
        refreshModeLivraison();
        initListeners();
        initListContent();
        initBottomLineList();
        return mainLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiUtils.setDefaultFont(btnAutresDocuments);
        refreshToPayValue();
        initListContent();
        refreshModeLivraison();
    }

    /**
     * Fills the header texts and looks up the views the other methods use, hiding controls that do
     * not apply: the options button when the subclass gives no options, the prepare/deliver button
     * for a cancelled document, and both edit icons when the address is not editable.
     */
    protected void initContent() {
        Client client = document.getClient();
        ((TextView) mainLayout.findViewById(R.id.txt_date_doc)).setText(LMBDateDisplay.getDisplayableDateFormatted(document.getCreationDate()));
        ((TextView) mainLayout.findViewById(R.id.txt_statut_doc)).setText(document.getDisplayableStatut(this));
        // Without a client the client text keeps whatever the layout sets.
        if (client != null) {
            ((TextView) mainLayout.findViewById(R.id.txt_client_doc)).setText(document.getClient().getNameToDisplayRC(this, true));
        }
        ((TextView) mainLayout.findViewById(R.id.txt_vendeur_doc)).setText(document.getVendeur().getPseudo());

        btnOptions = mainLayout.findViewById(R.id.img_btn_points);
        // getListOptions is called here only to decide visibility; showPopupOptions builds the
        // list again at click time.
        if (getListOptions().size() == 0) {
            btnOptions.setVisibility(View.GONE);
        }

        btnPreparerLivrerDoc = mainLayout.findViewById(R.id.btn_preparer_livrer_doc);
        if (document.isCancelled()) {
            btnPreparerLivrerDoc.setVisibility(View.INVISIBLE);
        }

        btnContenuDocument = mainLayout.findViewById(R.id.btn_contenu_document);
        btnAutresDocuments = mainLayout.findViewById(R.id.btn_autres_documents);

        viewEnteteList = mainLayout.findViewById(R.id.layout_entete_list);
        lstViewContenu = mainLayout.findViewById(R.id.list_contenu);
        bottomLineList = mainLayout.findViewById(R.id.view_bottom_line_liste);
        separatorList = mainLayout.findViewById(R.id.separator_bottom_list);

        txtModeLivraison = mainLayout.findViewById(R.id.txt_mode_livraison_doc);
        txtAdresse = mainLayout.findViewById(R.id.txt_adresse_livraison_doc);
        if (!isAdresseEditable()) {
            mainLayout.findViewById(R.id.img_edit_mode_livraison).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.img_edit_adresse_livraison).setVisibility(View.GONE);
        }

        ((PriceTextView) mainLayout.findViewById(R.id.txt_price_doc)).setText(document);
        txtPaiementComplet = mainLayout.findViewById(R.id.txt_paiement_complet_doc);
        btnCompleterReglement = mainLayout.findViewById(R.id.btn_completer_reglement);
    }

    /**
     * Other document types are skipped here, so only orders reach the lookup and the address
     * refresh. A missing delivery mode row leaves the texts unchanged.
     */
    private void refreshModeLivraison() {
        if (!(document instanceof LMBCommande)) {
            return;
        }
        // The delivery mode row is selected by the order's id_livraison_mode value.
        LMBModeLivraison modeLivraison = (LMBModeLivraison) UIFront.getById(new LMBSimpleSelectById(LMBModeLivraison.class, document.getDataAsLong("id_livraison_mode")));
        if (modeLivraison == null) {
            return;
        }
        txtModeLivraison.setText(modeLivraison.getDataAsString("lib"));
        (mainLayout.findViewById(R.id.layout_adresse_livraison_doc)).setVisibility(modeLivraison.isLivraison() ? View.VISIBLE : View.GONE);
        refreshTextAddress((LMBCommande) document);
    }

    /**
     * Appends each non-blank part followed by the platform line separator, so address A, a blank
     * postal code and city C give "A", newline, "C", newline, keeping the trailing separator.
     */
    private void refreshTextAddress(LMBCommande mLMBCommande) {
        StringBuilder totalAddress = new StringBuilder();
        if (StringUtils.isNotBlank(mLMBCommande.getLivraisonAdresse())) {
            totalAddress.append(mLMBCommande.getLivraisonAdresse()).append(System.getProperty("line.separator"));
        }
        if (StringUtils.isNotBlank(mLMBCommande.getLivraisonCp())) {
            totalAddress.append(mLMBCommande.getLivraisonCp()).append(System.getProperty("line.separator"));
        }
        if (StringUtils.isNotBlank(mLMBCommande.getLivraisonVille())) {
            totalAddress.append(mLMBCommande.getLivraisonVille()).append(System.getProperty("line.separator"));
        }
        txtAdresse.setText(totalAddress.toString());
    }

    /**
     * Every control routes to onClick, which dispatches on the view id.
     */
    protected void initListeners() {
        btnOptions.setOnClickListener(this);
        mainLayout.findViewById(R.id.layout_printer_doc).setOnClickListener(this);
        btnContenuDocument.setOnClickListener(this);
        btnAutresDocuments.setOnClickListener(this);
        btnPreparerLivrerDoc.setOnClickListener(this);
        // Same view as btnCompleterReglement, found again by id.
        mainLayout.findViewById(R.id.btn_completer_reglement).setOnClickListener(this);
        mainLayout.findViewById(R.id.img_edit_mode_livraison).setOnClickListener(this);
        mainLayout.findViewById(R.id.img_edit_adresse_livraison).setOnClickListener(this);
    }

    @Override
    protected boolean executeOnBackPressed() {
        DocHolder.getInstance().clearCurrentDoc();
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.img_btn_points:
                showPopupOptions(v);
                break;
            case R.id.layout_printer_doc:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_IMPRIMER, document);
                PopupDocPreview popupDocPreview = new PopupDocPreview(GestionDocumentAbstractActivity.this, document, true);
                popupDocPreview.show();
                break;
            case R.id.btn_contenu_document:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_CONTENU, document);
                onClickBtnContenuDocument();
                break;
            case R.id.btn_autres_documents:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_DOCS_ASSOCIES, document);
                onClickBtnAutresDocuments();
                break;
            case R.id.img_edit_mode_livraison:
            case R.id.img_edit_adresse_livraison:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_MODIF_ADRESSE, document);
                openPopupLivraisonCommande();
                break;
            case R.id.btn_completer_reglement:
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_COMPLETER_REGLEMENT, document);
                completerReglement();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the options from the subclass; an empty list shows no popup, and focus moves to the
     * clicked view either way.
     */
    private void showPopupOptions(View view) {
        List<AbovePopupLine> lst = getListOptions();
        if (lst.size() > 0) {
            AbovePopup abovePopup = new AbovePopup(lst);
            abovePopup.show(view);
        }
        view.requestFocus();
    }


    /**
     * Each subclass supplies its own option lines; an empty list hides the options button in
     * initContent.
     */
    protected abstract List<AbovePopupLine> getListOptions();

    /**
     * False hides both delivery edit icons in initContent; their click listeners are still
     * registered in initListeners.
     */
    protected abstract boolean isAdresseEditable();

    /**
     * Builds one option line with the given title; its content description is the prefix followed
     * by the title, so each option gets its own description.
     */
    protected View generateView(String title) {
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.option_above_popup_line, null, false);
        ll.setContentDescription("option_above_popup_line_" + title);
        ((TextView) ll.findViewById(R.id.text)).setText(title);
        return ll;
    }

    /**
     * Fills lstViewContenu and the header row; called at creation, on resume and when the content
     * tab is chosen.
     */
    protected abstract void initListContent();

    /**
     * Switches to the content tab: the header row is emptied before initListContent refills it,
     * and the bottom-line check is registered again for the new content.
     */
    private void onClickBtnContenuDocument() {
        changeOngletSelected(true);
        separatorList.setVisibility(View.GONE);
        UiUtils.setDefaultFont(btnAutresDocuments);
        viewEnteteList.removeAllViews();
        initListContent();
        initBottomLineList();
    }

    /**
     * Subclasses fill the list with related documents for the second tab.
     */
    protected abstract void onClickBtnAutresDocuments();

    /**
     * No extras are passed to the popup; the document goes through DocHolder, so the held one is
     * saved first and restored in onActivityResult.
     */
    private void openPopupLivraisonCommande() {
        previousDoc = DocHolder.getInstance().getCurrentDoc();
        if (document instanceof LMBBlc) {
            // A delivery note's delivery data is edited on its related order, not on the note
            // itself.
            DocHolder.getInstance().setCurrentDocument(((LMBBlc) document).getRelatedCDC());
        } else {
            DocHolder.getInstance().setCurrentDocument(document);
        }

        Intent intent = new Intent(this, LivraisonCommandePopup.class);
        startActivityForResult(intent, 777);
    }

    /**
     * The payment section is shown only while the document is neither validated nor cancelled;
     * otherwise the whole block is hidden.
     */
    private void refreshToPayValue() {
        if (isNotValidatedOrCancelled()) {
            BigDecimal toPay = document.getToPayValue();
            // compareTo ignores scale, so a balance of 0.00 counts as zero and shows the payment
            // as complete.
            if (toPay.compareTo(BigDecimal.ZERO) != 0) {
                txtPaiementComplet.setText(CommonsCore.getResourceString(this, R.string.restant_du, LMBPriceDisplay.getDisplayablePrice(toPay, true)));
            } else {
                txtPaiementComplet.setText(CommonsCore.getResourceString(this, R.string.paiement_complet));
                // Nothing in this method shows the button again once it is hidden.
                btnCompleterReglement.setVisibility(View.GONE);
            }
        } else {
            mainLayout.findViewById(R.id.layout_reglement).setVisibility(View.GONE);
        }
    }

    /**
     * With the cash terminal open, the document is placed in DocHolder and the payment popup opens
     * for a result; otherwise a yes/no popup offers to open the till, and only yes starts
     * RCCaisseActivity.
     */
    private void completerReglement() {
        if (TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            DocHolder.getInstance().setCurrentDocument(document);
            Intent intent = new Intent(this, PopupEncaissement.class);
            startActivityForResult(intent, DOC_REGLEMENT_CODE);
        } else {
            YesNoPopupNice yesNoPopup = new YesNoPopupNice(CommonsCore.getResourceString(GestionDocumentAbstractActivity.this, R.string.caisse_not_opened), CommonsCore.getResourceString(GestionDocumentAbstractActivity.this, R.string.warning));
            yesNoPopup.setYesButtonText(CommonsCore.getResourceString(GestionDocumentAbstractActivity.this, R.string.caisse_to_open));
            yesNoPopup.setNoButtonText(CommonsCore.getResourceString(GestionDocumentAbstractActivity.this, R.string.back));
            yesNoPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean b) {
                    if (b) {
                        startRCFragmentActivity(new Intent(GestionDocumentAbstractActivity.this, RCCaisseActivity.class));
                    }
                }
            });
            yesNoPopup.show(GestionDocumentAbstractActivity.this);
        }
    }

    // Shows the bottom line once laid out only if the list content overflows its height
    protected void initBottomLineList() {
        // The listener removes itself on its first call, so each call to initBottomLineList runs
        // the check once after the next layout pass.
        lstViewContenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lstViewContenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // getChildAt indexes the visible children while getLastVisiblePosition is an
                // adapter position; they match when the first visible position is 0. A null child
                // hides the line.
                if (lstViewContenu.getChildAt(lstViewContenu.getLastVisiblePosition()) != null && lstViewContenu.getChildAt(lstViewContenu.getLastVisiblePosition()).getBottom() > lstViewContenu.getHeight()) {
                    bottomLineList.setVisibility(View.VISIBLE);
                } else {
                    bottomLineList.setVisibility(View.GONE);
                }
            }
        });
        lstViewContenu.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if (absListView.getId() == R.id.list_contenu) {

            if (lstViewContenu.getAdapter() != null && lstViewContenu.getLastVisiblePosition() == lstViewContenu.getAdapter().getCount() - 1 &&
                    lstViewContenu.getChildCount() > 0 && lstViewContenu.getChildAt(lstViewContenu.getChildCount() - 1).getBottom() <= lstViewContenu.getHeight()) {
                bottomLineList.setVisibility(View.GONE);
            } else {
                bottomLineList.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * True only when the document is neither validated nor cancelled; refreshToPayValue uses it to
     * show the payment section.
     */
    protected boolean isNotValidatedOrCancelled() {
        return !document.isValidated() && !document.isCancelled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (previousDoc != null) {
            DocHolder.getInstance().setCurrentDocument(previousDoc);
            previousDoc = null;
        }

        // previousDoc is set only when the delivery popup opens, so on a payment result the held
        // document is still the one completerReglement stored; it is saved and sent before the
        // balance is read again.
        if (requestCode == DOC_REGLEMENT_CODE && resultCode == PopupEncaissement.VALIDATE_REGLEMENT_CODE) {
            DocHolder.getInstance().getCurrentDoc().saveAndSend();
            refreshToPayValue();
        } else if (requestCode == 777 && resultCode == LivraisonCommandePopup.VALIDATE_LIVRAISON_CODE) {
            refreshModeLivraison();
        }
    }

    /**
     * Lists related documents, each row showing date, reference, status, a content summary for
     * orders and delivery notes, and the amount including tax; tapping a row opens that document's
     * management screen.
     */
    protected class AdapterAutresDocuments extends BaseAdapter {

        private final List<LMDocument> lstDocs;
        private final Activity context;

        AdapterAutresDocuments(Activity context, List<LMDocument> lstDocs) {
            this.context = context;
            this.lstDocs = lstDocs;
        }

        @Override
        public int getCount() {
            return lstDocs.size();
        }

        @Override
        public Object getItem(int index) {
            return lstDocs.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Every row reports id 0, so the list has no stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View recycle, ViewGroup parent) {
            final LMDocument doc = lstDocs.get(position);

            LineLivraisonHolder lineLivraisonHolder;
            // A recycled row carries its holder in the tag, so its views are not looked up again.
            if (recycle != null && recycle.getTag() != null) {
                lineLivraisonHolder = (LineLivraisonHolder) recycle.getTag();
            } else {
                recycle = context.getLayoutInflater().inflate(R.layout.line_livraison, parent, false);
                lineLivraisonHolder = new LineLivraisonHolder();
                lineLivraisonHolder.txtDate = recycle.findViewById(R.id.txt_date_document);
                lineLivraisonHolder.txtReference = recycle.findViewById(R.id.txt_ref_document);
                lineLivraisonHolder.txtStatut = recycle.findViewById(R.id.txt_statut_document);
                lineLivraisonHolder.txtContenu = recycle.findViewById(R.id.txt_contenu_document);
                lineLivraisonHolder.txtMontant = recycle.findViewById(R.id.txt_montant_commande);
                recycle.setTag(lineLivraisonHolder);
            }
            lineLivraisonHolder.txtDate.setText(LMBDateDisplay.getDisplayableDate(doc.getCreationDate()));
            lineLivraisonHolder.txtReference.setText(doc.getNiceId());
            lineLivraisonHolder.txtStatut.setText(doc.getDisplayableStatut(context));
            final StringBuilder lineTxtContenu = new StringBuilder();
            // Each order line becomes "quantity x label" with trailing zeros stripped, so 2.000
            // gives "2" and 1.50 gives "1.5"; a zero quantity is written as "0" directly.
            if (doc instanceof LMBCommande) {
                for (LMBDocLineCdc lmbDocLineCdc : (List<LMBDocLineCdc>) doc.getContentList()) {
                    lineTxtContenu.append(lmbDocLineCdc.getQuantity().compareTo(BigDecimal.ZERO) == 0 ? "0" : lmbDocLineCdc.getQuantity().stripTrailingZeros().toPlainString())
                            .append(" x ").append(lmbDocLineCdc.getLibelle())
                            .append("\n");
                }
                lineLivraisonHolder.txtContenu.setText(DisplayUtils.createIndentedText(lineTxtContenu.toString(), 0, 24));
            } else if (doc instanceof LMBBlc) {
                LMBBlc mBlc = (LMBBlc) doc;
                // Delivery notes still to be prepared, or cancelled, get no summary, and their
                // content text is not set here.
                if (!mBlc.isToBePrepared() && !doc.isCancelled()) {
                    for (LMBDocLineBlc docLineBlc : (List<LMBDocLineBlc>) doc.getContentList()) {
                        // A delivery in progress lists only lines with an ordered quantity above
                        // zero and shows that ordered quantity; otherwise every line is listed
                        // with its quantity.
                        if (mBlc.isEnCours()) {
                            if (docLineBlc.getQtyCommandee().compareTo(BigDecimal.ZERO) > 0) {
                                // Quantities are rounded half up to two decimals before stripping
                                // zeros, so 1.255 gives "1.26" and 3.00 gives "3".
                                lineTxtContenu.append(docLineBlc.getQtyCommandee().compareTo(BigDecimal.ZERO) == 0 ? "0" : docLineBlc.getQtyCommandee().setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString())
                                        .append(" x ").append(docLineBlc.getLibelle())
                                        .append("\n");
                            }
                        } else {
                            lineTxtContenu.append(docLineBlc.getQuantity().compareTo(BigDecimal.ZERO) == 0 ? "0" : docLineBlc.getQuantity().setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString())
                                    .append(" x ").append(docLineBlc.getLibelle())
                                    .append("\n");
                        }

                    }
                    lineLivraisonHolder.txtContenu.setText(DisplayUtils.createIndentedText(lineTxtContenu.toString(), 0, 24));
                }
            }
            lineLivraisonHolder.txtMontant.setText(LMBPriceDisplay.getDisplayablePrice(doc.getMontantTTC(), true));

            // The target screen depends on type: delivery notes and sales get their own screens,
            // and any document that is neither opens GestionCommandeActivity.
            recycle.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    Intent intent;
                    if (doc instanceof LMBBlc) {
                        intent = new Intent(GestionDocumentAbstractActivity.this, GestionLivraisonActivity.class);
                    } else if (doc instanceof LMBVente) {
                        intent = new Intent(GestionDocumentAbstractActivity.this, GestionVenteActivity.class);
                    } else {
                        intent = new Intent(GestionDocumentAbstractActivity.this, GestionCommandeActivity.class);
                    }
                    // Same extras keys and request code as startDocManagementFor, so the opened
                    // screen loads the document the same way.
                    Bundle bundle = new Bundle();
                    bundle.putLong("selected_doc_id", doc.getKeyValue());
                    bundle.putString("selected_doc_type", doc.getDocTypeString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ClickAndCollectActivity.DOC_REQUEST_CODE);
                }
            });

            return recycle;
        }

        /**
         * Caches the row's text views in the row tag so recycled rows skip the lookups.
         */
        private class LineLivraisonHolder {
            TextView txtDate;
            TextView txtReference;
            TextView txtStatut;
            TextView txtContenu;
            TextView txtMontant;
        }
    }

    /**
     * Logs the click, hands the document to the home screen through DocHolder, closes this screen
     * and opens AccueilActivity.
     */
    protected void modifierDocument() {
        Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_MODIFIER, document);
        DocHolder.getInstance().setCurrentDocument(document);
        finish();
        startActivity(new Intent(GestionDocumentAbstractActivity.this, AccueilActivity.class));
    }

    /**
     * True shows the content tab white with black text and the other tab black with white text;
     * false swaps them.
     */
    protected void changeOngletSelected(boolean isContenuSelected) {
        btnAutresDocuments.setBackground(ContextCompat.getDrawable(this, isContenuSelected ? R.drawable.top_side_rounded_black : R.drawable.top_side_rounded_white));
        btnAutresDocuments.setTextColor(ContextCompat.getColor(this, isContenuSelected ? android.R.color.white : android.R.color.black));
        btnContenuDocument.setBackground(ContextCompat.getDrawable(this, isContenuSelected ? R.drawable.top_side_rounded_white : R.drawable.top_side_rounded_black));
        btnContenuDocument.setTextColor(ContextCompat.getColor(this, isContenuSelected ? android.R.color.black : android.R.color.white));
    }

    /**
     * Lists the lines of a prepared delivery with reference, designation, price including tax and
     * quantity, plus the ordered quantity for delivery-note lines.
     */
    protected class AdapterContentLivraisonPrepareeDocument extends BaseAdapter {

        private final List<LMBDocLineStandard> lstDocLines;
        private final Activity context;

        AdapterContentLivraisonPrepareeDocument(Activity context, List<LMBDocLineStandard> lstDocLines) {
            this.context = context;
            this.lstDocLines = lstDocLines;
        }

        @Override
        public int getCount() {
            return lstDocLines.size();
        }

        @Override
        public Object getItem(int index) {
            return lstDocLines.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View recycle, ViewGroup parent) {
            final LMBDocLineStandard line = lstDocLines.get(position);

            LineDocHolder lineDocHolder;
            if (recycle != null && recycle.getTag() != null) {
                lineDocHolder = (LineDocHolder) recycle.getTag();
            } else {
                recycle = context.getLayoutInflater().inflate(R.layout.line_contenu_commande, parent, false);
                lineDocHolder = new LineDocHolder();
                lineDocHolder.txtReference = recycle.findViewById(R.id.line_reference_document);
                lineDocHolder.txtDesignation = recycle.findViewById(R.id.txt_designation_document);
                lineDocHolder.txtPrix = recycle.findViewById(R.id.line_prix_document);
                lineDocHolder.txtQteCom = recycle.findViewById(R.id.line_qte_com_document);
                lineDocHolder.txtQteLivr = recycle.findViewById(R.id.line_qte_livr_document);
                recycle.setTag(lineDocHolder);
            }
            // The full article is loaded before its reference and label are read, on every getView
            // call, so loading happens as rows come into view.
            line.loadFullArticle();
            lineDocHolder.txtReference.setText(line.getArticle().getRefDependingOnInfos());
            lineDocHolder.txtDesignation.setText(line.getArticle().getLibelle());
            lineDocHolder.txtPrix.setText(LMBPriceDisplay.getDisplayablePrice(line.getMontantTtc(), true));
            // The scale comes from the line's decimal count, so 2.5 with 0 decimals rounds half up
            // to "3" and with 2 decimals shows "2.5".
            lineDocHolder.txtQteCom.setText(line.getQuantity().compareTo(BigDecimal.ZERO) == 0 ? "0" : line.getQuantity().setScale(line.getQteNbDecimales(), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            // Other line types leave the second quantity text unset.
            if (line instanceof LMBDocLineBlc) {
                lineDocHolder.txtQteLivr.setText(((LMBDocLineBlc) line).getQtyCommandee().compareTo(BigDecimal.ZERO) == 0 ? "0" : ((LMBDocLineBlc) line).getQtyCommandee().setScale(line.getQteNbDecimales(), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            }

            return recycle;
        }

        private class LineDocHolder {
            TextView txtReference;
            TextView txtDesignation;
            TextView txtPrix;
            TextView txtQteCom;
            TextView txtQteLivr;
        }
    }
}
