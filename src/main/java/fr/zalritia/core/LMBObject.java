/*
 * Abstract base for database-mapped objects, whose subclasses supply a table name, key name, key
 * value and a string-array model.
 */
package fr.zalritia.core;

public abstract class LMBObject {

	public abstract String getSQLTable();
	public abstract String getKeyName();
	public abstract long getKeyValue();
	public abstract String[] getDBModel();

}
