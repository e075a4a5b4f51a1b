/*
 * Base for a configuration value paired with a display label. toString returns the label, so an
 * instance can be shown directly in lists. Each subclass decides how equals compares the stored
 * value.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

public abstract class ConfigVariable<T> {

    public int resId;
    public String lib;

    protected T variableValue;

    public ConfigVariable(String label){
        lib = label;
    }

    public ConfigVariable(T val, String label){
        variableValue = val;
        lib = label;
    }

    public Object getValue(){
        return variableValue;
    }

    @Override
    public String toString() {
        return lib;
    }

    @Override
    public abstract boolean equals(Object obj);
}
