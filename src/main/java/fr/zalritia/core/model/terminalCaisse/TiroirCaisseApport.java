/*
 * Models an apport record for a cash drawer, plus a nested content type holding its per-payment
 * lines, which are linked to the record through the parent's id. It extends TiroirCaisseOperation
 * and supplies the tables, key names and UUID column that the base class works with. Extra
 * key/value data is merged into one JSON object under APPORT_INFOS. Parcel support writes the base
 * fields first, then the UUID, type and infos, and reads them back in that same order. For EDI
 * export, an apport_retrait_bancaire record is reported as apport_externe.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class TiroirCaisseApport extends TiroirCaisseOperation {

    public static final String SQL_TABLE = "tiroir_caisses_apports";
    public static final String PRIMARY = "id_tiroir_caisse_apport";
    public static final String UUID_TIROIR_CAISSE_APPORT = "uuid_tiroir_caisse_apport";
    public static final String APPORT_TYPE = "apport_type";
    public static final String APPORT_INFOS = "apport_infos";

    public TiroirCaisseApport(){
        super();
    }

    public TiroirCaisseApport(TiroirCaisseOperationType type){
        super();
        // The enum value itself is stored here, while writeToParcel and getMapForEDI read it back
        // through getDataAsString.
        setData(APPORT_TYPE, type);
        // Only this constructor generates a UUID. The no-argument constructor leaves it unset, and
        // the Parcel constructor restores it from the parcel.
        setData(UUID_TIROIR_CAISSE_APPORT, LMBUUID.generateUUID(this));
    }


    @Override
    protected void addExtra(String key, Object value) {
        // Extras accumulate in the APPORT_INFOS JSON object rather than in columns of their own.
        // The existing object is reused so that earlier keys are kept, and a new empty JSONObject
        // is used when none can be read.
        JSONObject infos_supp = GetterUtil.getJson(getData(APPORT_INFOS), new JSONObject());
        Utils.JSONUtils.put(infos_supp, key, value);
        setData(APPORT_INFOS, infos_supp);
    }

    @Override
    protected String getTableContenu() {
        // Content lines go to the nested class's table, so the base class knows where the
        // per-payment lines of an apport are stored.
        return TiroirCaisseApportContenu.SQL_TABLE;
    }

    @Override
    protected String getParentKeyName() {
        // The value here, "id_tiroir_caisse_apport", is the same string as
        // TiroirCaisseApportContenu.ID_TIROIR_CAISSE_APPORT, so the parent key and the content
        // lines' foreign-key column share one name.
        return PRIMARY;
    }

    @Override
    protected String getKeyUUID() {
        return UUID_TIROIR_CAISSE_APPORT;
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
        // The primary key is not among these columns; the UUID, type and infos are listed
        // alongside the shared user, date and comment columns.
        return new String[]{UUID_TIROIR_CAISSE_APPORT, APPORT_TYPE, APPORT_INFOS, "id_user", "date", "commentaire"};
    }

    @Override
    public final LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CAISSE_APPORT;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> mapForEDI = super.getMapForEDI();
        // Looked up as an apport type, as the Parcel constructor does.
        TiroirCaisseOperationType type = TiroirCaisseOperationType.get(getDataAsString(APPORT_TYPE), true);
        // Only the EDI map is rewritten; the stored APPORT_TYPE keeps apport_retrait_bancaire.
        // Every other type passes through unchanged.
        if(type == TiroirCaisseOperationType.apport_retrait_bancaire){
            mapForEDI.put(APPORT_TYPE, TiroirCaisseOperationType.apport_externe.name());
        }
        return mapForEDI;
    }

    @Override
    public String getEvtModelName() {
        return "tiroir_caisse_apport";
    }

    //Parcelable
    public TiroirCaisseApport(Parcel in) {
        // Read order must match writeToParcel: the base fields, then the UUID, type and infos
        // strings. Changing one side without the other shifts every later field.
        super(in);
        setData(UUID_TIROIR_CAISSE_APPORT, in.readString());
        // The parcel carries the type as a string, and it is turned back into the enum here so
        // that it matches what the typed constructor stores.
        setData(APPORT_TYPE, TiroirCaisseOperationType.get(in.readString(),true));
        // The infos are parcelled as a string and re-parsed into a JSONObject, so addExtra can
        // keep merging into them after unparcelling.
        setData(APPORT_INFOS, Utils.JSONUtils.getJSONObject(in.readString()));

    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getDataAsString(UUID_TIROIR_CAISSE_APPORT));
        dest.writeString(getDataAsString(APPORT_TYPE));
        dest.writeString(getDataAsString(APPORT_INFOS));
    }
    public static final Parcelable.Creator<TiroirCaisseApport> CREATOR = new Parcelable.Creator<TiroirCaisseApport>() {
        @Override
        public TiroirCaisseApport createFromParcel(Parcel in) {
            return new TiroirCaisseApport(in);
        }

        @Override
        public TiroirCaisseApport[] newArray(int size) {
            return new TiroirCaisseApport[size];
        }
    };

    /**
     * One line of an apport. setParentID routes to setTiroirCaisseApportID, so generic code that
     * assigns the parent id fills ID_TIROIR_CAISSE_APPORT.
     */
    public static class TiroirCaisseApportContenu extends TiroirCaisseOperationContenu {

        public static final String SQL_TABLE = "tiroir_caisses_apports_contenu";
        public static final String PRIMARY = "id_tiroir_caisse_apport_contenu";
        public static final String ID_TIROIR_CAISSE_APPORT = "id_tiroir_caisse_apport";

        public TiroirCaisseApportContenu(){
            super();
        }


        public TiroirCaisseApportContenu(TiroirCaisseMove move, long apportID){
            super(move, apportID);
        }

        @Override
        public void setParentID(long id){
            setTiroirCaisseApportID(id);
        }

        public void setTiroirCaisseApportID(long id){
            setData(TiroirCaisseApport.TiroirCaisseApportContenu.ID_TIROIR_CAISSE_APPORT, id);
        }

        @Override
        public String getSQLTable() {
            return TiroirCaisseApport.TiroirCaisseApportContenu.SQL_TABLE;
        }

        @Override
        public String getKeyName() {
            return TiroirCaisseApport.TiroirCaisseApportContenu.PRIMARY;
        }

        @Override
        public String[] getDBModel() {
            return new String[]{TiroirCaisseApport.TiroirCaisseApportContenu.ID_TIROIR_CAISSE_APPORT, "id_reglement_type", "montant", "id_devise", "infos_supp"};
        }

        @Override
        public String getEvtModelName() {
            return "tiroir_caisse_apport_contenu";
        }

        //Parcelable
        protected TiroirCaisseApportContenu(Parcel in) {
            super(in);
            // The parent id is read as a long after the base fields, in the same position
            // writeToParcel puts it.
            setTiroirCaisseApportID(in.readLong());
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(getDataAsLong(TiroirCaisseApport.TiroirCaisseApportContenu.ID_TIROIR_CAISSE_APPORT));
        }
        public static final Parcelable.Creator<TiroirCaisseApport.TiroirCaisseApportContenu> CREATOR = new Parcelable.Creator<TiroirCaisseApport.TiroirCaisseApportContenu>() {
            @Override
            public TiroirCaisseApport.TiroirCaisseApportContenu createFromParcel(Parcel in) {
                return new TiroirCaisseApport.TiroirCaisseApportContenu(in);
            }

            @Override
            public TiroirCaisseApport.TiroirCaisseApportContenu[] newArray(int size) {
                return new TiroirCaisseApport.TiroirCaisseApportContenu[size];
            }
        };
    }

}
