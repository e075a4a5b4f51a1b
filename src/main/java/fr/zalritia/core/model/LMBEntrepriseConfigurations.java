/*
 * Exposes the key/value rows of the entreprise_configurations table as a configurations event, and
 * inserts new rows into it. Each getParams call reads the whole table and folds it into one map
 * keyed by configuration_key, and getMapForEDI returns that same map.
 */
package fr.zalritia.core.model;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBEntrepriseConfigurations implements LMBEventMaker {

    public static final String CONFIGURATIONS_TABLE = "entreprise_configurations";
    public static final String CONFIGURATION_KEY = "configuration_key";
    public static final String CONFIGURATION_VALUE = "configuration_value";
    private static final String EVT_CONFIG_NAME = "configurations";

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return EVT_CONFIG_NAME;
    }

    @Override
    public Map<String, Object> getParams() {
        List<HashMap<String, Object>> tempConfigList = QueryExecutor.rawSelect("select * from " + CONFIGURATIONS_TABLE);
        Map<String, Object> params = new HashMap<>(0);
        for (Map<String, Object> oneConfig : tempConfigList) {
            // Keys go through String.valueOf, so a null key becomes "null". If a key appears
            // twice, the row read last wins.
            params.put(String.valueOf(oneConfig.get(CONFIGURATION_KEY)), oneConfig.get(CONFIGURATION_VALUE));
        }

        return params;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    public static void insert(String configuration_key, Object configuration_value) {
        // Both values are SQL-escaped. The value is first converted with toString, so a null value
        // throws NullPointerException.
        QueryExecutor.rawQuery("INSERT INTO " + CONFIGURATIONS_TABLE + "(" + CONFIGURATION_KEY + ", " + CONFIGURATION_VALUE + ") VALUES (" + DatabaseUtils.sqlEscapeString(configuration_key) + ", " + DatabaseUtils.sqlEscapeString(configuration_value.toString()) + ")");
    }
}
