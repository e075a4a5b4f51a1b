/*
 * Keeps an article form's stock field, a serial-management toggle and a serial-or-lot spinner in
 * step with a list of per-serial quantity holders. The constructor wires one shared listener to
 * all three widgets. For an existing article it also preloads a holder for each positive stock
 * entry and restores the toggle and spinner. Changing the spinner, or pressing Enter in the stock
 * field, reshapes the holder quantities for the chosen mode. It then opens the serial popup when
 * the stock differs from the last validated value. Callers run checkSerials before saving, then
 * read getSerialsQty and serialsHasChanged.
 */
package fr.zalritia.commons.activities.article;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.PopupGestionSerialInventaireNew;
import fr.zalritia.commons.activities.popup.PopupGestionSerialVenteNew;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapterHandlePrompt;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.holder.StocksHolder.LMBStockArticleSN;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.utils.SerialNumberUtils.EditSerialHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ZERO;

public class ArticleSerialsEditorHandler {

    private EditText edtStock;
    private Spinner spinnerGestionSN;
    private ToggleLabelCompoundView toggleGestionSN;
    private Activity context;
    private LMBArticle article;

    /**
     * Stock quantity the holders were last validated against; onChanged compares the stock field
     * with it to decide whether the popup is needed. It stays zero for a new article until a popup
     * validates.
     */
    private BigDecimal qtyBefore = BigDecimal.ZERO;
    /**
     * Per-serial quantities edited here; the popup's result replaces the whole list on validation,
     * so callers should read it again through getSerialsQty rather than keep an old reference.
     */
    private List<EditSerialHolder> newSerialsQty = new ArrayList<>();

    public ArticleSerialsEditorHandler(Activity context, LMBArticle article, EditText edtStock, Spinner spinnerGestionSN, ToggleLabelCompoundView toggleGestionSN){
        this.article = article;
        this.context = context;
        this.edtStock = edtStock;
        this.toggleGestionSN = toggleGestionSN;
        this.spinnerGestionSN = spinnerGestionSN;
        init();
    }

