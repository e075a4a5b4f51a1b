/*
 * Selects the rows whose primary key equals any id in a list, by OR-ing equality tests. The list
 * is read through getListID so a subclass can supply values of other types.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

/**
 * Classe permettant la définition d'une requète de selection des données d'un objet sur la base de données à partir d'une liste d'id donnée
 */
public class LMBSimpleSelectByIds<T extends LMBMetaModel> extends LMBSimpleSelect<T> {

    private List<Long> ids;

    public LMBSimpleSelectByIds(Class<? extends LMBMetaModel> meta, List<Long> ids) {
        super(meta);
        this.ids = ids;


    }

    @Override
    public <T extends LMBMetaModel> String toSqliteRequest() {
        LMBMetaModel metaClass = LMBQuery.instantiate(getMetaModelClass());
        List<? extends Object> list = getListID();
        if(metaClass != null)
        {
            // An empty list gives 1 = 0, which matches no rows, instead of an empty WHERE that the
            // builder would drop and so select every row.
            String where = list.isEmpty() ? "1 = 0" : "";
            String sqlTable = metaClass.getSQLTable() +"."+ metaClass.getKeyName() +" = ";

            // E.g. ids [3, 7] on items.id gives "items.id = 3 OR items.id = 7"; values are
            // inserted by their string form.
            for(int i=0; i<list.size(); i++){

                where+= sqlTable + list.get(i);
                if( i < list.size()-1){
                    where+= " OR ";
                }
            }

            return super.toSqliteRequest(getMetaModelClass(), where, -1, null, null, 0);
        }
        return null;
    }

    protected List<? extends Object> getListID() {
        return ids;
    }
}
