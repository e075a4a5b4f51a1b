/*
 * Abstract base that gives no-op defaults for the CRUD and event hooks, so subclasses supply only
 * their table, model and parameters. Extra select, insert, update and delete lists are empty and
 * newly created on each call. The save, update and delete callbacks do nothing, the ref type is 0,
 * there is no LMB reference, and the EDI map is simply getParams. insert is final and always goes
 * through QueryExecutor.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SimpleLMBModel implements LMBCrud, LMBEventMaker{

    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        return new ArrayList<>();
    }

    @Override
    public void onSaved(long id) {

    }

    @Override
    public void onUpdated(boolean fromSync) {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        return new ArrayList<>();
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        return new ArrayList<>();
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        return new ArrayList<>();
    }

    public final long insert(){
        return QueryExecutor.insert(this);
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }


    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getRefLmb() {
        return null;
    }

}
