/*
 * Maps one stored marketing condition: a condition type id, a group id, JSON params and a uuid. On
 * save, the type id is resolved through am_conditions_types into an AMConditionsEnum. Its
 * conditionsCheck handler normalises the params and, for types with a content table, supplies the
 * extra inserts, updates and deletes tied to this row. Each of these hooks runs its own lookup
 * query. The static get method resolves type ids through a shared cache without needing an
 * instance.
 */
package fr.zalritia.core.model.animationMarketing;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

public class AMCondition extends LMBMetaModel {

    public static final String SQL_TABLE = "am_conditions";

    public static final String PRIMARY = "id_am_condition";

    public static final String ID_CONDITION_TYPE = "id_am_condition_type";
    public static final String ID_AM_CONDITION_GROUPE = "id_am_condition_groupe";
    public static final String PARAMS = "params";
    public static final String UUID = "uuid";

    public AMCondition() {

    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // The id_am_condition key column is not listed here, unlike in AMCampagnes and
        // AMConditionType.
        return new String[]{
                ID_AM_CONDITION_GROUPE,
                ID_CONDITION_TYPE,
                PARAMS,
                UUID
        };
    }

    @Override
    public String getEvtModelName() {
        // Gives no event model name, where campaigns and condition types give one.
        return null;
    }

    @Override
    public void onSaved(long lastId) {
        // Adds nothing to the superclass behaviour.
        super.onSaved(lastId);
    }

    @Override
    public ContentValues getContentValues() {
        // Params are normalised by the condition type handler on every save; an unknown type
        // returns null from getConditionType and its params are saved as received.
        AMConditionsEnum type = getConditionType();
        if(type != null){
            setData(PARAMS, type.conditionsCheck.manageParams(getDataAsString(PARAMS)));
        }
        return super.getContentValues();
    }

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        AMConditionsEnum type = getConditionType();
        if(type != null && type.hasContentTable){
            return type.conditionsCheck.getExtraInsert(getKeyValue(), GetterUtil.getJson(getDataAsString(PARAMS)));
        }
        return super.getExtraInserts();
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        AMConditionsEnum type = getConditionType();
        if(type != null && type.hasContentTable){
            return type.conditionsCheck.getExtraUpdates(getKeyValue(), GetterUtil.getJson(getDataAsString(PARAMS)));
        }
        return super.getExtraUpdates();
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        AMConditionsEnum type = getConditionType();
        if(type != null && type.hasContentTable){
            return type.conditionsCheck.getExtraDelete(getKeyValue());
        }
        return super.getExtraDeletes();
    }

    /**
     * Queries on every call, with the type id concatenated into the SQL. A ref with no matching
     * constant, or a null ref, makes valueOf throw; the error is logged and null is returned.
     */
    private AMConditionsEnum getConditionType(){
        String ref_type = QueryExecutor.rawSelectValue("SELECT ref_am_condition_type FROM am_conditions_types WHERE id_am_condition_type = " + getDataAsLong(ID_CONDITION_TYPE));
        try {
            return AMConditionsEnum.valueOf(ref_type);
        } catch (Exception pE) {
            Log_Dev.am.e(AMCondition.class, "getConditionType", "Impossible de trouver le type condition avec l'id : "+ getDataAsLong(ID_CONDITION_TYPE)+" : " + pE.getMessage());
            return null;
        }
    }



    /**
     * Type id to enum cache shared by every caller of get; entries are never removed.
     */
    private static HashMap<Long, AMConditionsEnum> mappedConditions = new HashMap<>();

    /**
     * A cache hit skips the query. Only successful lookups are stored, so an id whose ref is
     * unknown or null returns null and is queried again on each call, with nothing logged.
     */
    public static AMConditionsEnum get(Long pIdConditionType){
        if(!mappedConditions.containsKey(pIdConditionType)){
            String ref_type = QueryExecutor.rawSelectValue("SELECT ref_am_condition_type FROM am_conditions_types WHERE id_am_condition_type = " + pIdConditionType);
            try {
                AMConditionsEnum condition = AMConditionsEnum.valueOf(ref_type);
                mappedConditions.put(pIdConditionType, condition);
                return condition;
            } catch (IllegalArgumentException | NullPointerException pE) {
                return null;
            }
        } else {
            return mappedConditions.get(pIdConditionType);
        }
    }

    //################
    // ##  PARCELABLE
    //################
    protected AMCondition(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AMCondition> CREATOR = new Parcelable.Creator<AMCondition>() {
        @Override
        public AMCondition createFromParcel(Parcel in) {
            return new AMCondition(in);
        }

        @Override
        public AMCondition[] newArray(int size) {
            return new AMCondition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

}
