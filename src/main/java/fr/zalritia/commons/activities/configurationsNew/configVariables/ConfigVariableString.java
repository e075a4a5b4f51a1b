package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableString extends ConfigVariable<String> {
    public ConfigVariableString(String val, String lib) {
        super(val, lib);
    }

    @Override
    public boolean equals(Object obj) {
        // The stored value is used as text and the argument as a regular expression; a null
        // argument throws.
        return variableValue.matches(obj.toString());
    }
}
