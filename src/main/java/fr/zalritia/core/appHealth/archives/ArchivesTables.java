/*
 * Models one row of an archive table, holding id, date, status, type and file path, and persists
 * it through QueryExecutor. Subclasses supply the table name, key column, type parsing, upload
 * type and manager that the shared methods use. One constructor builds a new entry with id -1 and
 * the current date; another rebuilds one from a map of column values. update writes the four
 * columns from getContentValues keyed by id, and setOnSuccess clears the error and writes only the
 * status. The error and force flag live only in memory.
 */
package fr.zalritia.core.appHealth.archives;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class ArchivesTables<ARCHIVE_TYPE extends Enum<?> & AppArchiveManager.InfoSup> {


    /**
     * Stays -1 until setId or the map constructor sets it; update and setOnSuccess put it in their
     * WHERE clause.
     */
    protected Long id = -1L;
    protected Date date;
    protected ArchiveStatut statut;
    protected ARCHIVE_TYPE type;
    private String path;

    /**
     * Neither field is written by getContentValues; the error only appears in toJSON.
     */
    private UploadArchiveError error;
    private boolean isForce;

    public ArchivesTables(ArchiveStatut statut, ARCHIVE_TYPE type, String path){
        this.type = type;
        this.statut = statut;
        this.path = path;
        this.date = new Date();
    }

    public ArchivesTables(HashMap<String, Object> datas){
        this.id = GetterUtil.getLong(datas.get(getKeyName()));
        this.path = GetterUtil.getString(datas.get(FILE));
        this.date = GetterUtil.getDate(datas.get(DATE));
        // Unlike ArchiveStatut.get, valueOf here throws when the stored text is not an exact
        // constant name.
        this.statut = ArchiveStatut.valueOf(GetterUtil.getString(datas.get(STATUT)));
        String typeName = GetterUtil.getString(datas.get(TYPE));
        this.type = getTypeValueOf(typeName);
    }

    public ArchivesTables(ArchiveStatut statut, ARCHIVE_TYPE type){
        this(statut, type, "");
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setArchiveError(UploadArchiveError codeError) {
        this.error = codeError;
    }

    public UploadArchiveError getError() {
        return error;
    }

    public ArchiveStatut getStatus() {
        return statut;
    }

    public ARCHIVE_TYPE  getType() {
        return type;
    }

    /**
     * setOnSuccess writes this value's name to the database but sets the in-memory status to ok
     * directly.
     */
    public ArchiveStatut getOkStatut(){
        return ArchiveStatut.ok;
    }

    public void setArchiveStatut(ArchiveStatut statut) {
        this.statut = statut;
    }

    public String getPath() {
        return path;
    }

    public void update(){
        // Calls longValue on the id, so a null id set through setId throws here.
        QueryExecutor.rawUpdate(getSqlTable(), getContentValues(), getKeyName()+" = "+getId().longValue());
    }

    public Date getDate() {
        return date;
    }

    /**
     * Date, status and type must be non-null here, since each is formatted or named without a
     * check.
     */
    public ContentValues getContentValues() {
        ContentValues out = new ContentValues();
        out.put(DATE, LMBDateFormatters.getFormatterForRequest().format(date));
        out.put(STATUT, statut.name());
        out.put(TYPE, type.name());
        out.put(FILE, path);

        return out;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public final boolean isForce() {
        return isForce;
    }
    /**
     * The flag can only be turned on; nothing in this class clears it.
     */
    public final void setForce(){
        isForce = true;
    }

    public abstract ARCHIVE_TYPE getTypeValueOf(String typeName);

    public abstract String getUploadType();

    public abstract String getKeyName();

    public abstract String getSqlTable();

    public abstract AppArchiveManager getArchiveManager();

    public void setOnSuccess(){
        error = null;
        setArchiveStatut(ArchiveStatut.ok);
        QueryExecutor.rawQuery("UPDATE " + getSqlTable() + " SET " + ArchivesTables.STATUT + " = " + DatabaseUtils.sqlEscapeString(getOkStatut().name()) + " WHERE " + getKeyName() + " = " + id);
    };



    public enum ArchiveStatut{
        unknown(R.string.statut_unknown),
        archivage(R.string.statut_archivage),
        echec(R.string.statut_echec),
        transfert(R.string.statut_transfert),
        echec_transfert(R.string.statut_echec_transfert),
        ok(R.string.statut_ok);

        int idLib;
        ArchiveStatut(int idLib){
            this.idLib = idLib;
        }

        public String getLibelle(Context context){
            return CommonsCore.getResourceString(context, idLib);
        }


        /**
         * Any failure, including a null or unknown name, falls back to unknown.
         */
        public static ArchiveStatut get(String libelle){
            try {
                return ArchiveStatut.valueOf(libelle);
            }catch (Exception e){
                return unknown;
            }
        }
    }

    public static final String DATE = "date";
    public static final String STATUT = "statut";
    public static final String TYPE = "type";
    public static final String FILE = "fichier";
    /**
     * Null fields are left out, and the date uses Date.toString rather than the request formatter.
     */
    public JSONObject toJSON(){
        JSONObject jo = new JSONObject();
        Utils.JSONUtils.put(jo, "id", id);
        Utils.JSONUtils.put(jo, "path", path);
        if(date != null) {
            Utils.JSONUtils.put(jo, "date", date.toString());
        }
        if(statut != null) {
            Utils.JSONUtils.put(jo, "statut", statut.name());
        }
        if(type != null) {
            Utils.JSONUtils.put(jo, "type", type.name());
        }
        if(error != null) {
            Utils.JSONUtils.put(jo, "error", error.name());
        }
        return jo;
    }
}
