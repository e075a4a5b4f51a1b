/*
 * Wraps a model as a configuration variable labelled with the model's text. Its value and its
 * equality both go through the model's key, so another model or a number equal to that key
 * compares equal.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

public class ConfigVariableModel extends ConfigVariable<LMBMetaModel> {

    public ConfigVariableModel(LMBMetaModel metaModel){
        super(metaModel, metaModel.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof LMBMetaModel){
            return ((LMBMetaModel) obj).getKeyValue() == variableValue.getKeyValue();
        }
        else {
            return GetterUtil.getLong(obj) == (long) getValue();
        }
    }

    @Override
    public Object getValue() {
        return variableValue.getKeyValue();
    }
}
