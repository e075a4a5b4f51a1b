/*
 * Base type for objects that render one piece of an SQLite WHERE clause as text through
 * generateSqlitePart. It also holds the keyword and operator constants that subclasses and the
 * valuable classes import statically to build those pieces. It is Parcelable but carries no state
 * of its own, so each subclass writes and reads its own fields.
 */
package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstractFilter implements Parcelable {

    protected static final String EQUALS = "=";
    protected static final String SPACE = " ";
    protected static final String DIFFERENT = "!=";
    protected static final String WHERE = "WHERE";
    protected static final String SELECT = "SELECT";
    protected static final String FROM = "FROM";
    protected static final String IN = "IN";
    protected static final String NOT_IN = "NOT IN";
    protected static final String HIGHER_THAN = ">";
    protected static final String HIGHER_OR_EQUALS_THAN = ">=";
    protected static final String LOWER_THAN = "<";
    protected static final String LOWER_OR_EQUALS_THAN = "<=";
    protected static final String AND = "AND";
    protected static final String OR = "OR";
    protected static final String DOT = ".";
    protected static final String DISTINCT = "DISTINCT";
    protected static final String MAX = "MAX";
    protected static final String BRACKET_OPEN = "(";
    protected static final String BRACKET_CLOSE = ")";
    protected static final String JOIN = "JOIN";
    protected static final String ON = "ON";
    protected static final String IS_NOT_NULL = "IS NOT NULL";

    /**
     * Retourne la chaîne de caractères formatée pour être ajoutée dans la requête.
     */
    public abstract String generateSqlitePart();

    @Override
    public String toString() {
        // Prefixes the rendered fragment with the runtime class name, for example "ColumnFilter :
        // t.c  = 'x'", so printing a filter builds its SQL each time.
        return getClass().getSimpleName()+" : "+generateSqlitePart();
    }

    public AbstractFilter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and the matching Parcel constructor below reads nothing, so a subclass
     * calling super adds no bytes and keeps its own field order aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected AbstractFilter(Parcel in) {
    }

}
