/*
 * Background task that empties the catalogue tables, deletes every article photo locally, then
 * queues itself as a CUSTOM event through ConnecteurManager. AsyncTask runs onPreExecute on the UI
 * thread first, where the listener receives onPurgeBegin and the table list is built.
 * doInBackground follows, then onPostExecute, which signals onPurgeEnded, sets
 * CATALOGUE_AS_BEEN_RESTED and queues the event. As an LMBEventMaker, the task's getters describe
 * that event: model "retrieve_informations", ref type 0, a null reference, and the full_delete and
 * type parameters.
 */
package fr.zalritia.core;

import android.os.AsyncTask;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBPurgeTask extends AsyncTask<Void, Void, Void> implements LMBEventMaker {

    private List<String> tables;
    private boolean fullDelete;
    private OnCataloguePurgeTaskListener onPurge;
    private RoverCashProfile profile;
    private static final String EVT_CREATE_CATALOGUE = "retrieve_informations";

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getRefLmb() {
        return null;
    }

    @Override
    public String getEvtModelName() {
        return EVT_CREATE_CATALOGUE;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // fullDelete is sent as an integer flag: true gives full_delete=1 and false gives 0. type
        // is always create_catalogue.
        params.put("full_delete", fullDelete ? 1 : 0);
        params.put("type", "create_catalogue");
        return params;
    }


    public LMBPurgeTask(RoverCashProfile profile, boolean fullDelete, OnCataloguePurgeTaskListener onPurge) {
        this.profile = profile;
        this.fullDelete = fullDelete;
        this.onPurge = onPurge;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        LMBLog.i("LMBPurgeTask", "Catalogue purge task will begin. Full delete : "+fullDelete);

        this.onPurge.onPurgeBegin();

        // The list is built here rather than in the constructor, so doInBackground relies on the
        // task being started through AsyncTask, which runs this method first.
        tables = new ArrayList<>();

        tables.add("articles");
        tables.add("articles_declinaisons_groupes");
        tables.add("articles_categories");
        tables.add("articles_caracs");

        // With fullDelete the list grows from four tables to six, also clearing
        // catalogue_categories and catalogue_marques.
        if(fullDelete){
            tables.add("catalogue_categories");
            tables.add("catalogue_marques");
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (String table : tables) {
            // "delete from" removes every row but keeps each table and its schema. Tables are
            // emptied in list order.
            DatabaseMaster.getInstance().execSQL("delete from " + table);
            LMBLog.i("LMBPurgeTask", "Table " + table + " as been dropped");
        }

        // Suppression locale de toutes les photos d'articles
        for (LMBArticlePhoto photo : UIFront.<LMBArticlePhoto>getListOf(new LMBSimpleSelect(LMBArticlePhoto.class))) {
            // Each photo returned by the select is passed to localDelete together with the
            // profile; an empty result simply skips the loop.
            LMBArticlePhoto.localDelete(profile, photo);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        LMBLog.i("LMBPurgeTask", "Catalogue purge task successfull");

        onPurge.onPurgeEnded();

        // The flag is set only after onPurgeEnded returns and before the event is queued.
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CATALOGUE_AS_BEEN_RESTED, true);


        ConnecteurManager.queueIn(this, LMBEvent.Type.CUSTOM);

    }

    /**
     * The EDI map reuses getParams, so both carry the same full_delete and type entries.
     */
    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    public interface OnCataloguePurgeTaskListener {
        void onPurgeBegin();
        void onPurgeEnded();
    }

}
