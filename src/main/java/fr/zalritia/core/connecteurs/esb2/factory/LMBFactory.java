package fr.zalritia.core.connecteurs.esb2.factory;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.model.LMBMetaModel;

import org.json.JSONObject;

/**
 * Type for entity factories. EventDispacher looks the action of "prefix.action" up by reflection
 * (update, delete, create, bulk_update); an action a factory does not handle throws, so the
 * message is ignored, as when the method was missing.
 */
public interface LMBFactory<T extends LMBMetaModel> {

    default LMBMessageResult update(JSONObject json) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".update");
    }

    default LMBMessageResult delete(JSONObject json) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".delete");
    }

    default LMBMessageResult create(JSONObject json) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".create");
    }

    default LMBMessageResult bulk_update(JSONObject json) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".bulk_update");
    }
}
