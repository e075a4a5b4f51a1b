/*
 * Looks up a scanned bar code in the background and reports the matching inventory line to a
 * callback. It first searches the lines of the inventory captured when the task is built. If none
 * matches, it queries the articles table on both bar-code columns and adds a line to the current
 * inventory for the first article returned. The callback's onPreExecute runs before the search.
 * onSearchEnded runs afterwards with the inventory, the line (null when nothing matched) and a
 * flag that is true only for an existing line.
 */
package fr.zalritia.commons.activities.inventaire;

import android.os.AsyncTask;
import android.util.Pair;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.CurrentInventaireHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;

import java.util.List;

public class InventaireBarCodeQueryExecutor extends AsyncTask<Void, Void, Pair<LMBInventaireLine, Boolean>> {

    private String barCode;
    private OnBarCodeResearsh onBarCodeResearsh;
    /**
     * Evaluated when the task is constructed, so the inventory searched in the loop is the one
     * current at creation, not at execution.
     */
    private LMBInventaire inventaire = CurrentInventaireHolder.getInstance().getCurrentInventaire();

    public InventaireBarCodeQueryExecutor(String barCode, OnBarCodeResearsh onBarCodeResearsh) {
        this.barCode = barCode;
        this.onBarCodeResearsh = onBarCodeResearsh;
    }

    @Override
    protected void onPreExecute() {
        onBarCodeResearsh.onPreExecute();
    }

    @Override
    protected Pair<LMBInventaireLine, Boolean> doInBackground(Void... voids) {
        // Returns on the first match, so if several lines share a code the earliest one in the
        // list wins.
        List<LMBInventaireLine> lines = inventaire.getInvLines();
        for(int i=0; i<inventaire.getInvLines().size(); i++){
            // equals() compares the bar code literally with the whole stored code.
            if(lines.get(i).getCodeBarre().equals(barCode)){
                return new Pair<>(lines.get(i), true);
            }
        }

        SearchEngine engine = new SearchEngine();
        // Both bar-code columns are tested against the same scanned value, grouped in one filter
        // before the WHERE clause is generated.
        MultiAbstractFilter usnFilter = new MultiAbstractFilter();
        usnFilter.addFilter(new ColumnFilter("articles", "code_barre1", new UniqueValuable(barCode)));
        usnFilter.addFilter(new ColumnFilter("articles", "code_barre2", new UniqueValuable(barCode)));
        engine.addFilter(usnFilter);
        List<LMBArticle> olds = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class, engine.generateWhereClause()));

        // Nothing found in the inventory or the database: the callback receives a null line and
        // must handle it.
        if (olds.isEmpty()) {
            return new Pair<>(null, false);
        }

        // When several articles match, only the first returned is added to the inventory.
        LMBInventaireLine line = CurrentInventaireHolder.getInstance().getCurrentInventaire().addInventaireLine(olds.get(0));
        return new Pair<>(line, false);
    }

    @Override
    protected void onPostExecute(Pair<LMBInventaireLine, Boolean> query) {
        // AsyncTask runs this on the UI thread, so the callback can update views directly.
        onBarCodeResearsh.onSearchEnded(inventaire, query.first, query.second);
    }

    public interface OnBarCodeResearsh {
        void onPreExecute();
        void onSearchEnded(LMBInventaire currentInventaire, LMBInventaireLine currentInventaireLine, boolean isNew);
    }
}
