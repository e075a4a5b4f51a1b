/*
 * A tall popup activity with an empty title whose content view comes from a Parcelable
 * DisplayedObject passed in the launch intent. open puts the object under an extra and starts the
 * activity, and onCreate reads it back before the parent's creation runs. DisplayedObject
 * subclasses build the view, and they carry their data as a string map written to the parcel as a
 * single JSON string.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.AdvancedActivityPopup;
import fr.zalritia.tpe.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class DisplayableActivityPopup extends AdvancedActivityPopup {

    private static final String OBJECT = "object";

    private DisplayedObject displayedObject;

    public static void open(Activity activity, DisplayedObject displayedObject) {
        Intent intent = new Intent(activity, DisplayableActivityPopup.class);
        intent.putExtra(OBJECT, displayedObject);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the object is already in place before any parent
        // setup runs.
        displayedObject = getIntent().getParcelableExtra(OBJECT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitre() {
        return "";
    }

    @Override
    protected View getView(ViewGroup parent) {
        return displayedObject.getView(this);
    }

    @Override
    protected Hauteur getHauteur() {
        return Hauteur.TALL;
    }

    /**
     * Concrete subclasses need the usual Parcelable CREATOR, which can build instances through the
     * Parcel constructor below.
     */
    public static abstract class DisplayedObject implements Parcelable {

        protected HashMap<String, String> object;

        public DisplayedObject(){}

        public DisplayedObject(Parcel in){
            // Rebuilds the map from the JSON string written by writeToParcel; each value is stored
            // as its String.valueOf text, so a number 12 comes back as "12".
            HashMap<String, Object> mapObj = Utils.JSONUtils.jsonToMap(Utils.JSONUtils.getJSONObject(in.readString()));
            object = new HashMap<>();
            for(String key : mapObj.keySet()){
                try{
                    object.put(key, String.valueOf(mapObj.get(key)));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole map goes into the parcel as one JSON string, the only format the Parcel
            // constructor reads back.
            JSONObject map = Utils.JSONUtils.mapToJSON(object);
            dest.writeString(map.toString());
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        protected abstract View getView(Activity activityCtx);
    }

}
