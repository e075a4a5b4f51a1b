/*
 * Base for versioned detail payloads kept as JSON: the JSON constructor reads the stored codec
 * version and passes it to initDatasForVersion for per-version parsing, while the no-arg
 * constructor takes the subclass's current version.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DetailObject {

    public static final String CODEC_VERSION = "codec_version";
    private final int codeVersion;

    public DetailObject(JSONObject json) {
        codeVersion = GetterUtil.getInt(json, CODEC_VERSION);
        // Called from the constructor, before any subclass field initializer has run.
        initDatasForVersion(json, codeVersion);
    }

    public DetailObject() {
        codeVersion = getCurrentVersion();
    }

    protected int getCodeVersion(){
        return codeVersion;
    }

    /**
     * Spec√©cialiser ici selon version
     * @param json
     * @param codecVersion
     */
    protected void initDatasForVersion(JSONObject json, int codecVersion) {}

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // Stamps the current version, not the one that was read, so output always carries the
            // current format version.
            data.put(CODEC_VERSION, getCurrentVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected abstract int getCurrentVersion();
}
