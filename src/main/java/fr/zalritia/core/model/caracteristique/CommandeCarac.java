/*
 * Characteristics attached to an order, one value each, stored in the order characteristics table
 * and tied to the order through the order id column. Saving, JSON output and the Parcel layout all
 * come from ModelCarac. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

public class CommandeCarac extends ModelCarac {

    final public static String SQL_TABLE = "commandes_caracs";
    final public static String ID_COMMANDE = "id_commande";

    public CommandeCarac(LMBCaracteristique c, String value) {
        super(c, value);
    }

    public CommandeCarac(long id_carac, String lib, String value) {
        super(id_carac, lib, value);
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    /**
     * saveCarac combines this column with the carac id to find the row to insert or update.
     */
    @Override
    public String getModelKeyName() {
        return ID_COMMANDE;
    }

    public static final Parcelable.Creator<CommandeCarac> CREATOR = new Parcelable.Creator<CommandeCarac>() {
        @Override
        public CommandeCarac createFromParcel(Parcel in) {
            return new CommandeCarac(in);
        }

        @Override
        public CommandeCarac[] newArray(int size) {
            return new CommandeCarac[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CommandeCarac(Parcel in) {
        super(in);
    }
}
