package fr.zalritia.core;

import fr.zalritia.core.clientServeur.services.ConnexionError;

/**
 * Callback that receives either a typed result or a connection error with data.
 */
public interface BridgeListener<T> {

    void result(T data);
    void onError(ConnexionError connexionError, Object data);

}
