/*
 * Purges old documents and sets up services when a profile starts, through one app-wide instance
 * that a concrete subclass registers with init. onProfileLaunched clears messages, purges old
 * sales, orders, blcs and quotes, installs the subclass's connector if it returns one, and starts
 * the SSO service for the GL template. Each document kind is a DeleteInfos subclass that gives its
 * retention variable, table and key names and event name. deleteDocuments uses these to select ids
 * validated before a cutoff, keep those whose creation message is still unsent, and delete the
 * rest from every related table.
 */
package fr.zalritia.core;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.GL.SSO.ServiceSSO;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.ClearMessagesProcess;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApplicationInitializer {

    /**
     * Null until init is called, so getInstance returns null before registration.
     */
    private static ApplicationInitializer INSTANCE;

    public static void init(ApplicationInitializer init){
        INSTANCE = init;
    }

    public static ApplicationInitializer getInstance(){
        return INSTANCE;
    }

    public abstract ConnecteurManager getConnecteurManager(RoverCashProfile profile);

    /**
     * Steps run in a fixed order: clear messages, purge documents, install the connector only when
     * the subclass returns one, then start SSO with the application context rather than the given
     * context.
     */
    public void onProfileLaunched(Context context, RoverCashProfile profile){
        Log_Dev.general.i(getClass(), "onProfileLaunched");
        ConnecteurManager connecteur = getConnecteurManager(profile);
        ClearMessagesProcess.execute();
        initDeleteDocuments();
        if(connecteur != null) {
            ConnecteurManager.init(connecteur);
        }
        if (ApplicationTemplate.isGL()){
            ServiceSSO.getService().initService(context.getApplicationContext());
        }
    }

    /**
     * Purges the four document kinds one after another, each with its own retention period.
     */
    private void initDeleteDocuments(){
        deleteDocuments(new DeleteInfos.Vente());
        deleteDocuments(new DeleteInfos.Commande());
        deleteDocuments(new DeleteInfos.Blc());
        deleteDocuments(new DeleteInfos.Devis());
    }

    /**
     * Subclass constructors fill every field. contenus defaults to an empty array, so kinds that
     * set none skip the content-table step.
     */
    private static abstract class DeleteInfos {

        public RoverCashVariable var;
        public String tableName;
        public String keyName;
        public String contentTableName;
        public String contentKeyName;
        public String eventName;
        /**
         * Every table whose rows carry keyName, the main table included; rows are deleted by
         * keyName in the selected id list.
         */
        public String[] tables;
        /**
         * Tables keyed by content-line ids rather than document ids; only Vente sets any.
         */
        public Contenu[] contenus = new Contenu[0];

        private static class Vente extends DeleteInfos {
            private Vente(){
                var = RoverCashVariableInstance.DUREE_CONSERVER_VENTES;
                tableName = "ventes";
                keyName = "id_vente";
                contentTableName = "ventes_contenu";
                contentKeyName = "id_vente_contenu";
                eventName = "caisse_vente";
                tables = new String[]{"ventes" , "ventes_contenu", "ventes_caracs", "vente_effets", "am_ventes"};
                // These tables are matched on id_vente_contenu. Their ids are read from
                // ventes_contenu before that table is emptied by the tables loop.
                contenus = new Contenu[]{new Contenu("ventes_contenu_sn", "id_vente_contenu"), new Contenu("am_vente_contenu", "id_vente_contenu")};
            }
        }
        private static class Commande extends DeleteInfos {
            private Commande(){
                var = RoverCashVariableInstance.DUREE_CONSERVER_COMMANDES;
                tableName = "commandes";
                keyName = "id_commande";
                contentTableName = "commandes_contenu";
                contentKeyName = "id_commande_contenu";
                eventName = "caisse_commande";
                tables = new String[]{"commandes" , "commandes_contenu", "commandes_caracs", "am_commandes"};
            }
        }
        private static class Blc extends DeleteInfos {
            private Blc(){
                var = RoverCashVariableInstance.DUREE_CONSERVER_BLC;
                tableName = "blcs";
                keyName = "id_blc";
                contentTableName = "blcs_contenu";
                contentKeyName = "id_blc_contenu";
                eventName = "caisse_blc";
                tables = new String[]{"blcs" , "blcs_contenu", "am_blcs"};
            }
        }
        private static class Devis extends DeleteInfos {
            private Devis(){
                var = RoverCashVariableInstance.DUREE_CONSERVER_DEVIS;
                tableName = "devis";
                keyName = "id_devis";
                contentTableName = "devis_contenu";
                contentKeyName = "id_devis_contenu";
                eventName = "caisse_devis";
                tables = new String[]{"devis" , "devis_contenu", "am_devis"};
            }
        }

        /**
         * Pairs a table with the column that holds content-line ids.
         */
        private static class Contenu {
            private Contenu(String _table, String _key){
                table = _table;
                key = _key;
            }
            private String table;
            private String key;
        }

    }
    private void deleteDocuments(final DeleteInfos deleteInfos){
        RoverCashVariable durationVar = deleteInfos.var;
        // Retention in months, read from the "value" field of the variable's JSON; defaults to 12.
        int duration = GetterUtil.getInt(GetterUtil.getJson(durationVar.get()), "value", 12);

        Date nowDate = new Date();
        // Example: with duration 12, the cutoff is this same moment one year ago.
        nowDate = DateUtils.addMonthToDate(nowDate, duration*-1);

        String nowDateStr = LMBDateFormatters.getSimpleDateRequestFormatter().format(nowDate);
        // sqlEscapeString quotes and escapes the date so it can sit as a literal inside DATE(...).
        nowDateStr = DatabaseUtils.sqlEscapeString(nowDateStr);
        // Strict less-than on dates only: a document validated on the cutoff day itself is kept.
        String request = "SELECT "+deleteInfos.keyName+" FROM "+deleteInfos.tableName+" WHERE DATE(date_validation) < DATE("+nowDateStr+")";

        List<Long> ids = QueryExecutor.rawSelectLongs(request);
        if(!ids.isEmpty()){
            try {
                // Documents whose creation message has not been sent yet are kept
                List<String> resultEsb = QueryExecutor.rawSelectValues("SELECT message FROM esb_emission_queue WHERE ref_msg_type = '"+ LMBEvent.computeNomFonction(LMBEvent.Type.CREATE, deleteInfos.eventName)+"'"
                        + " " + " AND ( date_envoi IS NULL OR date_envoi = \"\" )");
                // Each pending message is read through the key of its document kind. A
                // message without that key throws a JSONException, which is logged, and the
                // document stays in ids.
                for (String jVente : resultEsb) {
                    // A failure on one message is logged and the loop moves on to the next
                    // message.
                    try {
                        JSONObject jDataVente = new JSONObject(jVente);
                        long idVente = jDataVente.getLong(deleteInfos.keyName);
                        // idVente is a primitive long, so it is boxed and remove(Object) runs,
                        // removing the id by value rather than by index.
                        ids.remove(idVente);
                    } catch (JSONException e) {
                        Log_Dev.start.e(ApplicationInitializer.class, "deleteDocuments", e.getMessage(), e, false);
                    }
                }
                // Checked again because the pending-message step may have removed every id.
                if(!ids.isEmpty()) {
                    // Example: ids 3, 7 and 9 give "3, 7, 9" for the IN clause.
                    String whereIn = StringUtils.join(ids, ", ");
                    List<Long> idContenus = new ArrayList<>();
                    if (deleteInfos.contenus.length > 0) {
                        request = "SELECT " + deleteInfos.contentKeyName + " FROM " + deleteInfos.contentTableName + " WHERE " + deleteInfos.keyName + " IN (" + whereIn + ")";
                        try {
                            // If this query fails, idContenus stays the empty list and the
                            // content-table deletes are skipped.
                            idContenus = QueryExecutor.rawSelectLongs(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log_Dev.start.e(ApplicationInitializer.class, deleteInfos.getClass().getSimpleName(), e.getMessage(), e);
                        }

                        if (!idContenus.isEmpty()) {
                            String whereInContenus = StringUtils.join(idContenus, ", ");
                            // Each content table is deleted on its own; a failure is logged and
                            // the next table is still tried.
                            for (DeleteInfos.Contenu contenu : deleteInfos.contenus) {
                                request = "DELETE FROM " + contenu.table + " WHERE " + contenu.key + " IN (" + whereInContenus + ")";
                                try {
                                    QueryExecutor.rawQuery(request);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log_Dev.start.e(ApplicationInitializer.class, deleteInfos.getClass().getSimpleName(), e.getMessage(), e);
                                }
                            }
                        }
                    }
                    // Deletes follow the order of the tables array. A failing table is logged and
                    // the remaining tables are still processed.
                    for (String table : deleteInfos.tables) {
                        request = "DELETE FROM " + table + " WHERE " + deleteInfos.keyName + " IN (" + whereIn + ")";
                        try {
                            QueryExecutor.rawQuery(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log_Dev.start.e(ApplicationInitializer.class, deleteInfos.getClass().getSimpleName(), e.getMessage(), e);
                        }
                    }

                    // The count is the number of ids left after the pending-message check, not the
                    // number of rows removed.
                    Log_Dev.start.d(getClass(), "deleteDocuments", "Suppression de " + ids.size() + " " + deleteInfos.keyName + " qui ont plus de " + duration + " mois");
                }
            }catch (Exception e){
                e.printStackTrace();
                Log_Dev.start.e(ApplicationInitializer.class, deleteInfos.getClass().getSimpleName(), e.getMessage(), e);
            }
        }
    }

}
