/*
 * Runs the screen for returning articles from an earlier sale. open() refuses to start when the
 * sale already has a pending return or the current document is already a return; otherwise it
 * launches the return activity, optionally passing the sale's barcode. getContentLayout builds the
 * views, picking landscape or portrait layouts through IRetourArticle, wires the listeners and,
 * when a barcode was passed in, processes it at once. Each barcode goes to a new
 * RetourCreateProcess, whose callbacks show popups and progress and hand back the returnable
 * lines. The list adapter then lets the user set per-line quantities, stored as negative numbers,
 * and return motifs; both return buttons end in retourProcess.onRetourExecuted.
 */
package fr.zalritia.commons.activities.retour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.componants.LessOrMoreCase;
import fr.zalritia.commons.graphics.componants.LessOrMoreTotalLayout;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.spinners.SimpleSpinnerAdapter;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsRetour;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.process.retourArticle.DocLinesHolder;
import fr.zalritia.core.process.retourArticle.RetourCreateProcess;
import fr.zalritia.core.process.retourArticle.RetourResult;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RetourArticle {

    /**
     * Intent extra key for the barcode of the sale to return; getContentLayout reads it to start
     * processing without a scan.
     */
    public static final String CODE_BARRE_VENTE_RETOUR = "code_barre_vente_retour";
    /**
     * Request code used by open() with startActivityForResult; CODE_RETOUR_RESULT is the result
     * code that returnToPanier sets on success.
     */
    public static final int CODE_RETOUR_REQUEST = 12;
    public static final int CODE_RETOUR_RESULT = 13;
    private Activity activity;
    private IRetourArticle iRetourArticle;
    private LinearLayout container;
    /**
     * Replaced on every onCodeBarreScanned call; onValidate dereferences it, so both return
     * buttons need a barcode to have been processed first.
     */
    private RetourCreateProcess retourProcess;

    private DocLinesRetourAdapter adapter;

    /**
     * Lines shown for return, replaced as a whole by executeRetour and shared by reference with
     * the adapter through notifyAdapter; setBtn, the "tout retourner" button and the header motif
     * spinner all read it.
     */
    private List<DocLinesHolder> docLinesRetour = new ArrayList<>();
    /**
     * True when the launching intent carried a barcode; then an unknown sale or a failed external
     * control closes the activity instead of leaving the scan screen open.
     */
    private boolean retourFromOutside = false;
    /**
     * Cleared in getContentLayout when a line's article disallows returns; setBtn combines it with
     * the quantity state to enable "tout retourner".
     */
    private boolean canToutRetourner = true;

    /**
     * Loaded once in the constructor. Spinner position p maps to motifsRetours.get(p - 1), because
     * position 0 holds the placeholder label.
     */
    private List<LMBVentesMotifsRetour> motifsRetours;

    public RetourArticle(Activity activity) {
        this.activity = activity;
        this.motifsRetours = LMBVentesMotifsRetour.getMotifs();
    }

    /**
     * Each guard shows a warning popup and returns without launching anything. venteTemp may be
     * null: then no barcode extra is added and the user must scan or type one on the new screen.
     */
    public static void open(Activity activity, LMBVente venteTemp) {
        if(venteTemp != null && DocumentUtils.hasVenteRetourEnAttente(venteTemp)){
            MessagePopupNice messagePopupNice =  new MessagePopupNice(activity.getString(R.string.retour_deja_enattente),activity.getResources().getString(R.string.warning));
            messagePopupNice.setValidateButtonText(activity.getResources().getString(R.string.fermer));
            messagePopupNice.show(activity);
            return;
        }
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if(currentDoc != null && currentDoc.isRetour()){
           MessagePopupNice messagePopupNice =  new MessagePopupNice(activity.getString(R.string.retour_deja_encours),activity.getResources().getString(R.string.warning));
           messagePopupNice.setValidateButtonText(activity.getResources().getString(R.string.fermer));
            messagePopupNice.show(activity);
            return;
        }
        // The activity class comes from ActivityBridge; the caller receives CODE_RETOUR_RESULT in
        // its activity result when the return succeeds.
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getRetourActivity());
        if(venteTemp!=null){
            intent.putExtra(RetourArticle.CODE_BARRE_VENTE_RETOUR, venteTemp.getCodeBarre());
        }
        activity.startActivityForResult(intent, RetourArticle.CODE_RETOUR_REQUEST);
    }

    public String getTitle() {
        return activity.getResources().getString(R.string.retour_articles);
    }

    /**
     * In tab mode the views go into the given container; otherwise a fresh full-size LinearLayout
     * is created and returned. Either way, the argument container is still the parent used for
     * inflation, while the views are added to this.container.
     */
    public View getContentLayout(LinearLayout container) {

        if (CommonsCore.isTabMode()) {
            this.container = container;
        } else {
            this.container = new LinearLayout(activity);
            this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        LayoutInflater inflater = LayoutInflater.from(activity);

        initViews(inflater, container);
        initListeners();


        // Checks the lines present in docLinesRetour at this moment; one article that disallows
        // returns is enough to turn off "tout retourner", so the loop stops there.
        for (DocLinesHolder docLine : docLinesRetour){

            if(!docLine.getDocLineOrigine().getArticle().getVeAllowRetours()){
                canToutRetourner = false;
                break;
            }

        }


        // Must run after initViews, because it sets the adapter on a list view found by
        // IRetourArticle.
        initAdapter();

        // A non-blank barcode extra triggers immediate processing, as if it had been scanned.
        String barcode = activity.getIntent().getStringExtra(CODE_BARRE_VENTE_RETOUR);
        retourFromOutside = StringUtils.isNotBlank(barcode);
        if(retourFromOutside){
            onCodeBarreScanned(barcode);
        }

        return this.container;
    }

    /**
     * The motif header is active only when motif management is switched on and at least one motif
     * exists; INVISIBLE rather than GONE keeps its space in the layout.
     */
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        iRetourArticle = IRetourArticle.get(inflater, container);
        boolean active = RoverCashVariableInstance.GESTION_MOTIFS_RETOUR.get() && !motifsRetours.isEmpty();
        iRetourArticle.txtMotifRetour.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        iRetourArticle.spinnerMotifs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so selecting it leaves motifs already set on the
                // lines untouched.
                if(position <= 0) return;
                // Restores the default label and black colour, undoing the red warning that
                // onResult sets when a motif is missing.
                iRetourArticle.txtMotifRetour.setText(R.string.renseigner_motif_retour);
                iRetourArticle.txtMotifRetour.setTextColor(ContextCompat.getColor(activity, R.color.noir));
                LMBVentesMotifsRetour selectedMotif = motifsRetours.get(position-1);
                long motifrID = selectedMotif.getKeyValue();
                // Applies the chosen motif to every line, then redraws the rows so each row
                // spinner shows it through GestionMotif.
                for(DocLinesHolder docLinesHolder : docLinesRetour){
                    docLinesHolder.setIdMotifRetour(motifrID);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        iRetourArticle.spinnerMotifs.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        // Items are the placeholder string followed by the motifs, so motif i sits at spinner
        // position i + 1.
        List<Object> motifObjects = new ArrayList<>();
        motifObjects.add(activity.getString(R.string.motif_retour));
        motifObjects.addAll(motifsRetours);
        new SimpleSpinnerAdapter(activity.getLayoutInflater(), iRetourArticle.spinnerMotifs, motifObjects)
                .build();
        // With exactly one motif the spinner is dimmed, disabled and preselected at position 1;
        // the listener registered above then assigns that motif to the lines.
        if(motifsRetours.size() == 1){
            iRetourArticle.spinnerMotifs.setAlpha(0.4f);
            iRetourArticle.spinnerMotifs.setEnabled(false);
            iRetourArticle.spinnerMotifs.setSelection(1);
        }
        // Order in the container is the scan panel, the article panel and then the no-result
        // panel; their visibility is switched later by notifyAdapter and showNoresult.
        this.container.addView(iRetourArticle.retour1);
        this.container.addView(iRetourArticle.retour2);
        this.container.addView(iRetourArticle.noResult);
    }

    private void initListeners() {

        iRetourArticle.barcode.setOnClickListener(new PerformedClickListener(Log_User.Element.RETOUR_ARTICLE_SCANNER) {
            @Override
            public void performClick(View v) {
                // The camera scan result goes through the same onCodeBarreScanned path as a typed
                // barcode.
                ScannerUtils.startCamera(activity, result -> onCodeBarreScanned(result));
            }
        });
        // Gives the barcode field focus when the screen opens.
        iRetourArticle.txtBarcode.requestFocus();
        iRetourArticle.txtBarcode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The validate button is enabled only while the field holds non-blank text; alpha
                // 0.5 marks it as disabled.
                if (StringUtils.isNotBlank(s)) {
                    iRetourArticle.btnValidate.setEnabled(true);
                    iRetourArticle.btnValidate.setAlpha(1f);
                } else {
                    iRetourArticle.btnValidate.setEnabled(false);
                    iRetourArticle.btnValidate.setAlpha(0.5f);
                }
            }
        });
        // Only key events with text are handled: with logging when the action is DONE, otherwise
        // by the second check for any non-null event. Returning false leaves default IME handling
        // in place.
        iRetourArticle.txtBarcode.setOnEditorActionListener((txt, actionId, event) -> {
            if (event != null && actionId == EditorInfo.IME_ACTION_DONE && StringUtils.isNotBlank(iRetourArticle.txtBarcode.getText().toString())) {
                onCodeBarreScanned(GetterUtil.getString(txt.getText()));
                Log_User.logSaisie(Log_User.Element.RETOUR_ARTICLE_CODE_BARRE, GetterUtil.getString(txt.getText()));
            } else if (event != null && StringUtils.isNotBlank(iRetourArticle.txtBarcode.getText().toString()) ) {
                onCodeBarreScanned(GetterUtil.getString(txt.getText()));
            }
            return false;
        });

        iRetourArticle.btnValidate.setOnClickListener(new PerformedClickListener(Log_User.Element.RETOUR_ARTICLE_VALIDER) {
            @Override
            public void performClick(View v) {
                // The barcode is logged as user input before it is processed.
                if (StringUtils.isNotBlank(iRetourArticle.txtBarcode.getText())) {
                    String codeBarre = GetterUtil.getString(iRetourArticle.txtBarcode.getText());
                    Log_User.logSaisie(Log_User.Element.RETOUR_ARTICLE_CODE_BARRE, codeBarre);
                    onCodeBarreScanned(codeBarre);
                }
            }
        });

        iRetourArticle.btnRetourner.setOnClickListener(new PerformedClickListener(Log_User.Element.RETOUR_ARTICLE_RETOURNER) {
            @Override
            public void performClick(View v) {
                onValidate();
            }
        });
        // For each line whose article allows returns, sets the quantity to what is left to return,
        // negated; lines that disallow returns keep their current quantity. Example: quantity 5
        // and qteRetour 2 give 5 - 2 = 3, abs 3, then -3. Validation follows directly.
        iRetourArticle.btnRetournerTout.setOnClickListener(new PerformedClickListener(Log_User.Element.RETOUR_ARTICLE_RETOURNER_TOUT) {
            @Override
            public void performClick(View v) {
                for (int i = 0; i < docLinesRetour.size(); i++) {
                    DocLinesHolder docLineHolder = docLinesRetour.get(i);
                    boolean isRetour = docLineHolder.getDocLineOrigine().getArticle().getVeAllowRetours();
                    if (isRetour) {
                        BigDecimal qte = docLineHolder.getDocLineRetour().getQuantity().subtract(docLineHolder.getDocLineRetour().getQteRetour()).abs().negate();
                        docLineHolder.setQte(qte);
                    }
                }
                onValidate();
            }
        });
    }

    /**
     * The adapter starts with an empty list, so setBtn disables "Retourner" (no quantity chosen
     * yet) and leaves "tout retourner" to canToutRetourner.
     */
    private void initAdapter() {
        adapter = new DocLinesRetourAdapter(activity, new ArrayList<>());
        iRetourArticle.listeProduits.setAdapter(adapter);
        setBtn();
    }

    /**
     * Each call builds a new process and callback object; the callback keeps its own progress HUD
     * and writes back into this screen's fields.
     */
    private void onCodeBarreScanned(String result) {
        retourProcess = RetourCreateProcess.create(result, new RetourCreateProcess.IRetourCreateProcess() {

            // Created on the first showProgress call, then reused, and dismissed by hideProgress.
            private LMBSVProgressHUD progress;

            @Override
            public void onResult(RetourResult result) {

                if (result.aucunArticleRetour) {
                    hideProgress();
                    MessagePopupNice messagePopupNice =  new MessagePopupNice(activity.getString(R.string.message_aucun_article_retournable_ticket),activity.getString(R.string.warning));
                    messagePopupNice.setValidateButtonText(activity.getString(R.string.fermer));
                    messagePopupNice.show(activity);
                    return;
                }

                // Shows the no-result panel; when the barcode came from the intent, the activity
                // is closed instead.
                if(result.venteSourceNotFound){
                    showNoresult();
                    if(retourFromOutside){
                        activity.finish();
                    }
                    return;
                }
                if (!result.controleExterne.getSuccess()) {
                    // The activity is closed only after the user validates the popup, and only in
                    // the from-outside case.
                    MessagePopupNice.show(activity, result.controleExterne.getMessage(), activity.getResources().getString(R.string.warning)).setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                        @Override
                        public void onValidated() {
                            if(retourFromOutside){
                                activity.finish();
                            }
                        }
                    });
                    return;
                }

                // The screen stays open with a red label, so the user can choose a motif and
                // validate again.
                if (result.motifRetourEmpty) {
                    String msg = activity.getString(R.string.renseigner_motif_retour_pour_valider);
                    iRetourArticle.txtMotifRetour.setText(msg);
                    iRetourArticle.txtMotifRetour.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_red_light));
                    MessagePopupNice.show(activity, msg, activity.getResources().getString(R.string.warning));
                    return;
                }

                // On success the result code is set and the activity finishes, returning to the
                // caller.
                if (result.success) {
                    returnToPanier();
                    return;
                }
                activity.finish();
            }

            @Override
            public void onDifferentClient(Utils.BooleanListener listener) {
                YesNoPopupNice yesNoPopup = new YesNoPopupNice(activity.getString(R.string.retour_client_different_ask_mettre_en_attente), activity.getString(R.string.warning));
                yesNoPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean isYesClicked) {
                       listener.run(isYesClicked);
                    }
                });
                yesNoPopup.setOnCloseListener(new Runnable() {
                    @Override
                    public void run() {
                        listener.run(false);
                    }
                });
                yesNoPopup.setNoButtonText(activity.getResources().getString(R.string.no));
                yesNoPopup.setYesButtonText(activity.getResources().getString(R.string.yes));
                yesNoPopup.show(activity);
            }

            @Override
            public void executeRetour(List<DocLinesHolder> listDocLines, RetourResult result) {

                List<String> messages = new ArrayList<>();

                if (result.isHorsDelai) {
                    messages.add(activity.getString(R.string.date_limite_retour_depasse));
                }

                if (result.clientDifferent && result.newClient != null) {
                    String msg = activity.getString(R.string.vente_encours_associe_client, result.newClient.getLibelle());
                    messages.add(msg);
                }

                chainMessages(messages);

                docLinesRetour = listDocLines;

                notifyAdapter();
            }

            // Nothing is shown for an empty list. Each message gets a "<br/>" prefix, so "A" and
            // "B" give "<br/>A<br/>B".
            private void chainMessages(List<String> messages) {
                String finalMessage = "";
                if(messages.isEmpty()) return;

                for (String msg : messages) {
                    finalMessage += "<br/>" + msg;
                }
                MessagePopupNice.show(activity, finalMessage, activity.getResources().getString(R.string.warning));
            }

            @Override
            public void showProgress(String message) {
                KeyboardUtils.hideKeyboard(activity);
                if (progress == null) {
                    progress = new LMBSVProgressHUD(activity);
                }
                progress.showTest(activity, false, message);
            }

            @Override
            public void showMessage(String msg) {
                MessagePopupNice.show(activity, msg, activity.getResources().getString(R.string.information));
            }

            @Override
            public void hideProgress() {
                if (progress != null) {
                    progress.dismiss();
                }
            }

            @Override
            public Context getContext() {
                return activity;
            }
        });
    }

    /**
     * Delegates to the process created by the last onCodeBarreScanned call; the lines' quantities
     * and motifs set on screen are the state it acts on.
     */
    private void onValidate() {
        retourProcess.onRetourExecuted();
    }

    /**
     * The adapter takes the same list reference, so later edits to lines are visible to both. An
     * empty list shows the "all already returned" message; otherwise only the scan panel is
     * hidden, leaving the article panel.
     */
    private void notifyAdapter() {
        adapter.docLines = docLinesRetour;
        if (adapter.docLines.isEmpty()) {
            showNoDocLineCanBeReturned();
        } else {
            iRetourArticle.retour1.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reuses the no-result panel and swaps its text for the "all articles already returned"
     * message.
     */
    private void showNoDocLineCanBeReturned() {
        showNoresult();
        TextView txtInfos = iRetourArticle.noResult.findViewById(R.id.no_result_text);
        txtInfos.setText(R.string.tous_articles_deja_retourne);
    }

    /**
     * The visibility changes are posted with runOnUiThread, so this can be called from process
     * callbacks on any thread.
     */
    private void showNoresult() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iRetourArticle.retour1.setVisibility(View.GONE);
                iRetourArticle.retour2.setVisibility(View.GONE);
                iRetourArticle.noResult.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds one row per DocLinesHolder. Rows are recycled through a view tag that holds a
     * DocLineRetourHolder; getItemId is always 0.
     */
    private class DocLinesRetourAdapter extends BaseAdapter {

        private List<DocLinesHolder> docLines;
        private Activity activity;

        private DocLinesRetourAdapter(Activity activity, List<DocLinesHolder> docLines) {
            this.activity = activity;
            this.docLines = docLines;
        }

        @Override
        public int getCount() {
            return docLines.size();
        }

        @Override
        public DocLinesHolder getItem(int position) {
            return docLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final DocLineRetourHolder holder;

            // A recycled view is reused only when it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (DocLineRetourHolder) convertView.getTag();
            } else {
                int layoutId = CommonsCore.isTabMode() ? R.layout.retour_produit_item_article_and_qte_paysage : R.layout.retour_produit_item_article_and_qte_portrait;
                convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
                holder = new DocLineRetourHolder();
                holder.txtLib = convertView.findViewById(R.id.retour_lib);
                holder.croixQty = convertView.findViewById(R.id.x);
                holder.txtQte = convertView.findViewById(R.id.retour_qte);
                holder.txtPrix = convertView.findViewById(R.id.retour_prix_promo);
                holder.txtPrixBarre = convertView.findViewById(R.id.retour_prix_barre);
                holder.lessMore = convertView.findViewById(R.id.retour_less_more);
                holder.containerSpinnerMotifs = convertView.findViewById(R.id.container_motifs_retour);
                holder.articleInconnu = convertView.findViewById(R.id.retour_inconnu);
                holder.spinnerMotifs = convertView.findViewById(R.id.spinner_motifs_line);
                // The row spinner is hidden entirely when no motifs exist.
                holder.spinnerMotifs.setVisibility(motifsRetours.isEmpty() ? View.GONE : View.VISIBLE);
                convertView.setTag(holder);
                // With a single motif the row spinner is dimmed and disabled; GestionMotif selects
                // that motif.
                if(motifsRetours.size() == 1){
                    holder.spinnerMotifs.setAlpha(0.4f);
                    holder.spinnerMotifs.setEnabled(false);
                }
                List<Object> motifObjects = new ArrayList<>();
                motifObjects.add(activity.getString(R.string.motif_retour));
                motifObjects.addAll(motifsRetours);
                new SimpleSpinnerAdapter(activity.getLayoutInflater(), holder.spinnerMotifs,motifObjects)
                        .build();
            }

            final DocLinesHolder docLine = docLines.get(position);
            final LMBDocLineVente docLineRetour = docLine.getDocLineRetour();
            holder.txtLib.setText(docLineRetour.getLibelle());
            final BigDecimal qte = docLine.getQte();
            // Quantities are stored as negatives and shown as absolute values: -3 is displayed as
            // "3".
            holder.txtQte.setText(qte.abs().toPlainString());
            holder.txtPrix.setText(docLineRetour, false);

            // For a discounted line, the normal price is shown struck through, and the unit price
            // is recomputed from the origin line as (amount without discount - total discount) /
            // quantity, in TTC or HT according to the current calculation mode. Example: 30 - 6 =
            // 24, and 24 / 3 = 8 per unit.
            if (docLineRetour.haveRemise()) {
                boolean isTTC = DocHolder.getInstance().getCurrentModeCalcul() == LMDocument.MODE_CALCUL.TTC;
                holder.txtPrixBarre.setVisibility(View.VISIBLE);
                holder.txtPrixBarre.setText(docLineRetour, false);
                holder.txtPrixBarre.setPaintFlags(holder.txtPrixBarre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                BigDecimal total = isTTC ? docLine.getDocLineOrigine().getTotalRemiseAmtTTC() : docLine.getDocLineOrigine().getTotalRemiseHt();
                BigDecimal amount = isTTC ? docLine.getDocLineOrigine().getMontantTtcSansRemise() : docLine.getDocLineOrigine().getMontantHtSansRemise();
                holder.txtPrix.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(Arrondis.divide(Arrondis.substract(amount, total), docLine.getDocLineOrigine().getQuantity())));
            } else {
                holder.txtPrixBarre.setVisibility(View.GONE);
                holder.txtPrix.setText(docLineRetour, false);
            }

            // Reads the row's qte_total label and parses its second space-separated word as a
            // number; a value of 10 or more shrinks both texts to size 16. The label text must
            // therefore have a number as its second word.
            TextView qteTotal = convertView.findViewById(R.id.qte_total);
            String text = qteTotal.getText().toString();
            String[] parts = text.split(" ");
            if (Double.parseDouble(parts[1]) >= 10) {
                holder.lessMore.setTextSize(16);
                qteTotal.setTextSize(16);
            }
            // The counter starts at the line's absolute quantity and is capped at the origin
            // quantity minus what was already returned, taken absolute: 5 sold with 2 returned
            // gives a maximum of 3.
            holder.lessMore.setNb(qte.abs().intValue());
            holder.lessMore.setMax(docLine.getDocLineOrigine().getQuantity().subtract(docLine.getDocLineOrigine().getQteRetour()).abs().intValue());
            holder.lessMore.setMin(0);
            // The listener captures this row's position and writes into the shared list at that
            // index.
            holder.lessMore.setOnValueEditedListener(new LessOrMoreCase.OnValueEditedListener() {
                @Override
                public void onIncremented(int value) {
                    onChange(position, value);
                }

                @Override
                public void onDecremented(int value) {
                    onChange(position, value);
                }

                private void onChange(int position, int value) {

                    // The counter value is stored negated, so choosing 2 stores -2, the same sign
                    // rule used by "tout retourner".
                    BigDecimal qteRetour = GetterUtil.getBigDecimal(Integer.valueOf(-value));

                    docLines.get(position).setQte(qteRetour);
                    holder.txtQte.setText(String.valueOf(value));
                    // The motif container appears only when motif management is on and at least
                    // one unit is chosen.
                    boolean active = RoverCashVariableInstance.GESTION_MOTIFS_RETOUR.get() && value > 0;
                    holder.containerSpinnerMotifs.setVisibility( active ? View.VISIBLE : View.GONE);

                    // Re-evaluates both return buttons after every change.
                    setBtn();

                }
            });
            // isGray holds whether the article allows returns; true keeps the row enabled at full
            // opacity.
            boolean isGray = docLine.getDocLineOrigine().getArticle().getVeAllowRetours();

            holder.setEnable(isGray);
            // The unknown-article marker shows only on rows that cannot be returned and whose
            // origin line reports isArticleNotOnLMB.
            if (!isGray && docLine.getDocLineOrigine().isArticleNotOnLMB()) {
                holder.articleInconnu.setVisibility(View.VISIBLE);
            } else {
                holder.articleInconnu.setVisibility(View.GONE);
            }
            // A new GestionMotif is built on every bind and replaces the spinner listener of a
            // recycled row.
            new GestionMotif(holder, docLine, qte);
            return convertView;
        }

        /**
         * Keeps a row spinner and its line's motif in step. positionCible is the spinner position
         * that matches the stored motif; canChange stays false until the first selection event has
         * been seen.
         */
        private class GestionMotif {
            private boolean canChange = false;
            private int positionCible = 0;
            private GestionMotif(final DocLineRetourHolder holder, final DocLinesHolder docLineHolder, BigDecimal qte) {
                // The container is shown only when motif management is on and the quantity is not
                // zero.
                boolean active = RoverCashVariableInstance.GESTION_MOTIFS_RETOUR.get() && qte.abs().compareTo(BigDecimal.ZERO) > 0;
                holder.containerSpinnerMotifs.setVisibility(active ? View.VISIBLE : View.GONE);
                holder.spinnerMotifs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A first selection event at the position set below comes from the
                        // setSelection call, not from the user, so it is swallowed. Without
                        // this flag, redrawing a row would overwrite the line's motif.
                        if(!canChange){
                            canChange = true;
                            if(position == positionCible) return;
                        }
                        // Position 0 (the placeholder) stores -1, which clears the line's motif.
                        long idMotifRetour = -1;
                        if(position!= 0){
                            LMBVentesMotifsRetour selectedMotif = motifsRetours.get(position-1);
                            idMotifRetour = selectedMotif.getKeyValue();
                        }
                        docLineHolder.setIdMotifRetour(idMotifRetour);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // With one motif the line is given that motif directly, whatever it held before.
                if(motifsRetours.size() == 1){
                    positionCible = 1;
                    holder.spinnerMotifs.setSelection(positionCible);
                    docLineHolder.setIdMotifRetour(motifsRetours.get(0).getKeyValue());
                }
                else {
                    // Otherwise the stored id is turned back into a spinner position; an unknown
                    // or non-positive id gives index -1, so position 0, the placeholder.
                    int index = getIndexMotif(docLineHolder.getIdMotifRetour());
                    positionCible = index+1;
                    holder.spinnerMotifs.setSelection(positionCible);
                }
            }
        }
    }

    /**
     * Ids of 0 or below mean no motif. Otherwise a linear search returns the list index, or -1
     * when not found; a match at index 2 maps to spinner position 3.
     */
    private int getIndexMotif(long id){
        if(id<=0 )
            return -1;

        for(int i=0; i<motifsRetours.size(); i++){
            if(motifsRetours.get(i).getKeyValue() == id){
                return i;
            }
        }
        return -1;
    }



    /**
     * View references for one row, cached in the row's tag so findViewById runs only when a row is
     * inflated.
     */
    private class DocLineRetourHolder {
        View croixQty;
        TextView txtQte;
        PriceTextView txtPrix, txtPrixBarre;
        TextView txtLib;
        View articleInconnu;
        LessOrMoreTotalLayout lessMore;
        Spinner spinnerMotifs;
        View containerSpinnerMotifs;

        /**
         * Disables and dims each listed view to 0.4 when enable is false; the motif container is
         * disabled rather than the spinner inside it.
         */
        void setEnable(boolean enable) {
            float alpha =  enable?1f:0.4f;
            txtLib.setEnabled(enable);
            txtLib.setAlpha(alpha);
            txtQte.setEnabled(enable);
            txtQte.setAlpha(alpha);
            croixQty.setEnabled(enable);
            croixQty.setAlpha(alpha);
            txtPrix.setEnabled(enable);
            txtPrix.setAlpha(alpha);
            txtPrixBarre.setEnabled(enable);
            txtPrixBarre.setAlpha(alpha);
            lessMore.setEnabled(enable);
            lessMore.setAlpha(alpha);
            containerSpinnerMotifs.setEnabled(enable);
            containerSpinnerMotifs.setAlpha(alpha);
        }
    }

    /**
     * "Retourner" is enabled only when at least one line has a non-zero quantity, and gets the
     * grey drawable and alpha 0.5 otherwise.
     */
    private void setBtn() {
        Drawable draw = RCCommons.getColoredDrawable(activity, R.drawable.dr_contour_rounded_green);
        Drawable drawDisabled = RCCommons.getColoredDrawable(activity, R.drawable.dr_contour_rounded_green, R.color.gris, false);
        boolean enableBtn = !listQteEmpty();
        iRetourArticle.btnRetourner.setBackground(enableBtn?draw:drawDisabled);
        iRetourArticle.btnRetourner.setAlpha(enableBtn?1f:0.5f);
        iRetourArticle.btnRetourner.setEnabled(enableBtn);
        // "Tout retourner" is only offered while no quantity has been chosen
        setEnableBtnToutRetourner(!enableBtn && canToutRetourner);
    }

    private void setEnableBtnToutRetourner(boolean enable){
        Drawable draw = RCCommons.getColoredDrawable(activity, R.drawable.dr_contour_rounded_green);
        Drawable drawDisabled = RCCommons.getColoredDrawable(activity, R.drawable.dr_contour_rounded_green, R.color.gris, false);
        iRetourArticle.btnRetournerTout.setBackground(enable?draw:drawDisabled);
        iRetourArticle.btnRetournerTout.setAlpha(enable?1f:0.5f);
        iRetourArticle.btnRetournerTout.setEnabled(enable);
    }

    /**
     * An empty list counts as empty. BigDecimal.equals also compares scale, so 0 matches ZERO,
     * while 0.00 would count as a chosen quantity.
     */
    private boolean listQteEmpty() {
        for (DocLinesHolder doc : docLinesRetour) {
            if (!doc.getQte().equals(BigDecimal.ZERO)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result code must be set before finish so the caller of open() receives
     * CODE_RETOUR_RESULT.
     */
    private void returnToPanier() {
        activity.setResult(CODE_RETOUR_RESULT);
        activity.finish();
    }

    /**
     * Holds the screen's views and picks landscape layouts in tab mode, portrait otherwise.
     * Subclasses supply only layout and view ids; the base constructor calls those getters, which
     * works because each returns a constant.
     */
    private static abstract class IRetourArticle {

        private View retour1;
        private View retour2;
        private View noResult;
        private Button btnValidate;
        private View barcode;
        private EditText txtBarcode;
        private Button btnRetourner;
        private Button btnRetournerTout;
        private TextView txtMotifRetour;
        private Spinner spinnerMotifs;
        private ListView listeProduits;

        private static IRetourArticle get(LayoutInflater inflater, ViewGroup container) {
            return CommonsCore.isTabMode() ? new IRetourArticlePaysage(inflater, container) : new IRetourArticlePortrait(inflater, container);
        }

        /**
         * Inflates with the container as parent for layout parameters but without attaching;
         * initViews adds the panels afterwards.
         */
        private IRetourArticle(LayoutInflater inflater, ViewGroup container) {
            retour1 = inflater.inflate(layoutScanID(), container, false);
            retour2 = inflater.inflate(layoutArticlesID(), container, false);
            noResult = inflater.inflate(R.layout.no_result, container, false);
            btnValidate = retour1.findViewById(buttonValidateID());
            barcode = retour1.findViewById(barcodeID());
            txtBarcode = retour1.findViewById(txtBarcodeID());
            btnRetourner = retour2.findViewById(buttonRetournerID());
            btnRetournerTout = retour2.findViewById(buttonRetournerToutID());
            txtMotifRetour = retour2.findViewById(txtMotifRetourID());
            listeProduits = retour2.findViewById(listeProduitsID());
            spinnerMotifs = retour2.findViewById(spinnerMotifsID());
        }

        protected abstract int layoutScanID();

        protected abstract int layoutArticlesID();

        protected abstract int buttonValidateID();

        protected abstract int buttonRetournerID();

        protected abstract int buttonRetournerToutID();

        protected abstract int txtMotifRetourID();

        protected abstract int spinnerMotifsID();

        protected abstract int barcodeID();

        protected abstract int txtBarcodeID();

        protected abstract int listeProduitsID();


        /**
         * Landscape ids for the tab mode.
         */
        private static class IRetourArticlePaysage extends IRetourArticle {
            private IRetourArticlePaysage(LayoutInflater inflater, ViewGroup container) {
                super(inflater, container);
            }

            @Override
            protected int layoutScanID() {
                return R.layout.retour_produit_scan_paysage;
            }

            @Override
            protected int layoutArticlesID() {
                return R.layout.retour_produit_articles_paysage;
            }

            @Override
            protected int buttonValidateID() {
                return R.id.retour_btn_validate;
            }

            @Override
            protected int buttonRetournerID() {
                return R.id.p_produit_retourner;
            }

            @Override
            protected int buttonRetournerToutID() {
                return R.id.p_produit_tout_retourner;
            }

            @Override
            protected int txtMotifRetourID() {
                return R.id.txtMotifRetour;
            }

            @Override
            protected int spinnerMotifsID() {
                return R.id.spinner_motifs;
            }


            @Override
            protected int barcodeID() {
                return R.id.barcode_layout;
            }

            @Override
            protected int txtBarcodeID() {
                return R.id.edt_barcode;
            }

            @Override
            protected int listeProduitsID() {
                return R.id.p_list_retour_produit;
            }
        }

        /**
         * Portrait differs from landscape only in the article layout; it reuses the landscape scan
         * layout and the same view ids.
         */
        private static class IRetourArticlePortrait extends IRetourArticle {
            private IRetourArticlePortrait(LayoutInflater inflater, ViewGroup container) {
                super(inflater, container);
            }

            @Override
            protected int layoutScanID() {
                return R.layout.retour_produit_scan_paysage;
            }

            @Override
            protected int layoutArticlesID() {
                return R.layout.retour_produit_articles_portrait;
            }

            @Override
            protected int buttonValidateID() {
                return R.id.retour_btn_validate;
            }

            @Override
            protected int buttonRetournerID() {
                return R.id.p_produit_retourner;
            }

            @Override
            protected int buttonRetournerToutID() {
                return R.id.p_produit_tout_retourner;
            }

            @Override
            protected int txtMotifRetourID() {
                return R.id.txtMotifRetour;
            }

            @Override
            protected int spinnerMotifsID() {
                return R.id.spinner_motifs;
            }


            @Override
            protected int barcodeID() {
                return R.id.barcode_layout;
            }

            @Override
            protected int txtBarcodeID() {
                return R.id.edt_barcode;
            }

            @Override
            protected int listeProduitsID() {
                return R.id.p_list_retour_produit;
            }
        }
    }


}
