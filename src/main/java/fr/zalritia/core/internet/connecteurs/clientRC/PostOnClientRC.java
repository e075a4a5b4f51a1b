/*
 * Model side of a POST: supplies the endpoint path and the JSON body.
 */
package fr.zalritia.core.internet.connecteurs.clientRC;

import org.json.JSONObject;

public interface PostOnClientRC {
    String postApi();
    JSONObject getBody();
}
