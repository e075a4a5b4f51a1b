/*
 * Runs the numbered enterprise-scope data migrations, each one repairing or reshaping stored data.
 * The ENTREPRISE_UPDATES variable holds the version reached. migrate receives the first pending
 * version, and its switch falls through, so each later migration up to MAX runs in order. Most
 * steps call setVersion with their own number as they finish, so a stop partway through leaves the
 * later steps pending. The steps work on the local database through QueryExecutor and
 * DatabaseMaster, and also on device models, shared variables and external storage.
 */
package fr.zalritia.core.migration;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Environment;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonsMigrationManager extends MigrationManager {

    /**
     * Must equal the highest case in migrate. MigrationManager.execute compares the stored version
     * with this value to decide whether anything is pending.
     */
    public static final int MAX = 10;

    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;
    private static final int VERSION_4 = 4;
    private static final int VERSION_5 = 5;
    private static final int VERSION_6 = 6;
    private static final int VERSION_7 = 7;
    private static final int VERSION_8 = 8;
    private static final int VERSION_9 = 9;
    private static final int VERSION_10 = 10;

    @Override
    protected int getCurrentVersion() {
        // When this value is negative, MigrationManager.execute skips every migration and stores
        // MAX directly.
        return RoverCashVariableInstance.ENTREPRISE_UPDATES.get().intValue();
    }

    @Override
    protected void setVersion(int i) {
        // Each completed step writes its number here, and the write is logged, so the migration
        // log shows how far the chain got.
        RoverCashVariableInstance.ENTREPRISE_UPDATES.set(i);
        Log_Dev.general.i(CommonsMigrationManager.class, "migrate", "migration " + i);
    }

    @Override
    protected void migrate(int i) {
        // No case has a break. For example, migrate(4) runs migration4, then 5, 6, 7, 8, 9 and 10
        // in order. A value outside 1 to 10 runs nothing.
        switch (i) {
            case VERSION_1:
                migration1();
            case VERSION_2:
                migration2();
            case VERSION_3:
                migration3();
            case VERSION_4:
                migration4();
            case VERSION_5:
                migration5();
            case VERSION_6:
                migration6();
            case VERSION_7:
                migration7();
            case VERSION_8:
                migration8();
            case VERSION_9:
                migration9();
            case VERSION_10:
                migration10();
        }
    }

    private void migration10() {
        // Last step of the chain. Its version matches MAX, so later runs of execute find nothing
        // pending.
        ArticleComposition.rewordCompoOnError();
        setVersion(VERSION_10);
    }

    private void migration9() {
        Log_Dev.general.i(CommonsMigrationManager.class, "migration9", "Regrouppement des espèce dans le contenu du tiroir caisse");


        // Merges the incoming-cash rows of the current terminal's drawer into one row per
        // currency.
        long id_reglement = ReglementType.getEspeceEntrantID();
        try {
            regroupTiroirCaisseContenu(id_reglement);
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            Log_Dev.general.w(CommonsMigrationManager.class, "migration9", e.getMessage());
        }

        setVersion(VERSION_9);
    }

    /**
     * Sums montant and montant_devise per id_devise over the rows that match this payment type and
     * drawer. It writes each sum into one surviving row of the currency and deletes that
     * currency's other rows. For example, three euro rows of 10, 5 and 2.50 end as a single euro
     * row of 17.50.
     */
    private void regroupTiroirCaisseContenu(long idReglementType) throws TerminalCaisseHolder.NoTiroirCaisseException {
        // This filter is reused for the counts, the grouped select and each delete, so only rows
        // of this payment type in this drawer are touched.
        String where = "id_reglement_type = " + idReglementType;
        where += " AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirId();

        // Counts taken before and after the merge let the logs show how many rows were merged
        // away.
        Log_Dev.general.i(CommonsMigrationManager.class, "migration9", "Nbr de contenu avant regroupement : " + QueryExecutor.getCountOf("tiroir_caisses_contenu", where) + " pour l'id_reglement : " + idReglementType);
        String sql = " SELECT *, sum(montant) as sum_montant, sum(montant_devise) as sum_montant_devise " +
                " FROM tiroir_caisses_contenu" +
                " WHERE " + where;
        // SELECT * with GROUP BY makes SQLite return the plain columns, including
        // id_tiroir_caisse_contenu, from one row of each group. That row is kept and receives the
        // sums.
        List<HashMap<String, Object>> data = QueryExecutor.rawSelect(sql + " GROUP BY id_devise");

        for (HashMap<String, Object> datum : data) {
            Long id_devise = GetterUtil.getLong(datum, "id_devise");
            Long id_contenu = GetterUtil.getLong(datum, "id_tiroir_caisse_contenu");
            BigDecimal montant = GetterUtil.getBigDecimal(datum, "sum_montant");
            BigDecimal montantDevise = GetterUtil.getBigDecimal(datum, "sum_montant_devise");

            String updateSql = " UPDATE tiroir_caisses_contenu" +
                    " SET montant = '" + montant + "', montant_devise = '" + montantDevise + "' ";

            // The update runs before the delete, so the kept row already holds the total when the
            // other rows of its currency are removed.
            QueryExecutor.rawQuery(updateSql + " WHERE id_tiroir_caisse_contenu = " + id_contenu);

            String sqlWhere = " DELETE FROM tiroir_caisses_contenu" +
                    " WHERE id_tiroir_caisse_contenu != " + id_contenu;

            // Limits the delete to the same currency, and the appended filter limits it to the
            // same payment type and drawer. Rows of other currencies stay for their own pass
            // through the loop.
            sqlWhere += " AND id_devise == " + id_devise;

            sqlWhere += " AND " + where;

            QueryExecutor.rawQuery(sqlWhere);
        }

        Log_Dev.general.i(CommonsMigrationManager.class, "migration9", "Nbr de contenu après regroupement : " + QueryExecutor.getCountOf("tiroir_caisses_contenu", where) + " pour l'id_reglement : " + idReglementType);
    }

    private void migration8() {
        Log_Kpi log_kpi = new Log_Kpi(Log_Kpi.KpiMetrics.MIGRATION);
        try {
            Log_Dev.general.i(CommonsMigrationManager.class, "migration8", "Debut migration des fichiers externe");
            // The old location is the shared external storage root plus the app key name. Its
            // whole content moves into the app-specific external folder, and then the old folder
            // is removed.
            String exFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RCCore.getAppKeyName();

            FileUtils.moveFolderAndContent(exFolderPath, AppFileStorage.getAppExternalFolderPath());
            FileUtils.removeFolderAndContent(exFolderPath);

            Log_Dev.general.i(AppFileStorage.class, "migrationAndroid11FichierExterne", "Migration des fichiers externe réussie");
        } catch (Exception e) {
            Log_Dev.general.e(AppFileStorage.class, "migrationAndroid11FichierExterne", "Migration des fichiers externe KO : " + e.getMessage());
            // On any failure, the statut column of every article photo is cleared. The KPI and the
            // version below are still recorded, so the move is not retried.
            QueryExecutor.rawQuery("UPDATE articles_photos SET statut = ''");
        }

        // The KPI entry is tagged as step 5 of type commons, even though this step stores version
        // 8.
        log_kpi.addInfoSupp("numéro", "5");
        log_kpi.addInfoSupp("type", "commons");
        log_kpi.addInfoSupp("info", "transfert des fichiers externes pour passage en Android 11");
        log_kpi.end();
        setVersion(VERSION_8);
    }

    protected void migration7() {
        // Keeps one client per non-null uuid_lm, the one with the highest rowid, and deletes the
        // other duplicates. Rows with a null uuid_lm are left untouched. For example, rows sharing
        // a uuid_lm with rowids 4, 9 and 12 leave only rowid 12.
        QueryExecutor.rawQuery("DELETE FROM clients" +
                " WHERE uuid_lm IS NOT NULL AND rowid NOT IN(SELECT MAX(rowid) FROM clients GROUP BY uuid_lm)");
        setVersion(VERSION_7);
    }

    /**
     * Strips accents from articles.lib_ascii inside SQL. It builds nested REPLACE calls for each
     * code point from 0 to 300 that StringUtils.stripAccents changes, for example turning 'é' into
     * 'e'. Any exception ends the step without logging.
     */
    protected void migration6() {
        String sql = "";
        int nbr = 0;
        try {
            int i = 0;
            for (; i <= 300; i++) {
                String s = String.valueOf((char) i);
                String c = StringUtils.stripAccents(s);
                // Only characters that stripAccents actually changes get a REPLACE call. Plain
                // ASCII characters come back unchanged and are skipped.
                if (!s.equals(c)) {
                    if (sql.isEmpty()) {
                        // The first replacement wraps the column and later ones wrap the previous
                        // expression, giving for example REPLACE(REPLACE(lib_ascii, 'à', 'a'),
                        // 'á', 'a').
                        sql = "REPLACE(lib_ascii, '" + s + "', '" + c + "')";
                    } else {
                        sql = "REPLACE(" + sql + ", '" + s + "', '" + c + "')";
                    }
                    // After every 25 replacements, the nested expression runs as one UPDATE and is
                    // started again, so the nesting depth of each statement stays at 25 or less.
                    if (++nbr >= 25) {
                        QueryExecutor.rawQuery("UPDATE articles SET lib_ascii = " + sql);
                        sql = "";
                        nbr = 0;
                    }
                }
            }
            // Runs the leftover replacements of the last batch when fewer than 25 remain.
            if (!sql.isEmpty()) QueryExecutor.rawQuery("UPDATE articles SET lib_ascii = " + sql);
        } catch (Exception e) {
        }
    }

    protected void migration5() {
        // Blanks the imprime content of every print record that contains the text bitmap.
        QueryExecutor.rawQuery("update impressions set imprime = '' where imprime like '%bitmap%'");
        setVersion(VERSION_5);
    }

    private void migration4() {
        // Deletes every stored payment terminal whose JSON contains VIRTUAL.
        QueryExecutor.rawQuery("DELETE FROM peripheriques_tpe where json like '%VIRTUAL%'");
        setVersion(VERSION_4);
    }

    protected void migration3() {
        // Printers and payment devices store identification as one JSON string with
        // identification_type and value. This step splits that string into a separate type and
        // value, then saves each device.
        for (PrinterModel printerModel : UIFront.<PrinterModel>getListOf(PrinterModel.class)) {
            JSONObject jsonObject = GetterUtil.getJson(printerModel.getDeviceIdentificationValue());
            DeviceIdentification.DeviceIdentificationType deviceIdentificationType = null;
            try {
                deviceIdentificationType = DeviceIdentification.DeviceIdentificationType.valueOf(GetterUtil.getString(jsonObject, "identification_type"));
            } catch (Exception e) {
                // A missing or unknown identification_type falls back to QR_CODE, so each printer
                // still gets a type.
                deviceIdentificationType = DeviceIdentification.DeviceIdentificationType.QR_CODE;
            }
            String value = GetterUtil.getString(jsonObject, "value");
            printerModel.setDeviceIdentificationType(deviceIdentificationType);
            printerModel.setIdentification(new DeviceIdentification(value));
            printerModel.saveAndSend();
        }

        for (RCPaymentDevice rcPaymentDevice : RCPaymentDevice.Utils.getPaymentDevices()) {
            try {
                // For a payment device, a JSON parse error or a missing value key skips only that
                // device with a warning. The loop goes on with the others.
                JSONObject jsonObject = new JSONObject(rcPaymentDevice.getIdentificationValue());
                DeviceIdentification.DeviceIdentificationType deviceIdentificationType = null;
                try {
                    deviceIdentificationType = DeviceIdentification.DeviceIdentificationType.valueOf(jsonObject.getString("identification_type"));
                } catch (Exception e) {
                    deviceIdentificationType = DeviceIdentification.DeviceIdentificationType.QR_CODE;
                }
                String value = jsonObject.getString("value");
                rcPaymentDevice.setIdentificationType(deviceIdentificationType);
                rcPaymentDevice.setIdentification(new DeviceIdentification(value));
                rcPaymentDevice.saveDevice();

            } catch (Exception e) {
                Log_Dev.printers.w(CommonsMigrationManager.class, "maj_5_7_0_5", "Erreur lors de la maj de l'identification json vers deux champs distincts");
            }
        }
        setVersion(VERSION_3);
    }

    /**
     * Migration des payement device dans une table "peripheriques_tpe"
     * et suppression de la variable tpv_paired_devices
     */
    protected void migration2() {
        // Devices are copied and the variable removed only when the peripheriques_tpe table
        // exists. The version is set in every case, so this step never runs twice.
        if (DatabaseMaster.tableExists("peripheriques_tpe")) {
            Object objValue = MappingManager.getInstance().getVariableValue("tpv_paired_devices");
            if (objValue != null) {
                JSONArray savedDevices = GetterUtil.getJsonArray(objValue);
                if (savedDevices.length() > 0) {
                    String pos = "";
                    int cptSuccess = 0;
                    for (int i = 0; i < savedDevices.length(); i++) {
                        try {
                            JSONObject payDeviceJson = Utils.JSONUtils.getJSONObject(savedDevices, i);
                            String uuid = GetterUtil.getString(payDeviceJson, "uuid");
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("uuid", uuid);
                            contentValues.put("json", payDeviceJson.toString());
                            // The uuid is escaped before it goes into the where clause, so a quote
                            // inside a uuid cannot break the statement.
                            String where = "uuid = " + DatabaseUtils.sqlEscapeString(uuid);
                            pos += "PaymentDevice[" + uuid + "] : OK\n\r<br/>";
                            DatabaseMaster.getInstance().insertOrUpdate("peripheriques_tpe", contentValues, where);
                            cptSuccess++;
                        } catch (Exception e) {
                            CrashlyticsUtils.recordException(e);
                            pos += "PaymentDevice KO : " + e.getMessage();
                        }
                    }

                    // Each failing device was already reported one by one. A shortfall in
                    // successes also adds one summary exception.
                    if (cptSuccess != savedDevices.length()) {
                        CrashlyticsUtils.recordException(new Exception("Erreur migration PaymentDevices"));
                    }
                    Log_Dev.tpe.i(CommonsMigrationManager.class, "getPaymentDevices", "Migration PaymentDevices :\n\r<br/>" + pos);
                }
            }
            // The variable is removed even when some devices failed to copy, so their entries are
            // not available for a second attempt.
            MappingManager.getInstance().removeVariable("tpv_paired_devices", RoverCashScope.ENTREPRISE);
        }
        setVersion(VERSION_2);
    }

    protected void migration1() {
        // Splits condition rows whose value is a JSON array into one row per element, first in the
        // characteristic table and then in the option table.
        majAMCaracTable();
        majAMOptionTable();
        setVersion(VERSION_1);
    }


    /**
     * For example, a row with value ["3","7"] becomes two rows with values 3 and 7. The new rows
     * keep the id_am_condition, id_carac, qte_max and qte_min of the original row.
     */
    private void majAMCaracTable() {
        String sql = "SELECT * FROM am_conditions_types_article_carac" +
                " WHERE value like '[%'" +
                " AND  value like '%]' ";
        List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(sql);
        List<ContentValues> toInsert = new ArrayList<>();
        for (HashMap<String, Object> objectHashMap : rawSelect) {
            JSONArray values = GetterUtil.getJsonArray(objectHashMap.get("value"));
            Long idCondition = GetterUtil.getLong(objectHashMap.get("id_am_condition"));
            Long idCarac = GetterUtil.getLong(objectHashMap.get("id_carac"));
            Float qteMax = GetterUtil.getFloat(objectHashMap.get("qte_max"));
            Float qteMin = GetterUtil.getFloat(objectHashMap.get("qte_min"));

            // The array rows of the condition are deleted first. The new rows are inserted only after
            // all conditions are read.
            DatabaseMaster.getInstance().delete("am_conditions_types_article_carac", "id_am_condition = " + idCondition + " AND value like '[%' AND value like '%]'");
            for (int i = 0; i < values.length(); i++) {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCondition);
                    contentValues.put("id_carac", idCarac);
                    contentValues.put("value", values.getString(i));
                    contentValues.put("qte_max", qteMax);
                    contentValues.put("qte_min", qteMin);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Inserts every collected row in one call. setKeyValue ignores the generated ids because
        // the ContentValues are not used again.
        DatabaseMaster.getInstance().insert(toInsert, new DatabaseMaster.InsertAllInterface<ContentValues>() {
            @Override
            public String getTable(ContentValues modelToInsert) {
                return "am_conditions_types_article_carac";
            }

            @Override
            public String getColumn(ContentValues modelToInsert) {
                return null;
            }

            @Override
            public ContentValues getContentValues(ContentValues modelToInsert) {
                return modelToInsert;
            }

            @Override
            public void setKeyValue(ContentValues modelToInsert, Long id) {

            }
        }, 5);
    }

    /**
     * Performs the same array split as majAMCaracTable, applied to the option conditions table,
     * and it copies id_carac as well.
     */
    private void majAMOptionTable() {
        String sql = "SELECT * FROM am_conditions_types_article_option" +
                " WHERE value like '[%'" +
                " AND  value like '%]' ";
        List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(sql);
        List<ContentValues> toInsert = new ArrayList<>();
        for (HashMap<String, Object> objectHashMap : rawSelect) {
            JSONArray values = GetterUtil.getJsonArray(objectHashMap.get("value"));
            Long idCondition = GetterUtil.getLong(objectHashMap.get("id_am_condition"));
            Long idCarac = GetterUtil.getLong(objectHashMap.get("id_carac"));
            Float qteMax = GetterUtil.getFloat(objectHashMap.get("qte_max"));
            Float qteMin = GetterUtil.getFloat(objectHashMap.get("qte_min"));

            // The delete covers every array row of the condition. When one condition has two such
            // rows, the first pass removes both, but the elements of both are still collected
            // because the select already ran.
            DatabaseMaster.getInstance().delete("am_conditions_types_article_option", "id_am_condition = " + idCondition + " AND value like '[%' AND value like '%]'");
            for (int i = 0; i < values.length(); i++) {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCondition);
                    contentValues.put("id_carac", idCarac);
                    contentValues.put("value", values.getString(i));
                    contentValues.put("qte_max", qteMax);
                    contentValues.put("qte_min", qteMin);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the loop, so no new row can be picked up by the select or removed by a later
        // delete.
        DatabaseMaster.getInstance().insert(toInsert, new DatabaseMaster.InsertAllInterface<ContentValues>() {
            @Override
            public String getTable(ContentValues modelToInsert) {
                return "am_conditions_types_article_option";
            }

            @Override
            public String getColumn(ContentValues modelToInsert) {
                return null;
            }

            @Override
            public ContentValues getContentValues(ContentValues modelToInsert) {
                return modelToInsert;
            }

            @Override
            public void setKeyValue(ContentValues modelToInsert, Long id) {

            }
        }, 5);
    }

    @Override
    protected int getVersionMax() {
        // Same value as VERSION_10, the last case in migrate.
        return MAX;
    }
}