    private void init(){
        OnValideStock onValideStock = new OnValideStock();
        List<ItemGestionSN> items = new ArrayList<>();

        // 1 = serial number, 2 = lot number
        items.add(new ItemGestionSN(1, context.getString(R.string.create_article_numero_serie)));
        items.add(new ItemGestionSN(2, context.getString(R.string.numero_lot)));

        LMBAdvancedSpinnerAdapterHandlePrompt adapterHandleLabel = new LMBAdvancedSpinnerAdapterHandlePrompt<ItemGestionSN>(context.getString(R.string.choose), items);

        adapterHandleLabel.hidePrompt();
        spinnerGestionSN.setAdapter(adapterHandleLabel);
        spinnerGestionSN.setOnItemSelectedListener(onValideStock);

        toggleGestionSN.setOnToggledListener(onValideStock);
        edtStock.setOnEditorActionListener(onValideStock);

        // A null article or a key of -1 skips preloading, leaving qtyBefore at zero and the holder
        // list empty.
        if(article != null && article.getKeyValue() != -1){
            qtyBefore = GetterUtil.getBigDecimal(this.article.getStock());
            List<LMBStockArticleSN> stocksArticleSN = StocksHolder.getStocksArticleSN(article);
            for(LMBStockArticleSN stockSN : stocksArticleSN){
                // Entries with zero or negative quantity get no holder, so they are neither
                // reassigned in the popup nor counted by checkSerials.
                if (stockSN.qte.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                newSerialsQty.add(new EditSerialHolder(stockSN.idStockArticle, stockSN.qte, stockSN.qte, stockSN.qte, stockSN.serial, String.valueOf(stockSN.gestionSN)));
            }

            toggleGestionSN.setToggled(this.article.haveGestionSN());
            int i = ItemGestionSN.getIndexOf(items, this.article.getGestionSN());
            spinnerGestionSN.setSelection(i);
        }

        // Runs after the toggle is restored, so an existing article with serial management shows
        // the spinner at once.
        spinnerGestionSN.setVisibility(toggleGestionSN.isToggled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the selected item's value (1 serial, 2 lot), or 0 when nothing is selected or the
     * selection is not an ItemGestionSN; callers treat 0 as no mode chosen.
     */
    public int getSelectedGestionSN(){
        Object selectedItem = spinnerGestionSN.getSelectedItem();
        int re = 0;
        if(selectedItem instanceof ItemGestionSN){
            re =  ((ItemGestionSN)selectedItem).value;
        }
        return re;
    }

    public boolean serialsHasChanged(){
        return EditSerialHolder.hasChanged(newSerialsQty);
    }

    /**
     * A stock of zero or less zeroes every holder and opens no popup. Otherwise qtyBefore and the
     * list change only when the popup validates, so until then a later Enter still sees a stock
     * difference.
     */
    private void showPopupSerials(LMBArticle article){
        final BigDecimal newQty = GetterUtil.getBigDecimal(edtStock.getText().toString());
        int gestionSN = getSelectedGestionSN();

        if (newQty.compareTo(BigDecimal.ZERO) <= 0) {
            for (EditSerialHolder editSerialHolder : newSerialsQty) {
                editSerialHolder.setQteAfter(ZERO);
            }
            return;
        }

        PopupGestionSerialInventaireNew.showForEditArticle(context, newQty, newSerialsQty, gestionSN, article);
        PopupGestionSerialInventaireNew.addOnClosePopupSerialsListener(new PopupGestionSerialVenteNew.OnClosePopupSerialsListener() {
            @Override
            public void onValidate(List<EditSerialHolder> result) {
                qtyBefore = newQty;
                newSerialsQty = result;
            }
        });
    }

    /**
     * requestNewSerials is true for a spinner change, which forces the popup even when the stock
     * is unchanged.
     */
    private void onChanged(boolean requestNewSerials){
        int gestionSN = getSelectedGestionSN();

        if(gestionSN == 0){
            for (EditSerialHolder editSerialHolder : newSerialsQty) {
                editSerialHolder.setQteAfter(ZERO);
            }
            return;
        }

        // Lots hold at least one unit each and serials at most one: a holder at 3 becomes 1 in
        // serial mode, and a holder at 0 becomes 1 in lot mode.
        if(gestionSN == 2){
            for (EditSerialHolder editSerialHolder : newSerialsQty) {
                editSerialHolder.setQteAfter(ONE.max(editSerialHolder.getQteAfter()));
            }
        }else if(gestionSN == 1){
            for (EditSerialHolder editSerialHolder : newSerialsQty) {
                editSerialHolder.setQteAfter(ONE.min(editSerialHolder.getQteAfter()));
            }
        }

        BigDecimal newQty = GetterUtil.getBigDecimal(edtStock.getText().toString());
        BigDecimal qtyBef = GetterUtil.getBigDecimal(qtyBefore);

        if(requestNewSerials || qtyBef.compareTo(newQty) != 0){
            showPopupSerials(article);
        }
    }

    /**
     * Gate before saving. With the toggle absent or off, every holder is zeroed and the check
     * passes; with no mode chosen it fails. Otherwise the holders must sum to the stock field. For
     * example, stock 3 with holders at 1 and 1 sums to 2, so the popup opens and false is
     * returned.
     */
    public boolean checkSerials(){
        if(toggleGestionSN == null || !toggleGestionSN.isToggled()){
            for (EditSerialHolder editSerialHolder : newSerialsQty) {
                editSerialHolder.setQteAfter(ZERO);
            }
            return true;
        }
        int gestionSN = getSelectedGestionSN();
        if(gestionSN == 0){
            return false;
        }
        BigDecimal totalSerials = GetterUtil.getBigDecimal(edtStock.getText().toString());
        BigDecimal countQty = ZERO;
        for(EditSerialHolder editSerialHolder : newSerialsQty){
            countQty = countQty.add(editSerialHolder.getQteAfter());
        }

        // compareTo ignores scale, so a stock of 2 against a sum of 2.0 counts as equal.
        if (totalSerials.compareTo(countQty) != 0) {
            showPopupSerials(article);
            return false;
        }
        return true;
    }

    public List<EditSerialHolder> getSerialsQty() {
        return newSerialsQty;
    }

    /**
     * One instance serves the spinner, stock field and toggle, so the toggle handler can reset the
     * flag the spinner handler reads.
     */
    private class OnValideStock implements TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, ToggleButtonAnimation.OnButtonToggledListener {

        private boolean isSpinnerInited = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first selection callback after setup, or after toggling off, is ignored; only
            // later selections count as a user choice and force the popup.
            if(isSpinnerInited){
                onChanged(true);
            }
            isSpinnerInited = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (KeyboardUtils.pressedEnter(actionId, event)) {
                onChanged(false);
            }
            // Returning false leaves the event unconsumed, so the field's default editor action
            // still runs.
            return false;
        }

        @Override
        public void OnButtonToggled(ToggleButtonAnimation currentToggle, boolean isToggled) {
            spinnerGestionSN.setVisibility(isToggled ? View.VISIBLE : View.GONE);
            // Turning management off resets the flag and moves the spinner to its first item, so
            // the next selection callback is swallowed.
            if(!isToggled) {
                isSpinnerInited = false;
                spinnerGestionSN.setSelection(0);
            }
        }
    }

    /**
     * Spinner entry pairing a mode value with its label; toString() returns the label.
     */
    public static class ItemGestionSN {
        public int value;
        public String toString;

        ItemGestionSN(int value, String toString) {
            this.value = value;
            this.toString = toString;
        }

        @Override
        public String toString() {
            return this.toString;
        }

        /**
         * Returns the position of the first item whose value matches, or -1 when none does.
         */
        static int getIndexOf(List<ItemGestionSN> items, int searchedValue) {
            ItemGestionSN itemToReturn;
            for (int i = 0; i < items.size(); i++) {
                try {
                    itemToReturn = items.get(i);
                    if(itemToReturn.value == searchedValue){
                        return i;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            return -1;
        }
    }
}
