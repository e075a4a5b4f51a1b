/*
 * Wraps the brand JSON, keeping the raw object and reading its id, label, abbreviation and
 * internal reference once at construction. update() stores a new instance in the
 * INFORMATION_ENSEIGNE variable through MappingManager, and get() reads that variable back.
 */
package fr.zalritia.core.config.variable.datas;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Contient le code enseigne
 */
public class InformationEnseigne {

    private static final String ID_MAGASIN_ENSEIGNE = "id_magasin_enseigne";
    private static final String LIB = "lib";
    private static final String ABREV = "abrev";
    private static final String REF_INTERNE = "ref_interne";
    private static final String TYPE = "type";
    private static final String CODE = "code";

    private JSONObject json;

    private long idMagasin;
    private String lib;
    private String abrev;
    private String refInterne;

    /**
     * Built from an empty JSON, so each field holds whatever GetterUtil returns for a missing key.
     */
    public InformationEnseigne() {
        this(new JSONObject());
    }

    public InformationEnseigne(JSONObject json) {
        this.json = json;
        this.idMagasin = GetterUtil.getLong(json, ID_MAGASIN_ENSEIGNE);
        this.lib = GetterUtil.getString(json, LIB);
        this.abrev = GetterUtil.getString(json, ABREV);
        this.refInterne = GetterUtil.getString(json, REF_INTERNE);
    }

    public JSONObject getJson() {
        return json;
    }

    public String getRefInterne() {
        return refInterne;
    }

    public static void update(JSONObject jsonEnseigne) {
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.INFORMATION_ENSEIGNE, new InformationEnseigne(jsonEnseigne));
    }

    public static InformationEnseigne get() {
        return RoverCashVariableInstance.INFORMATION_ENSEIGNE.get();
    }

    /**
     * Compares type.code of the loyalty JSON with refInterne; StringUtils.equals is null-safe, so
     * two null values count as equal.
     */
    public boolean isFidelityCompteFromThisEnseigne(JSONObject jsonFideliti){
        String code = GetterUtil.getString(GetterUtil.getJson(jsonFideliti, TYPE), CODE);
        return StringUtils.equals(code, getRefInterne());
    }
}
