package fr.zalritia.core.model.extras;

/**
 * An object exposing a named long key that can be read and reassigned, which LMBExtra delegates
 * to.
 */
public interface LMBExtraContent {

    public String getKeyName();

    public long getKeyValue();

    public void setKeyValue(long keyValue);
}
