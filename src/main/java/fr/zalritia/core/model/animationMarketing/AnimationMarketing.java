/*
 * Models a marketing animation row of animations_marketing and answers two questions about it:
 * which sort columns the configuration allows, and which other active animations it must not
 * compete with. The non-concurrence check reads the animation's non_concurrence JSON and turns its
 * three id lists into one SQL query across campaigns, list contents and lists. That query returns
 * the matching animation ids. Table, key and event model names and parcel handling are fixed by
 * overrides for the LMBMetaModel base.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationMarketing extends LMBMetaModel {
    public static final String SQL_TABLE               = "animations_marketing";
    public static final String PRIMARY                 = "id_am";

    public static final String REF_INTERNE              = "ref_interne";
    public static final String LIB                      = "lib";
    public static final String ID_AM_CAMAGNE            = "id_am_campagne";
    public static final String DATE_CREATION            = "date_creation";
    public static final String DATE_MODIFICATION        = "date_modification";
    public static final String DATE_DEBUT               = "date_debut";
    public static final String DATE_FIN                 = "date_fin";
    public static final String ACTIVATION_MODE          = "activation_mode";
    public static final String ACTIVATION_TRIGGER       = "activation_trigger";
    public static final String PRIORITE                 = "priorite";
    public static final String CUMULABLE                = "cumulable";
    public static final String NON_CONCURRENCE          = "non_concurrence";
    public static final String ACTIF                    = "actif";

    public static final Parcelable.Creator<AnimationMarketing> CREATOR = new Parcelable.Creator<AnimationMarketing>() {
        @Override
        public AnimationMarketing createFromParcel(Parcel in) {
            return new AnimationMarketing(in);
        }

        @Override
        public AnimationMarketing[] newArray(int size) {
            return new AnimationMarketing[size];
        }
    };

    public AnimationMarketing() {
        super();
    }

    protected AnimationMarketing(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Includes the key column id_am as well as every data column.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                REF_INTERNE,
                LIB,
                ID_AM_CAMAGNE,
                DATE_CREATION,
                DATE_MODIFICATION,
                DATE_DEBUT,
                DATE_FIN,
                ACTIVATION_MODE,
                ACTIVATION_TRIGGER,
                PRIORITE,
                CUMULABLE,
                NON_CONCURRENCE,
                ACTIF
        };
    }

    @Override
    public String getEvtModelName() {
        return "animation_marketing";
    }

    /**
     * Retourne la liste des paramètres possibles pour les animation marketing avec la possibilité d'en ajouter ou retirer via la config
     * Les paramètres non reconnus sont dégagés
     */
    public static List<String> getAMOColonneOrderClause(){
        // Reads the AM_SORT_BY config array and keeps, in config order, the column of each entry
        // whose text is exactly a SortParams constant name. For example, ["REF_AM", "FOO",
        // "DEBUT_AM"] yields ["ref_interne", "date_debut"], and a name given twice is kept twice.
        JSONArray configOrderByList = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AM_SORT_BY);
        List<String> sortClauseList = new ArrayList<>();
        for(int i = 0; i < configOrderByList.length(); i++){
            try {
                    // valueOf is case-sensitive, so "debut_am" is dropped like any unknown name. A
                    // JSON read error only prints a stack trace, and the loop goes on to the next
                    // index.
                    SortParams sp = SortParams.valueOf(configOrderByList.getString(i));
                    sortClauseList.add(sp.param);
            } catch (IllegalArgumentException e){
                //On ignore les valeurs  qui ne sont pas dans l'énum
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sortClauseList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 65;
    }

    /**
     * Loads the animation by id and delegates to the instance method. idAM must not be null
     * because it is unboxed, and an unknown id gives an empty list rather than null.
     */
    public static List<Long> getAllIdAMNonConcurrente(Long idAM){
        AnimationMarketing amToCheck = (AnimationMarketing) UIFront.getById(AnimationMarketing.class, idAM.longValue());
        if(amToCheck != null) {
            return amToCheck.getAllIdAMNonConcurrente();
        }
        return new ArrayList<>();
    }

    public List<Long> getAllIdAMNonConcurrente(){
        // non_concurrence holds arrays of ids under the keys am, am_campagnes and am_listes.
        // SQLUtils.format turns each array into the IN list used below.
        JSONObject nonConcurrence = GetterUtil.getJson(getDataAsString(NON_CONCURRENCE));
        JSONArray allAmNonConcurente = GetterUtil.getJsonArray(nonConcurrence, "am");
        JSONArray allAmCampagnesNonConcurente = GetterUtil.getJsonArray(nonConcurrence, "am_campagnes");
        JSONArray allAmListesNonConcurente = GetterUtil.getJsonArray(nonConcurrence, "am_listes");

        // The campaign join is inner, so an animation without a matching campaign is never
        // returned. The list joins are left joins that keep only active, non-archived lists. An
        // animation outside any list can still match by its own id or by campaign, but an archived
        // list cannot make it match. Only active animations count, and an animation reached
        // through several lists appears once per list.
        String sql =  "SELECT am." + AnimationMarketing.PRIMARY +
                " FROM " + AnimationMarketing.SQL_TABLE + " am" +
                " JOIN am_campagnes amc ON amc.id_am_campagne = am." + AnimationMarketing.ID_AM_CAMAGNE +
                " LEFT JOIN " + AMListeContenu.SQL_TABLE + " amlc ON amlc." + AMListeContenu.ID_AM + " = am." + AnimationMarketing.PRIMARY +
                " LEFT JOIN " + AMListe.SQL_TABLE + " aml ON amlc." + AMListeContenu.ID_AM_LISTE + " = aml." + AMListe.PRIMARY + " AND aml." + AMListe.ARCHIVE + " = 0 AND aml." + AMListe.ACTIF + " = 1 " +
                " WHERE am." + AnimationMarketing.ACTIF + " = 1" +
                " AND ( " +
                "am." + AnimationMarketing.PRIMARY + " IN " + SQLUtils.format(allAmNonConcurente) +
                " OR amc.id_am_campagne IN " + SQLUtils.format(allAmCampagnesNonConcurente) +
                " OR aml." + AMListe.PRIMARY + " IN " + SQLUtils.format(allAmListesNonConcurente) +
                " )";
        List<Long> idAMs = QueryExecutor.rawSelectLongs(sql);
        Log_Dev.am.d(AnimationMarketing.class, "getAllIdAMNonConcurrente", "Liste des id am non concurrente pour l'AM " + getDataAsString(AnimationMarketing.LIB) + " : " + idAMs.toString());
        return idAMs;
    }

    /**
     * Maps the names accepted in the AM_SORT_BY config to the columns used for sorting. Only these
     * four names pass getAMOColonneOrderClause.
     */
    private enum SortParams {
        DEBUT_AM(AnimationMarketing.DATE_DEBUT),
        CREATION_AM(AnimationMarketing.DATE_CREATION),
        MAJ_AM(AnimationMarketing.DATE_MODIFICATION),
        REF_AM(AnimationMarketing.REF_INTERNE);

        String param;

        SortParams(String parameter) {
            this.param = parameter;
        }
    }

    public enum ActivationMode {
        manu, auto, auto_avec_code
    }

    public enum Declencheur {
        contact, article, prix, avant_paiement, paiement, encaissement, saisie_coupon
    }

}
