package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Modèle permettant un dump de log sur le serveur pour une installation ou une configuration "complexe"
 * @implNote Le type accepte plusieurs valeurs :
 * <ul>
 *     <li>Database --> Dump de la base de donnée</li>
 *     <li>Tablet --> Dump de l'appareil et contexte</li>
 *     <li>Event_invalid_json --> erreur de conversion d'un évènement modèle --> JSON</li>
 *     <li>Ingenico --> erreur venant de la partie ingenico</li>
 * </ul>
 */
public class LMBDumpLogs extends LMBMetaModel implements Parcelable {

    public static final String EVT_MODEL_NAME = "dump_logs";
    public static final String TYPE_TABLET = "tablet";
    public static final String TYPE_DATABASE = "database";
    public static final String TYPE_EVENT_INVALID_JSON = "event_invalid_json";
    public static final String TYPE_INGENICO = "ingenico";

    /**
     * Key name paired with the tablet dump type; it is not read by getParams here.
     */
    public static final String TYPE_TABLET_MAX_FILES = "max_files";
    public static final String TYPE_TABLET_FILE_INDEX = "type_tablet_file_index";
    public static final String TYPE = "type";
    public static final String DATETIME = "datetime";
    public static final String CONTENT = "content";

    @Override
    public String getSQLTable() {
        // An empty table name means this model has no row in the database.
        return "";
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }

    /**
     * Builds the event payload from the stored data; the file index is read as an int, so an unset
     * index goes out as whatever getDataAsInt returns for a missing key.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>(4);
        map.put(TYPE, getDataAsString(TYPE));
        map.put(TYPE_TABLET_FILE_INDEX, getDataAsInt(TYPE_TABLET_FILE_INDEX));
        map.put(DATETIME, getDataAsString(DATETIME));
        map.put(CONTENT, getDataAsString(CONTENT));
        return map;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<LMBDumpLogs> CREATOR = new Parcelable.Creator<LMBDumpLogs>() {
        @Override
        public LMBDumpLogs createFromParcel(Parcel in) {
            return new LMBDumpLogs(in);
        }

        @Override
        public LMBDumpLogs[] newArray(int size) {
            return new LMBDumpLogs[size];
        }
    };

    /**
     * The no-argument constructor starts empty; fields are then set through the superclass data
     * setters.
     */
    public LMBDumpLogs() {
    }

    private LMBDumpLogs(Parcel in) {
        super(in);
    }

}
