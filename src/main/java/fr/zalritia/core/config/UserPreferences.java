/*
 * Collects configuration variable values into one flat map that is sent as a custom event, and
 * applies such a map back into the configuration. getParams reads enterprise and global variables
 * through MappingManager under their own keys. It then makes each seller current in turn, reloads
 * UserCache, and nests that seller's user variables in a JSON object under the seller's login.
 * registerNewUserPreferences does the reverse: it strips keys that must not be overwritten, writes
 * global and enterprise values, then switches seller by seller to write user values. Both methods
 * change VendeurHolder's current seller, so each switch is followed by a UserCache invalidate,
 * which loads from that seller.
 */
package fr.zalritia.core.config;

import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.ELK_Datas;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferences implements LMBEventMaker {


    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserPreferences SINGLETON;

    public static void sendToLmb(){
        // Nothing is queued unless the active profile is an LMB one.
        if(ProfileHolder.isActiveProfileLMB()) {
            ConnecteurManager.queueIn(UserPreferences.getInstance(), LMBEvent.Type.CUSTOM);
        }
    }

    private static final String EVT_PREFERENCE_NAME = "user_preferences";

    public static UserPreferences getInstance() {
        if (SINGLETON == null) SINGLETON = new UserPreferences();
        return SINGLETON;
    }


    /**
     * These three lists are read once, when the single instance is built, and decide which keys
     * getParams emits and which keys registerNewUserPreferences reads.
     */
    private List<RoverCashVariable> entreprisePreferences = RoverCashVariableInstance.getRoverCashEntrepriseVariables();
    private List<RoverCashVariable> globalPreferences = RoverCashVariableInstance.getRoverCashGlobalVariables();
    private List<RoverCashVariable> userPreferences = RoverCashVariableInstance.getRoverCashUserVariables();

    private UserPreferences() {

    }

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public String getEvtModelName() {
        return EVT_PREFERENCE_NAME;
    }

    @Override
    public int getIdRefType() {
        return -1;
    }

    @Override
    public Map<String, Object> getParams() {
        // Enterprise and global values share the top level, and globals are put second, so a
        // global key equal to an enterprise key replaces it.
        Map<String, Object> vars = new HashMap<>();
        MappingManager mappingManager = MappingManager.getInstance();
        for (RoverCashVariable enfrepiseVar : entreprisePreferences) {
            vars.put(enfrepiseVar.getKey(), mappingManager.getVariableValue(enfrepiseVar));
        }
        for (RoverCashVariable globalVar : globalPreferences) {
            vars.put(globalVar.getKey(), mappingManager.getVariableValue(globalVar));
        }
        // Saved so it can be made current again once the loop has switched through every seller.
        LMBVendeur currentVendeur = VendeurHolder.getInstance().getCurrent();
        List<LMBVendeur> allUsers = UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class));
        for (LMBVendeur vendeur : allUsers) {

            JSONObject varsVendeurs = new JSONObject();
            // The switch and the reload must come before reading user variables, so that they see
            // this seller's stored configuration.
            VendeurHolder.getInstance().setCurrentVendeur(vendeur);
            UserCache.getCache().invalidate();
            for (RoverCashVariable userVar : userPreferences) {
                try {
                    varsVendeurs.put(userVar.getKey(), mappingManager.getVariableValue(userVar));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result looks like {globalKey: value, enterpriseKey: value, login: {userKey:
            // value}}. If two sellers share a login, the later one replaces the earlier.
            vars.put(vendeur.getDataAsString("login"), varsVendeurs);
        }
        VendeurHolder.getInstance().setCurrentVendeur(currentVendeur);
        // Reload again so that UserCache matches the restored seller and not the last seller in
        // the loop.
        UserCache.getCache().invalidate();

        return vars;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    public static void registerNewUserPreferences(JSONObject jo){

        for (RoverCashVariable roverCashVariable : RoverCashProfile.getAllProfileVariablesInfo()) {
            // The removals are made on the caller's object, so the caller sees jo without these
            // keys afterwards.
            jo.remove(roverCashVariable.getKey());
        }
        jo.remove("rovercash_profiles");
        jo.remove("informations_entreprise_nom");
        jo.remove("informations_entreprise_url");
        jo.remove("informations_entreprise_siret");
        jo.remove("informations_entreprise_logo");
        jo.remove("informations_entreprise_email");
        jo.remove("informations_entreprise_tel");
        jo.remove("rovercash_screen_mode");
        jo.remove("stock1");
        jo.remove("stock2");
        jo.remove("stock3");
        jo.remove("stock4");
        jo.remove("stock5");
        jo.remove("app_url");
        jo.remove("app_id_canal");
        jo.remove("app_code_activation");
        jo.remove("app_pwd");
        jo.remove("app_login");
        jo.remove("terminal_id");
        jo.remove("lmb_version");
        jo.remove("terminal_libelle");
        jo.remove("fidelite_consommation_reduction_immediate");

        MappingManager mappingManager = MappingManager.getInstance();

        // JSONObject.get throws when the key is absent. That exception is swallowed, so a variable
        // missing from jo keeps its current value.
        for (RoverCashVariable globalVar : getInstance().globalPreferences) {
            try {
                mappingManager.setVariableValue(globalVar, jo.get(globalVar.getKey()));
            }catch (JSONException e){
            }
        }

        for (RoverCashVariable enfrepiseVar : getInstance().entreprisePreferences) {
            try {
                mappingManager.setVariableValue(enfrepiseVar, jo.get(enfrepiseVar.getKey()));
            }catch (JSONException e){
            }
        }

        List<LMBVendeur> allUsers = UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class));
        for (LMBVendeur vendeur : allUsers) {
            try {
                // A seller whose login is not a key in jo is skipped through the outer catch. The
                // value must be a JSON object for the cast to succeed.
                Object obj =  jo.get(vendeur.getDataAsString("login"));
                JSONObject varsVendeurs = (JSONObject) obj;
                // UserCache writes to the current seller, so the switch must come before writing
                // that seller's user values.
                VendeurHolder.getInstance().setCurrentVendeur(vendeur);
                UserCache.getCache().invalidate();

                for (RoverCashVariable userVar : getInstance().userPreferences) {
                    try {
                        // A user key missing from this seller's object is printed and skipped, and
                        // the remaining keys are still applied.
                        mappingManager.setVariableValue(userVar, varsVendeurs.get(userVar.getKey()));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }catch (JSONException e){
            }

        }

        // Afterwards no seller is current, whichever seller was current before the call.
        VendeurHolder.getInstance().setCurrentVendeur(null);
        ELK_Datas.refreshFromVariable();
    }
}
