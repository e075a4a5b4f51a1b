/*
 * Handles permission messages. Update builds an LMBPermission through the protected get method and
 * returns an insert-or-update result. Delete runs a DELETE on the permissions table right away and
 * then also returns a deleted result for the same id.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBPermissionFactory implements LMBFactory<LMBPermission> {

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        LMBPermission permission = get(variablesJson);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, permission);
    }

    /**
     * Being protected, this is where a subclass can change how a permission is built from JSON,
     * and update goes through it.
     */
    protected LMBPermission get(JSONObject variablesJson) {
        LMBPermission permission = new LMBPermission();
        permission.setDatas(FactoryUtils.jsonToMap(variablesJson));
        return permission;
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        Long id = GetterUtil.getLong(variablesJson, "id_permission");
        // The Long from the payload is unboxed here and that value is concatenated into the SQL
        // below.
        long idValue = id;
        LMBPermission permission = new LMBPermission();
        permission.setKeyValue(GetterUtil.getLong(id));

        // The row is deleted immediately through QueryExecutor, before the DELETED result is
        // handed back.
        QueryExecutor.rawQuery("DELETE FROM permissions WHERE id_permission = " + idValue);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, permission);
    }
}
