/*
 * Base for a demo described by a reference, a label, a description and a locale. It creates the
 * demo's directory on construction, resolves a display label from app resources and turns the four
 * values into JSON. Subclasses decide whether the demo is ready and supply its presentation
 * bitmaps.
 */
package fr.zalritia.core.demoManager;

import android.content.Context;
import android.graphics.Bitmap;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DemoAbstract {

    static final String DEMO_REF = "demo_ref";
    static final String DEMO_LIB = "demo_lib";
    static final String DEMO_DESCRIPTION = "demo_description";
    static final String DEMO_LOCALE = "demo_locale";

    protected String ref, lib, desc, locale;

    public DemoAbstract(String ref, String lib, String desc, String locale){
        this.ref = ref;
        this.lib = lib;
        this.desc = desc;
        this.locale = locale;
        // This runs before any subclass constructor body, so only the four fields set above are
        // available to the path lookup.
        FileUtils.createDir(DemoConfigManager.getDemoDirectoryPath(this));
    }

    public abstract boolean isReady();

    public String getRef(){
        return ref;
    }

    @Deprecated
    public String getLib(){
        return getLib(CommonsCore.getContext());
    }

    public String getLib(Context context){
        // Example: lib "Fish & Chips" becomes "fish_&_chips" and then "fish__chips", giving the
        // key "demo_name_fish__chips". An empty result falls back to the raw lib.
        String demoLibNameFromRes = CommonsCore.getResourceString(context, "demo_name_" + lib.toLowerCase().replace(" ", "_").replace("&", ""));
        if(demoLibNameFromRes.isEmpty()){
            return lib;
        } else {
            return demoLibNameFromRes;
        }
    }

    public String getDescription(){
        return desc;
    }

    public String getLocale(){
        return locale;
    }

    @Override
    public String toString(){
        return lib;
    }

    public abstract Bitmap getImgPresentationBitmap();

    public abstract Bitmap getIconPresentationBitmap();

    public JSONObject toJson(){
        JSONObject toReturn = new JSONObject();
        try {
            toReturn.put(DEMO_REF, getRef());
            // Uses the context-free getLib, so the stored label is the one resolved from
            // resources, which may differ from lib.
            toReturn.put(DEMO_LIB, getLib());
            toReturn.put(DEMO_DESCRIPTION, getDescription());
            toReturn.put(DEMO_LOCALE, getLocale());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

}
