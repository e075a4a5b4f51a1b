/*
 * Keeps cooperative locks on model objects as rows in the locked_object table. Each row holds the
 * object's table name, its UUID, the UUID of the device that holds the lock, and a millisecond
 * timestamp. A lock counts as live for three minutes after that timestamp. Each model-typed
 * overload takes the table and UUID from the model and passes them to its string overload. Writes
 * and the isLocked check run under one static monitor, so within this process they do not
 * interleave.
 */
package fr.zalritia.core.clientServeur;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.Device;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LockedObject {
    public static final String OBJET_TYPE = "objet_type";
    public static final String UUID_OBJET = "uuid_objet";
    public static final String UUID_SYSTEM = "uuid_system";
    public static final String TIMESTAMP = "timestamp";
    public static final String SQL_TABLE = "locked_object";
    public static final String PRIMARY = "id";
    /**
     * This monitor serializes lock, unlock, forceUnlock and isLocked within this process only.
     * getLockObjects does not take it.
     */
    private static final Object lock = new Object();

    //Durée de lock de l'objet en ms
    private static final long LOCK_DURATION = 3 * 60 * 1000;

    public static <T extends LMBMetaModel & WithLmUuid> void lock(T lmbsModel, Device systemDeviceTemp){
        lock(lmbsModel.getSQLTable(), lmbsModel.getLmUuid(), systemDeviceTemp);
    }

    /**
     * Every call inserts a new row and never updates an existing one, so locking the same object
     * again adds rows. isLocked reads only the newest of them. The timestamp is stored as the
     * string form of currentTimeMillis.
     */
    public static void lock(String objectTable, String objectUUID, Device systemDeviceTemp){
        synchronized (lock) {
            String base = "INSERT INTO " + SQL_TABLE + " (" + StringUtils.join(new String[]{
                    OBJET_TYPE, UUID_OBJET, UUID_SYSTEM, TIMESTAMP
            }, ",") + ") VALUES";
            String requete = base + " ( " + DatabaseUtils.sqlEscapeString(objectTable) + ", " + DatabaseUtils.sqlEscapeString(objectUUID) + ", " + DatabaseUtils.sqlEscapeString(systemDeviceTemp.getUuid()) + ", " + DatabaseUtils.sqlEscapeString(String.valueOf(System.currentTimeMillis())) + ")";
            QueryExecutor.rawQuery(requete);
        }
    }

    /**
     * A null model is a no-op here, while the other model overloads read from the model directly.
     */
    public static <T extends LMBMetaModel & WithLmUuid> void unlock(T lmbsModel, Device systemDeviceTemp){
        if(lmbsModel != null) {
            unlock(lmbsModel.getSQLTable(), lmbsModel.getLmUuid(), systemDeviceTemp);
        }
    }

    /**
     * This removes only the rows owned by the given device, so locks that other devices hold on
     * the same object stay in place.
     */
    public static void unlock(String objectTable, String objectUUID, Device systemDeviceTemp){
        synchronized (lock) {
            String query = "DELETE FROM " + SQL_TABLE + " WHERE " + OBJET_TYPE + " = " + DatabaseUtils.sqlEscapeString(objectTable) + " AND " + UUID_OBJET + " = " + DatabaseUtils.sqlEscapeString(objectUUID) + " AND " + UUID_SYSTEM + " = " + DatabaseUtils.sqlEscapeString(systemDeviceTemp.getUuid());
            QueryExecutor.rawQuery(query);
        }
    }

    public static <T extends LMBMetaModel & WithLmUuid> void forceUnlock(T lmbsModel) {
        forceUnlock(lmbsModel.getSQLTable(), lmbsModel.getLmUuid());
    }

    /**
     * This removes every device's rows for the object, whoever owns them.
     */
    public static void forceUnlock(String objectTable, String objectUUID) {
        synchronized (lock) {
            String query = "DELETE FROM " + SQL_TABLE + " WHERE " + OBJET_TYPE + " = " + DatabaseUtils.sqlEscapeString(objectTable) + " AND " + UUID_OBJET + " = " + DatabaseUtils.sqlEscapeString(objectUUID);
            QueryExecutor.rawQuery(query);
        }
    }

    public static <T extends LMBMetaModel & WithLmUuid> boolean isLocked(T lmbsModel, Device systemDeviceTemp){
        return isLocked(lmbsModel.getSQLTable(), lmbsModel.getLmUuid(), systemDeviceTemp);
    }

    public static boolean isLocked(String objectTable, String objectUUID, Device systemDeviceTemp){
        synchronized (lock) {
            // Rows owned by the asking device are excluded, so a device is never blocked by its
            // own lock. CAST to INTEGER orders the timestamps numerically rather than as text.
            String query = "SELECT " + TIMESTAMP + " FROM " + SQL_TABLE + " WHERE " + OBJET_TYPE + " = " + DatabaseUtils.sqlEscapeString(objectTable) + " AND " + UUID_OBJET + " = " + DatabaseUtils.sqlEscapeString(objectUUID) + " AND " + UUID_SYSTEM + " != " + DatabaseUtils.sqlEscapeString(systemDeviceTemp.getUuid()) + " ORDER BY CAST(" + TIMESTAMP + " AS INTEGER) DESC LIMIT 1";
            String timestamp = QueryExecutor.rawSelectValue(query);
            // For example, a lock written 120000 ms ago is under 180000 and reports locked, while
            // one written 200000 ms ago does not.
            return (System.currentTimeMillis() - GetterUtil.getLong(timestamp)) < LOCK_DURATION;
        }
    }

    /**
     * Returns the primary keys of rows in the model's table that have a live lock from any device,
     * the caller included. The current time is embedded as a literal, and the lock's age is
     * computed in SQL.
     */
    public static <T extends LMBMetaModel & WithLmUuid> List<Long> getLockObjects(T model){
        // On sélectionne la liste des objets de ce type
        String query = "SELECT t." + model.getKeyName() + " FROM " + model.getSQLTable() + " t";
        // On speciifie qu'on y ajoute une jointure avec l'autre table
        query += " JOIN " + SQL_TABLE + " l ON t." + ((WithLmUuid)model).getUuidCol() + " = l." + UUID_OBJET;
        query += " AND l." + OBJET_TYPE + " = " + DatabaseUtils.sqlEscapeString(model.getSQLTable());
        // On ajoute la condition que c'est bien un clé vivant.
        query += " AND (" + System.currentTimeMillis() + " - l." + TIMESTAMP + ") < " + LOCK_DURATION;
        return QueryExecutor.rawSelectLongs(query);
    }
}
