/*
 * Builds simple pad descriptions, with an id, UUID, internal reference and label, from JSON
 * objects. The fromArray method converts a whole JSON array of them, and toString shows the label.
 */
package fr.zalritia.core.clientServeur.devices;

import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PadInfos {

    private static final String ID_PAD = "id_ak_pad";
    private static final String UUID_LM = "uuid_lm";
    private static final String REF_INTERNE = "ref_interne";
    private static final String LIB = "lib";

    public long idPad;
    public String uuid;
    public String refInterne;
    public String lib;


    public PadInfos(JSONObject src){
        this.idPad = GetterUtil.getLong(src, ID_PAD);
        this.uuid = GetterUtil.getString(src, UUID_LM);
        this.refInterne = GetterUtil.getString(src, REF_INTERNE);
        this.lib = GetterUtil.getString(src, LIB);
    }

    @Override
    public String toString(){
        return this.lib;
    }

    /**
     * An entry that is not a JSON object is skipped and its stack trace printed, so the result can
     * be shorter than the source array.
     */
    public static List<PadInfos> fromArray(JSONArray src){
        List<PadInfos> result = new ArrayList<>();
        for(int i = 0 ; i < src.length() ; i++){
            try {
                result.add(new PadInfos(src.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
