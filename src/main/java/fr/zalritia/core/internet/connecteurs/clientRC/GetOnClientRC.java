/*
 * Model side of a GET: supplies the endpoint path that RCGetMessage requests.
 */
package fr.zalritia.core.internet.connecteurs.clientRC;

public interface GetOnClientRC {

    String getApi();
}
