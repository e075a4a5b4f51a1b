package fr.zalritia.core.config.variable;

public class VariableValueManager {

    public VariableValueManager() {
    }

    /**
     * Permet d'obtenir la valeur de tva par default
     * @return 20
     */
    public float getDefautTvaValue() {
        // The value is returned as a percentage, so 20 means 20 % and not 0.20.
        return 20;
    }

    public boolean manageNF() {
        return true;
    }
}
