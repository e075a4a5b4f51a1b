/*
 * Maps rows of historique__events_types to model objects and keeps a lazily filled static cache,
 * following the same lookup-or-insert pattern as the event actions. EventsType is the abstract
 * contract that history record types implement: name() is the ref stored in the table and
 * getEventClass() is the history class behind it. getID finds a row by that name. When none
 * exists, it inserts one with default lifetimes and reloads the cache. getClassType turns a row's
 * ref back into a history object through a holder singleton and reflection, memoising it per
 * instance. getByRef skips the cache and queries the table directly.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBHistoEventType extends LMBMetaModel implements Parcelable {

    public static final String SQL_TABLE = "historique__events_types";
    public static final String PRIMARY = "id_histo_event_type";

    /**
     * Column holding EventsType.name(); getID compares cached rows against it and getByRef filters
     * the table on it.
     */
    private static String REF_HISTO_EVENT_TYPE = "ref_histo_event_type";
    private static String REF_GROUPE = "ref_groupe";
    private static String TAG_LIB = "tag_lib";
    private static String LIB = "lib";
    private static String DESCRIPTION = "description";
    private static String CONFIG = "config";
    private static String LIFETIME = "lifetime";
    private static String MIN_LIFETIME = "min_lifetime";
    private static String MAX_LIFETIME = "max_lifetime";
    private static String ACTIF = "actif";

    public LMBHistoEventType() {}

    public String getRefEventType() {
        return getDataAsString(REF_HISTO_EVENT_TYPE);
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
                LMBHistoEventType.PRIMARY
                , LMBHistoEventType.REF_HISTO_EVENT_TYPE
                , LMBHistoEventType.REF_GROUPE
                , LMBHistoEventType.LIB
                , LMBHistoEventType.TAG_LIB
                , LMBHistoEventType.DESCRIPTION
                , LMBHistoEventType.CONFIG
                , LMBHistoEventType.LIFETIME
                , LMBHistoEventType.MIN_LIFETIME
                , LMBHistoEventType.MAX_LIFETIME
                , LMBHistoEventType.ACTIF
        };
    }

    @Override
    public String getKeyName() {
        return LMBHistoEventType.PRIMARY;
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
        return getDataAsString(LIB);
    }

    /**
     * Plain abstract class rather than an enum, so each history subclass supplies its own ref
     * string through name() and the class that getClassType instantiates through getEventClass().
     */
    public abstract static class EventsType{
        public abstract String name();
        public abstract Class getEventClass();
    }

    public EventsType getEventType(){
        // Resolution depends on the holder singleton knowing the ref stored in this row.
        return LMBHistoAbstract.HistoriqueVendeurHolder.getInstance().getEventTypeByRef(getRefEventType());
    }

    /**
     * Per-instance memo for getClassType; writeToParcel here only calls super, so an unparcelled
     * copy resolves it again.
     */
    private LMBHistoAbstract classType;
    public LMBHistoAbstract getClassType(){
        if(classType == null) {
            // newInstance needs a public no-argument constructor on the event class; the history
            // classes in this package provide one. Any failure, including an unregistered ref, is
            // printed and swallowed, leaving classType null so the next call tries again.
            try {
                classType =  (LMBHistoAbstract) LMBHistoAbstract.LMBHistoriqueVendeurHolder.getInstance().getEventTypeByRef(getRefEventType()).getEventClass().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classType;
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

    private LMBHistoEventType(Parcel in) {
        super(in);
    }

    public static final Creator<LMBHistoEventType> CREATOR = new Creator<LMBHistoEventType>() {
        public LMBHistoEventType createFromParcel(Parcel source) {
            return new LMBHistoEventType(source);
        }

        public LMBHistoEventType[] newArray(int size) {
            return new LMBHistoEventType[size];
        }
    };

    /**
     * ==============================================================
     * /* Static stuff
     * ==============================================================
     */
    private static List<LMBHistoEventType> eventTypes = null;

    private static void load() {
        eventTypes = UIFront.getListOf(new LMBSimpleSelect(LMBHistoEventType.class));
    }

    public static LMBHistoEventType getByID(long id) {
        for (LMBHistoEventType sireneEvent : getEventTypes()) {
            if (sireneEvent.getKeyValue() == id) {
                return sireneEvent;
            }
        }
        return  null;
    }

    /**
     * Example: getID(new EventTypeVente()) on a table without a "VENTE" row inserts it with lib
     * "vente", reloads the cache and returns the new id; later calls return that id from the
     * cache.
     */
    public static long getID(EventsType eventType) {
        for (LMBHistoEventType sireneEvent : getEventTypes()) {
            if (sireneEvent.getRefEventType().equals(eventType.name())) {
                return sireneEvent.getKeyValue();
            }
        }
        long insertedID = insertInDB(eventType);
            LMBHistoEventType.load();
        return insertedID;
    }

    public static List<LMBHistoEventType> getByRef(String ref){
        // Reads the table directly, so it sees rows inserted since the last load. The ref is
        // quoted by sqlEscapeString, and SQLite accepts == as equality. The result may be empty.
        return UIFront.getListOf(new LMBSimpleSelect(LMBHistoEventType.class, LMBHistoEventType.REF_HISTO_EVENT_TYPE + " == " + DatabaseUtils.sqlEscapeString(ref)));
    }

    /**
     * Inserts the name as ref and tag_lib and its lower-cased form as lib, with lifetime 24,
     * min_lifetime 24, max_lifetime 48 and actif 1. The cache is not updated; getID reloads it
     * afterwards.
     */
    public static long insertInDB(EventsType eventType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LMBHistoEventType.REF_HISTO_EVENT_TYPE, eventType.name());
        contentValues.put(LMBHistoEventType.LIB, eventType.name().toLowerCase());
        contentValues.put(LMBHistoEventType.TAG_LIB, eventType.name());
        contentValues.put(LMBHistoEventType.LIFETIME, 24);
        contentValues.put(LMBHistoEventType.MIN_LIFETIME, 24);
        contentValues.put(LMBHistoEventType.MAX_LIFETIME, 48);
        contentValues.put(LMBHistoEventType.ACTIF, 1);

        return QueryExecutor.rawInsert(LMBHistoEventType.SQL_TABLE, contentValues);
    }

    public static List<LMBHistoEventType> getEventTypes() {
        // Lazy initialisation shared with getByID and getID; getByRef does not go through it.
        if (eventTypes == null) {
            load();
        }
        return eventTypes;
    }

}
