/*
 * Holds a header record together with an ordered list of content lines of type T, which are kept
 * in a separate table that points back to the header through the header's key column.
 * selectContentLines reads that table with a raw select and turns each row into a T through the
 * subclass's fromJsonObject. For writing, getParams sends the header data plus the lines as a JSON
 * array under "contenu". getExtraInserts, getExtraUpdates and getExtraDeletes each build one
 * database operation per line, stamped with the header's key name and value. Subclasses supply the
 * table name, the key name and the row conversion.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LMBMetaModelWithContent<T extends LMBMetaContent> extends LMBMetaModel{

    public static final String CONTENU = "contenu";
    /**
     * Live list of lines; getContentList hands it out directly, so a caller that changes the
     * returned list changes this model.
     */
    protected List<T> contentList;

    public LMBMetaModelWithContent() {
        this.contentList = new ArrayList<>();
    }

    /**
     * This constructor starts with an empty contentList, which stays empty until content is set or
     * selectContentLines runs.
     */
    public LMBMetaModelWithContent(HashMap<String, Object> datas) {
        super(datas);
        this.contentList = new ArrayList<>();
    }

    public synchronized List<T> getContentList() {
        return contentList;
    }

    public synchronized List<T> getContentListCopy() {
        // Shallow copy: the list is new but the T elements are shared. Returns null when
        // setContentList has set the list to null.
        return contentList == null ? null : new ArrayList<>(contentList);
    }

    public int getSize() {
        return contentList.size();
    }

    public void setContentList(List<T> content) {
        this.contentList = content;
    }

    public boolean isEmpty(){
        return contentList.isEmpty();
    }

    public void addLine(T line) {
        contentList.add(line);
    }

    public T getLine(int index) {
        return contentList.get(index);
    }

    public boolean removeLine(T line) {
        return contentList.remove(line);
    }

    public abstract String getContentTableName();

    @Override
    public abstract String getKeyName();

    @Override
    public long getKeyValue() {
        // The header id is read from the data map under whatever column name the subclass returns
        // from getKeyName.
        return getDataAsLong(getKeyName());
    }

    protected void setOtherDatas() {
    }

    @Override
    public Map<String, Object> getParams() {
        // The subclass hook runs first so that values it writes into the data map are included
        // below. The loop walks a copy of the key set and keeps only values whose text is
        // non-blank, so an empty string or one made of spaces is left out.
        setOtherDatas();
        Map<String, Object> datas = new HashMap<>();
        for (String key : new HashMap<>(getAllDatas()).keySet()) {
            Object val = getData(key);
            if (val != null) {
                try {
                    if (val.toString() != null && StringUtils.isNotBlank(val.toString())) {
                        datas.put(key, val);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Added last, so any data entry already named "contenu" is replaced by the lines array.
        datas.put(CONTENU, getContentJsonArray());
        return datas;
    }

    protected JSONArray getContentJsonArray(){
        JSONArray array = new JSONArrayParcelable();
        for (T currentLine : getContentList()) {
            Map<String, Object> linesDatas = currentLine.getMapForEDI();
            // Each line's object carries the header key, for example the header's key name mapped
            // to its id, so the receiver can tie lines to their header.
            linesDatas.put(getKeyName(), getKeyValue());
            array.put(new JSONObjectParcelable(linesDatas));
        }
        return array;
    }

    protected void loadMetaDatas() {
    }

    public void selectContentLines(){
        // The hook runs before the query so subclasses can prepare any state the conversion needs.
        // Lines are matched on the header's key column in the content table.
        loadMetaDatas();
        String query = "SELECT " + getContentTableName() + ".* FROM " + getContentTableName() + " WHERE " + getKeyName() + " = " + getKeyValue();

        List<T> contentList = new ArrayList<>();
        for(HashMap<String,Object> brut : QueryExecutor.rawSelect(query) ){
            contentList.add(
                    fromJsonObject(
                            new JSONObject(brut)
                    )
            );
        }

        // The field is replaced only after every row has been converted, and the lines keep the
        // order in which the select returns them.
        this.contentList = new ArrayList<>();
        setContentList(contentList);
    }

    public abstract T fromJsonObject(JSONObject jsonObject);

    public static <U extends WithRef> String generateNiceId(U itemWithRef, long id){
        // Pads the id with leading zeros to at least five digits after the prefix: id 42 gives the
        // prefix followed by "00042", while id 123456 gives the prefix followed by "123456" with
        // no padding.
        String reference = itemWithRef.getNicePrefix();
        for(int i = 0; i < 5-String.valueOf(id).length() ; i++){
            reference += "0";
        }
        reference += id ;
        return reference;
    }

    @Override
    public synchronized List<LMBExtraInsert> getExtraInserts() {
        List<LMBExtraInsert> linesInserts = new ArrayList<>();
        for(T line : getContentList()){
            // Every non-null value is stored as its String.valueOf text, so numbers lose their
            // type, and null is stored as a database null.
            Map<Object, Object> lineDatas = new HashMap<>(line.getMapForPersistency());
            ContentValues datas = new ContentValues(lineDatas.size());
            for (Map.Entry<Object, Object> entry : lineDatas.entrySet()) {
                String key = (String) entry.getKey();
                Object val = entry.getValue();
                if (val == null) {
                    datas.putNull(key);
                } else {
                    datas.put(key,String.valueOf(val));
                }
            }
            // Written last as a long, so it overrides any value the line itself has under the
            // header's key name.
            datas.put(getKeyName(), getKeyValue());
            LMBExtraInsert extraInsert = new LMBExtraInsert(getContentTableName(), datas, line);
            linesInserts.add(extraInsert);
        }
        return linesInserts;
    }

    @Override
    public synchronized List<LMBExtraUpdate> getExtraUpdates() {
        List<LMBExtraUpdate> linesUpdates = new ArrayList<>();
        for(T line : getContentList()){
            Map<Object, Object> datas = new HashMap<>(line.getMapForPersistency());
            datas.put(getKeyName(), getKeyValue());
            ContentValues values = new ContentValues(datas.size());
            for (Map.Entry<Object, Object> entry : datas.entrySet()) {
                String key = (String) entry.getKey();
                Object val = entry.getValue();
                if (val == null) {
                    values.putNull(key);
                } else {
                    values.put(key, String.valueOf(val));
                }
            }
            // Replaces the String form that the loop wrote for the header key with the long value
            // itself.
            values.put(getKeyName(), getKeyValue());
            LMBExtraUpdate extraInsert = new LMBExtraUpdate(getContentTableName(), values, getKeyName(), getKeyValue(), line);
            linesUpdates.add(extraInsert);
        }
        return linesUpdates;
    }

    @Override
    public synchronized List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> linesDeletes = new ArrayList<>();
        for(T line : getContentList()){
            LMBExtraDelete extraDelete = new LMBExtraDelete(getContentTableName(), getKeyName(), getKeyValue(), line);
            linesDeletes.add(extraDelete);
        }
        return linesDeletes;
    }

    protected LMBMetaModelWithContent(Parcel source) {
        super(source);
        // The content lines are read after the superclass has consumed its own fields, so in the
        // parcel the array must come after them.
        parcelableArrayToListeArticleLine(source.readParcelableArray(getClass().getClassLoader()));
    }

    private void parcelableArrayToListeArticleLine(Parcelable[] parcelables) {
        if (parcelables == null || parcelables.length == 0) {
            return;
        }
        List<T> items = new ArrayList<>(parcelables.length);
        for (Parcelable parcelable : parcelables) {
            // Only elements that are LMBMetaContent instances are kept, and all others are
            // dropped silently. If none are kept, the list is replaced by an empty one.
            if (parcelable instanceof LMBMetaContent) {
                items.add((T) parcelable);
            }
        }
        setContentList(items);
    }
}
