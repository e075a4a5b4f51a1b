/*
 * Manages a delivery note built from an order, in two phases. While the note is still to be
 * prepared, each line has an editable prepared quantity. Every edit is written to the line's
 * qtyCommandee and re-evaluates the deliver button. Pressing deliver in that phase drops the zero
 * lines, saves the related order and the note as prepared, then reopens this screen on the note.
 * Once the note is prepared, the same button runs DocValidationProcess, which can ask for a
 * signature, update the order's delivered quantities, print the note and close the screen. A
 * tracking-number field (typed or scanned), a cancel option and a related-documents tab complete
 * the screen.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.popup.PopUpPrintBLC;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineBlc;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GestionLivraisonActivity extends GestionDocumentAbstractActivity {

    /**
     * Tracking-number widgets, found in initContent and used when saving or scanning the code.
     */
    private TextView txtNumeroSuiviLabel;
    private EditText edtNumeroSuivi;
    private LinearLayout layoutScanner;

    /**
     * Only set when the note is still to be prepared; preparerDoc reads the lines from it.
     */
    private AdapterContentLivraisonAPreparerDocument adapterContentLivraisonAPreparer;

    /**
     * Converts the order into a delivery note before launching, then passes its key and type so
     * the new screen can load it. The request code lets the calling activity receive this screen's
     * result.
     */
    public static void open(Activity activity, LMBCommande commande) {
        LMBBlc livraison = DocumentUtils.deliverCommande(commande);
        Intent newIntent = new Intent(activity, GestionLivraisonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("selected_doc_id", livraison.getKeyValue());
        bundle.putString("selected_doc_type", livraison.getDocTypeString());
        newIntent.putExtras(bundle);
        RCFragmentActivity.startActivityWithFadeOut(activity, newIntent, ClickAndCollectActivity.DOC_REQUEST_CODE);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.bon_de_livraison_, document.getNiceId());
    }

    @Override
    protected void initContent() {
        super.initContent();
        txtNumeroSuiviLabel = (TextView) mainLayout.findViewById(R.id.txt_numero_suivi_label);
        edtNumeroSuivi = (EditText) mainLayout.findViewById(R.id.edt_numero_suivi);
        layoutScanner = (LinearLayout) mainLayout.findViewById(R.id.layout_scanner);
        // When a tracking code is already stored, the field is prefilled and its label changes.
        if (!((LMBBlc) document).getCodeSuivi().isEmpty()) {
            txtNumeroSuiviLabel.setText(getResources().getString(R.string.write_controle));
            edtNumeroSuivi.setText(((LMBBlc) document).getCodeSuivi());
        }
        btnPreparerLivrerDoc.setText(R.string.livrer);
        // Visibility is settled first, then the deliver button's alpha is set from the current
        // quantities.
        handleVisibilityDependingOnStatut();
        refreshBtnValiderEtLivrerBlc();
        btnContenuDocument.setText(getResources().getString(R.string.contenu_de_la_livraison));
        // lstDocs is kept for the related-documents tab, and its size is shown in that tab's
        // label.
        lstDocs = document.getAllRelatedDocs();
        btnAutresDocuments.setText(getResources().getString(R.string.documents_associes_qte, GetterUtil.getString(lstDocs.size())));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        layoutScanner.setOnClickListener(scannerListener);
    }

    /**
     * Validated note: payment completion and deliver are hidden, with INVISIBLE keeping the
     * deliver button's space. Prepared note: deliver appears only once the note is paid. Note
     * still to be prepared: the payment section is hidden. The tracking-number section is shown
     * whenever the note is neither validated nor cancelled.
     */
    private void handleVisibilityDependingOnStatut() {
        if (document.isValidated()) {
            btnCompleterReglement.setVisibility(View.GONE);
            btnPreparerLivrerDoc.setVisibility(View.INVISIBLE);
        } else if (((LMBBlc)document).isPrepared() || document.isValidated()) {
            if(!document.isPaid()){
                btnPreparerLivrerDoc.setVisibility(View.INVISIBLE);
            } else {
                btnPreparerLivrerDoc.setVisibility(View.VISIBLE);
            }
        } else {
            mainLayout.findViewById(R.id.layout_reglement).setVisibility(View.GONE);
        }

        if (isNotValidatedOrCancelled()) {
            mainLayout.findViewById(R.id.layout_numero_suivi).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on each resume, so the buttons follow the document's current paid and
        // validated state.
        handleVisibilityDependingOnStatut();
    }

    @Override
    protected void initListContent() {
        viewEnteteList.removeAllViews();
        // A note to be prepared gets the editable adapter and a "ready to leave" button; any other
        // note gets the read-only line list.
        if (((LMBBlc) document).isToBePrepared()) {
            lstViewContenu.setDivider(new ColorDrawable(getResources().getColor(R.color.gris_clair)));
            lstViewContenu.setDividerHeight(1);
            viewEnteteList.addView(getLayoutInflater().inflate(R.layout.entete_line_livraison_a_preparer, null));
            adapterContentLivraisonAPreparer = new AdapterContentLivraisonAPreparerDocument(this, document.getContentList());
            // Each quantity edit re-evaluates whether the deliver button should look enabled.
            adapterContentLivraisonAPreparer.setOnQteLivChangedListener(() -> refreshBtnValiderEtLivrerBlc());
            lstViewContenu.setAdapter(adapterContentLivraisonAPreparer);
            btnPreparerLivrerDoc.setSolidColor(R.color.panier_header);
            btnPreparerLivrerDoc.setText(getResources().getString(R.string.livraison_prete_depart));
        } else {
            lstViewContenu.setDivider(null);
            lstViewContenu.setDividerHeight(0);
            viewEnteteList.addView(getLayoutInflater().inflate(R.layout.entete_line_commande, null));
            lstViewContenu.setAdapter(new AdapterContentLivraisonPrepareeDocument(this, document.getContentList()));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_preparer_livrer_doc) {
            livrerDoc();
        } else if (id == R.id.btn_valider_numero_suivi) {
            validerNumeroSuivi();
        }
    }

    /**
     * Keeps the quantities typed in the adapter, sets the note in progress, saves it and reloads
     * the screen. It does nothing when no line has a prepared quantity above zero.
     */
    private void preparerDoc() {
        if (!canValiderOuLivrerBlc()) {
            return;
        }
        document.setDocLines(adapterContentLivraisonAPreparer.getAllDocLines());
        document.setEnCours();
        document.doSaveOrUpdate();
        restartForDocument(document);
    }

    private void livrerDoc() {
        // A prepared note goes straight to validation. Otherwise this click performs the
        // preparation step.
        if (((LMBBlc) document).isPrepared()) {
            new DocValidationProcess(getActivity(), document, docValidation);
        } else {
            // refreshBtnValiderEtLivrerBlc only dims the button, so this check is what actually
            // blocks a preparation where every quantity is zero.
            if (!canValiderOuLivrerBlc()) {
                return;
            }
            // Zero lines must be trimmed before the order and note are saved, so that only
            // prepared lines are stored. The screen is then restarted so it opens in the prepared
            // mode.
            keepOnlyDocLinesPreparees();
            ((LMBBlc) document).getRelatedCDC().doSaveOrUpdate(true);
            ((LMBBlc) document).setPrepared();
            //SI TOUTES LES LIGNES SONT A 0 on ne peut pas préparer la commande !
            document.doSaveOrUpdate(true);
            restartForDocument(document);
        }
    }

    /**
     * Returns true at the first line whose prepared quantity (qtyCommandee, set by the adapter) is
     * above zero. For example, 0, 0, 1 gives true, while an empty list or all zeros gives false.
     */
    private boolean canValiderOuLivrerBlc() {
        //Les préparations de commande ont au moins une ligne à qté > 0 !
        for (LMBDocLineBlc docLineBlc : (List<LMBDocLineBlc>) document.getContentList()) {
            if (docLineBlc.getQtyCommandee().compareTo(BigDecimal.ZERO) > 0) {
                return true;
            }
        }
        return false;
    }

    private void refreshBtnValiderEtLivrerBlc() {
        boolean canValiderOuLivrer = canValiderOuLivrerBlc();
        // Alpha only: the button stays clickable, and livrerDoc repeats the check.
        btnPreparerLivrerDoc.setAlpha(canValiderOuLivrer ? 1 : .5f);
    }

    /**
     * Lines whose prepared quantity is exactly zero are removed; every other line takes its
     * prepared quantity as its quantity. For example, prepared 2, 0, 3 leaves two lines with
     * quantities 2 and 3. Removals are collected first so the list is not changed while it is
     * being iterated.
     */
    private void keepOnlyDocLinesPreparees() {
        List<LMBDocLineBlc> lstDocLines = document.getContentList();
        List<LMBDocLineBlc> toRemove = new ArrayList<>();
        for (LMBDocLineBlc docLineBlc : lstDocLines) {
            if (docLineBlc.getQtyCommandee().compareTo(BigDecimal.ZERO) == 0) {
                toRemove.add(docLineBlc);
            } else {
                docLineBlc.setQuantity(docLineBlc.getQtyCommandee());
            }
        }
        lstDocLines.removeAll(toRemove);
        document.setDocLines(lstDocLines);
    }

    /**
     * Saves whatever the field holds as the tracking code. The label changes only when the save
     * reports success, and a toast reports the outcome either way.
     */
    private void validerNumeroSuivi() {
        ((LMBBlc) document).setCodeSuivi(edtNumeroSuivi.getText().toString());
        if (document.doSaveOrUpdate()) {
            Toast.makeText(GestionLivraisonActivity.this, getResources().getString(R.string.numero_suivi_saved), Toast.LENGTH_SHORT).show();
            txtNumeroSuiviLabel.setText(getResources().getString(R.string.controle));
        } else {
            Toast.makeText(GestionLivraisonActivity.this, getResources().getString(R.string.numero_suivi_saved_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBarcodeScanned(String barcode) {
        super.onBarcodeScanned(barcode);
        // A scanned code only fills the field; it is stored only when the tracking number is
        // validated.
        edtNumeroSuivi.setText(barcode);
    }

    /**
     * Starts a barcode scan, whose result arrives in onBarcodeScanned.
     */
    private View.OnClickListener scannerListener = view -> ((GestionLivraisonActivity) getActivity()).requestBarcodeScan();

    /**
     * Finishes this instance and opens a new one on the same document, so initContent and
     * initListContent run again against its new status.
     */
    private void restartForDocument(LMDocument document) {
        finish();
        Intent intent = new Intent(this, GestionLivraisonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("selected_doc_id", document.getKeyValue());
        bundle.putString("selected_doc_type", document.getDocTypeString());
        intent.putExtras(bundle);
        startActivityForResult(intent, ClickAndCollectActivity.DOC_REQUEST_CODE);
    }


    /**
     * Callbacks from DocValidationProcess, which drive the signature, payment error and print
     * steps of validation.
     */
    private DocValidationProcess.OnDocValidation docValidation = new DocValidationProcess.OnDocValidation() {
        @Override
        public void onRequestSignature(LMDocument document) {
            // After signing, the related order is reloaded by its key. When it is found, its
            // delivered quantities are updated from this note. Validation is then started again
            // with the signature now attached.
            new SignaturePopup(GestionLivraisonActivity.this, signature -> {
                document.attachSignature(signature);
                Class<LMBCommande> from_cl = LMBCommande.class;
                LMBCommande relatedCDC = ((LMBBlc) document).getRelatedCDC();
                LMBSimpleSelectById<LMBCommande> link = new LMBSimpleSelectById<>(from_cl, relatedCDC.getKeyValue());
                LMBCommande uiFront = UIFront.getById(link);
                if (uiFront != null) {
                    uiFront.updateDeliveredQuantitiesWith(document);
                }
                new DocValidationProcess(getActivity(), document, docValidation);
            }).show();
        }

        @Override
        public void onDocNotPayed() {
            Toast.makeText(GestionLivraisonActivity.this, getResources().getString(R.string.erreur_reglement_incomplet_doc), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDocTropPercu() {

        }

        @Override
        public void onToastErrorToDisplay(String error) {

        }

        @Override
        public void onDocValidated(LMDocument document) {
            // The print popup's callback closes the flow: it saves the related order, ends the
            // screen, then sends the queued mails.
            PopUpPrintBLC.open(GestionLivraisonActivity.this, (LMBBlc) document, () -> {
                endValidation(((LMBBlc) document).getRelatedCDC());
                LMBResendMail.sendQueue(GestionLivraisonActivity.this);
            });
        }

        @Override
        public void askInternetConnection() {

        }
    };

    /**
     * Saves the given document, here the related order. It then clears the current document held
     * by DocHolder, hides the keyboard, plays a sound, shows a confirmation and closes the screen.
     */
    private void endValidation(LMDocument document) {
        document.doSaveOrUpdate();
        DocHolder.getInstance().clearCurrentDoc();
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        TouchSoundsUtils.doSound(GestionLivraisonActivity.this);
        new ValidationPopup(GestionLivraisonActivity.this, getResources().getString(R.string.blc_validated)).show();
        finish();
    }

    @Override
    protected void onClickBtnAutresDocuments() {
        // Switches to the related-documents tab; the separator is shown only when the list has at
        // least one document.
        changeOngletSelected(false);
        if (lstDocs.size() > 0) {
            separatorList.setVisibility(View.VISIBLE);
        } else {
            separatorList.setVisibility(View.GONE);
        }
        viewEnteteList.removeAllViews();
        viewEnteteList.addView(getLayoutInflater().inflate(R.layout.entete_line_document, null));
        lstViewContenu.setDivider(new ColorDrawable(getResources().getColor(R.color.gris_clair)));
        lstViewContenu.setDividerHeight(1);
        lstViewContenu.setAdapter(new AdapterAutresDocuments(this, lstDocs));
        initBottomLineList();
    }

    @Override
    protected List<AbovePopupLine> getListOptions() {
        List<AbovePopupLine> lst = new ArrayList<>();
        // Cancelling is offered only while the note is neither validated nor cancelled; otherwise
        // the list is empty.
        if (isNotValidatedOrCancelled()) {
            lst.add(new AbovePopupLine(this::annulerDocument) {
                @Override
                public View getView(ViewGroup parent) {
                    return generateView(getResources().getString(R.string.cancel));
                }
            });
        }
        return lst;
    }

    @Override
    protected boolean isAdresseEditable() {
        // The address can be edited only while the note is still open.
        return isNotValidatedOrCancelled();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    protected void annulerDocument() {
        YesNoPopupNice popupNice = new YesNoPopupNice(getResources().getString(R.string.confirmation_annulation_doc)
                , getResources().getString(R.string.warning)
        );
        popupNice.setOnValidateListener(validate -> {
            if (validate) {
                Log_User.logClick(Log_User.Element.DETAILS_DOCS_AVANT_VENTE_ANNULER, document, validate);
                // The note is made the holder's current document because cancelCurrentDoc acts on
                // that current document.
                DocHolder.getInstance().setCurrentDocument(document);
                DocHolder.getInstance().cancelCurrentDoc(true);
                onBackPressed();
            }
        });
        popupNice.show(this);
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Result code 100 is returned with the original intent before the screen closes.
        setResult(100, getIntent());
        finish();
        return true;
    }

    /**
     * Adapter over the list of lines it is given, whose rows let the user enter a prepared
     * quantity per line. getAllDocLines returns that same list, including the quantities written
     * by the watchers.
     */
    private class AdapterContentLivraisonAPreparerDocument extends BaseAdapter {

        private final Activity context;
        private final List<LMBDocLineBlc> lstDocLinesBlc;
        private Runnable onQteLivChanged;

        private AdapterContentLivraisonAPreparerDocument(Activity context, List<LMBDocLineBlc> lstDocLinesBlc) {
            this.context = context;
            this.lstDocLinesBlc = lstDocLinesBlc;
        }

        void setOnQteLivChangedListener(Runnable onQteLivChanged) {
            this.onQteLivChanged = onQteLivChanged;
        }

        @Override
        public int getCount() {
            return lstDocLinesBlc.size();
        }

        @Override
        public Object getItem(int i) {
            return lstDocLinesBlc.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        List<LMBDocLineBlc> getAllDocLines() {
            return lstDocLinesBlc;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final LMBDocLineBlc docLineBlc = lstDocLinesBlc.get(i);
            LivraisonAPreparerHolder holder;
            View resView;
            // A recycled row is reused only if it carries a holder in its tag; otherwise a new row
            // is inflated.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                resView = inflater.inflate(R.layout.line_contenu_livraison_a_preparer, parent, false);
                holder = new LivraisonAPreparerHolder();
                holder.txtReference = (TextView) resView.findViewById(R.id.line_reference_document);
                holder.txtDesignation = resView.findViewById(R.id.txt_designation_document);
                holder.txtQteCom = resView.findViewById(R.id.line_qte_com_document);
                holder.btnTransfertQte = resView.findViewById(R.id.img_transfert_qte);
                holder.edtQtePrep = resView.findViewById(R.id.line_edit_qte_prep);
                resView.setTag(holder);
            } else {
                resView = convertView;
                holder = (LivraisonAPreparerHolder) resView.getTag();
            }

            // A new watcher is added every time the row is bound, and the watcher from the
            // previous binding of a recycled row is removed first.
            if (holder.qtePrepWatcher != null) {
                holder.edtQtePrep.removeTextChangedListener(holder.qtePrepWatcher);
            }
            holder.qtePrepWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The typed text is parsed with GetterUtil and stored as the line's
                    // qtyCommandee, which canValiderOuLivrerBlc and keepOnlyDocLinesPreparees read
                    // later.
                    BigDecimal newQte = GetterUtil.getBigDecimal(charSequence.toString());
                    docLineBlc.setQtyCommandee(newQte);
                    if (onQteLivChanged != null) {
                        onQteLivChanged.run();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            holder.edtQtePrep.addTextChangedListener(holder.qtePrepWatcher);

            // The full article is loaded before its reference and label are read.
            docLineBlc.loadFullArticle();
            holder.txtReference.setText(docLineBlc.getArticle().getRefDependingOnInfos());
            holder.txtDesignation.setText(docLineBlc.getArticle().getLibelle());
            // Zero is shown as "0", and other quantities lose trailing zeros, so 2.500 displays as
            // 2.5.
            String qteLivString = docLineBlc.getQuantity().compareTo(BigDecimal.ZERO) == 0 ? "0" : docLineBlc.getQuantity().stripTrailingZeros().toPlainString();
            holder.txtQteCom.setText(qteLivString);
            holder.btnTransfertQte.setOnClickListener(view -> {
                // Copies the ordered quantity, truncated to an int, into the edit field; 2.5
                // becomes "2". The watcher then updates the line exactly as typing would.
                holder.edtQtePrep.setText(String.format(Locale.FRANCE, "%s", docLineBlc.getQuantity().intValue()));
            });

            holder.edtQtePrep.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(context, holder.edtQtePrep);
                }

                // Returning false lets the default editor-action handling run after the keyboard
                // is hidden.
                return false;
            });
            return resView;
        }

        /**
         * Cached in the row's tag; the watcher is kept so that the next binding of the row can
         * remove it.
         */
        private class LivraisonAPreparerHolder {
            TextView txtReference;
            TextView txtDesignation;
            TextView txtQteCom;
            View btnTransfertQte;
            EditText edtQtePrep;
            TextWatcher qtePrepWatcher;
        }
    }
}
