/*
 * Maps rows of the historique__events_actions table to model objects and keeps every loaded row in
 * a static cache, filled lazily on first use. Callers use the cache to translate between an
 * EVENTS_ACTION constant, the row id and the stored ref string. getID scans the cache for the
 * constant's name. When the name is absent, it inserts a row and reloads the cache, so each
 * constant gets one row the first time it is asked for. getByID and getRef scan the same cache.
 * Parcel round trips delegate entirely to LMBMetaModel.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBHistoEventAction extends LMBMetaModel implements Parcelable {


    public static final String SQL_TABLE = "historique__events_actions";
    public static final String PRIMARY = "id_histo_event_action";

    /**
     * Column holding the constant name of an EVENTS_ACTION; getEventAction parses it back and
     * getID compares against it.
     */
    public static String REF_HISTO_EVENT_ACTION = "ref_histo_event_action";
    private static String TAG_LIB = "tag_lib";
    private static String LIB = "lib";

    /**
     * Static cache shared by all lookups: null until getEventActions first runs, then replaced
     * wholesale by load(), which only runs again after getID inserts a row.
     */
    private static List<LMBHistoEventAction> eventActions = null;

    public LMBHistoEventAction() {}

    public String getRefEventAction() {
        return getDataAsString(REF_HISTO_EVENT_ACTION);
    }

    public EVENTS_ACTION getEventAction(){
        // Enum.valueOf throws IllegalArgumentException when the stored ref is not exactly a
        // constant name, and NullPointerException when the column is null.
        return EVENTS_ACTION.valueOf(getRefEventAction());
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                LMBHistoEventAction.PRIMARY
                , LMBHistoEventAction.REF_HISTO_EVENT_ACTION
                , LMBHistoEventAction.LIB
                , LMBHistoEventAction.TAG_LIB
        };
    }

    @Override
    public String getKeyName() {
        return LMBHistoEventAction.PRIMARY;
    }

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns lib, which insertInDB fills with the same constant name as the ref.
        return getDataAsString(LIB);
    }

    /**
     * Each constant carries the LMBHistoAbstract nested class describing that action in
     * classAction; its name(), via the default toString, is the text persisted in the ref, tag_lib
     * and lib columns.
     */
    public enum EVENTS_ACTION {
        UPDATE_QUANTITY_LINE(LMBHistoAbstract.UPDATE_QUANTITY_LINE.class),
        UPDATE_TARIF_LINE(LMBHistoAbstract.UPDATE_TARIF_LINE.class),
        UPDATE_PUTTC_TVA_LINE(LMBHistoAbstract.UPDATE_PUTTC_TVA_LINE.class),
        UPDATE_REMISE_LINE(LMBHistoAbstract.UPDATE_REMISE_LINE.class),
        DELETE_LINE(LMBHistoAbstract.DELETE_LINE.class),
        UPDATE_REMISE_PANIER(LMBHistoAbstract.UPDATE_REMISE_PANIER.class),
        UPDATE_ATTENTE_REPRISE_PANIER(LMBHistoAbstract.UPDATE_ATTENTE_REPRISE_PANIER.class),
        UPDATE_TARIF_PANIER(LMBHistoAbstract.UPDATE_TARIF_PANIER.class),
        DELETE_PANIER(LMBHistoAbstract.DELETE_PANIER.class),
        UPDATE_PUTTC_ARTICLE(LMBHistoAbstract.UPDATE_PUTTC_ARTICLE.class),
        UPDATE_PUHT_ARTICLE(LMBHistoAbstract.UPDATE_PUHT_ARTICLE.class),
        UPDATE_TRANSFERT_TABLE(LMBHistoAbstract.UPDATE_TRANSFERT_TABLE.class),
        UPDATE_VENDEUR_LINE(LMBHistoAbstract.UPDATE_VENDEUR_LINE.class),
        VENDEUR_ANNULATION_REGLEMENT(LMBHistoAbstract.VENDEUR_ANNULATION_REGLEMENT.class),
        VENTE_INTERVENTION_SUPERVISEUR(LMBHistoAbstract.VENTE_INTERVENTION_SUPERVISEUR.class),
        VENDEUR_INTERVENTION_SUPERVISEUR(LMBHistoAbstract.VENDEUR_INTERVENTION_SUPERVISEUR.class);

        public Class classAction;

        EVENTS_ACTION(Class classAction) {
            this.classAction = classAction;
        }

    }

    /**
     * Puts the constant name into all three text columns and leaves the primary key out of the
     * values, returning the id reported by rawInsert. The static cache is not touched, so callers
     * must reload afterwards, as getID does.
     */
    public static long insertInDB(LMBHistoEventAction.EVENTS_ACTION events_action) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LMBHistoEventAction.REF_HISTO_EVENT_ACTION, events_action.toString());
        contentValues.put(LMBHistoEventAction.TAG_LIB, events_action.toString());
        contentValues.put(LMBHistoEventAction.LIB, events_action.toString());

        return QueryExecutor.rawInsert(LMBHistoEventAction.SQL_TABLE, contentValues);
    }

    /**
     * ==============================================================
     * /* Parcelable stuff
     * ==============================================================
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    private LMBHistoEventAction(Parcel in) {
        super(in);
    }

    public static final Creator<LMBHistoEventAction> CREATOR = new Creator<LMBHistoEventAction>() {
        public LMBHistoEventAction createFromParcel(Parcel source) {
            return new LMBHistoEventAction(source);
        }

        public LMBHistoEventAction[] newArray(int size) {
            return new LMBHistoEventAction[size];
        }
    };

    /**
     * ==============================================================
     * /* Static stuff
     * ==============================================================
     */
    private static void load() {
        // Replaces the whole cache with the rows returned by a select built only from this class.
        eventActions = UIFront.getListOf(new LMBSimpleSelect(LMBHistoEventAction.class));
    }

    public static LMBHistoEventAction getByID(long id) {
        // Linear scan of the cache; returns null when no cached row has that key, including when
        // the cache is empty.
        for (LMBHistoEventAction sireneEvent : getEventActions()) {
            if (sireneEvent.getKeyValue() == id) {
                return sireneEvent;
            }
        }
        return  null;
    }

    /**
     * Example: the first call for DELETE_LINE on a table without that ref finds no match, inserts
     * a row, reloads and returns the new id; later calls find the row in the reloaded cache and
     * return the same id without inserting.
     */
    public static long getID(LMBHistoEventAction.EVENTS_ACTION events_action) {
        for (LMBHistoEventAction sireneEvent : getEventActions()) {
            if (sireneEvent.getRefEventAction().equals(events_action.toString())) {
                return sireneEvent.getKeyValue();
            }
        }
        long insertedID = insertInDB(events_action);
        // Reloading after the insert keeps the next lookup from inserting a duplicate row for the
        // same constant.
        LMBHistoEventAction.load();
        return insertedID;
    }

    /**
     * Yields null both for an unknown id and for a row whose ref column is null.
     */
    public static String getRef(long id) {
        LMBHistoEventAction result = getByID(id);
        if (result != null) {
            return result.getRefEventAction();
        }
        return null;
    }

    public static List<LMBHistoEventAction> getEventActions() {
        // Lazy initialisation: the first caller pays for the database read, and later callers
        // share the same list object.
        if (eventActions == null) {
            load();
        }
        return eventActions;
    }

}
