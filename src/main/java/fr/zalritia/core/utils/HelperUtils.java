/*
 * Keeps a lazily created static key/value store shared by every caller, exports an article row as
 * nested maps (brand, main category, variant group, parent, characteristics), re-inserts such an
 * export into the article tables, and converts maps, lists and JSON-looking strings into org.json
 * values. Export and import are linked through the "keys" entry: export records the article's own
 * column names there, and import inserts only those columns. convertAllValuesToJSON recurses
 * through every nested value and is shared by the export and by mapToJSON.
 */
package fr.zalritia.core.utils;

import android.content.ContentValues;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperUtils {

    /**
     * Stays null until the first call to any of the four accessors below, and each of them creates
     * it, so callers need no setup call first.
     */
    private static HashMap<String, Object> variables;

    public static boolean hasVariable(String key){
        if(variables == null){
            variables = new HashMap<>();
        }
        return variables.containsKey(key);
    }

    public static Object getVariable(String key){
        if(variables == null){
            variables = new HashMap<>();
        }
        return variables.get(key);
    }

    public static void setVariable(String key, Object value){
        if(variables == null){
            variables = new HashMap<>();
        }
        variables.put(key, value);
    }

    public static HashMap<String, Object> getVariables(){
        if(variables == null){
            variables = new HashMap<>();
        }
        // The live map is returned, so entries a caller adds or removes here are seen by
        // hasVariable, getVariable and setVariable.
        return variables;
    }

    public static HashMap<String, Object> exportArticle(long idArticle){
        HashMap<String, Object> res = QueryExecutor.rawSelectById("select * from articles where id_article = " + idArticle);
        if(res == null){
            return null;
        }
        // The id is dropped before "keys" is built, so the column list carries no old id into an
        // import; keys is also taken before the marque, categorie and group entries are added, so
        // those nested entries stay out of it.
        res.remove("id_article");
        res.put("keys", convertAllValuesToJSON(res.keySet()));
        // getLong gives -1 for a missing or non-numeric id_marque, which the check below treats as
        // "no brand".
        long marqueID = GetterUtil.getLong(res.get("id_marque"));
        if(marqueID > 0) {
            res.put("marque", QueryExecutor.rawSelectById("select * from catalogue_marques where id_marque = " + marqueID));
        }
        // Only the link row with principal = 1 is used; when there is none, getLong yields -1 and
        // the lookup below still runs with that id.
        long categorieID = GetterUtil.getLong(QueryExecutor.rawSelectValue("select id_catalogue_categorie from articles_categories where principal = 1 and id_article = " + idArticle));
        res.put("categorie", QueryExecutor.rawSelectById("select * from catalogue_categories where id_catalogue_categorie = " + categorieID));
        if(res.get("id_declinaison_groupe") != null){
            HashMap<String, Object> group = QueryExecutor.rawSelectById("select * from articles_declinaisons_groupes where id_declinaison_groupe = " + GetterUtil.getLong(res.get("id_declinaison_groupe")));
            res.put("declinaison_groupe", group);
            long parentID = GetterUtil.getLong(group.get("id_article_parent"));
            // Stops the recursion at the group's parent: for article 12 whose group parent is 10,
            // article 10 is exported as "parent", and inside that call 10 equals its own parent,
            // so nothing deeper is exported.
            if(idArticle != parentID){
                res.put("parent", exportArticle(parentID));
            }
            // Characteristic rows are exported only for articles that belong to a variant group.
            res.put("caracs", QueryExecutor.rawSelect("select * from articles_caracs where id_article = " + idArticle));
        }
        LMBLog.d("JSON ", mapToJSON(res).toString());
        return res;
    }

    /**
     * The category is matched by its "lib" label against local categories, and the local id is
     * written back into toImport so the link insert below can use it; any failure in that search
     * is ignored and the import goes on.
     */
    public static void importArticle(JSONObject toImport){
        if(toImport.has("marque")){
            QueryExecutor.rawSelect("select * catalogue_marques");
        }
        if(toImport.has("categorie")){
            try{
                String categorie = toImport.getJSONObject("categorie").getString("lib");
                List<HashMap<String, Object>> categories = QueryExecutor.rawSelect("select * from catalogue_categories");
                for(HashMap<String, Object> cat : categories){
                    if(cat.get("lib").toString().equals(categorie)){
                        LMBLog.d("========> ", "found the categorie");
                        toImport.getJSONObject("categorie").put("id_catalogue_categorie", GetterUtil.getLong(cat.get("id_catalogue_categorie")));
                        break;
                    }
                }
            }catch (Exception ex){}
        }
        List<String> keys;
        try{
            // Without a readable "keys" array nothing is inserted.
            keys = toList(toImport.getJSONArray("keys"));
        }catch (Exception ex){
            return;
        }

        String[] valuesStr = new String[keys.size()];
        for(int i = 0; i < keys.size(); i++){
            try{
                valuesStr[i] = toImport.get(keys.get(i)).toString();
            }catch (Exception ex){
                // A key listed in "keys" but absent from toImport gives a null value, which
                // ContentValues stores as SQL NULL.
                valuesStr[i] = null;
            }
        }
        try{
            ContentValues cv = new ContentValues();
            for(int i = 0; i < keys.size(); i++){
                cv.put(keys.get(i), valuesStr[i]);
            }
            long idArt = DatabaseMaster.getInstance().insert("articles", null, cv);
            // The id returned by the article insert links the article to its category as
            // principal; if the category has no id_catalogue_categorie, the exception is thrown
            // after the article row is already inserted.
            String raw = "insert into articles_categories (id_catalogue_categorie, id_article, principal) VALUES ("+toImport.getJSONObject("categorie").get("id_catalogue_categorie")+", "+idArt+", 1)";
            DatabaseMaster.getInstance().execSQL(raw);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public static List<String> getKeys(JSONObject json){
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = json.keys();
        while(iterator.hasNext()){
            String s = iterator.next().toString();
            keys.add(s);
        }
        return keys;
    }

    /**
     * Elements whose get throws are skipped, so the list may be shorter than the array.
     */
    public static List toList(JSONArray arr){
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < arr.length(); i++){
            try{
                list.add(arr.get(i));
            }catch (Exception e){
                continue;
            }
        }
        return list;
    }

    public static JSONArray toJSONArray(List<HashMap<String, Object>> list){
        JSONArray json = new JSONArray();
        for(HashMap<String, Object> map : list){
            json.put(mapToJSON(map));
        }
        return json;
    }

    public static JSONObject mapToJSON(HashMap<String, Object> map){
        JSONObject json = new JSONObject();
        for(Map.Entry<String, Object> entry : map.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            value = convertAllValuesToJSON(value);
            // An entry whose put throws is left out of the result.
            try {
                json.put(key, value);
            }catch (JSONException e){
            }
        }
        return json;
    }

    /*
    *   Will convert all the values of the json/map/... into 'smaller' json.
    */
    public static Object convertAllValuesToJSON(Object value){
        // Tries, in order, parsing the text as a JSON array, then as a JSON object, then treating
        // the value as a HashMap, then as a List, recursing into each element; a value that fits
        // none, such as a number or plain text, is returned unchanged. For the string
        // {"a":"[1,2]"}, the result is a JSONObject whose "a" is a JSONArray [1,2]. A null value
        // falls through every branch and comes back as null.
        try{
            value = new JSONArray(value.toString());
            try{
                JSONArray arrayValue = (JSONArray) value;
                for(int i = 0; i < arrayValue.length(); i++){
                    arrayValue.put(i, convertAllValuesToJSON(arrayValue.get(i)));
                }
            }catch (Exception e){}
        }catch (Exception e){
            try{
                value = new JSONObject(value.toString());
                try{
                    JSONObject mapValue = (JSONObject) value;
                    Iterator<String> iterator = mapValue.keys();
                    while(iterator.hasNext())  {
                        String key = iterator.next().toString();
                        mapValue.put(key, convertAllValuesToJSON(mapValue.get(key)));
                    }
                }catch (Exception e1){}
            }catch (Exception e2){
                try{
                    value = mapToJSON((HashMap<String, Object>) value);
                    try{
                        JSONObject JSONValue = (JSONObject) value;
                        Iterator<String> iterator = JSONValue.keys();
                        while(iterator.hasNext())  {
                            String key = iterator.next().toString();
                            JSONValue.put(key, convertAllValuesToJSON(JSONValue.get(key)));
                        }
                    }catch (Exception e1){}
                }catch (Exception e3){
                    try{
                        List listValue = (List) value;
                        JSONArray listToArray = new JSONArray();
                        for(Object o : listValue){
                            listToArray.put(convertAllValuesToJSON(o));
                        }
                        value = listToArray;
                    }catch (Exception e4){}
                }
            }
        }
        return value;
    }

}
