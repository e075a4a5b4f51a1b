/*
 * Models a civility row of the civilites table, keyed by id_civilite. Display text does not come
 * from the stored lib and abrev columns. toString, getLib and getAbrev each build a resource key
 * from the ref_civilite value and resolve it through CommonsCore, so the text follows the app's
 * translated resources. Parceling delegates to the base class through CREATOR and the private
 * Parcel constructor.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;

import java.util.HashMap;
import java.util.Map;

public class LMBCivilite extends LMBMetaModel {

    public LMBCivilite(HashMap<String, Object> map) {
        super(map);
    }

    public LMBCivilite(){}

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        // Returns null, so no event model name is defined for this type.
        return null;
    }

    @Override
    public String[] getDBModel() {
        // Unlike the other models here, the key column id_civilite is left out of the column list.
        return new String[]{ABREV,LIB, CATEGORIE, ACTIF, REF};
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public String toString() {
        // For a ref_civilite of abc this looks up civilites.lib.abc through the overload that
        // takes no Context, while getLib(Context) uses the given Context.
        return CommonsCore.getResourceString("civilites.lib."+getRef());
    }

    public static final String PRIMARY = "id_civilite";
    public static final String SQL_TABLE = "civilites";
    //Abréviation : si traduction FR : Abréviation en français, si traduction EN: abréviation en anglais ...
    public static final String ABREV = "abrev";
    //Libellé
    public static final String LIB = "lib";
    //Misc
    public static final String CATEGORIE = "categorie";
    //Activation
    public static final String ACTIF = "actif";
    //Référence de la civilité
    public static final String REF = "ref_civilite";
    public String getRef(){
        return getDataAsString(REF);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBCivilite(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBCivilite> CREATOR = new Parcelable.Creator<LMBCivilite>() {
        @Override
        public LMBCivilite createFromParcel(Parcel in) {
            return new LMBCivilite(in);
        }

        @Override
        public LMBCivilite[] newArray(int size) {
            return new LMBCivilite[size];
        }
    };

    public String getLib(Context context) {
        return CommonsCore.getResourceString(context,"civilites.lib."+getRef());
    }
    /**
     * Uses the same scheme as getLib but with the civilites.abrev. prefix, so it returns resource
     * text and not the stored abrev column.
     */
    public String getAbrev(Context context) {
        return CommonsCore.getResourceString(context,"civilites.abrev."+getRef());
    }
}
