/*
 * Lets the user pay a document with one or more "avoirs": the client's available avoirs are shown
 * as selectable cells in a grid, or a code can be typed or scanned and looked up. One list,
 * avoirsToUse, is the shared selection state. Its sum is shown as the selected amount and decides
 * whether validation is unlocked, and it drives each cell's highlighted background. On validation
 * the amount is checked through CheckBeforeAdding. If it can be added, each selected avoir becomes
 * one ReglementAvoir.AvoirUse passed to finishWithListPaymentAdded. A phone or tablet view holder
 * is picked at creation, and the two differ only in layout.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the BarCodeListener for both the hardware scanner and the camera scanner, so every
 * scanned code ends up in onBarCodeScanned.
 */
public class PopupAvoirActivity extends PopupAbstractPayActivity<PopupAvoirActivity.PayAvoirsViewHolder> implements BarCodeListener {

    public static void open(Activity activity, ReglementMode reglementMode, BigDecimal montant){
        // Passes this class so the shared popup opener launches this activity with the payment
        // mode and amount.
        PopupAbstractPayActivity.open(activity, reglementMode, montant, PopupAvoirActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner is only created in initScanZone, so both checks guard against a holder whose
        // content has not been filled yet.
        if(contentViewHolder != null && contentViewHolder.scanner != null){
            contentViewHolder.scanner.start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(contentViewHolder != null && contentViewHolder.scanner != null){
            contentViewHolder.scanner.destroy();
        }
    }

    @Override
    protected PayAvoirsViewHolder initContentViewHolder() {
        // Both holders share all logic and differ only in the layout returned by getLayoutResId.
        return CommonsCore.isTabMode() ? new TabletPayAvoirsViewHolder() : new PhonePayAvoirsViewHolder();
    }

    @Override
    public void onBarCodeScanned(String code) {
        // The holder writes the code into the number field and runs the same lookup as pressing
        // Enter.
        contentViewHolder.onBarCodeScanned(code);
    }

    @Override
    public void validate() {
        super.validate();
        KeyboardUtils.hideKeyboard(getActivity(), contentViewHolder.edtAvoir);
        // The amount checked is the sum of the currently selected avoirs, not the amount the popup
        // was opened with.
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, contentViewHolder.getMontantSelectionne(), onCompleteNeedingListener);
    }

    /**
     * Runs on the lookup callback and dismisses the progress HUD that getScannedAvoir showed. An
     * avoir is refused if it is not available, if its code is already selected, or if the document
     * already holds a payment for it.
     */
    private void onAvoirScanned(LMBClientAvoir avoir) {
        progressHUD.dismiss();
        if(avoir != null){
            if(!avoir.isDisponible() || contains(contentViewHolder.avoirsToUse, avoir) || document.getReglements().containAvoir(avoir)){
                MessagePopupNice.show(
                        this,
                        getResources().getString(R.string.avoir_non_dispo),
                        getResources().getString(R.string.header_popup_erreur)
                );
                return;
            }
            contentViewHolder.burnAvoirAndValidate(avoir);
        } else {
            MessagePopupNice.show(
                    this,
                    getResources().getString(R.string.aucun_avoir_trouve),
                    getResources().getString(R.string.header_popup_erreur)
            );
        }
    }

    /**
     * Matches by code ignoring case, not by object identity, so "ab12" and "AB12" count as the
     * same avoir. An empty list gives false.
     */
    private static boolean contains(List<LMBClientAvoir> avoirs, LMBClientAvoir avoirACheck) {
        for (LMBClientAvoir avoir : avoirs) {
            if(avoir.getCodeAvoir().equalsIgnoreCase(avoirACheck.getCodeAvoir())){
                return true;
            }
        }
        return false;
    }

    abstract class PayAvoirsViewHolder extends PaymentContentViewHolder {
        /**
         * The current selection, in the order avoirs were picked; addInUse and removeInUse keep
         * the displayed total and the validate lock in step with it.
         */
        private List<LMBClientAvoir> avoirsToUse;
        private TextView txtMontantSelectionne;
        private GridLayout gridAvoirs;
        private View groupScan;
        private EditText edtAvoir;
        private ImageView imgAvoir;
        private ScannerUtils scanner;
        /**
         * Builds the grid cells and keeps them by code so a cell's highlight can be refreshed from
         * an avoir alone.
         */
        private AvoirAdapter avoirAdapter;
        private View groupAvoirsDispos;

        PayAvoirsViewHolder(){
            avoirsToUse = new ArrayList<>();
        }

        @Override
        protected void init() {
            // Ids come from overridable getters so a subclass could point to other views.
            groupAvoirsDispos = PopupAvoirActivity.this.findViewById(getGroupAvoirsDisposResId());
            txtMontantSelectionne = PopupAvoirActivity.this.findViewById(getTxtMontantSelectionneResId());
            gridAvoirs = PopupAvoirActivity.this.findViewById(getGridAvoirsResId());
            groupScan = PopupAvoirActivity.this.findViewById(getGroupScanResId());
            edtAvoir = PopupAvoirActivity.this.findViewById(getEdtNumeroAvoirResId());
            imgAvoir = PopupAvoirActivity.this.findViewById(getImgAvoirResId());
            avoirAdapter = new AvoirAdapter();
        }

        /**
         * Sums the selected amounts, starting from ZERO, so an empty selection gives 0. For
         * example, 10.00 and 5.50 give 15.50.
         */
        protected BigDecimal getMontantSelectionne() {
            BigDecimal montant = BigDecimal.ZERO;
            for (LMBClientAvoir avoir : avoirsToUse) {
                montant = montant.add(avoir.getMontant());
            }
            return montant;
        }

        @Override
        protected void fillContent() {
            setHeaderAction("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same header button switches between the scan zone and the grid,
                    // depending on which one is currently visible.
                    if(groupScan.getVisibility() == View.VISIBLE){
                        showAvoirs();
                    } else {
                        showScan();
                    }
                }
            });

            // With a client, the list loads asynchronously and the cells and preselection arrive
            // later through displayListAvoirs.
            loadAvoirsToDisplay();
            initScanZone();

            updateMontantSelectionne();
            ((TextView) PopupAvoirActivity.this.findViewById(getTxtMontantDispoResId())).setText(getString(R.string.montant_disponible_value_tiret, "-"));
            txtMontantSelectionne.setText(getString(R.string.montant_selectionne_value, "-"));

            // Validation starts locked; addInUse unlocks it once the selected total is above zero.
            lockValidate();

            // Without a camera the icon is made INVISIBLE rather than GONE, so it keeps its place
            // in the layout.
            if(PopupAvoirActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                imgAvoir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScannerUtils.startCamera(PopupAvoirActivity.this, PopupAvoirActivity.this);
                    }
                });
            } else {
                imgAvoir.setVisibility(View.INVISIBLE);
            }
        }

        private void onBarCodeScanned(String code) {
            // The field is the only source of the code for the lookup, so a scanned code is
            // written there first.
            edtAvoir.setText(code);
            getScannedAvoir();
        }

        private void initScanZone() {
            scanner = new ScannerUtils(PopupAvoirActivity.this);
            edtAvoir.setOnKeyListener( (v, keyCode, event) -> false);

            edtAvoir.setOnEditorActionListener((v, actionId, event) -> {
                // Enter starts the lookup; returning false leaves the default editor action
                // handling in place.
                if(KeyboardUtils.pressedEnter(actionId, event)){
                    getScannedAvoir();
                }
                return false;
            });
        }

        private void getScannedAvoir(){
            // Clears the whole selection before looking up, iterating over a copy because
            // removeInUse removes from avoirsToUse. Each cell's highlight is refreshed as it is
            // deselected.
            for (LMBClientAvoir avoirInUse : new ArrayList<>(avoirsToUse)) {
                removeInUse(avoirInUse);
                avoirAdapter.updateView(avoirInUse);
            }

            final String code = edtAvoir.getText().toString();
            progressHUD = new LMBSVProgressHUD(getActivity()).showInView(400);
            LMBClientAvoir.getAvoirClientFromCode(document, code, new LMBClientAvoir.AvoirsResult() {
                @Override
                public void run(LMBClientAvoir.ResultAvoirs avoirsResult) {
                    // If the document-based lookup finds nothing, the local clients_avoirs table
                    // is queried. The code is quoted and escaped by sqlEscapeString and combined
                    // with the availability condition.
                    if(avoirsResult.avoirs.isEmpty()){
                        String sqlCode  = DatabaseUtils.sqlEscapeString(code);
                        String condDispo = LMBClientAvoir.getConditionDisponible();
                        avoirsResult.avoirs = UIFront.getListOf(LMBClientAvoir.class, "SELECT * FROM clients_avoirs WHERE code_avoir = "+sqlCode+" AND "+condDispo);
                    }

                    if(avoirsResult.avoirs.isEmpty()){
                        onAvoirScanned(null);
                    } else {
                        // Only the first match is used when several rows come back.
                        onAvoirScanned(avoirsResult.avoirs.get(0));
                    }
                }
            });
        }

        private void showScan() {
            // The header shows a hint only when the document has a client, since only then can
            // there be a list to go back to.
            PopupAvoirActivity.this.setHeaderLibelle(document.getClient() != null ?
                    getString(CommonsCore.isTabMode() ? R.string.revenir_selection : R.string.select_avoir) : "");
            // The grid is GONE while scanning, but showAvoirs makes the scan zone INVISIBLE, so it
            // keeps its space.
            groupAvoirsDispos.setVisibility(View.GONE);
            groupScan.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboardAsync(PopupAvoirActivity.this.getActivity(), edtAvoir);
        }

        private void showAvoirs() {
            setHeaderLibelle(getString(R.string.scan_the_avoir));
            edtAvoir.clearFocus();
            KeyboardUtils.hideKeyboard(PopupAvoirActivity.this.getActivity(), edtAvoir);
            groupAvoirsDispos.setVisibility(View.VISIBLE);
            groupScan.setVisibility(View.INVISIBLE);
        }

        /**
         * A looked-up avoir gets its own new cell, is selected, and validation is started at once
         * without another tap.
         */
        private void burnAvoirAndValidate(LMBClientAvoir avoir) {
            avoirAdapter.addAvoir(avoir);
            addInUse(avoir);
            validate();
        }

        private void addInUse(LMBClientAvoir avoir) {
            avoirsToUse.add(avoir);
            updateMontantSelectionne();
        }

        /**
         * Removes at most the first entry whose code matches, ignoring case, then refreshes the
         * total and the lock.
         */
        private void removeInUse(LMBClientAvoir avoir) {
            for (int i = 0; i < avoirsToUse.size(); i++) {
                if(avoirsToUse.get(i).getCodeAvoir().equalsIgnoreCase(avoir.getCodeAvoir())){
                    avoirsToUse.remove(i);
                    break;
                }
            }
            updateMontantSelectionne();
        }

        private void updateMontantSelectionne() {
            BigDecimal montant = getMontantSelectionne();
            txtMontantSelectionne.setText(getString(R.string.montant_selectionne_value, LMBPriceDisplay.getDisplayablePrice(montant, true)));

            // A total of zero or below keeps validation locked.
            if(montant.compareTo(BigDecimal.ZERO) > 0){
                unlockValidate();
            } else {
                lockValidate();
            }
        }

        @Override
        protected boolean onReglementNotAdded() {
            return false;
        }

        @Override
        protected void onFinishWithReglementToAdd() {
            // Nothing selected: validation is unlocked again and the popup stays open.
            if(avoirsToUse.isEmpty()){
                unlockValidate();
                return;
            }

            // One AvoirUse per selected avoir, in selection order.
            List<ReglementAvoir.AvoirUse> payements = new ArrayList<>();
            for (LMBClientAvoir avoir : avoirsToUse) {
                payements.add(new ReglementAvoir.AvoirUse(avoir));
            }

            finishWithListPaymentAdded(payements);
        }

        
        private void loadAvoirsToDisplay() {
            // With no client there is nothing to list, and the empty list switches to the scan
            // view.
            if(document.getClient() == null){
                displayListAvoirs(new ArrayList<LMBClientAvoir>());
                return;
            }

            PopupAvoirActivity.this.loading(true);
            LMBClientAvoir.getAvoirsDisponibleFromClient(document, document.getClient(), new LMBClientAvoir.AvoirsResult() {
                @Override
                public void run(LMBClientAvoir.ResultAvoirs result) {
                    // The reglement list is read in the callback, then the UI work is posted to
                    // the UI thread.
                    final List<Reglement> reglements = document.getReglementList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopupAvoirActivity.this.loading(false);
                            List<LMBClientAvoir> dispos = null;
                            // Filtering runs only when the document already has payments;
                            // otherwise every returned avoir is shown. For example, results A1 and
                            // A2 with an existing ReglementAvoir coded "a2" leave only A1.
                            if(reglements.size() > 0){
                                dispos = new ArrayList<>();
                                for (LMBClientAvoir avoir : result.avoirs) {
                                    boolean free = true;
                                    for (Reglement r : reglements) {
                                        if(r instanceof ReglementAvoir){
                                            ReglementAvoir ra = (ReglementAvoir) r;
                                            if(ra != null
                                                    && avoir.getCodeAvoir().equalsIgnoreCase(ra.getCodeAvoir())){
                                                free = false;
                                                break;
                                            }
                                        }
                                    }
                                    if(free){
                                        dispos.add(avoir);
                                    }
                                }
                            }
                            displayListAvoirs((dispos != null) ? dispos : result.avoirs);
                        }
                    });
                }
            });
        }

        private void displayListAvoirs(List<LMBClientAvoir> avoirs) {
            // No available avoir: the scan zone is shown so a code can be entered.
            if(avoirs.isEmpty()){
                showScan();
            } else {
                showAvoirs();
                // Sums every displayed avoir; for example, 20.00 and 5.00 show 25.00 as available.
                BigDecimal total = BigDecimal.ZERO;
                for (LMBClientAvoir avoir : avoirs) {
                    total = total.add(avoir.getMontant());
                }
                ((TextView) PopupAvoirActivity.this.findViewById(getTxtMontantDispoResId())).setText(getString(R.string.montant_disponible_value_tiret, LMBPriceDisplay.getDisplayablePrice(total, true)));
                txtMontantSelectionne.setText(getString(R.string.montant_selectionne_value, LMBPriceDisplay.getDisplayablePrice(getMontantSelectionne(), true)));
                // Preselects the first avoir before the cells are built, so its cell is created
                // already highlighted and validation is unlocked when its amount is positive.
                addInUse(avoirs.get(0));

                avoirAdapter.setAvoirs(avoirs);
            }
        }

        /**
         * Each holder here inherits these ids unchanged and overrides only the layout.
         */
        protected int getGroupAvoirsDisposResId() {
            return R.id.group_avoir_dispo;
        }

        protected int getTxtMontantDispoResId() {
            return R.id.txt_montant_disponible;
        }

        protected int getTxtMontantSelectionneResId() {
            return R.id.txt_montant_selectionne;
        }

        protected int getGridAvoirsResId() {
            return R.id.grid_avoirs;
        }

        protected int getGroupScanResId() {
            return R.id.group_scanner_avoir;
        }

        protected int getEdtNumeroAvoirResId() {
            return R.id.edt_numero_avoir;
        }

        protected int getImgAvoirResId() {
            return R.id.img_scan_avoir;
        }

        /**
         * Lives inside the holder so it can read avoirsToUse and gridAvoirs directly; the views
         * map links each code to its cell.
         */
        private class AvoirAdapter {

            private Map<String, View> views;

            AvoirAdapter() {
                super();
                views = new HashMap<>();
            }

            private void setAvoirs(List<LMBClientAvoir> avoirs) {
                // The grid is emptied first so a new list replaces the old cells instead of being
                // appended.
                gridAvoirs.removeAllViews();
                for (LMBClientAvoir avoir : avoirs) {
                    addAvoir(avoir);
                }
            }

            private void addAvoir(LMBClientAvoir avoir) {
                // Inflated without a parent and then attached by addView.
                View root = getLayoutInflater().inflate(R.layout.view_cellule_avoir_bon_achat, null, false);
                initView(root, avoir);
                gridAvoirs.addView(root);

                // Keyed by the exact code; a second cell with the same code replaces the earlier
                // entry.
                views.put(avoir.getCodeAvoir(), root);
            }

            private void initView(View root, LMBClientAvoir avoir) {
                // Le libellé
                TextView label = root.findViewById(R.id.txt_label_type_cellule);
                label.setText(CommonsCore.getResourceString(getActivity(), R.string.avoir).toUpperCase());

                // Le montant
                TextView montant = root.findViewById(R.id.txt_montant_cellule);
                montant.setText(LMBPriceDisplay.getDisplayablePrice(avoir.getMontant(), true));

                // Le numéro
                TextView numero = root.findViewById(R.id.txt_code_cellule);
                numero.setText(avoir.getCodeAvoir());

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a cell toggles its avoir in and out of the selection, and the
                        // total and lock follow through addInUse and removeInUse.
                        if(!contains(avoirsToUse, avoir)){
                            addInUse(avoir);
                        } else {
                            removeInUse(avoir);
                        }
                        updateView(root, avoir);
                    }
                });
                // Sets the first background from the current selection, which is how the
                // preselected avoir appears highlighted.
                updateView(root, avoir);
            }

            private void updateView(View root, LMBClientAvoir avoir) {
                // Green border when the avoir's code is in the selection, plain rounded background
                // otherwise.
                root.setBackground(ContextCompat.getDrawable(getActivity(), (contains(avoirsToUse, avoir) ? R.drawable.dr_button_gris_clair_rounded_border_green : R.drawable.dr_button_gris_clair_rounded)));
            }

            public void updateView(LMBClientAvoir avoir) {
                // Case-sensitive lookup; an avoir without a cell is ignored.
                if(views.containsKey(avoir.getCodeAvoir())){
                    updateView(views.get(avoir.getCodeAvoir()), avoir);
                }
            }
        }
    }

    /**
     * Phone variant, which only supplies the phone layout.
     */
    class PhonePayAvoirsViewHolder extends PayAvoirsViewHolder {

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_phone_avoir;
        }
    }

    /**
     * Tablet variant, which only supplies the tablet layout.
     */
    class TabletPayAvoirsViewHolder extends PayAvoirsViewHolder {

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_avoir;
        }
    }

}
