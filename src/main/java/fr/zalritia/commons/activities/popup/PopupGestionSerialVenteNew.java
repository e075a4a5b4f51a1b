/*
 * A popup activity in which the user sets, for one sale line, how many units come from each serial
 * number or lot, so that the total matches the line quantity. The static entry points store the
 * article, the candidate entries and the target in InfosHolder, start the activity, set INSTANCE
 * and then register close listeners. onCreate copies that data and drops entries with no stock.
 * Every edit is clamped by setNewQuantityForSerial, then updateAffichage rebuilds the visible list
 * and refreshes the validate button. Validating or cancelling notifies the listeners, and dismiss
 * clears the shared state before onDismiss, which can chain to the next inconsistent line.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.utils.ComparatorUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PopupGestionSerialVenteNew extends RCPopupActivity implements View.OnClickListener, BarCodeListener, TextWatcher {

    /**
     * Holds the Intent of the pending popup from startIntent until dismiss. While it is non-null,
     * isPossible, showForVenteIfNeeded and PopupSerials.check refuse to open another popup.
     */
    protected static Intent INSTANCE;

    private ScannerUtils scanner;

    protected LMBArticle article;
    /**
     * liste des qté que l'ont peut choisir (seuls celles >0 doivent être visibles ici)
     */
    protected List<SerialNumberUtils.EditSerialHolder> qtySerials;
    protected List<SerialNumberUtils.EditSerialHolder> qtySerialsFiltered;
    /**
     * The subset of qtySerials that both adapters read: entries with a non-blank serial that pass
     * the search filter. It is rebuilt as a new list on every updateDisplayedList call, so it must
     * exist before any adapter is attached.
     */
    protected List<SerialNumberUtils.EditSerialHolder> qtySerialsDisplayed;
    /**
     * The line quantity that the summed qteAfter values must equal. Validate is enabled only on an
     * exact match, and any other total triggers the consistency warning on close.
     */
    protected BigDecimal qtyArticleTarget;


    /**
     * 1 selects serial mode, with one unit per serial shown as checkboxes and a second list of
     * selected serials. 2 selects lot mode, with a free quantity per lot. It is copied from
     * InfosHolder in set().
     */
    protected int gestionSN;

    protected View cross;
    protected EditText searchBar;
    protected DisplayUtils.Callback callback;

    protected TextView txtTotalLots;
    protected ListView listView;
    protected ListView listViewSelected;
    protected BaseAdapter listSerialsAdapter;
    protected BaseAdapter listSerialsSelectedAdapter;
    protected View clearSearch;
    protected View validate;
    protected TextView txtInfos;
    protected int nbItemsInPage = 8;

    protected List<OnClosePopupSerialsListener> onClosePopupSerialsListeners;

    protected ComparatorUtils.ComparatorField<SerialNumberUtils.EditSerialHolder> comparator;
    protected OnClickHeaderListener clickHeaderListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init and initContent, since initContent looks up every
        // view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_gestion_serials);
        // The scanner is created once here, started in onResume and destroyed in onPause, so scans
        // reach onBarCodeScanned only while the popup is in front.
        scanner = new ScannerUtils(this);
        InfosHolder.set(this);
        init();

        initContent();
    }

    /**
     * Runs after InfosHolder.set has filled qtySerials. Removing entries here changes that same
     * list object, which the holder also references.
     */
    protected void init() {
        //on enleve les item non dispo
        for (int i = qtySerials.size() -1; i >= 0 ; i--) {
            if(qtySerials.get(i).getQteEnStock().compareTo(BigDecimal.ZERO)<=0){
                qtySerials.remove(i);
            }
        }

        // The default sort is by serial number. OnClickHeaderListener may later switch the field.
        comparator = new ComparatorUtils.ComparatorField<>(SerialNumberUtils.EditSerialHolder.class, SerialNumberUtils.EditSerialHolder.ComparableFields.NUMERO_SERIE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.destroy();
    }

    protected void initContent(){

        // Serial mode uses two lists over the same qtySerialsDisplayed: the available list with
        // checkboxes (adapter mode 0) and the selected list (mode 1). Only this mode wires the
        // search bar, so searchBar stays null in lot mode.
        if(gestionSN == 1){
            findViewById(R.id.content_serials).setVisibility(View.VISIBLE);
            TextView popTitle = (TextView) findViewById(R.id.popup_title);
            popTitle.setText(getResources().getString(R.string.popup_gestion_serials_select_serie_title));

            listView = findViewById(R.id.listViewSerials);

            listSerialsAdapter = new ListSerialNumberAdapter(0);

            searchBar = findViewById(R.id.filter_search);
            searchBar.addTextChangedListener(this);
            clearSearch = findViewById(R.id.clearSearch);
            clearSearch.setOnClickListener(this);
            findViewById(R.id.search_bar_code_scan).setOnClickListener(this);

            // Builds qtySerialsDisplayed before the adapters are attached, because getCount reads
            // it.
            updateDisplayedList(true);

            listSerialsSelectedAdapter = new ListSerialNumberAdapter(1);
            listViewSelected = findViewById(R.id.listViewSerialsSelected);
            listViewSelected.setAdapter(listSerialsSelectedAdapter);
        }

        else if(gestionSN == 2){
            findViewById(R.id.content_lot).setVisibility(View.VISIBLE);
            TextView popTitle = (TextView) findViewById(R.id.popup_title);
            popTitle.setText(getResources().getString(R.string.popup_gestion_serials_select_lot_title));

            txtTotalLots = (TextView) findViewById(R.id.txtTotalLots);

            listView = findViewById(R.id.listViewLots);
            // The no-argument adapter leaves mode_serials at -1. In lot mode getView ignores the
            // mode.
            listSerialsAdapter = new ListSerialNumberAdapter();

            View header = findViewById(R.id.listViewLotsHeader);
            // The header reuses the row's columns, but only the stock and reference labels are
            // set. The quantity controls, which every lot row shows, are hidden here.
            header.findViewById(R.id.viewChangeQte).setVisibility(View.INVISIBLE);
            ((TextView)header.findViewById(R.id.txtEnStock)).setText(Html.fromHtml(getResources().getString(R.string.popup_gestion_serials_header_lot_stock)));
            ((TextView)header.findViewById(R.id.txtSerial)).setText(Html.fromHtml(getResources().getString(R.string.popup_gestion_serials_header_lot_ref)));


            updateDisplayedList(true);
        }

        validate = findViewById(R.id.yes_button);
        validate.setOnClickListener(this);
        cross = findViewById(R.id.cross);
        cross.setOnClickListener(this);

        txtInfos = (TextView) findViewById(R.id.message);
        // Attached after both branches, so listView must have been assigned by one of them.
        listView.setAdapter(listSerialsAdapter);
        // Sets the validate button's enabled state and the message from the initial totals.
        refreshInfos();

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Search runs through a delayed callback. Any pending one is cancelled first, so only the last
     * edit in a burst reaches updateAffichage.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(callback!=null){
            callback.cancel();
        }
        // A blank search refreshes almost at once (10) to restore the full list, while typed text
        // waits 300 before filtering.
        int delay = StringUtils.isBlank(s) ? 10 : 300;
        callback = new DisplayUtils.Callback(delay) {
            @Override
            public void call() {
                updateAffichage(true);
            }
        };

        // The clear button shows only while the search text is not empty. Tapping it sets the text
        // to "", which comes back through this method and refilters.
        clearSearch.setVisibility(s.length()>0 ?View.VISIBLE:View.GONE);

    }

    /**
     * Only entries currently displayed are searched, so a serial hidden by the search filter is
     * not matched. The barcode must equal the serial exactly. Only the first match gains one unit,
     * re-sorted and redrawn.
     */
    @Override
    public void onBarCodeScanned(String barcode) {
        for (SerialNumberUtils.EditSerialHolder editSerialHolder : qtySerialsDisplayed) {
            if(editSerialHolder.getSN().equals(barcode)){
                // In serial mode a second scan of the same serial leaves it at 1. In lot mode with
                // stock 3 and qteAfter 3, the requested 4 is clamped back to 3.
                setNewQuantityForSerial(editSerialHolder, editSerialHolder.getQteAfter().add(BigDecimal.ONE));
                updateAffichage(true);
                break;
            }
        }

    }

    /**
     * Every quantity edit goes through here: clamped to [0, stock], and in serial mode also capped
     * at 1. Example: stock 5 and a request of 7 gives 5 in lot mode and 1 in serial mode; a
     * request of -1 gives 0.
     */
    protected void setNewQuantityForSerial(SerialNumberUtils.EditSerialHolder serialNumber, BigDecimal newQte) {
        newQte = truncateQte(newQte, serialNumber.getQteEnStock());
        if(gestionSN == 1){
            serialNumber.setQteAfter(BigDecimal.ONE.min(newQte));
        }
        else {
            serialNumber.setQteAfter(newQte);
        }
    }


    @Override
    public void onClick(View v) {

        // The checks are separate ifs, not else-ifs. Each compares the clicked view with a
        // different stored view or id.
        if(v == validate){
            onClickValidate();
        }
        if(v == cross){
            onClickClose();
        }

        if (v.getId() == R.id.search_bar_code_scan) {
            ScannerUtils.startCamera(this, this);
        }

        if(v == clearSearch){
            searchBar.setText("");
        }


    }

    /**
     * Listeners receive the whole qtySerials list, including entries hidden by the search filter,
     * not just the displayed ones. The validate button is enabled only when the totals match, so
     * this normally runs with a consistent total.
     */
    protected void onClickValidate() {
        if(onClosePopupSerialsListeners!=null){
            for (OnClosePopupSerialsListener onClosePopupSerialsListener: onClosePopupSerialsListeners){
                onClosePopupSerialsListener.onValidate(qtySerials);
            }
        }
        dismiss();
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back closes the popup as its cross does; finishing without dismiss() would leave
        // INSTANCE set, and no serials popup could be opened again.
        onClickClose();
        return true;
    }

    /**
     * Each warning check returns true when it has opened a dialog. The close is then left to that
     * dialog's buttons.
     */
    protected void onClickClose() {
        if(openPopupWarningConsistency()){
            return;
        }
        // openPopupWarningNotSaved returns false here, so closing with a consistent total goes
        // straight to cancel.
        if(openPopupWarningNotSaved()){
            return;
        }
        cancel();
    }

    /**
     * Notifies onCancel without calling onValidate, so the edited quantities are not applied by
     * OnClosePopupSerialsListenerForVente. dismiss then fires onDismiss.
     */
    protected void cancel(){
        if(onClosePopupSerialsListeners!=null){
            for (OnClosePopupSerialsListener onClosePopupSerialsListener: onClosePopupSerialsListeners){
                onClosePopupSerialsListener.onCancel();
            }
        }
        dismiss();
    }

    /**
     * INSTANCE and the holder must be cleared before the onDismiss callbacks run, because they may
     * open the next popup. The listeners are dropped afterwards so that none of them fires twice.
     */
    protected void dismiss(){
        // If the listener list is already null, as on a second call, the holder is not touched and
        // only finish runs.
        INSTANCE = null;
        if(onClosePopupSerialsListeners!=null){
            InfosHolder.clear();
            for (OnClosePopupSerialsListener onClosePopupSerialsListener: onClosePopupSerialsListeners){
                onClosePopupSerialsListener.onDismiss();
            }
            onClosePopupSerialsListeners.clear();
            onClosePopupSerialsListeners = null;
        }
        finish();
    }


    /**
     * Opens a warning when the selected total differs from qtyArticleTarget. Example: a target of
     * 3 with 2 units chosen shows the dialog and returns true.
     */
    protected boolean openPopupWarningConsistency(){
        if(qtyArticleTarget.compareTo(getQtySerialsChanged()) != 0) {
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice
                    (getResources().getString(R.string.popup_gestion_serials_warning_message),
                            getResources().getString(R.string.popup_gestion_serials_warning_title));
            Boolean forceSerial = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.FORCE_SERIALS_CONSISTENCY);
            // When consistency is forced, the "no" button cancels the popup, and "poursuivre" only
            // closes the warning so the user keeps editing.
            if (forceSerial){
                yesNoPopupNice.setNoButtonText(getResources().getString(R.string.popup_gestion_serials_warning_force_no));
                yesNoPopupNice.setYesButtonText(getResources().getString(R.string.poursuivre));
                yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean validate) {
                        if(!validate){
                            cancel();
                        }
                    }
                });
            }
            else {
                // When it is not forced, "quitter" cancels the popup, and the other button leaves
                // the user in the popup.
                yesNoPopupNice.setNoButtonText(getResources().getString(R.string.popup_gestion_serials_warning_not_force_no));
                yesNoPopupNice.setYesButtonText(getResources().getString(R.string.quitter));
                yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean validate) {
                        if(validate){
                            cancel();
                        }
                    }
                });
            }
            yesNoPopupNice.show(this);
            return true;
        }
        return false;
    }

    /**
     * @return si les checkbox ou qté sur les serials ont été modifiées
     */
    protected boolean openPopupWarningNotSaved(){
        return false;
    }

    /**
     * Compares the totals first. Equal totals can still hide changes; for example, moving one unit
     * from lot A to lot B keeps the sum, so the per-item check in EditSerialHolder.hasChanged
     * follows.
     */
    protected boolean hasSerialsChanged(){
        if(getQtySerialsChanged().compareTo(getQtySerialsBeforeChange()) != 0){
            return true;
        }
        return SerialNumberUtils.EditSerialHolder.hasChanged(qtySerials);
    }

    protected void refreshInfos(){
        // Validation requires an exact BigDecimal comparison with the target. The button is dimmed
        // to half opacity and disabled otherwise.
        boolean canValidate = getQtySerialsChanged().compareTo(qtyArticleTarget)==0;

        validate.setAlpha(canValidate?1:0.5f);
        validate.setEnabled(canValidate);

        refreshTxtInfos();
    }

    /**
     * txtTotalLots is found only in lot mode, so the running total is shown only there. The text
     * variable then gets the mode-specific message, and bold markup is applied through
     * Html.fromHtml.
     */
    protected void refreshTxtInfos(){
        String text = "";
        if(txtTotalLots!=null){
            String tmp = getResources().getString(R.string.popup_gestion_serials_total_lots, "<b>" + getQtySerialsChanged().toPlainString() + "</b>");
            text = tmp;
            txtTotalLots.setText(Html.fromHtml(tmp));
        }
        if(gestionSN == 2){
            text = getResources().getString(R.string.popup_gestion_serials_message_lots, "<b>" + qtyArticleTarget.toPlainString() + "</b>");
        }
        else if(gestionSN == 1){
            text = getResources().getString(R.string.popup_gestion_serials_message_series, "<b>" + qtyArticleTarget.toPlainString() + "</b>");
        }
        txtInfos.setText(Html.fromHtml(text));
    }

    /**
     * Sums qteAfter over every remaining entry, not only those displayed, so a search filter never
     * changes the total or the validate state.
     */
    protected BigDecimal getQtySerialsChanged(){
        BigDecimal res = BigDecimal.ZERO;
        for (SerialNumberUtils.EditSerialHolder item : qtySerials) {
            res = res.add(item.getQteAfter());
        }
        return res;
    }

    /**
     * Same sum over qteBefore, the quantities the entries held when the popup opened.
     */
    protected BigDecimal getQtySerialsBeforeChange(){
        BigDecimal res = BigDecimal.ZERO;
        for (SerialNumberUtils.EditSerialHolder item : qtySerials) {
            res = res.add(item.getQteBefore());
        }
        return res;
    }


    /**
     * mode_serials is -1 for the lot list, 0 for the available serials and 1 for the selected
     * serials. All three read the same qtySerialsDisplayed, so their counts are equal.
     */
    public class ListSerialNumberAdapter extends BaseAdapter {

        private int mode_serials = -1;
        private LinearLayout.LayoutParams layoutRemoved;

        public ListSerialNumberAdapter() {
        }

        public ListSerialNumberAdapter(int mode_serials) {
            this.mode_serials = mode_serials;
            if(mode_serials==1){
                layoutRemoved = new LinearLayout.LayoutParams(0, 0);
            }
        }

        /**
         * One instance is made per row on each getView call and bound to that row's entry. Every
         * path ends in setNewQuantityForSerial followed by updateAffichage(false), which refreshes
         * without re-sorting.
         */
        private class SerialAdapterListener implements TextView.OnEditorActionListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
            private SerialNumberUtils.EditSerialHolder stockSN;

            public SerialAdapterListener(SerialNumberUtils.EditSerialHolder stockSN) {
                this.stockSN = stockSN;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.plusSerials) {
                    setNewQuantityForSerial(stockSN, stockSN.getQteAfter().add(BigDecimal.ONE));
                    updateAffichage(false);
                }
                if (v.getId() == R.id.minusSerials) {
                    setNewQuantityForSerial(stockSN, stockSN.getQteAfter().subtract(BigDecimal.ONE));
                    updateAffichage(false);
                }
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Applies the typed quantity on the Enter key or the IME done action. The text is
                // parsed by GetterUtil and then clamped like any other edit. Returning false
                // leaves the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    setNewQuantityForSerial(stockSN, GetterUtil.getBigDecimal(v.getText().toString()));
                    updateAffichage(false);
                }
                return false;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a serial requests 1 unit and unchecking requests 0. Serial mode caps
                // the value at 1 either way.
                setNewQuantityForSerial(stockSN, isChecked ? BigDecimal.ONE : BigDecimal.ZERO);
                updateAffichage(false);
            }
        }

        @Override
        public int getCount() {
            return qtySerialsDisplayed.size();
        }

        @Override
        public SerialNumberUtils.EditSerialHolder getItem(int position) {
            return qtySerialsDisplayed.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused: a fresh row is inflated on every call, so no listener from an
         * earlier entry stays attached to a row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SerialNumberUtils.EditSerialHolder serialNumber = getItem(position);
            SerialAdapterListener listener = new SerialAdapterListener(serialNumber);

            TextView serialNumberTV = null;

            View view = convertView;

            if(gestionSN == 1){
                if(mode_serials == 0) {
                    view = View.inflate(PopupGestionSerialVenteNew.this, R.layout.popup_gestion_serial_number_item_serie, null);

                    CustomCheckbox cbSelectSerial = view.findViewById(R.id.checkboxSelectSerial);
                    cbSelectSerial.setVisibility(View.VISIBLE);
                    // The checked state is set before the listener is attached, so drawing the row
                    // does not trigger a quantity change.
                    cbSelectSerial.setChecked(serialNumber.getQteAfter().compareTo(BigDecimal.ONE) == 0);
                    cbSelectSerial.setOnCheckedChangeListener(listener);
                    serialNumberTV = view.findViewById(R.id.txtSerial);
                }
                else if(mode_serials == 1) {
                    // The selected list keeps one row per displayed entry. Entries with fewer than
                    // 1 unit get the layout named empty, and their serial text is not set.
                    if(serialNumber.getQteAfter().compareTo(BigDecimal.ONE)>=0) {
                        view = View.inflate(PopupGestionSerialVenteNew.this, R.layout.popup_gestion_serial_number_item_serie, null);
                        view.findViewById(R.id.imgCheck).setVisibility(View.VISIBLE);
                        serialNumberTV = view.findViewById(R.id.txtSerial);
                    }
                    else{
                        view = View.inflate(PopupGestionSerialVenteNew.this, R.layout.empty, null);
                    }
                }
            }
            else if(gestionSN == 2){
                view = View.inflate(PopupGestionSerialVenteNew.this, R.layout.popup_gestion_serial_number_item_lot, null);
                view.findViewById(R.id.viewChangeQte).setVisibility(View.VISIBLE);

                EditText editText = (EditText) view.findViewById(R.id.qteSerials);
                // The field shows the current qteAfter. A typed value is applied only through
                // onEditorAction.
                editText.setText(serialNumber.getQteAfter().toPlainString());
                editText.setOnEditorActionListener(listener);

                view.findViewById(R.id.plusSerials).setOnClickListener(listener);
                view.findViewById(R.id.minusSerials).setOnClickListener(listener);
                ((TextView) view.findViewById(R.id.txtEnStock)).setText(serialNumber.getQteEnStock().toPlainString());

                serialNumberTV = view.findViewById(R.id.txtSerial);
            }

            if(serialNumberTV!=null) {
                serialNumberTV.setText(serialNumber.getSN());
            }

            return view;
        }
    }


    /**
     * Sorting, when asked, reorders the full qtySerials, and the displayed list is then rebuilt
     * from it in that order.
     */
    protected void updateDisplayedList(boolean sort){
        if(sort){
            Collections.sort(qtySerials, comparator);
        }
        qtySerialsDisplayed = new ArrayList<>();
        applyFilter();
    }

    protected void applyFilter(){
        // The filter is lower-cased, and the serial is lower-cased before the match, so matching
        // ignores case. In lot mode searchBar is null and the filter is empty.
        String filter = searchBar==null?"": GetterUtil.getString(searchBar.getText()).toLowerCase();
        for (SerialNumberUtils.EditSerialHolder item : qtySerials) {
            // The filter applies only when it is non-blank and longer than one character. A single
            // letter shows everything, while "ab" keeps a serial such as "XAB12".
            if (!StringUtils.isBlank(filter) && filter.length()>1 && !item.getSN().toLowerCase().contains(filter)){
                continue;
            }
            // Entries with a blank serial are never displayed in any mode.
            if(StringUtils.isNotBlank(item.sn)){
                qtySerialsDisplayed.add(item);
            }
        }
        qtySerialsFiltered = new ArrayList<>();
        qtySerialsFiltered.addAll(qtySerialsDisplayed);
    }


    /**
     * Called after each edit, scan, search or sort change. Both adapters are notified, and the
     * validate state and message are recomputed.
     */
    protected void updateAffichage(boolean sort) {
        updateDisplayedList(sort);
        if(listSerialsAdapter!=null){
            listSerialsAdapter.notifyDataSetChanged();
        }
        if(listSerialsSelectedAdapter!=null){
            listSerialsSelectedAdapter.notifyDataSetChanged();
        }

        refreshInfos();
    }

    protected BigDecimal truncateQte(BigDecimal newQte, BigDecimal maxQte){
        // Clamps newQte to the range [0, maxQte]. Example: newQte 7 with maxQte 4 gives 4, and
        // newQte -2 gives 0.
        return BigDecimal.ZERO.max(newQte.min(maxQte));
    }

    /**
     * Maps header views to a sort field name and to the label that shows the sort arrow. Clicking
     * a mapped header sets the comparator field, re-sorts, and redraws every label.
     */
    protected class OnClickHeaderListener implements View.OnClickListener {
        private HashMap<View, String> sortByView  = new HashMap<>();
        private HashMap<View, TextView> txtByView  = new HashMap<>();

        public void addSortByView(View view, String sortBy, TextView textView){
            view.setOnClickListener(this);
            this.sortByView.put(view, sortBy);
            this.txtByView.put(view, textView);
            // Adds a trailing placeholder that setFleche immediately replaces. setFleche always
            // drops exactly one last character before appending.
            textView.append(" " + getResources().getString(R.string.espace));
            setFleche(textView, sortBy, comparator.getFieldName());
        }

        @Override
        public void onClick(View v) {
            if(v!=null && sortByView.containsKey(v)){
                comparator.setFieldName(sortByView.get(v));
                updateAffichage(true);

                 for (Map.Entry<View, TextView> entry : txtByView.entrySet()) {
                    setFleche(entry.getValue(), sortByView.get(entry.getKey()), comparator.getFieldName());
                }

            }
        }

        /**
         * Removes the label's last character, then appends an up or down arrow if this header's
         * field is the active one. The direction follows comparator.getReverse(); otherwise the
         * espace string is appended.
         */
        private void setFleche(TextView textView, String curentSortBy, String newSortBy){
            String txtHeader = textView.getText().toString();
            txtHeader = txtHeader.substring(0, txtHeader.length()-1);
            txtHeader = curentSortBy.equals(newSortBy) ? (txtHeader + getResources().getString(comparator.getReverse()?R.string.fleche_down:R.string.fleche_up)) : txtHeader + getResources().getString(R.string.espace);
            textView.setText(txtHeader);
        }
    }



    /**
     * When no popup is pending, InfosHolder throws and the listener is silently not registered. It
     * must be called after startIntent.
     */
    public static void addOnClosePopupSerialsListener(OnClosePopupSerialsListener onClosePopupSerialsListener){
        try{
            InfosHolder.addOnClosePopupSerialsListener(onClosePopupSerialsListener);
        }
        catch (Exception e){

        }
    }

    /**
     * If save throws because a popup is still pending, nothing is started and INSTANCE keeps its
     * value. INSTANCE is set only after the activity was started.
     */
    protected static void startIntent(Class popupActivity, Activity activity, LMBArticle article, List<SerialNumberUtils.EditSerialHolder> qtySerials, BigDecimal quantity, int gestionSN) {
        try {
            InfosHolder.save(article, qtySerials, quantity, gestionSN);
            Intent intent = new Intent(activity, popupActivity);
            activity.startActivityForResult(intent, 0);
            INSTANCE = intent;
        } catch (Exception e) {
        }
    }

    /**
     * @return si on a affiché un popup
     */
    public static boolean showForVenteIfNeeded(Activity activity, LMBVente document, final List<Long> articlesNotToCheck){
        // Handles one inconsistent line at a time. Lines whose article id is in articlesNotToCheck
        // are skipped, and the first other line failing checkSerialsConsistency gets a popup.
        if(INSTANCE!=null){
            return false;
        }
        if(document == null){
            return false;
        }
        for (LMBDocLineVente docLineVente : document.getContentList()) {
            if(articlesNotToCheck != null && articlesNotToCheck.contains((Long)docLineVente.getArticle().getKeyValue())){
                continue;
            }
            if(!docLineVente.checkSerialsConsistency()){
                startIntent(PopupGestionSerialVenteNew.class, activity, docLineVente.getArticle(), SerialNumberUtils.getQtySerialsBeforeChangeByStockSNForVente(document, docLineVente), docLineVente.getQuantity(), docLineVente.getArticle().getGestionSN());
                // On dismiss, after validate or cancel, the article just handled is added to a
                // copy of the exclusion list and the scan restarts. Example: with lines A and B
                // inconsistent, A opens first, closing it opens B, and closing B finds nothing.
                addOnClosePopupSerialsListener(new OnClosePopupSerialsListenerForVente(document, docLineVente){
                    @Override
                    public void onDismiss() {
                        // A new list is built so the caller's articlesNotToCheck is never
                        // modified.
                        List<Long> articlesNotToCheck2 = new ArrayList<>();
                        if(articlesNotToCheck!=null) {
                            articlesNotToCheck2.addAll(articlesNotToCheck);
                        }
                        articlesNotToCheck2.add((Long)docLineVente.getArticle().getKeyValue());

                        // INSTANCE has already been cleared by dismiss at this point, so this
                        // nested call is not blocked by the INSTANCE check.
                        PopupGestionSerialVenteNew.showForVenteIfNeeded(activity, document, articlesNotToCheck2);
                    }
                });
                return true;
            }

        }
        return false;
    }

    /**
     * @return si on a affiché un popup
     */
    public static boolean showForDocLineIfNeeded(Activity activity, LMDocument document, LMBDocLineVente docLineVente){
        // Opens the popup only when it is possible and consistency is forced by configuration.
        if(!isNeeded(document, docLineVente)){
            return false;
        }
        return showForDocLine(activity, document, docLineVente);
    }


    /**
     * @return si on a affiché un popup
     */
    public static boolean showForDocLine(Activity activity, LMDocument document, LMBDocLineVente docLineVente){
        // Skips the forced-consistency check that showForDocLineIfNeeded adds. The document is
        // cast to LMBVente to gather the candidate entries.
        if(isPossible(document, docLineVente)) {
            startIntent(PopupGestionSerialVenteNew.class, activity, docLineVente.getArticle(), SerialNumberUtils.getQtySerialsBeforeChangeByStockSNForVente((LMBVente) document, docLineVente), docLineVente.getQuantity(), docLineVente.getArticle().getGestionSN());
            addOnClosePopupSerialsListener(new OnClosePopupSerialsListenerForVente(document, docLineVente));
            return true;
        }
        return false;
    }


    /**
     * Refuses when a popup is pending, when the document or line is missing, when the quantity is
     * 0 or negative, or when the article has no serial or lot management.
     */
    private static boolean isPossible(LMDocument document, LMBDocLineVente docLineVente){
        if(INSTANCE!=null){
            return false;
        }
        if(document == null){
            return false;
        }
        if(docLineVente == null){
            return false;
        }
        if(docLineVente.getQuantity().compareTo(BigDecimal.ZERO)<=0){
            return false;
        }
        if(!docLineVente.getArticle().haveGestionSN()){
            return false;
        }
        return true;
    }

    private static boolean isNeeded(LMDocument document, LMBDocLineVente docLineVente){
        if(!isPossible(document, docLineVente)){
            return false;
        }
        // The configuration value is unboxed directly in the if.
        Boolean forceSerial = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.FORCE_SERIALS_CONSISTENCY);
        if(!forceSerial) {
            return false;
        }
        return true;
    }


    /**
     * Callbacks run on close in this order: onValidate or onCancel, then onDismiss. All are no-ops
     * unless overridden.
     */
    public static abstract class OnClosePopupSerialsListener {
        public void onValidate(List<SerialNumberUtils.EditSerialHolder> qtySerials){
        }
        public void onCancel() {
        }
        public void onDismiss() {
        }
    }

    private static class OnClosePopupSerialsListenerForVente extends OnClosePopupSerialsListener{

        private LMDocument document;
        private LMBDocLineVente docLineVente;

        public OnClosePopupSerialsListenerForVente(LMDocument document, LMBDocLineVente docLineVente) {
            this.document = document;
            this.docLineVente = docLineVente;
        }

        @Override
        public void onValidate(List<SerialNumberUtils.EditSerialHolder> qtySerials) {
            boolean hasChanged = false;
            for (SerialNumberUtils.EditSerialHolder item : qtySerials) {
                // changeSerialQuantity is called first in the condition, so it runs for every
                // entry even after an earlier one changed. The document is then saved once if any
                // entry changed.
                if(docLineVente.changeSerialQuantity(item) || hasChanged){
                    hasChanged = true;
                }
            }
            if(hasChanged) {
                document.doSaveOrUpdate();
            }
        }

    }

    public static class PopupSerials{

        private LMBVente vente;
        private List<Long> articlesNotToCheck;

        /**
         * Returns null when the sale is consistent and consistency is not forced, when a popup is
         * pending, or when no non-excluded line is inconsistent. Otherwise the returned object can
         * open the popups later through show.
         */
        public static PopupSerials check(LMBVente vente, final List<Long> articlesNotToCheck){
            if(vente.checkSerialsConsistency() && !MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.FORCE_SERIALS_CONSISTENCY)){
                return null;
            }
            if(INSTANCE!=null){
                return null;
            }
            if(vente == null){
                return null;
            }
            for (LMBDocLineVente docLineVente : vente.getContentList()) {
                if(articlesNotToCheck != null && articlesNotToCheck.contains((Long)docLineVente.getArticle().getKeyValue())){
                    continue;
                }
                if(!docLineVente.checkSerialsConsistency()){
                    return new PopupSerials(vente, articlesNotToCheck);
                }

            }
            return null;
        }

        private PopupSerials(LMBVente vente, List<Long> articlesNotToCheck) {
            this.vente = vente;
            this.articlesNotToCheck = articlesNotToCheck;
        }

        /**
         * Makes the same walk as showForVenteIfNeeded, but keeps the growing exclusion list in
         * this object. Each onDismiss adds the handled article and calls show again, until no
         * inconsistent line is left.
         */
        public void show(Activity activity) {
            for (LMBDocLineVente docLineVente : vente.getContentList()) {
                if(articlesNotToCheck != null && articlesNotToCheck.contains((Long)docLineVente.getArticle().getKeyValue())){
                    continue;
                }
                if(!docLineVente.checkSerialsConsistency()){
                    startIntent(PopupGestionSerialVenteNew.class, activity, docLineVente.getArticle(), SerialNumberUtils.getQtySerialsBeforeChangeByStockSNForVente(vente, docLineVente), docLineVente.getQuantity(), docLineVente.getArticle().getGestionSN());
                    addOnClosePopupSerialsListener(new OnClosePopupSerialsListenerForVente(vente, docLineVente){
                        @Override
                        public void onDismiss() {
                            List<Long> articlesNotToCheck2 = new ArrayList<>();
                            if(articlesNotToCheck!=null) {
                                articlesNotToCheck2.addAll(articlesNotToCheck);
                            }
                            articlesNotToCheck2.add((Long)docLineVente.getArticle().getKeyValue());

                            PopupSerials.this.articlesNotToCheck = articlesNotToCheck2;
                            PopupSerials.this.show(activity);
                        }
                    });
                    return;
                }

            }
        }
    }


    /**
     * Passes the popup's inputs through static fields instead of the Intent. All fields are filled
     * by save and reset by clear, and any field left set makes the next save fail.
     */
    private static class InfosHolder {

        private static LMBArticle article;
        private static List<SerialNumberUtils.EditSerialHolder> qtySerials;
        private static BigDecimal qtyArticleTarget;
        private static List<OnClosePopupSerialsListener> onClosePopupSerialsListeners;
        private static Integer gestionSN;

        /**
         * Throws when any field is still set, meaning a popup was started and is not dismissed
         * yet. The caller swallows that exception, so a second popup is never opened while one is
         * pending.
         */
        public static void save(LMBArticle article, List<SerialNumberUtils.EditSerialHolder> qtySerials, BigDecimal qtyArticleTarget, int gestionSN) throws Exception{
            if(InfosHolder.article != null
                    || InfosHolder.qtySerials != null
                    || InfosHolder.qtyArticleTarget != null
                    || InfosHolder.gestionSN != null
                    || onClosePopupSerialsListeners != null){
                throw new Exception();
            }
            InfosHolder.article = article;
            InfosHolder.qtySerials = qtySerials;
            InfosHolder.qtyArticleTarget = qtyArticleTarget;
            InfosHolder.gestionSN = gestionSN;
            onClosePopupSerialsListeners = new ArrayList<>();
        }

        /**
         * Only works between save() and dismiss(); the popup copies the listeners in set(), so
         * they must be added right after startIntent, before the activity is created.
         */
        public static void addOnClosePopupSerialsListener(OnClosePopupSerialsListener onClosePopupSerialsListener) throws Exception {
            if(onClosePopupSerialsListeners == null){
                throw new Exception();
            }
            onClosePopupSerialsListeners.add(onClosePopupSerialsListener);
        }

        /**
         * Hands the static data saved by save() to the newly created popup. The holder keeps it
         * until dismiss(), so a popup created again (the screen turned) gets it too. It must run
         * in onCreate before init(), since init() reads qtySerials.
         */
        public static void set(PopupGestionSerialVenteNew instance){
            instance.article = article;
            instance.qtySerials = qtySerials;
            instance.qtyArticleTarget = qtyArticleTarget;
            instance.gestionSN = gestionSN;
            instance.onClosePopupSerialsListeners = new ArrayList<>();
            // Copies the listeners into a new list, because clear() in dismiss() empties and
            // drops the holder's own list before the popup calls them.
            instance.onClosePopupSerialsListeners.addAll(onClosePopupSerialsListeners);
        }

        /**
         * Called from dismiss before onDismiss runs. Resetting every field lets the next save
         * succeed, which the chained popups rely on.
         */
        private static void clear(){
            article = null;
            qtySerials = null;
            qtyArticleTarget = null;
            gestionSN = null;
            onClosePopupSerialsListeners.clear();
            onClosePopupSerialsListeners = null;
        }

    }
}
