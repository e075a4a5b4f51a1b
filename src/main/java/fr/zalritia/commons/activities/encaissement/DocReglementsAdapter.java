/*
 * Shows the current document's payments as a checkable list and removes the checked ones.
 * refresh() reloads the document, queries the distinct payment modes used on it and inflates one
 * row per mode, plus a final loyalty-discount row when such discounts exist, through getCount and
 * getView. Each row reports checkbox changes to notifyCpt, whose counter drives the CanRemove
 * callback. tryRemoveReglements gathers the selection, asks for confirmation and a permission if
 * needed, then cancels payments one after another through chained callbacks. It ends with the
 * payment marketing-animation check and onReglementsRemoved.
 */
package fr.zalritia.commons.activities.encaissement;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiCheckChoicePopup;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocReglementsAdapter {

    private Activity activity;
    private LinearLayout viewContainer;
    private NestedScrollView scrollView;
    private CanRemove canRemove;
    private LMDocument doc;
    /**
     * Distinct payment-mode ids found in the reglements table for the current document; their
     * order gives the order of the payment rows, which come before the loyalty row.
     */
    private List<Long> reglementModes;
    /**
     * Loyalty discounts on the document; when not empty they add exactly one trailing row, as
     * counted by getCount.
     */
    private List<Remise> remiseFidelite;
    private Runnable onReglementsRemoved;
    /**
     * Rows created by getView, in display order; refresh resets the list and
     * prepareRemoveReglements walks it to collect the selection.
     */
    private List<LineItem> items;

    /**
     * Running number of checked boxes, changed only through notifyCpt; refresh sets it back to 0
     * because every row is rebuilt unchecked.
     */
    private int cpt = 0;

    public void refresh(){
        cpt = 0;
        doc = DocHolder.getInstance().getCurrentDoc();
        items = new ArrayList<>();
        // The list and the views are cleared before the null or paid check, so a null or paid
        // document leaves an empty container with removal disabled.
        viewContainer.removeAllViews();
        if(doc == null){
            DocHolder.sendDocNullToCrashlytics("DocReglementsAdapter.refresh");
        }
        if(doc == null || doc.isPaid()){
            canRemove.run(false);
            return;
        }
        reglementModes = QueryExecutor.rawSelectLongs("SELECT distinct(id_reglement_mode) FROM reglements" +
                " WHERE id_doc = " + doc.getKeyValue() + " AND type_doc = '" + doc.getDocTypeString()+"'");
        remiseFidelite = doc.getRemises(Remise.Origine.REMISE_FIDELITE);
        // getView appends each row to items as it builds it, so items stays in the same order as
        // the child views.
        for(int i = 0 ; i < getCount() ; i++){
            viewContainer.addView(getView(i));
        }
    }

    /**
     * Entry point for removal: it proceeds if the seller has the admin right or a supervisor
     * intervention is granted. A seller who gets through only by supervisor intervention is asked
     * for the cancel permission again after confirming, in askRemoveReglements.
     */
    public void tryRemoveReglements() {
        LMBVendeur currentVendeur = VendeurHolder.getCurrentVendeur();

        if(currentVendeur.canAdminAnnulationReglement() || ActionAccess.getInstance().interventionSuperviseur()){
            prepareRemoveReglements();
        } else {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity,  R.string.autorisation_requise));
        }
    }

    /**
     * Collects checked payments from every payment row. The only other row kind is the single
     * loyalty row, so removeFiedlite reflects that row's main box.
     */
    private void prepareRemoveReglements(){
        List<Reglement> regList = new ArrayList<>();
        boolean removeFiedlite = false;
        for (LineItem item : items){
            if(item instanceof ReglementLineItem){
                regList.addAll(((ReglementLineItem)item).getSelectedReglements());
            } else {
                removeFiedlite = item.mainBox.isChecked();
                if(removeFiedlite) {
                    Log_User.logClick(Log_User.Element.ENCAISSEMENT_REGLEMENT_LINE_CLICK_REMOVE_REMISE_FIDELITE);
                    // The loyalty discount is removed from the document here, before the payment
                    // confirmation popup, so declining that popup does not bring the discount
                    // back.
                    doc.removeRemise(Remise.Origine.REMISE_FIDELITE);
                }
            }
        }
        askRemoveReglements(regList, removeFiedlite);
    }

    /**
     * An empty list ends here: a toast if nothing at all was selected, or the removal callback
     * straight away if only the loyalty discount was removed. Otherwise the message is plural or
     * singular depending on the count, and removal only runs on "yes" plus, for sellers without
     * the admin right, an accepted permission request.
     */
    private void askRemoveReglements(List<Reglement> regList, boolean removeRemise){
        if(regList.isEmpty()){
            if(!removeRemise){
                RCToast.makeText(activity, activity.getString(R.string.aucun_reglement_selectionne));
            } else {
                onReglementsRemoved.run();
            }
            return;
        }
        String instructionsText = regList.size() > 1 ? activity.getString(R.string.delete_this_payments, regList.size()) : activity.getString(R.string.pay_meth_delete);
        YesNoPopupNice deletePaymentMethodDialog = new YesNoPopupNice(instructionsText, activity.getString(R.string.annulation_reglement));
        deletePaymentMethodDialog.setYesButtonText(activity.getResources().getString(R.string.delete));
        deletePaymentMethodDialog.setOnValidateListener(validated -> {
            Log_User.logClick(Log_User.Element.ENCAISSEMENT_REGLEMENT_LINE_CLICK_VALIDATE_REMOVE, validated);

            if (validated) {
                LMBVendeur currentVendeur = VendeurHolder.getCurrentVendeur();
                if (!currentVendeur.canAdminAnnulationReglement()) {
                    PermissionsManager.getInstance().askPermAnnulerReglement(activity, regList, new PermissionsManager.OnPermissionAccepted() {
                        @Override
                        public void accepted(boolean result, LMBVendeur vendeur) {
                            if (result) {
                                removeReglements(regList);
                            }
                        }
                    });
                } else {
                    removeReglements(regList);
                }
            }
        });
        deletePaymentMethodDialog.show(activity);
    }

    /**
     * Takes payments from the front of the shared list, mutating the caller's list, and waits for
     * each cancellation callback or warning dismissal before the next call. For example, with
     * three payments the third call finds the list empty after its step and fires the marketing
     * check and onReglementsRemoved once. Callers must pass a non-empty list: askRemoveReglements
     * and askRemoveReglementsFromId both return early on empty.
     */
    private void removeReglements(List<Reglement> regList){
        Reglement toDelete = regList.remove(0);
        if(toDelete.isRemovableFromReglements()) {
            PaymentListener.Cancellation.start(activity, doc, toDelete, new Runnable() {
                @Override
                public void run() {
                    if(regList.isEmpty()) {
                        CheckAnimationMarketingAuto.getInstance()
                                        .checkAMs(AnimationMarketing.Declencheur.paiement, "Suppression de paiement");
                        onReglementsRemoved.run();
                    } else {
                        removeReglements(regList);
                    }
                }
            });
        } else {
            // A payment that cannot be removed is not cancelled. The warning shows its amount and
            // label, and the chain continues with the remaining payments once it is dismissed.
            String errorLog = activity.getString(R.string.impossible_supprimer_reglement_de_x_en_x, LMBPriceDisplay.getDisplayablePrice(toDelete.getAmount(), true), toDelete.getLibelle());
            MessagePopupNice messagePopupNice = new MessagePopupNice(errorLog, activity.getResources().getString(R.string.warning));
            messagePopupNice.setOnDismissListener(new Runnable() {
                @Override
                public void run() {
                    if(regList.isEmpty()) {
                        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.paiement, "Suppression de paiement");
                        onReglementsRemoved.run();
                    } else {
                        removeReglements(regList);
                    }
                }
            });
            messagePopupNice.show(activity);
        }
    }

    /**
     * Removal is enabled only while at least one box is counted and the document allows deleting
     * payments. For example, checking two child boxes gives 2, and unchecking one gives 1, which
     * keeps it enabled.
     */
    private void notifyCpt(boolean add){
        if(add){
            cpt ++;
        } else {
            cpt --;
        }
        canRemove.run(cpt > 0 && doc.canDeleteReglements());
    }

    /**
     * Stores the views and callbacks, then calls refresh so the container is filled at once.
     */
    public DocReglementsAdapter(Activity activity, LinearLayout viewContainer, NestedScrollView scrollView, CanRemove canRemove, Runnable onReglementsRemoved) {
        this.activity = activity;
        this.viewContainer = viewContainer;
        this.scrollView = scrollView;
        this.canRemove = canRemove;
        this.onReglementsRemoved = onReglementsRemoved;
        refresh();
    }

    /**
     * Example: two payment modes and some loyalty discounts give 3 rows, where positions 0 and 1
     * are payment modes and position 2 is the loyalty row.
     */
    public int getCount(){
        int count = 0;
        count += reglementModes.size();
        count += !remiseFidelite.isEmpty() ? 1 : 0;
        return count;
    }

    /**
     * Every call appends a new row to items, so it should run once per position per refresh.
     * Otherwise prepareRemoveReglements would read the same mode twice.
     */
    public View getView(int position) {
        LineItem lineItem;
        if(position < reglementModes.size()){
            ReglementMode regMode = ReglementMode.get(reglementModes.get(position));
            lineItem = new ReglementLineItem(regMode);
        } else {
            lineItem = new FideliteLineItem();
        }
        items.add(lineItem);
        return lineItem.generate();
    }

    /**
     * Posted so the scroll runs after layout has taken the newly checked or expanded content into
     * account.
     */
    public void scrollToBottom(){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Receives true when the remove action should be enabled and false when it should not.
     */
    public interface CanRemove {
        void run(boolean togle);
    }

    /**
     * One row of the list: mainBox is the header checkbox and container holds any per-payment
     * child rows.
     */
    abstract class LineItem {
        CustomCheckbox mainBox;
        LinearLayout container;

        abstract String getTitle();
        View generate(){
            View view = activity.getLayoutInflater().inflate(R.layout.reglement_line_item, null, false);
            mainBox = view.findViewById(R.id.reglement_line_lib);
            container = view.findViewById(R.id.reglement_line_container);
            mainBox.setText(getTitle());
            mainBox.setContentDescription(getTitle().toLowerCase());
            mainBox.setBold();
            // INVISIBLE keeps the checkbox's space, so rows stay aligned when the document forbids
            // deleting payments.
            mainBox.setCheckBoxVisibility(!doc.canDeleteReglements() ? View.INVISIBLE : View.VISIBLE);
            // Default header behaviour pushes the state to the children through checkChilds.
            // Subclasses may replace this listener after calling super.generate.
            mainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChekcked) {
                    checkChilds(isChekcked);
                    if(isChekcked) {
                        scrollToBottom();
                    }
                }
            });
            return view;
        }

        /**
         * Inflated with attach set to false; the caller adds the child view to container itself.
         */
        protected View inflateChild(){
            return activity.getLayoutInflater().inflate(R.layout.reglement_box_line_item, container , false);
        }
        protected abstract void checkChilds(boolean isChecked);
    }

    /**
     * Row for one payment mode; the constructor loads all of the document's payments that use this
     * mode.
     */
    class ReglementLineItem extends LineItem {

        ReglementMode reglementMode;
        List<LMBReglements> reglements;
        List<BoxAndReglement> boxAndReglements;
        /**
         * Shared FROM/WHERE part, reused for the SELECT * in the constructor and the SUM(montant)
         * in generate.
         */
        String clause;

        ReglementLineItem(ReglementMode reglementMode) {
            this.reglementMode = reglementMode;
            clause = " FROM reglements WHERE id_doc = " + doc.getKeyValue() + " AND type_doc = '" + doc.getDocTypeString()+
                    "' AND id_reglement_mode = " + this.reglementMode.getKeyValue();
            String query = "SELECT * " + clause;
            reglements = UIFront.getListOf(LMBReglements.class, query);
            boxAndReglements = new ArrayList<>();
        }

        @Override
        String getTitle() {
            String nbrPayment = "";
            if(!this.reglementMode.getReglementType().isEspeces()){
                nbrPayment = " (x " + reglements.size() +")";
            }
            return reglementMode.getLibelle() + nbrPayment;
        }

        @Override
        protected void checkChilds(boolean isChecked) {
            for (BoxAndReglement boxAndReglement : boxAndReglements){
                boxAndReglement.box.setCheckWithNoListener(isChecked);
                notifyCpt(isChecked);
            }
        }

        /**
         * When the header is checked and the row has no child boxes, every payment of this mode is
         * taken; this applies to cash rows. Otherwise only the checked child boxes count.
         */
        List<Reglement> getSelectedReglements(){
            List<Reglement> regList = new ArrayList<>();
            if(mainBox.isChecked() && boxAndReglements.isEmpty()){
                for (LMBReglements reglement : reglements){
                    regList.add(reglementMode.getReglement(reglement));
                }
            } else {
                for (BoxAndReglement boxAndReglement : boxAndReglements){
                    if(boxAndReglement.box.isChecked()){
                        regList.add(boxAndReglement.reglement);
                    }
                }
            }
            return regList;
        }

        @Override
        View generate() {
            View view = super.generate();
            // Cash shows one summed amount and no children. Its header listener is replaced so
            // that one check counts as one selection.
            if(this.reglementMode.getReglementType().isEspeces()){
                BigDecimal montantEspeces = QueryExecutor.rawSelectBigDecimal("SELECT SUM(montant) " + clause);
                ((TextView)view.findViewById(R.id.reglement_line_amt)).setText(LMBPriceDisplay.getDisplayablePrice(montantEspeces, true));
                mainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        notifyCpt(isChecked);
                    }
                });
            } else {
                // Up to five payments are listed as child rows numbered from 1. More than five are
                // chosen through a popup instead.
                if(reglements.size() <= 5) {
                    int index = 1;
                    for (LMBReglements lmbReglements : reglements) {
                        View childView = inflateChild();
                        CustomCheckbox childCheckbox = childView.findViewById(R.id.reglement_line_lib);
                        TextView amount = childView.findViewById(R.id.reglement_line_amt);
                        Reglement reglement = reglementMode.getReglement(lmbReglements);
                        childCheckbox.setText(reglement.getDisplayableLib(activity, index ++));
                        // Child checkboxes are hidden for orders (isCommande).
                        childCheckbox.setCheckBoxVisibility(!doc.isCommande() ? View.VISIBLE : View.INVISIBLE);
                        amount.setText(LMBPriceDisplay.getDisplayablePrice(lmbReglements.getMontant(), true));
                        boxAndReglements.add(new BoxAndReglement(childCheckbox, reglement));

                        childCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                notifyCpt(isChecked);
                                // Unchecking any child clears the header without firing its
                                // listener, so the other children keep their state. Checking a
                                // child never checks the header.
                                if(!isChecked){
                                    mainBox.setCheckWithNoListener(false);
                                } else {
                                    scrollToBottom();
                                }
                            }
                        });
                        container.addView(childView);
                    }
                } else {
                    // Too many payments to list inline: choose them from a popup instead
                    mainBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectPaymentPopup();
                            // The click first checks the header, then this unchecks it. Without
                            // that, getSelectedReglements would see a checked header with no child
                            // boxes and take every payment of the mode.
                            mainBox.setChecked(false);
                        }
                    });
                }
            }
            return view;
        }

        /**
         * Choices are built in the background. A single choice skips the list and goes straight to
         * confirmation; otherwise a multi-select popup with select and unselect-all buttons is
         * shown.
         */
        private void selectPaymentPopup() {
            generateSelectablesList(new GetResponse<List<Selectable>>() {
                @Override
                public void onResponse(List<Selectable> result) {
                    if(result.size() == 1 && result.get(0) != null){
                        askRemoveReglementsFromId(Collections.singletonList(result.get(0).getId()));
                    } else {
                        MultiCheckChoicePopup multiCheckChoicePopup = new MultiCheckChoicePopupSelectAll(
                                activity,
                                activity.getString(R.string.choix_reglements_annuler),
                                CommonsCore.getResourceString(activity, R.string.cancel),
                                result
                        );
                        multiCheckChoicePopup.setOnPopupValidated(new MultiCheckChoicePopup.onPopupValidatedListener() {
                            @Override
                            public void onPopupValidated(List<Long> choiceSelected) {
                                askRemoveReglementsFromId(choiceSelected);
                            }
                        });
                        multiCheckChoicePopup.show();
                    }
                }
            });
        }

        /**
         * Maps the chosen ids back to this mode's payments, keeping the loaded order rather than
         * the selection order. If no id matches, nothing happens and no toast is shown.
         */
        private void askRemoveReglementsFromId(List<Long> ids){
            List<Reglement> regList = new ArrayList<>();
            for (LMBReglements reglement : reglements){
                if(ids.contains(reglement.getKeyValue())){
                    regList.add(reglementMode.getReglement(reglement));
                }
            }
            if(!regList.isEmpty()) {
                askRemoveReglements(regList, false);
            }
        }

        /**
         * Runs on an AsyncTask. Each Selectable copies the running count when it is created, so
         * labels are numbered 1 to n like the inline child rows. onPostExecute hands the list to
         * the callback on the main thread.
         */
        private void generateSelectablesList(GetResponse<List<Selectable>> response){
            new AsyncTask<Void, Void, List<Selectable>>() {
                int count = 0;
                @Override
                protected List<Selectable> doInBackground(Void... voids) {
                    List<Selectable> selectablesChoices = new ArrayList<>();
                    for (LMBReglements lmbrGlements : reglements){
                        count ++;
                        Reglement reg = reglementMode.getReglement(lmbrGlements);
                        selectablesChoices.add(new Selectable() {
                            int cpt = count;
                            @Override
                            public long getId() {
                                return lmbrGlements.getKeyValue();
                            }

                            @Override
                            public String getLabel(Context context) {
                                return reg.getDisplayableLib(activity, cpt) + " (" +LMBPriceDisplay.getDisplayablePrice(lmbrGlements.getMontant(), true) + ")";
                            }
                        });
                    }
                    return selectablesChoices;
                }

                @Override
                protected void onPostExecute(List<Selectable> result) {
                    super.onPostExecute(result);
                    response.onResponse(result);
                }
            }.execute();
        }
    }

    /**
     * Pairs a child checkbox with its payment so getSelectedReglements can read the selection
     * without querying again.
     */
    static class BoxAndReglement{
        CustomCheckbox box;
        Reglement reglement;

        BoxAndReglement(CustomCheckbox box, Reglement reglement) {
            this.box = box;
            this.reglement = reglement;
        }
    }

    /**
     * Loyalty discount row; total is the sum of the TTC amounts of all loyalty discounts, so 2.00
     * and 3.50 display as 5.50.
     */
    class FideliteLineItem extends LineItem{
        BigDecimal total = BigDecimal.ZERO;

        FideliteLineItem(){
            for (Remise remise : remiseFidelite){
                total = total.add(remise.getMontantTTC());
            }
        }
        @Override
        String getTitle() {
            return activity.getString(R.string.remise_fidelite);
        }

        @Override
        View generate() {
            View view = super.generate();
            ((TextView)view.findViewById(R.id.reglement_line_amt)).setText(LMBPriceDisplay.getDisplayablePrice(total, true));
            return view;
        }

        /**
         * The loyalty line has no child boxes, so the main box alone counts as one selection.
         */
        @Override
        protected void checkChilds(boolean isChecked) {
            notifyCpt(isChecked);
        }
    }

    /**
     * Multi-select popup that also shows a select-all area. Its buttons rewrite the inherited
     * selectedIds set before super.createDialog builds the rest of the dialog.
     */
    static class MultiCheckChoicePopupSelectAll extends MultiCheckChoicePopup{

        public MultiCheckChoicePopupSelectAll(Context context, String title, String buttonText, List<Selectable> elements) {
            super(context, title, buttonText, elements);
        }

        @Override
        protected void createDialog(View v) {
            v.findViewById(R.id.layout_select_all).setVisibility(View.VISIBLE);

            Button btnSelectAll = v.findViewById(R.id.btn_select_all);
            Button btnUnselectAll = v.findViewById(R.id.btn_unselect_all);

            btnSelectAll.setOnClickListener(click->{
                selectedIds.clear();
                for (Selectable s : elements){
                    selectedIds.add(s.getId());
                }
                // A fresh adapter is set so every row redraws with the updated selectedIds.
                choiceList.setAdapter(new ElementListAdapter());
            });

            btnUnselectAll.setOnClickListener(click->{
                selectedIds.clear();
                choiceList.setAdapter(new ElementListAdapter());
            });

            super.createDialog(v);
        }
    }
}
