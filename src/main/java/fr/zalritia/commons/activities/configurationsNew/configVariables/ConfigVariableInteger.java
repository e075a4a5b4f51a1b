package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableInteger extends ConfigVariable<Integer> {
    public ConfigVariableInteger(Integer val, String lib) {
        super(val, lib);
    }
    @Override
    public boolean equals(Object obj) {
        // Value comparison of Integer objects, so numerically equal values are equal.
        return obj instanceof Integer && obj.equals(variableValue);
    }
}
