package fr.zalritia.core.model;

import android.content.ContentValues;

import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;

import java.util.List;

/**
 * Contract for models persisted through the SQL layer, with extra statements run around the main
 * query.
 */
public interface LMBCrud {

    /*---------------------- SQL DATA --------------------*/
    String getSQLTable();
    String getKeyName();
    long getKeyValue();
    void setKeyValue(long key_value);
    String[] getDBModel();
    ContentValues getContentValues();

    List<LMBExtraSelect> getExtraSelects();
    List<LMBExtraInsert> getExtraInserts();
    List<LMBExtraUpdate> getExtraUpdates();
    List<LMBExtraDelete> getExtraDeletes();
    /*---------------------- DATA EVENT --------------------*/

    /*Lorsqu'un record est DELETE en SQL*/
    void onDeleted();

    /*Lorsqu'un record est INSERT ou UPDATE en SQL*/
    void onSaved(long id);

    /*Lorsqu'un record est UPDATE en SQL*/
    void onUpdated(boolean cascade);

}
