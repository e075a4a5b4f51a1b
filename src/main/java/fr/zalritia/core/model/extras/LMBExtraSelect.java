package fr.zalritia.core.model.extras;

/**
 * Describes extra columns to read from a table, joined through a source and a target key name. It
 * can also carry alias names, key content and a needSQLTable flag.
 */
public class LMBExtraSelect extends LMBExtra {
    public String[] columnNames;
    public String[] aliasNames;
    public String sourceKeyName;
    public String targetKeyName;
    public boolean needSQLTable;

    /**
     * This constructor leaves aliasNames null, and every other constructor funnels into it.
     */
    public LMBExtraSelect(String table, String[] columnNames, String sourceKeyName, String targetKeyName, LMBExtraContent content, boolean needSQLTable) {
        super(table, content);
        this.columnNames = columnNames;
        this.sourceKeyName = sourceKeyName;
        this.targetKeyName = targetKeyName;
        this.needSQLTable = needSQLTable;
    }

    /**
     * The short forms default the content to null and needSQLTable to true.
     */
    public LMBExtraSelect(String table, String[] columnNames, String sourceKeyName, String targetKeyName) {
        this(table, columnNames, sourceKeyName, targetKeyName, null, true);
    }

    public LMBExtraSelect(String table, String[] columnNames, String sourceKeyName, String targetKeyName, boolean needSQLTable) {
        this(table, columnNames, sourceKeyName, targetKeyName, null, needSQLTable);
    }

    /**
     * Only the alias constructors set aliasNames, assigned after delegation. They always pass
     * needSQLTable as true.
     */
    public LMBExtraSelect(String table, String[] columnNames, String[] aliases, String sourceKeyName, String targetKeyName, LMBExtraContent content) {
        this(table, columnNames, sourceKeyName, targetKeyName, content, true);
        this.aliasNames = aliases;
    }

    public LMBExtraSelect(String table, String[] columnNames, String[] aliases, String sourceKeyName, String targetKeyName) {
        this(table, columnNames, aliases, sourceKeyName, targetKeyName, null);
    }
}
