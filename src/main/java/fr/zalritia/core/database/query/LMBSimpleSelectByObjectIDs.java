/*
 * Lets the id-list select take arbitrary objects, rendered by their string form; overriding
 * getListID means the parent's own list, passed as null, is never read.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

public class LMBSimpleSelectByObjectIDs<T extends LMBMetaModel> extends LMBSimpleSelectByIds<T> {

    private List<? extends Object> ids;

    public LMBSimpleSelectByObjectIDs(Class<? extends LMBMetaModel> meta, List<? extends Object>ids) {
        super(meta, null);
        this.ids = ids;
    }

    @Override
    protected List<? extends Object> getListID() {
        return ids;
    }

}
