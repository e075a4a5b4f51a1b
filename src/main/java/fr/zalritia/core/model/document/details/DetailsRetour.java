/*
 * Describes a call to an external web service with a reference, a parameters object and an
 * extra-info object. The static fromJson and toJson convert it to and from JSON under the three
 * key constants. As an LMBEventMaker it gives the event name "create_appel_externe", and getParams
 * puts the same three values under the same keys. getMapForEDI returns that same map.
 */
package fr.zalritia.core.model.document.details;

import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailsRetour implements LMBEventMaker {
    public static final String WEBSERVICE = "webservice";
    public static final String WEBSERVICE_PARAMS = "params";
    public static final String WEBSERVICE_REF = "ref";
    public static final String WEBSERVICE_INFOS_SUPP = "infos_supp";
    private String webServiceRef;
    private JSONObject webServiceParams;

    private JSONObject webServiceInfosSupp;

    public DetailsRetour(String webServiceRef, JSONObject webServiceParams, JSONObject infosSupp){
        this.webServiceRef = webServiceRef;
        this.webServiceParams = webServiceParams;
        this.webServiceInfosSupp = infosSupp;
    }

    public DetailsRetour(String webServiceRef, JSONObject webServiceParams) {
        // The extra-info object defaults to a new empty JSONObject.
        this(webServiceRef, webServiceParams, new JSONObject());
    }

    public void setWebServiceRef(String webServiceRef) {
        this.webServiceRef = webServiceRef;
    }

    public void setWebServiceParams(JSONObject webServiceParams) {
        this.webServiceParams = webServiceParams;
    }

    public void setWebServiceInfosSupp(JSONObject webServiceInfosSupp) {
        this.webServiceInfosSupp = webServiceInfosSupp;
    }

    public String getWebServiceRef() {
        return webServiceRef;
    }

    public JSONObject getWebServiceParams() {
        return webServiceParams;
    }

    public JSONObject getWebServiceInfosSupp() {
        return webServiceInfosSupp;
    }

    /**Json**/

    public static DetailsRetour fromJson(JSONObject jo){
        // A null input gives null rather than an empty instance. For a present object, the third
        // arguments are the fallbacks given to GetterUtil: an empty ref and empty objects.
        if(jo == null){
            return null;
        }
        String ref = GetterUtil.getString(jo,  WEBSERVICE_REF, "");
        JSONObject params = GetterUtil.getJson(jo,  WEBSERVICE_PARAMS, new JSONObject());
        JSONObject infosSupp = GetterUtil.getJson(jo,  WEBSERVICE_INFOS_SUPP, new JSONObject());
        return new DetailsRetour(ref, params, infosSupp);
    }

    /**
     * Unlike fromJson, a null argument gives an empty object. org.json's put with a null value
     * stores no key, so a null field is absent from the result. An exception is logged and the
     * partly filled object is returned.
     */
    public static JSONObject toJson(DetailsRetour detailsRetour){
        JSONObject jo = new JSONObject();
        if(detailsRetour == null){
            return jo;
        }
        try {
            jo.put(WEBSERVICE_REF, detailsRetour.getWebServiceRef());
            jo.put(WEBSERVICE_PARAMS, detailsRetour.getWebServiceParams());
            jo.put(WEBSERVICE_INFOS_SUPP, detailsRetour.getWebServiceInfosSupp());
        }catch (Exception e){
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public String getEvtModelName() {
        return "create_appel_externe";
    }

    @Override
    public Map<String, Object> getParams() {
        // A HashMap keeps null values, so every one of the three keys is present here even when
        // toJson would omit it.
        HashMap<String, Object> params = new HashMap<>();
        params.put(WEBSERVICE_REF, getWebServiceRef());
        params.put(WEBSERVICE_PARAMS, getWebServiceParams());
        params.put(WEBSERVICE_INFOS_SUPP, getWebServiceInfosSupp());
        return params;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    @Override
    public int getIdRefType() {
        // The event carries no linked reference: the type is 0 and getRefLmb returns null.
        return 0;
    }

    @Override
    public String getRefLmb() {
        return null;
    }
}
