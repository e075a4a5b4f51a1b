package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableString extends ConfigVariable<String> {
    public ConfigVariableString(String val, String lib) {
        super(val, lib);
    }

    @Override
    public boolean equals(Object obj) {
        // The stored value is compared as text with the argument's string form; a null
        // argument is not equal.
        return obj != null && variableValue.equals(obj.toString());
    }
}
