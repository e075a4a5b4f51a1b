/*
 * Groups any number of filters into one parenthesised clause joined by a single separator, so it
 * can sit inside a SearchEngine or another group as one filter. Filters are rendered in insertion
 * order each time generateSqlitePart runs. Parceling writes the filters as an array followed by
 * the separator's enum name, and the Parcel constructor reads them back in that order.
 */
package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MultiAbstractFilter extends AbstractFilter {

    private List<AbstractFilter> columnFilters;

    /**
     * Defaults to OR, the opposite of SearchEngine's AND default, so a group matches rows that
     * pass any member unless set otherwise.
     */
    private SearchEngine.SqliteSeparator sqliteSeparator = SearchEngine.SqliteSeparator.OR;

    /**
     * Utilisé pour passer plusieurs colFilter dans un Dao il faut envoyer un objet de type MultiAbstractFilter contenant tous les filtres
     *
     */
    public MultiAbstractFilter() {
        columnFilters = new ArrayList<>(0);
    }

    public void setSqliteSeparator(SearchEngine.SqliteSeparator sqliteSeparator) {
        this.sqliteSeparator = sqliteSeparator;
    }

    /**
     * Returns this so additions can be chained; duplicates and nested groups are kept as given.
     */
    public MultiAbstractFilter addFilter(AbstractFilter filter){
        columnFilters.add(filter);
        return this;
    }

    @Override
    public String generateSqlitePart() {

        int size = columnFilters.size();

        if(size == 0)
            return null;

        StringBuilder whereClause = new StringBuilder(BRACKET_OPEN);
        for (int i = 0; i < size ; i++) {
            String clause = columnFilters.get(i).generateSqlitePart();
            whereClause.append(clause);
            if(i < size - 1){
                // The separator goes only between clauses: filters A and B give "(A OR B)", while
                // a single filter A gives "(A)".
                whereClause.append(SPACE).append(sqliteSeparator.sep).append(SPACE);
            }
        }
        whereClause.append(BRACKET_CLOSE);
        return whereClause.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The separator is written after the filters so a parceled copy keeps it.
        dest.writeParcelableArray(columnFilters.toArray(new AbstractFilter[columnFilters.size()]), flags);
        dest.writeString(sqliteSeparator.name());
    }

    protected MultiAbstractFilter(Parcel in) {
        super(in);
        Parcelable[] colFilterArray = in.readParcelableArray(AbstractFilter.class.getClassLoader());
        this.columnFilters = new ArrayList<>(colFilterArray.length);
        for (Parcelable parcelable : colFilterArray) {
            // Entries that are not AbstractFilter instances are dropped, so the rebuilt list can
            // be shorter than the parceled array.
            if (parcelable instanceof AbstractFilter) {
                this.columnFilters.add((AbstractFilter) parcelable);
            }
        }
        this.sqliteSeparator = SearchEngine.SqliteSeparator.valueOf(in.readString());
    }

    public static final Parcelable.Creator<MultiAbstractFilter> CREATOR = new Parcelable.Creator<MultiAbstractFilter>() {
        public MultiAbstractFilter createFromParcel(Parcel in) {
            return new MultiAbstractFilter(in);
        }

        public MultiAbstractFilter[] newArray(int size) {
            return new MultiAbstractFilter[size];
        }
    };
}
