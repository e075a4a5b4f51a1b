package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level list of filters joined into one WHERE clause, AND by default.
 */
public class SearchEngine implements Parcelable {

    public enum SqliteSeparator {
        OR("OR"),
        AND("AND")
        ;

        SqliteSeparator(String sep) {
            this.sep = sep;
        }

        public String sep;

    }

    private List<AbstractFilter> whereClauseFilters;

    private SqliteSeparator sqliteSeparator = SqliteSeparator.AND;

    public boolean isEmpty() {
        return whereClauseFilters.isEmpty();
    }

    /**
     * Utilisé pour passer plusieurs colFilter dans un Dao il faut envoyer un objet de type SearchEngine contenant tous les filtres
     * contrairement au MultiAbstractFilter, on peut ajouter plusieurs filtres comme pour une clique CTRL+F (défaut linéaire AND)
     *
     */
    public SearchEngine() {
        whereClauseFilters = new ArrayList<>(0);
    }

    public void setSqliteSeparator(SqliteSeparator sqliteSeparator) {
        this.sqliteSeparator = sqliteSeparator;
    }

    public SearchEngine addFilter(AbstractFilter filter){
        whereClauseFilters.add(filter);
        return this;
    }

    /**
     * Copies the other engine's filters but not its separator.
     */
    public SearchEngine addSearchEngine(SearchEngine query){
        whereClauseFilters.addAll(query.whereClauseFilters);
        return this;
    }

    public String generateWhereClause(){

        StringBuilder whereClause = new StringBuilder();
        int size = whereClauseFilters.size();

        for (int i = 0; i < size ; i++) {
            String clause = whereClauseFilters.get(i).generateSqlitePart();
            // A null clause is skipped; the separator is only written before a following clause.
            if(clause != null) {
                // No WHERE keyword is added; the caller supplies it.
                if (whereClause.length() > 0) {
                    whereClause.append(' ').append(sqliteSeparator.sep).append(' ');
                }
                whereClause.append(clause);
            }
        }
        return whereClause.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+" : "+generateWhereClause();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The separator is written after the filters so a parceled engine keeps it.
        dest.writeParcelableArray(whereClauseFilters.toArray(new AbstractFilter[whereClauseFilters.size()]), flags);
        dest.writeString(sqliteSeparator.name());
    }

    protected SearchEngine(Parcel in) {
        // Entries that are not AbstractFilter are dropped without error.
        Parcelable[] colFilterArray = in.readParcelableArray(AbstractFilter.class.getClassLoader());
        this.whereClauseFilters = new ArrayList<>(colFilterArray.length);
        for (Parcelable parcelable : colFilterArray) {
            if (parcelable instanceof AbstractFilter) {
                this.whereClauseFilters.add((AbstractFilter) parcelable);
            }
        }
        this.sqliteSeparator = SqliteSeparator.valueOf(in.readString());
    }

    public static final Parcelable.Creator<SearchEngine> CREATOR = new Parcelable.Creator<SearchEngine>() {
        public SearchEngine createFromParcel(Parcel in) {
            return new SearchEngine(in);
        }

        public SearchEngine[] newArray(int size) {
            return new SearchEngine[size];
        }
    };
}
