/*
 * Base for configuration lines tied to an LMBMetaModel. It holds the model and an optional
 * OnColumnUpdated listener that subclasses call with the new value.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import fr.zalritia.core.model.LMBMetaModel;

public abstract class ConfigColumnLine extends ConfigLine{

    protected LMBMetaModel model;
    protected OnColumnUpdated listener;

    public ConfigColumnLine(String lib, LMBMetaModel model){
        super(lib);
        this.model = model;
    }
    public ConfigColumnLine(int libRes, LMBMetaModel model) {
        super(libRes);
        this.model = model;
    }

    /**
     * The listener is stored as a raw type, so the value type is whatever the subclass passes to
     * onUpdated.
     */
    public void setOnColumnUpdated(OnColumnUpdated listener) {
        this.listener = listener;
    }

    public interface OnColumnUpdated<TYPE>{
        void onUpdated(TYPE value);
    }

}
