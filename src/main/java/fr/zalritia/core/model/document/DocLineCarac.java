/*
 * Holds one characteristic set on a document line: its id, label, the characteristic object and a
 * list of string values. Callers edit the values through the add, remove, set and setSelected
 * methods, validate them with checkValue, and render them with getFormattedLibValues, getValuesStr
 * or getValuesToInsert. The object is saved as JSON through toJsonObject and toJsonArray and read
 * back through fromStr and fromJSONArray; it also travels as a Parcel. On reading, a
 * characteristic missing from the local store is rebuilt from the JSON fields, so every entry gets
 * a non-null carac.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocLineCarac implements Parcelable {

    /**
     * ID_CARAC and LIB are written by toJsonObject and read back by fromJSONArray; fromJSONArray
     * reads the values under the literal "valeurs", which equals VALUES.
     */
    private static final String ID_CARAC = "id_carac";
    private static final String LIB = "lib";

	public static final String VALUES = "valeurs";

    /**
     * idCarac and lib are copied from carac at construction or read from the Parcel, so they keep
     * those values even if carac is changed later.
     */
    private long idCarac;
    private String lib;
    private LMBCaracteristique carac;
    private List<String> values = new ArrayList<>();


    /**
     * carac must be non-null because its key and label are read here; the value is added as given,
     * even when it is null or empty.
     */
    public DocLineCarac(LMBCaracteristique carac, String value){
        values.add(value);
        this.carac = carac;
        this.idCarac = carac.getKeyValue();
        this.lib = carac.getLib();
    }

    public DocLineCarac(LMBCaracteristique carac, List<String> list){
        values.addAll(list);
        this.carac = carac;
        this.idCarac = carac.getKeyValue();
        this.lib = carac.getLib();
    }

    /**
     * The check ignores order: ids and counts must match, and the other object's values must
     * contain each of ours, so ["a","b"] equals ["b","a"].
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DocLineCarac){
            DocLineCarac lineCarac = (DocLineCarac) obj;
            return idCarac == lineCarac.getIdCarac() && values.size() == lineCarac.values.size() && lineCarac.getValues().containsAll(this.getValues());
        }
        return false;
    }

    @Override
    public String toString() {
        return lib+" "+values.toString();
    }

    /**
     * When the characteristic has a visual marker other than AUCUN, the single value is matched
     * against carac.getValeurs() and that entry's label is returned. If there is no value or no
     * match, the result is "", and more than one value is logged and throws IllegalStateException.
     * Otherwise the non-blank values are joined with " - ", so ["S","M"] gives "S - M".
     */
    public String getFormattedLibValues(){
        if(carac != null && carac.getMarqueurVisuel() != null && !carac.getMarqueurVisuel().equals(LMBCaracteristique.MarqueurVisuel.AUCUN)){
            if(values.size() > 1){
                Log_Dev.article.e(getClass(), "getFormattedLibValues", "Le formatage des valeurs n'est pas supporté pour plusieurs valeur d'une carac avec un marqueur !");
                throw new IllegalStateException("Le formatage des valeurs n'est pas supporté pour plusieurs valeur d'une carac avec un marqueur !");
            }else{
                for (LMBCaracteristique.Valeur valeur : carac.getValeurs()){
                    if(!values.isEmpty() && valeur.getValue().equals(values.get(0))){
                        return valeur.getLibValue();
                    }
                }
                return "";
            }
        }else {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                if(StringUtils.isNotBlank(values.get(i))) {
                    s.append(values.get(i));
                    // The separator is added only after a non-blank value that is not at the last
                    // index.
                    if (i < values.size() - 1) {
                        s.append(" - ");
                    }
                }
            }
            return s.toString();
        }
    }

    public LMBCaracteristique getCarac() {
        return carac;
    }

    public void removeValue(String value){
        values.remove(value);
    }
    public void removeAllValues() {
        values.clear();
    }
    public void addValue(String value){
        values.add(value);
    }
    public void addValue(List<String> value){
        values.addAll(value);
    }
    public long getIdCarac() {
        return idCarac;
    }
    public String getLib() {
        return lib;
    }
    /**
     * A fresh list replaces the current one, so a list passed earlier to setValues is not changed.
     */
    public void setValue(String value) {
        values = new ArrayList<>();
        values.add(value);
    }
    /**
     * The given list itself is kept, so later add and remove calls change the caller's list.
     */
    public void setValues(List<String> values) {
        this.values = values;
    }
    public List<String> getValues() {
        return values;
    }
    /**
     * Several values give the Arrays.toString form, e.g. ["a","b"] gives "[a, b]"; one value is
     * returned as is, and no value gives "".
     */
    public String getValuesToInsert() {
        if (values != null && values.size() > 1){
            return
                    Arrays.toString(this.values.toArray());
        }else if(values != null && !values.isEmpty()){
            return values.get(0);
        }else{
            return "";
        }
    }
    /**
     * For unique-choice types, selecting replaces every value with this one, and deselecting
     * leaves the values unchanged. For other types, the value is added only if it is absent and
     * removed only if it is present, so no duplicates come from here.
     */
    public void setSelected(String value, boolean select) {
        if(getCarac().getTypeCarac().uniqueChoice){
            if(select){
                values = new ArrayList<>();
                values.add(value);
            }
        }else{
            if(!values.contains(value) && select){
                values.add(value);
            }else if(values.contains(value) && !select){
                values.remove(value);
            }
        }
    }
    /**
     * A characteristic that is not obligatory always passes. An obligatory one fails with no
     * values or a single empty string. A single value of type CHOIX_MULTIPLE or CHOIX_SIMPLE must
     * appear in carac.getLibValues(), while several values pass without that lookup.
     */
    public boolean checkValue(){
        if(carac.isObligatoire()){
            if(!values.isEmpty() && !(values.size() == 1 && values.get(0).isEmpty())){
                if(values.size()==1 && (carac.getTypeCarac()==LMBCaracteristique.Type.CHOIX_MULTIPLE || carac.getTypeCarac()==LMBCaracteristique.Type.CHOIX_SIMPLE)){
                    return carac.getLibValues().contains(getValues().get(0));
                }
                else
                    return true;
            }else
                return false;
        }else{
            return true;
        }
    }
    public String getValuesStr() {
        if (values != null && !values.isEmpty()) {
            // Empty and null entries are removed from the held list itself, not from a copy, so
            // ["a","",null,"b"] becomes ["a","b"] and is returned as "a, b".
            values.removeAll(Arrays.asList("", null));
            return StringUtils.join(values, ", ");
        }else{
            return "";
        }
    }

    /**
     * "type" is written only when the characteristic has one, and fromJSONArray uses it to rebuild
     * a characteristic it cannot find locally. On a JSONException the trace is printed and the
     * partly filled object is returned.
     */
    public JSONObject toJsonObject(){
        JSONObject json = new JSONObject();

        try {
            json.put(ID_CARAC    , idCarac);
            json.put(VALUES      , new JSONArrayParcelable(values));
            json.put(LIB         , lib);
            json.put("params"    , carac.getValuesStr());

            if(carac.getTypeCarac() != null) {
                json.put("type", carac.getTypeCarac().name());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static JSONArray toJsonArray(List<DocLineCarac> docLineCaracs) {
        // A null list gives an empty array.
        JSONArray json = new JSONArrayParcelable();

        if(docLineCaracs != null) {
            for (DocLineCarac caracs : docLineCaracs) {
                json.put(caracs.toJsonObject());
            }
        }
        return json;
    }

    /**
     * Blank or unparsable input gives an empty list, so callers never receive null.
     */
    public static List<DocLineCarac> fromStr(String str) {
        if(StringUtils.isBlank(str)){
            return new ArrayList<>();
        }
        try {
            return fromJSONArray(new JSONArray(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static List<DocLineCarac> fromJSONArray(JSONArray jsonArray) throws JSONException {
        List<DocLineCarac> res = new ArrayList<>();

        // A JSONException from getJSONObject ends the whole read. A value that fails to convert is
        // printed and skipped, so that entry keeps its other values.
        for(int i=0;i<jsonArray.length();i++) {
            JSONObject json = jsonArray.getJSONObject(i);

            LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(LMBCaracteristique.class, GetterUtil.getLong(json,ID_CARAC).longValue());
            JSONArray valuesArray = GetterUtil.getJsonArray(json, "valeurs");
            List<String> values = new ArrayList<>();
            for(int j = 0; j< valuesArray.length(); j++) {
                try {
                    values.add(GetterUtil.getString(valuesArray.get(j)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Si la caracteristique est introuvable en base, on la crée.
            if(carac == null) {
                // The rebuilt characteristic takes its id, label and type from the JSON and its
                // choices from the raw values array.
                carac = new LMBCaracteristique();
                carac.setKeyValue(GetterUtil.getLong(json, ID_CARAC));
                carac.setLib(GetterUtil.getString(json, DocLineCarac.LIB));
                carac.setTypeCarac(LMBCaracteristique.Type.findType(GetterUtil.getString(json,"type")));
                carac.initValeursFromDocLineCarac(valuesArray);
            }

            DocLineCarac docLineCarac = new DocLineCarac(carac, values);

            res.add(docLineCarac);
        }
        return res;
    }

    /********************PARCELABLE********************/
    public static final Parcelable.Creator<DocLineCarac> CREATOR
            = new Parcelable.Creator<DocLineCarac>() {
        public DocLineCarac createFromParcel(Parcel in) {
            return new DocLineCarac(in);
        }

        public DocLineCarac[] newArray(int size) {
            return new DocLineCarac[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * The write order of id, carac, label and values must match the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idCarac);
        dest.writeParcelable(carac, flags);
        dest.writeString(lib);
        dest.writeStringList(values);
    }
    protected DocLineCarac(Parcel in) {
        idCarac = in.readLong();
        carac = in.readParcelable(LMBCaracteristique.class.getClassLoader());
        lib = in.readString();
        values = in.createStringArrayList();
    }
}
