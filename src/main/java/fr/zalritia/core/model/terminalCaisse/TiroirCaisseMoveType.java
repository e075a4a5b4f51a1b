/*
 * Models the tiroir_caisses_moves_types reference table, which holds a reference code and label
 * per row. MOUVEMENT_TYPE defines the fixed ids that TiroirCaisseMove stores in
 * id_tiroir_caisse_move_type and matches when reading a move back. Parcel handling only delegates
 * to the base class.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class TiroirCaisseMoveType extends LMBMetaModel {

    public static final Parcelable.Creator<TiroirCaisseMoveType> CREATOR = new Parcelable.Creator<TiroirCaisseMoveType>() {
        @Override
        public TiroirCaisseMoveType createFromParcel(Parcel source) {
            return new TiroirCaisseMoveType(source);
        }

        @Override
        public TiroirCaisseMoveType[] newArray(int size) {
            return new TiroirCaisseMoveType[size];
        }
    };

    public static final String SQL_TABLE = "tiroir_caisses_moves_types";
    public static final String PRIMARY = "id_tiroir_caisse_move_type";

    public static final String REF_TIROIR_MOVE_TYPE = "ref_tiroir_caisse_move_type";
    public static final String LIB = "lib";

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                REF_TIROIR_MOVE_TYPE, LIB
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected TiroirCaisseMoveType(Parcel in) {
        super(in);
    }

    public TiroirCaisseMoveType() {
    }

    /**
     * TiroirCaisseMove.getType, isOperation and the create factories compare against or store
     * these ids, so changing one changes how existing move rows are read; id 7 is not used.
     */
    public enum MOUVEMENT_TYPE {
        reglement(1L, ""),
        transfert_caisse(2L, "transfert de caisse"),
        retrait(3L, ""),
        remise(4L, ""),
        reinit(5L, ""),
        erreur(6L, "erreur"),
        ouverture(8L, "ouverture"),
        fermeture(9L, "fermeture"),
        apport(10L, "apport de fonds"),
        prelevement(11L, "pr\u00e8l\u00e8vement de fonds"),
        correction(12L, "correction");

        /**
         * Package-private, so the create factories in TiroirCaisseMove read it directly as
         * mouvementType.id.
         */
        Long id;
        /**
         * Short label; several constants leave it empty.
         */
        public String lib;

        MOUVEMENT_TYPE(Long id, String lib) {
            this.id = id;
            this.lib = lib;
        }
        public Long getId() {
            return id;
        }

    }
}
