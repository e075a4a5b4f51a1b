/*
 * Models a withdrawal from a cash drawer as a TiroirCaisseOperation stored in
 * tiroir_caisses_prelevements, with its per-payment-type lines held by the nested
 * TiroirCaissePrelevementContenu in tiroir_caisses_prelevements_contenu. The parent class works
 * through the hook methods here (content table, parent key name, UUID key, addExtra) to point its
 * shared operation logic at these tables and columns. Extra values are gathered into a single JSON
 * object kept under prelevement_infos. When parceled, the superclass fields come first, then the
 * UUID, the type and the infos, and the Parcel constructor reads them back in that same order.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class TiroirCaissePrelevement extends TiroirCaisseOperation {

    public static final String SQL_TABLE = "tiroir_caisses_prelevements";
    public static final String PRIMARY = "id_tiroir_caisse_prelevement";

    public static final String PRELEVEMENT_TYPE = "prelevement_type";
    public static final String UUID_TIROIR_CAISSE_PRELEVEMENT = "uuid_tiroir_caisse_prelevement";
    public static final String PRELEVEMENT_INFOS = "prelevement_infos";

    public TiroirCaissePrelevement() {
    }

    /**
     * Stores the type as the enum constant's name and gives the withdrawal a fresh UUID from
     * LMBUUID.generateUUID. The UUID is set before the object is saved. The no-argument
     * constructor sets neither value.
     */
    public TiroirCaissePrelevement(TiroirCaisseOperationType operationType) {
        this.setData(PRELEVEMENT_TYPE, operationType.name());
        this.setData(UUID_TIROIR_CAISSE_PRELEVEMENT, LMBUUID.generateUUID(this));
    }

    @Override
    protected void addExtra(String key, Object obj) {
        // Reads the current prelevement_infos as a JSON object, or starts from a new empty one
        // when getJson cannot supply it. The first extra therefore creates the object, and later
        // extras add keys to the same object.
        JSONObject extra = GetterUtil.getJson(getData(PRELEVEMENT_INFOS), new JSONObject());
        Utils.JSONUtils.put(extra, key, obj);
        // Writing the object back is required on the first call, because a freshly created
        // JSONObject is not yet stored in the data.
        setData(PRELEVEMENT_INFOS, extra);
    }

    @Override
    protected String getTableContenu() {
        return TiroirCaissePrelevement.TiroirCaissePrelevementContenu.SQL_TABLE;
    }

    @Override
    protected String getParentKeyName() {
        // The returned name is the same string as the content table's link column
        // ID_TIROIR_CAISSE_PRELEVEMENT. Keeping the two identical keeps content lines tied to
        // their withdrawal.
        return PRIMARY;
    }

    @Override
    protected String getKeyUUID() {
        return UUID_TIROIR_CAISSE_PRELEVEMENT;
    }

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
        // These are the stored columns for this row. The primary key is not listed, and id_user,
        // date and commentaire appear as literals rather than constants.
        return new String[]{UUID_TIROIR_CAISSE_PRELEVEMENT, PRELEVEMENT_TYPE, PRELEVEMENT_INFOS, "id_user", "date", "commentaire"};
    }

    @Override
    public final LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CAISSE_PRELEVEMENT;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> mapForEDI = super.getMapForEDI();
        // Parses the stored type name back into the enum. Any type other than
        // prelevement_remise_bancaire leaves the superclass map as it came.
        TiroirCaisseOperationType operationType = TiroirCaisseOperationType.get(getDataAsString(PRELEVEMENT_TYPE), false);
        if (operationType == TiroirCaisseOperationType.prelevement_remise_bancaire) {
            // For EDI export, a bank-deposit withdrawal is reported under prelevement_externe's
            // enum name. This rewrite is applied in the map returned for EDI.
            mapForEDI.put(PRELEVEMENT_TYPE, TiroirCaisseOperationType.prelevement_externe.name());
        }
        return mapForEDI;
    }

    @Override
    public String getEvtModelName() {
        return "tiroir_caisse_prelevement";
    }

    public static final Parcelable.Creator<TiroirCaissePrelevement> CREATOR = new Parcelable.Creator<TiroirCaissePrelevement>() {
        @Override
        public TiroirCaissePrelevement createFromParcel(Parcel source) {
            return new TiroirCaissePrelevement(source);
        }

        @Override
        public TiroirCaissePrelevement[] newArray(int size) {
            return new TiroirCaissePrelevement[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes: superclass fields, then UUID, type and
     * infos. Changing the order on one side alone shifts every value that follows.
     */
    protected TiroirCaissePrelevement(Parcel in) {
        super(in);
        this.setData(UUID_TIROIR_CAISSE_PRELEVEMENT, in.readString());
        this.setData(PRELEVEMENT_TYPE, TiroirCaisseOperationType.get(in.readString(), false));
        // The infos arrive as a string and are turned back into a JSON object through
        // Utils.JSONUtils.getJSONObject.
        this.setData(PRELEVEMENT_INFOS, Utils.JSONUtils.getJSONObject(in.readString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getDataAsString(UUID_TIROIR_CAISSE_PRELEVEMENT));
        // The type and infos are written as strings from getDataAsString and are parsed again when
        // read.
        dest.writeString(getDataAsString(PRELEVEMENT_TYPE));
        dest.writeString(getDataAsString(PRELEVEMENT_INFOS));
    }


    /**
     * One line of a withdrawal: an amount for one payment type and currency, plus infos_supp, tied
     * to its withdrawal through id_tiroir_caisse_prelevement.
     */
    public static class TiroirCaissePrelevementContenu extends TiroirCaisseOperationContenu {

        public static final String SQL_TABLE = "tiroir_caisses_prelevements_contenu";
        public static final String PRIMARY = "id_tiroir_caisse_prelevement_contenu";
        public static final String ID_TIROIR_CAISSE_PRELEVEMENT = "id_tiroir_caisse_prelevement";

        public TiroirCaissePrelevementContenu() {
        }

        public TiroirCaissePrelevementContenu(TiroirCaisseMove tiroirCaisseMove, long reglementTypeId) {
            // The drawer move and payment type id are handled by the superclass constructor. The
            // link to the withdrawal is set separately through setParentID.
            super(tiroirCaisseMove, reglementTypeId);
        }

        @Override
        public void setParentID(long parentID) {
            setTiroirCaissePrelevementID(parentID);
        }

        public void setTiroirCaissePrelevementID(long preleveID) {
            setData(ID_TIROIR_CAISSE_PRELEVEMENT, preleveID);
        }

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
            return new String[]{ID_TIROIR_CAISSE_PRELEVEMENT, "id_reglement_type", "montant", "id_devise", "infos_supp"};
        }

        @Override
        public String getEvtModelName() {
            return "tiroir_caisse_prelevement_contenu";
        }

        public static final Parcelable.Creator<TiroirCaissePrelevementContenu> CREATOR = new Parcelable.Creator<TiroirCaissePrelevementContenu>() {
            @Override
            public TiroirCaissePrelevementContenu createFromParcel(Parcel source) {
                return new TiroirCaissePrelevementContenu(source);
            }

            @Override
            public TiroirCaissePrelevementContenu[] newArray(int size) {
                return new TiroirCaissePrelevementContenu[size];
            }
        };

        protected TiroirCaissePrelevementContenu(Parcel in) {
            super(in);
            setTiroirCaissePrelevementID(in.readLong());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The parent id is written as a long after the superclass fields and is read back at
            // that same position.
            dest.writeLong(getDataAsLong(ID_TIROIR_CAISSE_PRELEVEMENT));
        }
    }
}
