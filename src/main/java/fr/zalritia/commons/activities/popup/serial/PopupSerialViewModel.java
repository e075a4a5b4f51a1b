/*
 * Holds the state behind the serial dialog: the document line, its article, the selected-serials
 * adapter, the search adapter and the observer that receives the selected count. The dialog must
 * set the observer, then call initNumAdapter and initSearchAdapter, before any search or add,
 * because these methods dereference all three. Searches query stock serial rows and keep only
 * serials the sale may use and that are not already selected. validate rewrites the line's serials
 * from the selected list and saves the document.
 */
package fr.zalritia.commons.activities.popup.serial;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class PopupSerialViewModel {

    private LMBDocLineVente docline;
    private LMBArticle article;

    public Observable qteSaisieObservable = new Observable();
    /**
     * Receives the selected count as an Integer after init, after each add and after each removal.
     */
    private Observer qteSaisieObserver;

    private NumSerialAdapter numSerialAdapter;
    private SearchSerialAdapter searchSerialAdapter;

    PopupSerialViewModel(LMBDocLineVente docline, LMBArticle article) {
        this.docline = docline;
        this.article = article;
    }

    List<String> searchFilteredSerialTerms(String search) {
        List<String> result = new ArrayList<>();

        // An empty search returns nothing, before the allowed serials are loaded.
        if (search.isEmpty()) {
            return result;
        }

        // Serials the sale is allowed to pick from; a stock row that matches the search but is
        // absent here is discarded.
        List<SerialNumberUtils.EditSerialHolder> serialsBeforeChange = SerialNumberUtils.getQtySerialsBeforeChangeByStockSNForVente((LMBVente) docline.getDocument(), docline);

        // Double quotes are doubled so the search text stays inside the quoted literal
        String escapedSearch = search.replace("\"", "\"\"");
        // The length clause follows the article format: format 10 keeps only 10-character serials,
        // while format 0 or below keeps any non-empty serial. The LIKE wraps the search in
        // wildcards, so it matches anywhere in the serial.
        String q = "SELECT * FROM stocks_articles_sn " +
                "WHERE id_article = " + article.getKeyValue() + " " +
                (article.getGestionSNFormat() <= 0 ? "AND LENGTH(numero_serie) > 0 " : "AND LENGTH(numero_serie) = " + article.getGestionSNFormat() + " ") +
                "AND numero_serie LIKE \"%" + escapedSearch + "%\" " +
                "AND id_stock = " + article.getIdStock() + " " + ";";

        List<HashMap<String, Object>> list = QueryExecutor.rawSelect(q);
        for (HashMap<String, Object> map : list) {
            String serial = GetterUtil.getString(map, "numero_serie");
            // A linear scan over the allowed serials for each row; the break keeps a serial from
            // being added twice through duplicate holders.
            for (SerialNumberUtils.EditSerialHolder serialNumber : serialsBeforeChange) {
                if (serialNumber.getSN().equals(serial)) {
                    result.add(serial);
                    break;
                }
            }
        }
        filterResultFromSelected(result);
        return result;
    }

    void scanBarCode(Activity activity, View v, BarCodeListener listener) {
        KeyboardUtils.hideKeyboard(activity, v);
        ScannerUtils.startCamera(activity, listener);
    }

    /**
     * Removes in place every result already present in the selected adapter, so the search never
     * offers a serial twice.
     */
    void filterResultFromSelected(List<String> result) {
        Iterator<String> it = result.iterator();
        while (it.hasNext()){
            String res = it.next();
            for (String s: numSerialAdapter.getDatas()) {
                if (res.equals(s)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * The adapter appends into its own list, and the new count is then pushed to the dialog.
     */
    void addSelectedSerial(String serial) {
        List<String> newSerial = Arrays.asList(serial);
        numSerialAdapter.onDataAdded(newSerial);
        qteSaisieObserver.update(qteSaisieObservable, numSerialAdapter.getItemCount());
    }

    /**
     * The adapter has already deleted the row; this only reports the new count.
     */
    void removeSerial() {
        qteSaisieObserver.update(qteSaisieObservable, numSerialAdapter.getItemCount());
    }

    void updateSearchSerials(List<String> awaitingResults) {
        searchSerialAdapter.onNewDatas(awaitingResults);
    }

    int getSizeSelectedSerials() {
        return numSerialAdapter.getItemCount();
    }

    void removeFromSearch(String serial) {
        List<String> toRemove = Arrays.asList(serial);
        searchSerialAdapter.removeDatas(toRemove);
    }

    boolean validate() {
        List<String> serials = numSerialAdapter.getDatas();
        // Rejects only an excess: with a quantity of 3, four serials return false and leave the
        // line untouched, while two serials are saved.
        if (serials.size() > docline.getQuantity().intValue()) return false;

        List<String> allSerialID = new ArrayList<>();
        for (LMBDocLineVente.VentesContenuSN serial : docline.getSerials()) {
            allSerialID.add(serial.serial);
        }
        // Every existing serial is removed first, so the line ends with exactly the selected list,
        // deletions included.
        docline.removeSerials(allSerialID);

        for (String s: serials) {
            // Each serial is rebuilt against the current stock id from StocksHolder.
            SerialNumberUtils.EditSerialHolder holder = new SerialNumberUtils.EditSerialHolder(0L, BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ONE, s, "", StocksHolder.getIdStock());
            docline.changeSerialQuantity(holder);
        }

        // Persists the whole current document, not just this line.
        DocHolder.getInstance().doSaveOrUpdate();

        return true;
    }

    /**
     * Builds a fresh list of the line's current serial strings, so cross deletions do not change
     * the line until validate runs.
     */
    void initNumAdapter(PopupEditSerials.ItemRemovedListener itemRemovedListener) {
        List<String> serials = new ArrayList<>();
        for (LMBDocLineVente.VentesContenuSN serial : docline.getSerials() ) {
            serials.add(serial.serial);
        }

        numSerialAdapter = new NumSerialAdapter(serials, itemRemovedListener);
        // Requires setQteObserver to have been called first, since the count is pushed here
        // immediately.
        qteSaisieObserver.update(qteSaisieObservable, numSerialAdapter.getItemCount());
    }


    public NumSerialAdapter getNumAdapter() {
        return numSerialAdapter;
    }

    void initSearchAdapter(SearchSerialAdapter.OnClickItem onClickItem) {
        searchSerialAdapter = new SearchSerialAdapter(onClickItem);
    }

    SearchSerialAdapter getSearchAdapter() {
        return searchSerialAdapter;
    }

    void setQteObserver(Observer observer) {
        this.qteSaisieObserver = observer;
    }

}
