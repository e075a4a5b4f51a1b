package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableInteger extends ConfigVariable<Integer> {
    public ConfigVariableInteger(Integer val, String lib) {
        super(val, lib);
    }
    @Override
    public boolean equals(Object obj) {
        // Reference comparison of Integer objects; values outside the boxing cache can differ even
        // when numerically equal.
        return obj instanceof Integer && obj == variableValue;
    }
}
