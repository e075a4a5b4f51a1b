/*
 * Quantity detail that carries only the codec version: JSON input is read for its version alone,
 * nothing else is parsed, and the no-arg constructor stamps version 1.
 */
package fr.zalritia.core.model.document;

import org.json.JSONObject;

public class DetailQteObject extends DetailObject {

    private static final int CURRENT_QTE_VERSION = 1;

    /**
     * Spec√©cialiser ici selon version
     *
     * @param json
     * @param codecVersion
     */
    @Override
    protected void initDatasForVersion(JSONObject json, int codecVersion) {
    }

    @Override
    protected int getCurrentVersion() {
        return CURRENT_QTE_VERSION;
    }

    public DetailQteObject(JSONObject json) {
        super(json);
    }

    public DetailQteObject(){
        super();
    }

}
