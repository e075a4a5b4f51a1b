package fr.zalritia.core.database.query;

import fr.zalritia.core.database.callback.LMBRequestCallback;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

/**
 * Classe permettant la définition d'une requète de selection des données d'un objet sur la base de données à partir d'une liste d'id donnée
 */
public class LMBSelectByIds<T extends LMBMetaModel> extends LMBSelect<T> {

    private List<Long> ids;

    public LMBSelectByIds(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, List<Long> ids) {
        super(callback, meta);
        this.ids = ids;
    }

    @Override
    public <T extends LMBMetaModel> String toSqliteRequest() {
        LMBMetaModel metaClass = LMBQuery.instantiate(getMetaModelClass());
        if(metaClass == null)  return null;

        StringBuilder sb = new StringBuilder();
        sb.append(metaClass.getSQLTable() + "." + metaClass.getKeyName() + " in (");
        for (Long id : ids) {
            sb.append(id);
            sb.append(",");
        }
        // Removes the trailing comma, e.g. ids 3 and 7 give "table.key in (3,7)".
        if(!ids.isEmpty()) sb.deleteCharAt(sb.length()-1);
        sb.append(")");

        // The parent's where, page, order and limit are replaced, so this request is never
        // paginated.
        return super.toSqliteRequest(getMetaModelClass(), sb.toString(), -1, null, null, 0);
    }

}
