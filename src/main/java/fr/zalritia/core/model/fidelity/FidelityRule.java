/*
 * Abstract base for loyalty rules. It shares the JSON key names and implements Parcelable without
 * writing or reading any field. Subclasses supply the reference key and the JSON array form.
 */
package fr.zalritia.core.model.fidelity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

public abstract class FidelityRule implements Parcelable {

    protected static final String REF_REGLE = "ref_regle";
    protected static final String NB_POINTS = "nb_points";
    protected static final String KEY_PARAMS = "params";

    public FidelityRule() {
    }

    protected FidelityRule(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected abstract String getRefKey();

    public abstract JSONArray toJsonArray();

}
