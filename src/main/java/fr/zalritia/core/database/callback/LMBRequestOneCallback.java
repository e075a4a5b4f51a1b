/*
 * Adapts the untyped request callback to a handler for a single model. It casts the result to a
 * List and passes on its first element, or calls onNothingFound when the list is empty. A failed
 * cast is logged as an error before onError runs.
 */
package fr.zalritia.core.database.callback;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

public abstract class LMBRequestOneCallback<T extends LMBMetaModel> implements LMBRequestCallback {

    @Override
    public void callback(Object model) {
        try {
            List<T> typedModels = (List<T>) model;
            if (typedModels.isEmpty()) {
                onNothingFound();
            } else {
                // Only the first model is delivered; any further models in the list are ignored.
                this.callback(typedModels.get(0));
            }

        } catch (ClassCastException e) {
            Log_Dev.general.e(getClass(), "callBack", "Cannot convert request result to model");
            onError();
        }
    }

    @Override
    public void onError() {
        Log_Dev.general.d(getClass(), "onError", "error while executing request");
    }

    @Override
    public void onPreExecute() {
        Log_Dev.general.d(getClass(), "onPreExecute", "beggining request execution...");
    }

    /**
     * Called only with a model taken from a non-empty list.
     */
    public abstract void callback(T models);


    /**
     * Does nothing by default, unlike the list variant, which logs. Subclasses override it to
     * react to an empty result.
     */
    @Override
    public void onNothingFound() {

    }
}
