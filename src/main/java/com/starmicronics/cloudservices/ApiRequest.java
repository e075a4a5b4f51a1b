/*
 * Builds an immutable request description for the cloud service: the constructor turns scheme,
 * authority, path and parameters into one URL string at once and freezes a copy of the headers,
 * and the getters only hand back what was built.
 */
package com.starmicronics.cloudservices;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the cloud service: what it does, its HTTP method, its address (scheme, authority,
 * path and the parameters, sent in the query string), its headers and an optional JSON body.
 */
public class ApiRequest {

    public enum RequestOperation {
        Login, Connect, CreateAndConnect
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private final RequestOperation operation;
    private final HttpMethod method;
    private final String url;
    private final Map<String, String> headers;
    private final JSONObject body;

    public ApiRequest(RequestOperation operation, HttpMethod method, String scheme, String authority, String path,
                      Map<String, String> headers, JSONObject body, Map<String, String> parameters) {
        this.operation = operation;
        this.method = method;
        Uri.Builder builder = new Uri.Builder().scheme(scheme).encodedAuthority(authority).path(path);
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                // Parameters with a null value are dropped rather than sent empty; their order
                // follows the map's iteration order.
                if (parameter.getValue() != null) {
                    builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
        }
        this.url = builder.build().toString();
        this.headers = (headers == null) ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(headers));
        this.body = body;
    }

    public RequestOperation getOperation() {
        return operation;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public JSONObject getBody() {
        return body;
    }
}
