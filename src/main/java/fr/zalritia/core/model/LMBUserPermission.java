/*
 * Maps rows of users_permissions, each linking a vendor, a permission id and a value, and offers
 * static lookups for them. getPermissionValues loads every row of a user through
 * getUserPermissionByUserId. It then resolves each permission id with LMBPermission and keys the
 * value by the Permission constant named by the permission's ref_permission. getPermissionValue
 * instead joins with the permissions table and selects one value by permission reference.
 */
package fr.zalritia.core.model;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LMBUserPermission extends LMBMetaModel implements Parcelable {
    public static final String SQL_TABLE = "users_permissions";

    public static final String PRIMARY = "id";
    public static final String ID_PERMISSION = "id_permission";
    public static final String VALUE = "value";
    public static final String ID_VENDEUR = "id_vendeur";

    /**
     * Package-private; stores the primary key along with the three persisted columns.
     */
    LMBUserPermission(Long id, Long idPermission, Long idVendeur, String value) {
        setData(PRIMARY, id);
        setData(ID_PERMISSION, idPermission);
        setData(ID_VENDEUR, idVendeur);
        setData(VALUE, value);
    }

    LMBUserPermission(HashMap<String, Object> params) {
        super(params);
    }

    public LMBUserPermission() {
    }

    public void setPrimary(String id) {
        setData(PRIMARY, id);
    }

    public void setIdVendeur(String idVendeur) {
        setData(ID_VENDEUR, idVendeur);
    }

    public void setIdPermission(long idPermission) {
        setData(ID_PERMISSION, idPermission);
    }

    public void setValue(String value) {
        setData(VALUE, value);
    }

    /**
     * Returns null when the row query failed and an empty map when the user has no usable rows, so
     * callers can tell the two apart.
     */
    public static HashMap<LMBPermission.Permission, Object> getPermissionValues(String idUser) {
        List<HashMap<String, Object>> userPermissions = LMBUserPermission.getUserPermissionByUserId(idUser);
        HashMap<LMBPermission.Permission, Object> values = new HashMap<>();

        if (userPermissions != null) {

            for (HashMap<String, Object> userPerm : userPermissions) {
                Long id = GetterUtil.getLong(userPerm, ID_PERMISSION);

                // Rows whose permission id is not positive are skipped before the permission
                // lookup.
                if (id <= 0)
                    continue;

                LMBPermission perm = LMBPermission.getPermissionById(id);

                if (perm != null) {
                    try {
                        // A ref_permission that names no Permission constant throws
                        // IllegalArgumentException, and that row is dropped; when two rows map to
                        // the same constant, the later row wins.
                        values.put(LMBPermission.Permission.valueOf(GetterUtil.getString(perm, "ref_permission")), GetterUtil.getString(userPerm, VALUE));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            return values;
        }

        return null;
    }

    public static List<HashMap<String, Object>> getUserPermissionByUserId(String idUser) {
        try {
            // Returns every row of the vendor, or null when the query throws.
            return QueryExecutor.rawSelect("SELECT * FROM " + SQL_TABLE +
                    " WHERE " + ID_VENDEUR + " = " + idUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static HashMap<String, Object> getPermissionValue(long idUser, String perm) {
        // Escapes the permission reference with sqlEscapeString and compares the vendor id as a
        // quoted string; the single row returned holds only the value column.
        return QueryExecutor.rawSelectOne("SELECT up." + VALUE + " FROM " + SQL_TABLE + " AS up" +
                " JOIN permissions AS p ON p.id_permission = up." + ID_PERMISSION + " AND p.ref_permission = " + DatabaseUtils.sqlEscapeString(perm) +
                " WHERE up." + ID_VENDEUR + " = \"" + idUser + "\"");
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        // The primary id is absent from the persisted columns; only the vendor, the permission and
        // the value are listed.
        List<String> admindashObjectProperties = new ArrayList<>(Arrays.asList(ID_VENDEUR, ID_PERMISSION, VALUE));
        return admindashObjectProperties.toArray(new String[admindashObjectProperties.size()]);
    }


    public static final Creator<LMBUserPermission> CREATOR = new Creator<LMBUserPermission>() {
        @Override
        public LMBUserPermission createFromParcel(Parcel source) {
            return new LMBUserPermission(source);
        }

        @Override
        public LMBUserPermission[] newArray(int size) {
            return new LMBUserPermission[size];
        }
    };

    private LMBUserPermission(Parcel source) {
        super(source);
    }
}
