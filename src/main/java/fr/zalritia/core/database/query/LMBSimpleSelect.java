/*
 * Builds SQLite SELECT statements for a model class. Columns, where, having, order, page and limit
 * are stored at construction or through chained setters, and are turned into SQL text only when
 * toSqliteRequest or toString runs, through a static builder that subclasses also call with their
 * own WHERE clause. The builder instantiates the model to learn its table, key and extra selects,
 * which add GROUP_CONCAT columns, LEFT JOINs and a GROUP BY on the key. WhereStatment renders
 * single comparisons that the varargs constructor joins with AND.
 */
package fr.zalritia.core.database.query;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.extras.LMBExtraSelect;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe permettant la définition d'une requete de selection sur la base de données
 */
public class LMBSimpleSelect<T extends LMBMetaModel> extends LMBQuery{

    /**
     * Null or empty means every column of the table is selected (table.*).
     */
    private String[] cols;

    private Class<? extends LMBMetaModel> meta;
    private String whereClause;
    private String orderByClause;
    private String havingClause;
    /**
     * 0 means no limit; with paging it overrides the configured page size.
     */
    private int limit;
    /**
     * Pages are 1-based; -1 turns paging off.
     */
    private int page;

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta) {
        this(meta, -1);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, int page) {
        this(meta, null, page);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, int limit, String where) {
        // Passes empty strings rather than null for order and having; both count as absent because
        // the builder tests them with isNotBlank.
        this(meta, where, -1, "", "", limit);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, String where, int page) {
        this(meta, where, page, null, null, 0);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, String where) {
        this(meta, where, -1);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, WhereStatment... wheres) {
        // Each statement contributes its prebuilt string, e.g. "a=1 AND b<>'x'"; with no
        // statements the join is empty and no WHERE is emitted.
        this(meta, StringUtils.join(wheres, " AND "), -1);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, String where, String having) {
        this(meta, where, -1, null, having, 0);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, String where, int page, String orderBy) {
        this(meta, where, page, orderBy, null, 0);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, String where, String orderBy, String having) {
        this(meta, where, -1, orderBy, having, 0);
    }

    public LMBSimpleSelect(Class<? extends LMBMetaModel> meta, String where, int page, String orderBy, String having, int limit) {
        this.meta = meta;
        this.page = page;
        this.whereClause = where;
        this.orderByClause = orderBy;
        this.havingClause = having;
        this.limit = limit;
    }

    public void setLimit(int limit){this.limit = limit;}

    /**
     * Names are prefixed with the main table at render time, so they must be plain column names of
     * that table.
     */
    public LMBSimpleSelect<T> setColsToSelect(String... cols){
        this.cols = cols;
        return this;
    }

    public LMBSimpleSelect<T> setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
        return this;
    }

    public Class<? extends LMBMetaModel> getMetaModelClass() {
        return meta;
    }

    /**
     * Renders from the current settings; returns null if the model class cannot be instantiated.
     */
    public <T extends LMBMetaModel> String toSqliteRequest() {
        return toSqliteRequest(meta, cols, whereClause, page, orderByClause, havingClause, limit);
    }

    public static <T extends LMBMetaModel> String toSqliteRequest(Class<T> meta, String whereClause,
                                                                  int page, String orderBy, String havingClause, int limit) {
        return toSqliteRequest(meta, null, whereClause, page, orderBy, havingClause, limit);
    }

    public static <T extends LMBMetaModel> String toSqliteRequest(Class<T> meta, String[] cols, String whereClause,
            int page, String orderBy, String havingClause, int limit) {
        String query = "";
        T m = instantiate(meta);
        if(m == null) return null;

        query="";
        List<LMBExtraSelect> extraSelects = m.getExtraSelects();

        // Example: cols {"id","name"} on table items gives "SELECT items.id, items.name" with no
        // trailing space, since every later fragment starts with ", " or " FROM".
        if(cols != null && cols.length > 0) {
            StringBuilder colToSelect = new StringBuilder();
            colToSelect.append("SELECT");
            for(int i=0; i<cols.length; i++){
                colToSelect.append(" "+m.getSQLTable()+ "." + cols[i]);
                if(i < cols.length-1){
                    colToSelect.append(",");
                }
            }
            query+= colToSelect.toString();
        } else {
            query= "SELECT " + m.getSQLTable()+".* ";
        }

        int size = extraSelects.size();

        // Each column c of each extra select adds ", GROUP_CONCAT(table.c) AS cs", so column tag
        // becomes alias tags.
        for (int i = 0; i < size; i++) {
            LMBExtraSelect extraSelect = extraSelects.get(i);
            for (int j = 0, length = extraSelect.columnNames.length; j < length; j++) {
                String colName = extraSelect.columnNames[j];
                query+=", GROUP_CONCAT(" + extraSelect.table + "." + colName + ") AS " + colName + "s";
            }
        }
        query += " FROM " + m.getSQLTable();

        for (int i = 0; i < size; i++) {
            LMBExtraSelect extraSelect = extraSelects.get(i);
            // When needSQLTable is false the source key is used as given; otherwise it is
            // qualified with the main table name.
            if (!extraSelect.needSQLTable) {
                query += " LEFT JOIN " + extraSelect.table
                        + " ON " + extraSelect.sourceKeyName + "=" + extraSelect.table + "." + extraSelect.targetKeyName + " ";

            } else {
                query += " LEFT JOIN " + extraSelect.table
                        + " ON " + m.getSQLTable() + "." + extraSelect.sourceKeyName + "=" + extraSelect.table + "." + extraSelect.targetKeyName + " ";
            }

        }
        if (StringUtils.isNotBlank(whereClause)){
            query += " WHERE " + whereClause;
        }

        // Grouping by the main key collapses joined rows back to one row per main record so the
        // GROUP_CONCAT columns gather the joined values; clauses are appended in the order SQL
        // requires: WHERE, GROUP BY, HAVING, ORDER BY, LIMIT.
        if(size > 0){
            query += " GROUP BY " + m.getSQLTable()+ "."  +m.getKeyName() + " ";
        }

        if(StringUtils.isNotBlank(havingClause)) {
            query += " HAVING " + havingClause;
        }
        if (StringUtils.isNotBlank(orderBy)) {
            query += " ORDER BY " + orderBy + " ";
        }
        // Page size comes from configuration unless limit is nonzero, and the offset is (page - 1)
        // * size; e.g. page 3 with limit 20 gives "LIMIT 40,20", SQLite's offset,count form.
        if (page != -1) {
            int real_limit = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_MAX_RESULTS_TO_DISPLAY).intValue();
            if(limit != 0){
                real_limit = limit;
            }
            int real_page = (page - 1) * real_limit;
            query += " LIMIT " + real_page + "," + real_limit;
        } else if(limit != 0) {
                query += " LIMIT " + limit;
        }
        return query;
    }

    @Override
    public String toString() {
        return toSqliteRequest();
    }

    /**
     * Renders one condition once, in the constructor; the key is inserted as given.
     */
    public static class WhereStatment {

        public enum TYPE {
            EQUALS("="),
            NOT_EQUALS("<>"),
            GREATER(">"),
            GREATER_OR_EQUALS(">="),
            LESS("<"),
            LESS_OR_EQUALS("<="),
            IN("IN");

            /**
             * Operator text, which toString returns so the constant can be concatenated directly.
             */
            public String type;

            TYPE(String type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return type;
            }
        }

        public String key;
        public Object value;
        private String stringStatment;

        /**
         * The public value field keeps the raw argument; only the local copy used in the string is
         * escaped. A String is quoted by sqlEscapeString, so O'Brien becomes 'O''Brien' and EQUALS
         * on name gives name='O''Brien'. Other comparisons have no spaces, e.g. price>=10.
         */
        public WhereStatment(String key, Object value, TYPE type) {
            this.key = key;
            this.value = value;
            if(value == null){
                value = "NULL";
            }
            if (value instanceof String) {
                value = DatabaseUtils.sqlEscapeString(String.valueOf(value));
            }
            // An Iterable with IN renders as key IN (v1,v2,...), e.g. id IN (1,2,3).
            if (type == TYPE.IN && value instanceof Iterable) {
                stringStatment = key + " " + type + " (" + joinInValues((Iterable<?>) value) + ")";
            } else {
                stringStatment = key + type + value;
            }
        }

        /**
         * Joins values with commas, quoting strings, writing null as NULL and other objects by
         * String.valueOf; e.g. [1, "a", null] gives 1,'a',NULL.
         */
        private static String joinInValues(Iterable<?> values) {
            StringBuilder sb = new StringBuilder();
            for (Object v : values) {
                if (sb.length() > 0) sb.append(",");
                sb.append(v instanceof String ? DatabaseUtils.sqlEscapeString((String) v) : (v == null ? "NULL" : String.valueOf(v)));
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            // Built once, so later changes to the public key and value fields do not alter it.
            return stringStatment;
        }
    }

}
