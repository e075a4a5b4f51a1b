/*
 * Holds, for each ticket model type, a default model id and a JSON array of available models,
 * parsed from a JSON object whose keys are enum names. A key that names no type, or whose entry
 * fails to parse, is logged as a warning and skipped while the other keys still load.
 * getConfigModelFor returns null for a type with no entry. toJon and getAllIdDefault both rebuild
 * their output from the same map.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigImpressionTicketModeles {

    /**
     * A HashMap, so getAllIdDefault and toJon walk the types in no fixed order.
     */
    private HashMap<LMBImpressionTicketModele.ImpressionTicketModelType, ConfigModele> configModeleList = new HashMap<>();

    public class ConfigModele {
        private static final String MODELE_DEFAUT = "modele_defaut";
        private static final String MODELES_DISPO = "modeles_dispo";

        Long modeleDefaut;
        JSONArray modelesDispo;

        public ConfigModele(JSONObject jo){
            modeleDefaut = GetterUtil.getLong(jo, MODELE_DEFAUT);
            modelesDispo = GetterUtil.getJsonArray(jo, MODELES_DISPO);
        }

        public Long getModeleDefaut() {
            return modeleDefaut;
        }

        public JSONArray getModelesDispo() {
            return modelesDispo;
        }

        public JSONObject toJson(){
            JSONObject out = new JSONObject();
            try {
                out.put(MODELE_DEFAUT, modeleDefaut);
                // The available list is stored as its string form rather than as a nested JSON
                // array.
                out.put(MODELES_DISPO, modelesDispo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return out;
        }
    }

    public ConfigImpressionTicketModeles() {}

    public ConfigImpressionTicketModeles(JSONObject jo){
        // Declared outside the loop's try so the warning can name the key that failed.
        String cle = "";
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()){
            try {
                cle = keys.next();
                // valueOf throws for an unknown name; the catch below turns that into a warning
                // and moves on to the next key.
                LMBImpressionTicketModele.ImpressionTicketModelType key = LMBImpressionTicketModele.ImpressionTicketModelType.valueOf(cle);
                JSONObject value = GetterUtil.getJson(jo, cle);
                ConfigModele configModele = new ConfigModele(value);
                configModeleList.put(key, configModele );
            } catch (Exception e) {
                Log_Dev.ticket.w(ConfigImpressionTicketModeles.class, "ConfigImpressionTicketModeles", "Erreur lors de la récupération la config pour le modèle " +cle +" : "+ e.getMessage());
            }
        }
    }


    public ConfigModele getConfigModelFor(LMBImpressionTicketModele.ImpressionTicketModelType type){
        return configModeleList.get(type);
    }

    public JSONArray getAllIdDefault(){
        JSONArray out = new JSONArray();
        for (Map.Entry<LMBImpressionTicketModele.ImpressionTicketModelType, ConfigModele> templatesEntry : configModeleList.entrySet()) {
            try {
                // One id per configured type, in map order, with nothing linking an id back to its
                // type.
                out.put(templatesEntry.getValue().getModeleDefaut());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public JSONObject toJon(){
        JSONObject out = new JSONObject();
        for (Map.Entry<LMBImpressionTicketModele.ImpressionTicketModelType, ConfigModele> templatesEntry : configModeleList.entrySet()) {
            try {
                out.put(templatesEntry.getKey().toString(), templatesEntry.getValue().toJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return toJon().toString();
    }
}
