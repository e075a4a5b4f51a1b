/*
 * Holds a Boolean setting with its label; equals accepts only a Boolean argument, never another
 * variable.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableBoolean extends ConfigVariable<Boolean> {
    public ConfigVariableBoolean(Boolean val, String lib) {
        super(val, lib);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Boolean && variableValue == obj;
    }
}
