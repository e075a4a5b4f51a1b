/*
 * Base for content lines that each occupy a row in their own table. Subclasses supply the table,
 * the key name and a map of column values. getContentValues turns that map into text
 * ContentValues, and the insert, update and delete methods run against DatabaseMaster, matching
 * rows by key name and key value before calling hooks that subclasses can override. A general data
 * map and a volatile one hold loose values, read through typed getters that fall back to defaults;
 * the EDI methods reuse the persistence map, and parceling writes only the key.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.extras.LMBExtraContent;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Classe abstraite pour les lignes de contenu des modèles.
 * Chaque ligne est sauvegardée dans une table dédiée.
 */
public abstract class LMBMetaContent<DOC extends LMBMetaModelWithContent> implements Parcelable, LMBExtraContent, LMBConvertibleForEDI {

    private long keyValue; //Le champs lié à la clef primaire de cet objet

    private Map<String, Object> map = new HashMap<>();
    /**
     * Kept apart from map, so getMap never exposes these values.
     */
    private Map<String, Object> mapVolatile = new HashMap<>();
    protected LinkedHashMap<Float, HashMap<String, String>> conversionMapsForEDI;

    @Override
    public long getKeyValue() {
        return keyValue;
    }

    @Override
    public void setKeyValue(long keyValue) {
        // The key also goes into the data map, so subclasses building on getMap persist it as a
        // column.
        setData(getKeyName(), keyValue);
        this.keyValue = keyValue;
    }

    //SQL
    /* Nom de la table SQL en DB  */
    public abstract String getSqlTableName();
    /* Nom de la clef primaire  */
    @Override
    public abstract String getKeyName();

    public ContentValues getContentValues(){
        Map<String, Object> map = getMapForPersistency();
        ContentValues values = new ContentValues(map.size());

        for(String key : map.keySet()){
            // Every value is converted by GetterUtil.getString, so numbers and BigDecimal
            // quantities reach the database as text.
            values.put(key, GetterUtil.getString(map.get(key)));
        }
        return values;
    }

    public ContentValues getContentValuesWithPrimaryKeys(){
        ContentValues values = getContentValues();
        // Puts the key as a long over whatever string form the map already held under that name.
        values.put(getKeyName(), getKeyValue());
        return values;
    }

    public abstract Map<String, Object> getMapForPersistency();

    public LMBMetaContent() {
    }

    public LMBMetaContent(JSONObject json) {
        // Only the key field is set here; unlike setKeyValue, the key does not enter the data map.
        keyValue = GetterUtil.getLong(json, getKeyName());
    }

    //EDI
    public Map<String, Object> getMapForEDI() {
        return getSubMapForEDI();
    }

    protected Map<String, Object> getSubMapForEDI() {
        // EDI output defaults to the persistence map; overriding this changes what both
        // getMapForEDI and getParams return.
        return getMapForPersistency();
    }

    @Override
    public LinkedHashMap<Float, HashMap<String, String>> initConversionMapsForEDI() {
        return null;
    }

    @Override
    public LinkedHashMap<Float, HashMap<String, String>> getConversionMapForEDI(float version) {
        // Returns the same field whatever the version; it stays null unless assigned, since
        // initConversionMapsForEDI here also returns null.
        return conversionMapsForEDI;
    }

    @Override
    public Map<String, Object> addParamsForEDI(float version) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getParams() {
        return getSubMapForEDI();
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getKeyValue());
    }

    protected LMBMetaContent(Parcel in) {
        // Goes through setKeyValue, so the key lands in the data map as well as in the field.
        setKeyValue(in.readLong());
    }

    //SQL
    public void updateRowInDatabase() {
        String tableName = getSqlTableName();
        ContentValues values = getContentValues();
        // The where clause is built by concatenation, e.g. key name id with value 12 gives id =
        // 12.
        String where = getKeyName()+" = "+getKeyValue();
        int nbRow = DatabaseMaster.getInstance().update(tableName, values, where);
        // The hook fires only when at least one row changed.
        if(nbRow > 0) onRowUpdatedInDatabase();

    }

    public void deleteRowInDatabase() {
        String tableName = getSqlTableName();
        String where = getKeyName()+" = "+getKeyValue();
        int nbRowDeleted = DatabaseMaster.getInstance().delete(tableName, where);
        if(nbRowDeleted > 0) onRowDeletedFromDatabase();
    }

    public void insertRowInDatabase(){
        // Whatever insert returns becomes the key, and the hook runs unconditionally, unlike
        // update and delete.
        long rowId = DatabaseMaster.getInstance().insert(getSqlTableName(), null, getContentValues());
        setKeyValue(rowId);
        onRowInsertedInDatabase();
    }

    protected void onRowUpdatedInDatabase(){

    }

    protected void onRowDeletedFromDatabase(){

    }

    protected void onRowInsertedInDatabase(){

    }

    //Map
    public void setData(String key, Object value){
        map.put(key, value);
    }

    public void setDataVolatile(String key, Object value){
        mapVolatile.put(key, value);
    }

    public Map<String, Object> getMap(){
        return map;
    }

    public Object getData(String key){
        return map.get(key);
    }

    public Object getDataVolatile(String key){
        return mapVolatile.get(key);
    }

    public String getDataAsString(String key){
        Object o = getData(key);
        // Null, blank and the text null in any letter case all yield an empty string.
        if(o != null && !StringUtils.isBlank(o.toString()) && !StringUtils.equalsIgnoreCase(o.toString(), "null"))
            return o.toString();
        return "";
    }

    public int getDataAsInt(String key){
        try{
            // Missing keys default to -1, and unparsable text also gives -1; e.g. a stored 4.0
            // gives -1 because parseInt rejects decimals.
            return Integer.parseInt(getData(key, -1).toString());
        }catch ( NumberFormatException e){
            return -1;
        }
    }

    public Object getData(String key, Object defaultValue){
        Object data = getData(key);
        if(data == null)
            return defaultValue;
        return data;
    }

    public long getDataAsLong(String key){
        // Missing keys pass -1 to GetterUtil.getLong.
        return GetterUtil.getLong(getData(key, -1));
    }

    public float getDataAsFloat(String key){
        try{
            // Missing keys give 0, but unparsable text gives -1.
            return Float.parseFloat(getData(key, 0f).toString());
        }catch ( NumberFormatException e){
            return -1f;
        }
    }

    public boolean getDataAsBoolean(String key){
        // Only text equal to true, ignoring case, gives true; missing keys give false.
        return Boolean.parseBoolean(getData(key, false).toString());
    }

    public BigDecimal getDataAsBigDecimal(String key){
        BigDecimal defVal = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        try{
            // Always rounds to two decimals half up, e.g. 2.345 gives 2.35; missing or unparsable
            // values give 0.00.
            return new BigDecimal(getData(key, defVal.toPlainString()).toString()).setScale(2, RoundingMode.HALF_UP);
        }catch ( NumberFormatException e){
            return defVal;
        }
    }

    /**
     * Matches on each element's key only.
     */
    public static <T extends LMBMetaContent> boolean contains(List<T> liste, long id){
        for(T localObj : liste){
            if(localObj.getKeyValue() == id){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first element with that key, or null when none matches.
     */
    public static <T extends LMBMetaContent> T getByID(List<T> liste, long id){
        for(T localObj : liste){
            if(localObj.getKeyValue() == id){
                return localObj;
            }
        }
        return null;
    }


}
