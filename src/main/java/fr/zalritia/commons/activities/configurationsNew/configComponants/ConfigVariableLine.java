/*
 * Base class for configuration rows bound to a RoverCashVariable of type TYPE. It holds the
 * variable and an optional listener that subclasses call after a change, and getvalue reads the
 * variable's current value from MappingManager.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;

public abstract class ConfigVariableLine<TYPE> extends ConfigLine {

    public interface OnVariableUpdated<TYPE>{
        public void onUpdated(TYPE value);
    }

    protected RoverCashVariable<TYPE> variable;
    /**
     * Optional; subclasses check it for null before calling onUpdated.
     */
    protected OnVariableUpdated listener;

    /**
     * Leaves variable null, so subclasses built this way must not rely on getvalue.
     */
    protected ConfigVariableLine(String lib) {
        super(lib);
    }

    public ConfigVariableLine(int libID, RoverCashVariable<TYPE> variable) {
        super(libID);
        this.variable = variable;
    }

    public ConfigVariableLine(String lib, RoverCashVariable<TYPE> variable) {
        super(lib);
        this.variable = variable;
    }

    public void setOnVariableUpdated(OnVariableUpdated listener){
        this.listener = listener;
    }

    public TYPE getvalue(){
        return MappingManager.getInstance().getVariableValue(variable);
    }
}
