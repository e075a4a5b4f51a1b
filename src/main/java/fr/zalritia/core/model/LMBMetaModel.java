/*
 * Base model that holds one record as a map from column names to values, with typed getters,
 * persistence through QueryExecutor and event queuing through ConnecteurManager. save counts rows
 * with the current key to choose between update and insert, and saveAndSend passes the resulting
 * event type on to send. For models that implement WithLmUuid, checkLmUuid hands the model to
 * LMBUUID.generateUUID whenever data is loaded, the key is set, the model is saved or updated, or
 * content values are built. Parcels carry the data map with each value flattened to a Parcelable,
 * a JSONObjectParcelable or a string. Static helpers find, dedupe and remove models in lists by
 * key, and MetaModelCache keeps time-limited lookups per class.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueModeUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class LMBMetaModel implements LMBCrud, LMBEventMaker, Parcelable, LMBConvertibleForEDI {

    public static final String REF_EXTERNE_LMB = "ref_externe";
    public static final String REF_LMB = "ref_lmb";
    /**
     * Key column used by getKeyValue, setKeyValue and the id constructors unless a subclass
     * overrides getKeyName.
     */
    private static final String DEFAULT_KEY = "ref_interne";
    /**
     * Returned unchanged by getConversionMapForEDI; nothing in this class assigns it.
     */
    protected LinkedHashMap<Float, HashMap<String, String>> conversionMapsForEDI;
    /**
     * Persistent column values; getAllDatas hands out this live map, so a caller's edits change
     * the model directly.
     */
    private HashMap<String, Object> params = new HashMap<>();
    /**
     * Side values kept apart from params, so getContentValues and writeToParcel never include
     * them.
     */
    private HashMap<String, Object> paramsVolatiles = new HashMap<>();

    @Override
    public LinkedHashMap<Float, HashMap<String, String>> initConversionMapsForEDI(){
        return null;
    }

    public HashMap<String, Object> getAllDatas() {
        return params;
    }

    public LMBMetaModel setData(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * With erase false, incoming keys overwrite matching ones and other keys stay; checkLmUuid
     * runs after the merge so it sees the new values.
     */
    public void setDatas(HashMap<String, Object> vals, boolean erase) {
        if (erase) {
            params.clear();
        }
        params.putAll(vals);
        checkLmUuid();
    }

    public void setDatas(HashMap<String, Object> params) {
        setDatas(params, false);
    }

    public Object getData(String key) {
        return params.get(key);
    }

    public boolean hasData(String column) {
        return params.containsKey(column);
    }

    public boolean hasDataVolatile(String column) {
        return paramsVolatiles.containsKey(column);
    }

    /**
     * The default is also returned when the key exists but maps to null.
     */
    public Object getData(String key, Object defaultValue) {
        Object obj = getData(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return obj;
        }
    }

    /**
     * If the stored value is not of the requested class, the cast exception is logged and the
     * default returned; for example a stored String "12" read as Integer.class yields
     * defaultValue.
     */
    public <T> T getDataAs(String key, Class<T> classe, T defaultValue) {
        try {
            return classe.cast(getData(key, defaultValue));
        } catch (ClassCastException e) {
            Log_Dev.general.d(getClass(), "getDataAs", "Could not cas required value as " + classe.getSimpleName());
            Log_Dev.general.e(getClass(), "getDataAs", e);
            return defaultValue;
        }
    }

    public <T> T getDataAs(String key, Class<T> classe) {
        return getDataAs(key, classe, null);
    }

    @Override
    public String getKeyName() {
        return DEFAULT_KEY;
    }

    @Override
    public void setKeyValue(long id) {
        setData(getKeyName(), id);
        checkLmUuid();
    }

    @Override
    public long getKeyValue() {
        // A missing key reaches GetterUtil.getLong as -1, which is why callers test the key with >
        // 0 or != -1L.
        return getDataAsLong(getKeyName());
    }

    @Override
    /**
     * Type id of the model for the events it makes; 0 when the model has none.
     */
    public int getIdRefType() {
        return 0;
    }

    /**
     * Name of the model in the events sent to the back office; the SQL table unless a model
     * gives its own.
     */
    public String getEvtModelName() {
        return getSQLTable();
    }

    public String getRefLmb(){
        return GetterUtil.getString(getData(REF_LMB));
    }

    public void setRefLmb(String refLmb){
        setData(REF_LMB, refLmb);
    }

    public void onLoadedFromDatabase() {
        checkLmUuid();
    }

    /**
     * Only columns named by getDBModel are written. A null value leaves its column out entirely,
     * while a blank value or the exact text "null" is written as "". Anything else is stored as
     * its toString; an Integer 5, for example, becomes "5".
     */
    @Override
    public ContentValues getContentValues() {
        checkLmUuid();
        ContentValues cv;
        String[] cols = getDBModel();
        String colKey;
        cv = new ContentValues(cols.length);
        for (int i = 0, l = cols.length; i < l; i++) {
            colKey = cols[i];
            Object data = getData(colKey, null);
            if (data != null) {
                if (StringUtils.isBlank(GetterUtil.getString(data))) {
                    cv.put(colKey, "");
                } else {
                    // matches needs the whole string to equal "null" in lower case, so "nullable"
                    // or "NULL" are kept as they are.
                    if (data.toString().matches("null")) {
                        cv.put(colKey, "");
                    } else {
                        cv.put(colKey, data.toString());
                    }
                }
            }
        }

        // For tables listed by CatalogueModeUtils, a positive key is put into the values, so the
        // key column becomes part of what is written.
        if (CatalogueModeUtils.getListTableWithEsclaveId().contains(getSQLTable()) && getKeyValue() > 0) {
            cv.put(getKeyName(), getKeyValue());
        }

        return cv;
    }

    public ContentValues getContentValuesWithPrimaryKey(){
        ContentValues cv = getContentValues();
        // String.valueOf of a long always yields digits, so the -1 test decides: key 0 is
        // included, while an absent key (read as -1) is not.
        if (StringUtils.isNotBlank(String.valueOf(getKeyValue())) && getKeyValue() != -1L) {
            cv.put(getKeyName(), getKeyValue());
        }
        return cv;
    }

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        return new ArrayList<>(0);
    }

    @Override
    public void onSaved(long id) {
        checkLmUuid();
    }

    @Override
    public void onUpdated(boolean success) {
        checkLmUuid();
    }

    @Override
    public void onDeleted() {
        //Rien de base
    }

    public final LMBEvent.Type save() {
        return save(false);
    }

    /**
     * The key must be positive and a row with that key must exist to update. A key of 7 with no
     * matching row inserts and returns CREATE. The seller history holder is flushed after either
     * branch.
     */
    public LMBEvent.Type save(boolean force_update) {
        Log_Dev.model.d(getClass(), "save", Utils.logStackTrace());
        LMBEvent.Type type;
        long count = QueryExecutor.getCountOf(getSQLTable(), getKeyName() + " = " + getKeyValue());
        if (getKeyValue() > 0 && count > 0) {
            QueryExecutor.update(this, force_update);
            type = LMBEvent.Type.UPDATE;
        } else {
            QueryExecutor.insert(this);
            type = LMBEvent.Type.CREATE;
        }
        LMBHistoAbstract.LMBHistoriqueVendeurHolder.saveInDatabase();
        return type;
    }

    public void saveAndSend() {
        saveAndSend(false);
    }

    /**
     * The event type comes from save, so the queued event matches the operation actually
     * performed.
     */
    public void saveAndSend(boolean force_update) {
        LMBEvent.Type type = save(force_update);
        send(type);
    }

    public void send(LMBEvent.Type type) {
        Log_Dev.model.d(getClass(), "send", getSQLTable() + " " + type.name() + " " + getKeyValue());
        ConnecteurManager.queueIn(this, type);
    }

    public String getDataAsString(String key) {
        String value = GetterUtil.getString(getData(key));
        // Null, blank and any casing of "null" all come back as "", never null.
        return (StringUtils.isBlank(value) || StringUtils.equalsIgnoreCase(value, "null")) ? "" : value;
    }

    @Override
    public boolean equals(Object anObject) {
        // Equality rests only on the key, so two models of any subclasses with the same key, or
        // both without a key, compare equal.
        if (anObject instanceof LMBMetaModel) {
            LMBMetaModel compare = (LMBMetaModel) anObject;
            return compare.getKeyValue() == getKeyValue();
        }
        return super.equals(anObject);
    }

    /**
     * A missing key gives -1, and non-integer text such as "3.5" also gives -1 through the caught
     * parse error.
     */
    public int getDataAsInt(String key) {
        try {
            return Integer.parseInt(getData(key, -1).toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public long getDataAsLong(String key) {
        return GetterUtil.getLong(getData(key, -1));
    }

    /**
     * A missing key gives 0.0, but unparseable text gives -1.
     */
    public float getDataAsFloat(String key) {
        try {
            return Float.parseFloat(getData(key, 0.0f).toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Only the text "true", in any case, yields true; a missing key yields false.
     */
    public boolean getDataAsBoolean(String key) {
        return Boolean.parseBoolean(getData(key, false).toString());
    }

    public boolean getDataAsBoolean(String key, boolean def) {
        return Boolean.parseBoolean(getData(key, def).toString());
    }

    /**
     * Values are rounded to two decimals HALF_UP, so "12.345" becomes 12.35; a missing or
     * unparseable value gives 0.00.
     */
    public BigDecimal getDataAsBigDecimal(String key) {
        BigDecimal bg = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        try {
            return new BigDecimal(getData(key, bg.toPlainString()).toString()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return bg;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable values pass through and JSONObjects are rewrapped; a JSONObject that fails to
     * rewrap is logged and dropped. Null values are skipped and every other value travels as its
     * toString, so a Long 5 comes back as "5", which the string-parsing getters still read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Iteration runs over a copy of the data map.
        HashMap<String, Object> temp_map = new HashMap<>(getAllDatas());
        HashMap<String, Object> parcelable_map = new HashMap<>();
        for (Map.Entry<String, Object> entry : temp_map.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            if (val instanceof Parcelable) {
                parcelable_map.put(key, val);
                continue;
            }
            if (val instanceof JSONObject) {
                try {
                    JSONObjectParcelable jsonObjectParcelable = new JSONObjectParcelable(val.toString());
                    parcelable_map.put(key, jsonObjectParcelable);
                } catch (Exception e) {
                    Log_Dev.general.w(LMBMetaModel.class, "writeToParcel", "Erreur dans la récupération du json " + val.toString() + " dans le model " + getClass());
                    Log_Dev.general.w(LMBMetaModel.class, "writeToParcel", e.getMessage());
                    e.printStackTrace();
                }
                continue;
            }
            if (val != null) {
                parcelable_map.put(key, val.toString());
            }
        }

        dest.writeMap(parcelable_map);
    }

    @Override
    public Map<String, Object> getParams() {
        return getAllDatas();
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return new HashMap<>(getParams());
    }

    @Override
    public LinkedHashMap<Float, HashMap<String, String>> getConversionMapForEDI(float ediFactor) {
        return conversionMapsForEDI;
    }

    @Override
    public Map<String, Object> addParamsForEDI(float ediFactor) {
        return new HashMap<>();
    }

    /**
     * whereEquals is quoted with sqlEscapeString, while the column names and table are inserted as
     * given. Each returned column is copied into params; when no row comes back the data stays
     * unchanged.
     */
    public final void retrieveData(String whereColumn, String whereEquals, String... columns) {
        StringBuilder sb = new StringBuilder("SELECT " + StringUtils.join(columns, ", ") + " FROM " + getSQLTable() + " WHERE " + whereColumn + " = " + DatabaseUtils.sqlEscapeString(whereEquals));
        HashMap<String, Object> tempData = QueryExecutor.rawSelectOne(sb.toString());
        if (tempData != null) {
            for (Map.Entry<String, Object> entry : tempData.entrySet()) {
                setData(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A null or blank value removes the key instead of storing it.
     */
    public void setDataVolatile(String column, Object value) {
        if (value == null || StringUtils.isBlank(String.valueOf(value))) {
            paramsVolatiles.remove(column);
        } else {
            paramsVolatiles.put(column, value);
        }
    }

    public Object getDataVolatile(String column) {
        return paramsVolatiles.get(column);
    }

    protected boolean hasCache(){
        return false;
    }

    /**
     * newInstance needs an accessible no-argument constructor; on any failure the error is logged
     * and null is returned.
     */
    public static <T extends LMBMetaModel> T instantiate(Class<T> modelClass) {
        T instance = null;
        try {
            instance = modelClass.newInstance();
        } catch (Exception e) {
            Log_Dev.model.e(LMBMetaModel.class, "instanciate", modelClass.getCanonicalName() + " non instanciée");
        }
        return instance;
    }

    /**
     * Keeps the first model for each key in source order; later models with a key already seen are
     * dropped.
     */
    public static <T extends LMBMetaModel> List<T> removeDoubles(List<T> source) {
        List<Long> seenKeys = new ArrayList<>();
        List<T> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            long key = source.get(i).getKeyValue();
            if (!seenKeys.contains(key)) {
                seenKeys.add(key);
                result.add(source.get(i));
            }
        }
        return result;
    }

    public static <T extends LMBMetaModel> boolean contains(List<T> list, long id) {
        for (T info : list) {
            if (info.getKeyValue() == id) {
                return true;
            }
        }
        return false;
    }

    public static <T extends LMBMetaModel> boolean contains(List<T> list, T info) {
        return contains(list, info.getKeyValue());
    }

    /**
     * Returns the first model with the key, or null when none matches.
     */
    public static <T extends LMBMetaModel> T getByID(List<T> list, long id) {
        for (T m : list) {
            if (m.getKeyValue() == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * Removes every matching model from the given list in place and returns that same list.
     */
    public static <T extends LMBMetaModel> List<T> remove(List<T> list, long id) {
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getKeyValue() == id)
                it.remove();
        }
        return list;
    }
    /**
     * Per-class cache of models by id that clears all of its entries together once duration
     * milliseconds have passed since the last clear. Each instance registers itself in caches when
     * built.
     */
    public static class MetaModelCache {
        /**
         * Global registry shared by all classes; entries last until release or the process ends.
         */
        public static Map<Class, MetaModelCache> caches = new HashMap<>();
        private Class classe;
        private Map<Long, LMBMetaModel> map = new HashMap<>();
        /**
         * Starts at 0, so the first getByID always clears the map and stamps the current time.
         */
        private long lastTime = 0;
        private long duration;


        private MetaModelCache(Class classe, long duration) {
            this.classe = classe;
            this.duration = duration;
            caches.put(classe, this);
        }

        /**
         * With a duration of 120000 ms, a call 121 s after the last clear empties the map and
         * refetches. A null result from UIFront is stored too, so that id is not queried again
         * until the next clear.
         */
        public <T extends LMBMetaModel> T getByID(long id) {
            if (System.currentTimeMillis() - lastTime > duration) {
                map.clear();
                lastTime = System.currentTimeMillis();
            }
            if (!map.containsKey(id)) {
                map.put(id, UIFront.getById(classe, id));
            }
            return (T) map.get(id);
        }

        public static <T extends LMBMetaModel> T getByID(Class classe, long id) {
            if (!caches.containsKey(classe)) {
                // The default lifetime is 2 * 60 * 1000 = 120000 ms.
                caches.put(classe, new MetaModelCache(classe, 2 * 60 * 1000));
            }
            return caches.get(classe).getByID(id);
        }

        /**
         * On an existing cache only the duration changes; current entries are kept and measured
         * against the new duration.
         */
        public static void setDuration(Class classe, long duration) {
            if (!caches.containsKey(classe)) {
                caches.put(classe, new MetaModelCache(classe, duration));
            } else {
                caches.get(classe).duration = duration;
            }
        }

        /**
         * After release, the next getByID for the class rebuilds the cache with the default
         * two-minute duration.
         */
        public static void release(Class classe) {
            caches.remove(classe);
        }

        public static void release() {
            caches.clear();
        }
    }

    /**
     * The value is always put in params, but the database row is updated only when the model
     * already has a positive key.
     */
    public void saveLmUuidToDB(String uuid) {
        if(!(this instanceof WithLmUuid)){
            Log_Dev.general.d(getClass(), "saveLmUuidToDB", "model n'est pas WithLmUuid");
            return;
        }
        WithLmUuid metaModelWithUuid = (WithLmUuid) this;
        setData(metaModelWithUuid.getUuidCol(), uuid);
        long id = getKeyValue();
        if (id > 0){
            QueryExecutor.rawQuery("UPDATE " + getSQLTable() + " SET " + metaModelWithUuid.getUuidCol() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " WHERE " + getKeyName() + " = " + id);
        }
    }

    public String getLmUuid(){
        return getLmUuidFromData();
    }

    public String getLmUuidFromData(){
        if(!(this instanceof WithLmUuid)){
            Log_Dev.general.d(getClass(), "getLmUuidFromData", "model n'est pas WithLmUuid");
            return null;
        }
        WithLmUuid metaModelWithUuid = (WithLmUuid) this;
        return getDataAsString(metaModelWithUuid.getUuidCol());
    }
    /**
     * The column is read from the stored row and overwrites the in-memory value, even when it is
     * null.
     */
    public String getLmUuidFromDB(){
        if(!(this instanceof WithLmUuid)){
            Log_Dev.general.d(getClass(), "getLmUuidFromDB", "model n'est pas WithLmUuid");
            return null;
        }
        if (getKeyValue() <= 0){
            return null;
        }
        WithLmUuid metaModelWithUuid = (WithLmUuid) this;
        String value = QueryExecutor.rawSelectValue("SELECT " + metaModelWithUuid.getUuidCol() + " FROM " + getSQLTable() + " WHERE " + getKeyName() + " = " + getKeyValue());
        setData(metaModelWithUuid.getUuidCol(), value);
        return value;
    }

    /**
     * The new value is only set in memory; it reaches the database through a later save or
     * saveLmUuidToDB.
     */
    public void recreateUuidLm(){
        if(!(this instanceof WithLmUuid)){
            Log_Dev.general.d(getClass(), "recreateUuidLm", "model n'est pas WithLmUuid");
            return;
        }
        WithLmUuid metaModelWithUuid = (WithLmUuid) this;
        String uuid = LMBUUID.hardGenerateUUID(metaModelWithUuid);
        setData(metaModelWithUuid.getUuidCol(), uuid);
    }

    private void checkLmUuid(){
        if (this instanceof WithLmUuid){
            WithLmUuid metaModel = (WithLmUuid) this;
            LMBUUID.generateUUID(metaModel);
        }
    }

    /**
     * Values come back as they were flattened in writeToParcel, and setDatas runs checkLmUuid on
     * them.
     */
    protected LMBMetaModel(Parcel in) {
        HashMap<String, Object> temp_map = new HashMap<>(0);
        in.readMap(temp_map, LMBMetaModel.class.getClassLoader());

        setDatas(temp_map);
    }

    public LMBMetaModel() {
        params = new HashMap<>();
    }

    /**
     * The JSON is turned into a map and passed to the map constructor.
     */
    public LMBMetaModel(JSONObject json) {
        this(FactoryUtils.jsonToMap(json));
    }

    /**
     * getKeyName is dispatched to the subclass even from this constructor, before the subclass's
     * fields are initialised.
     */
    public LMBMetaModel(long id_mod) {
        params = new HashMap<>();
        setData(getKeyName(), id_mod);
    }

    public LMBMetaModel(String ref_lmb){
        params = new HashMap<>();
        setData(REF_LMB, ref_lmb);
    }

    public LMBMetaModel(long id_mod, String ref_lmb){
        params = new HashMap<>();
        setData(getKeyName(), id_mod);
        setData(REF_LMB, ref_lmb);
    }

    public LMBMetaModel(HashMap<String, Object> params) {
        this();
        setDatas(params);
    }
}
