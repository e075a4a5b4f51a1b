/*
 * Adapts the untyped request callback to a typed list handler. The result object is cast to a
 * List, and an empty list is routed to onNothingFound. A non-empty list goes to the abstract typed
 * callback. The default error, start and empty hooks only write debug logs.
 */
package fr.zalritia.core.database.callback;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

public abstract class LMBRequestListCallback<T extends LMBMetaModel> implements LMBRequestCallback {

    @Override
    public void callback(Object models) {
        try {
            // The cast is unchecked. A ClassCastException is raised only when models is not a List
            // at all, because element types are erased and are not verified here.
            List<T> typedModels = (List<T>) models;
            if (typedModels.isEmpty()) {
                onNothingFound();
            } else {
                // Resolves to the abstract List<T> overload, not back to this method.
                this.callback(typedModels);
            }

        } catch (ClassCastException e) {
            onError();
        }
    }

    /**
     * Receives only non-empty lists.
     */
    public abstract void callback(List<T> models);


    @Override
    public void onError() {
        Log_Dev.general.d(getClass(), "onError", "error while executing request");
    }

    @Override
    public void onPreExecute() {
        Log_Dev.general.d(getClass(), "onPreExecute", "begining request execution...");
    }

    @Override
    public void onNothingFound() {
        Log_Dev.general.d(getClass(), "onNothingFound", "nothing found by the request builder");
    }
}
