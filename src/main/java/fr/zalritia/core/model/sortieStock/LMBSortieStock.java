/*
 * Models a stock exit: header fields in the base data map plus article lines kept in a separate
 * content table. Lines are merged by article id and written to the database as soon as they
 * change. validateSortieStock moves an exit from "ensaisie" to "validated", and cancelSortieStock
 * moves a validated one to "cancelled". Both start an AsyncTask that adjusts each article's stock
 * in the background, then sets status and dates, saves, sends an event and calls the listener on
 * the main thread. The validating flag stops a second task from starting while one runs.
 */
package fr.zalritia.core.model.sortieStock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.articles.LMBArticle;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LMBSortieStock extends LMBMetaModelWithContent<LMBSortieStockLine> {

    public static final Parcelable.Creator<LMBSortieStock> CREATOR = new Parcelable.Creator<LMBSortieStock>() {
        @Override
        public LMBSortieStock createFromParcel(Parcel in) {
            return new LMBSortieStock(in);
        }

        @Override
        public LMBSortieStock[] newArray(int size) {
            return new LMBSortieStock[size];
        }
    };

    public static final String SQL_TABLE = "stocks_sorties";

    public final static String PRIMARY = "id_stock_sortie";
    public final static String ID_SORTIE_STOCK_RAISON = "id_stk_sortie_raison";
    public final static String DATE_SAISIE = "date_saisie";
    public final static String DATE_VALIDATION = "date_validation";
    public final static String SORTIE_STATUT = "sortie_statut";

    /**
     * Set true before a task starts and reset in onPostExecute, so repeated validate or cancel
     * calls during a run are ignored.
     */
    private boolean validating = false;

    public static class Statut {
        public static final String EN_SAISIE = "ensaisie";
        public static final String VALIDATED = "validated";
        public static final String CANCELLED = "cancelled";
    }

    public LMBSortieStock() {
        super();
    }

    /**
     * A new exit takes the reason's key, stamps the entry date as now in request format, and
     * starts in the "ensaisie" status.
     */
    public LMBSortieStock(LMBSortieStockRaison raison) {
        super();
        setData(ID_SORTIE_STOCK_RAISON, raison.getKeyValue());
        setData(DATE_SAISIE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        setData(SORTIE_STATUT, Statut.EN_SAISIE);
    }

    public LMBSortieStockRaison getStockSortieRaison() {
        // Runs a database lookup on every call, using the stored reason id.
        return UIFront.getById(new LMBSimpleSelectById<>(LMBSortieStockRaison.class, getDataAsLong(ID_SORTIE_STOCK_RAISON)));
    }

    public void setSortieStockRaison(LMBSortieStockRaison sortie) {
        setData(ID_SORTIE_STOCK_RAISON, sortie.getKeyValue());
    }

    /**
     * matches tests the whole string as a regex; the status constants hold only letters, so this
     * acts as an exact comparison.
     */
    public boolean isInProgress() {
        return getDataAsString(SORTIE_STATUT).matches(Statut.EN_SAISIE);
    }

    public boolean isValidated() {
        return getDataAsString(SORTIE_STATUT).matches(Statut.VALIDATED);
    }

    public boolean isCancelled() {
        return getDataAsString(SORTIE_STATUT).matches(Statut.CANCELLED);
    }

    /**
     * An unknown status is returned as its raw stored text instead of a localized label.
     */
    public String getDisplayableSate(Context context) {
        if (isValidated()) {
            return CommonsCore.getResourceString(context, R.string.doc_state_validated);
        } else if (isCancelled()) {
            return CommonsCore.getResourceString(context, R.string.doc_state_cancel);
        } else if (isInProgress()) {
            return CommonsCore.getResourceString(context, R.string.in_progress);
        }
        return getDataAsString(SORTIE_STATUT);
    }

    /**
     * A value that fails to parse is logged and replaced by the current time, so callers always
     * get a date.
     */
    public Date getDateSaisie() {
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_SAISIE));
        } catch (ParseException e) {
            e.printStackTrace();
            return Calendar.getInstance().getTime();
        }
    }

    public Date getDateValidation() {
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_VALIDATION));
        } catch (ParseException e) {
            e.printStackTrace();
            return Calendar.getInstance().getTime();
        }
    }

    public void addArticle(LMBArticle a) {
        addArticle(a.getKeyValue(), 1);
    }

    public void addArticle(LMBArticle a, float qte) {
        addArticle(a.getKeyValue(), qte);
    }

    /**
     * If the article already has a line, its quantity grows, for example 2 + 1 = 3, and the row is
     * rewritten. Otherwise a new line linked to this exit's current key is appended and inserted,
     * so the exit needs its key before lines are added.
     */
    public void addArticle(long idArticle, float qte) {
        int i = indexOf(idArticle);
        if (i < 0) {
            LMBSortieStockLine l = new LMBSortieStockLine(idArticle, getKeyValue(), qte);
            addLine(l);
            l.insertRowInDatabase();
        } else {
            LMBSortieStockLine l = getLine(i);
            l.addQte(qte);
            l.updateRowInDatabase();
        }
    }

    /**
     * Removes only the first line with the article's id and deletes its row. Returning right after
     * the removal means the loop never resumes over the list it just changed.
     */
    public boolean removeArticle(LMBArticle a) {
        List<LMBSortieStockLine> lines = getContentList();
        for (LMBSortieStockLine l : lines) {
            if (l.getIdArticle() == a.getKeyValue()) {
                lines.remove(l);
                l.deleteRowInDatabase();
                return true;
            }
        }
        return false;
    }


    public int indexOf(LMBArticle a) {
        return indexOf(a.getKeyValue());
    }

    /**
     * Linear search by article id; -1 means no line yet, which addArticle uses to decide between
     * insert and update.
     */
    public int indexOf(long idArticle) {
        List<LMBSortieStockLine> lines = getContentList();
        for (int i = 0; i < lines.size(); i++) {
            if (idArticle == lines.get(i).getIdArticle()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reloads the line's article from the database and removes by that article's id.
     */
    @Override
    public boolean removeLine(LMBSortieStockLine item) {
        return removeArticle(item.getArticle());
    }

    /**
     * Nothing happens, and the listener is not called, unless the exit is still being entered and
     * no task is running.
     */
    public void validateSortieStock(OnSortieStockUpdatingListener listener) {
        if (isInProgress() && !validating) {
            validating = true;
            SortieStockUpdateTask task = new SortieStockUpdateTask(this, listener);
            task.execute();
        }
    }

    public void cancelSortieStock(OnSortieStockUpdatingListener listener) {
        // Cancelling needs a validated exit with at least one line; otherwise the call is silently
        // ignored.
        if (isValidated() && !getContentList().isEmpty() && !validating) {
            validating = true;
            SortieStockUpdateTask task = new SortieStockUpdateTask(this, listener);
            task.execute();
        }
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, ID_SORTIE_STOCK_RAISON, DATE_SAISIE, DATE_VALIDATION, SORTIE_STATUT};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getContentTableName() {
        return LMBSortieStockLine.SQL_TABLE;
    }

    @Override
    public LMBSortieStockLine fromJsonObject(JSONObject json) {
        return new LMBSortieStockLine(json);
    }

    public void setSortieStockLines(List<LMBSortieStockLine> lines) {
        setContentList(lines);
    }

    @Override
    public String getEvtModelName() {
        return "sortie_stock";
    }

    @Override
    public int getIdRefType() {
        return 43;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelableArray(getContentList().toArray(new LMBSortieStockLine[getContentList().size()]), flags);
    }

    protected LMBSortieStock(Parcel in) {
        super(in);
    }

    /**
     * Called on the main thread once the new status has been saved and sent.
     */
    public interface OnSortieStockUpdatingListener {
        void onUpdateStockFinished(LMBSortieStock sortie);
    }

    /**
     * Inner class, so it can reset the outer exit's validating flag when it finishes.
     */
    private class SortieStockUpdateTask extends AsyncTask<Void, Void, LMBSortieStock> {

        private boolean isValidation;
        private LMBSortieStock sortieStock;
        private OnSortieStockUpdatingListener sortieStockUpdatingListener;

        public SortieStockUpdateTask(LMBSortieStock sortie, OnSortieStockUpdatingListener listener) {
            sortieStock = sortie;
            sortieStockUpdatingListener = listener;
            //Si la sortie de stock est en saisie alors on valide sinon on annule
            if (sortie.isInProgress()) {
                isValidation = true;
            } else {
                isValidation = false;
            }
        }

        @Override
        protected LMBSortieStock doInBackground(Void... voids) {

            for (LMBSortieStockLine line : sortieStock.getContentList()) {
                LMBArticle article = line.getArticle();
                BigDecimal qte = new BigDecimal(line.getQte());
                if (isValidation) {
                    qte = qte.negate();
                }
                article.addStock(qte);
                QueryExecutor.update(article, false);

            }


            return sortieStock;
        }

        @Override
        protected void onPostExecute(LMBSortieStock sortie) {
            if (isValidation) {
                sortie.setData(SORTIE_STATUT, Statut.VALIDATED);
                sortie.setData(DATE_VALIDATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
                sortie.save();
                sortie.send(LMBEvent.Type.CREATE);
                validating = false;
            } else {
                sortie.setData(SORTIE_STATUT, Statut.CANCELLED);
                sortie.setData(DATE_VALIDATION, "");
                sortie.saveAndSend();
                validating = false;
            }
            sortieStockUpdatingListener.onUpdateStockFinished(sortie);
        }
    }
}
