/*
 * Provides a maintenance screen that queues simulated catalogue-update messages built from one of
 * four fixed JSON payloads. getView inflates the layout, attaches a listener to each of four
 * buttons and keeps references to two text fields. Each listener passes its payload to
 * lanchImport, which parses it, builds the requested number of LMBMessage objects and, after the
 * requested delay, hands them to QueryExecutor on the main thread. The two text fields are read
 * each time lanchImport runs, so getView must have assigned them before any import starts.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited activity field for inflating the layout and for showing the popup, so
 * the activity passed to the constructor must stay usable while the window is shown.
 */
public class ImportationCatalogueTest extends TestWindow{

    /**
     * Largest payload: the same 10 table entries as IMPORT_MID and IMPORT_SMALL, with counts above
     * a million on several tables. Every payload has the same shape: a top-level "filename"
     * pointing to an archive, and a "datas" array whose entries each give a CSV file, a target
     * table, a method and an "nbr_elements" count.
     */
    private static final String IMPORT_BIG = "{\"filename\":\"https://apps.editeur.example/rc/client/ressources/temp/catalogue_update_1143k.zip\",\"datas\":[{\"csv_filename\":\"catalogue_categories.csv\",\"table\":\"catalogue_categories\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":11442},{\"csv_filename\":\"articles.csv\",\"table\":\"articles\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1143607},{\"csv_filename\":\"articles_categories.csv\",\"table\":\"articles_categories\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1143607},{\"csv_filename\":\"articles_tarifs.csv\",\"table\":\"articles_tarifs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1143607},{\"csv_filename\":\"articles_caracs.csv\",\"table\":\"articles_caracs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":4574428},{\"csv_filename\":\"articles_tarifs_promo.csv\",\"table\":\"articles_tarifs_promo\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":0},{\"csv_filename\":\"articles_option_personnalisation_vente_caracs.csv\",\"table\":\"articles_option_personnalisation_vente_caracs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1},{\"csv_filename\":\"stocks_articles.csv\",\"table\":\"stocks_articles\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1},{\"csv_filename\":\"articles_declinaisons_groupes.csv\",\"table\":\"articles_declinaisons_groupes\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":0},{\"csv_filename\":\"articles_codebarres_supp.csv\",\"table\":\"articles_codebarres_supp\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1201458}]}";
    /**
     * Mid-size payload with the same 10 tables as IMPORT_BIG, but with roughly half the element
     * counts. For example, articles_caracs has 2132316 elements here against 4574428 in
     * IMPORT_BIG.
     */
    private static final String IMPORT_MID = "{\"filename\":\"https://apps.editeur.example/rc/client/ressources/temp/catalogue_update_533k.zip\",\"datas\":[{\"csv_filename\":\"catalogue_categories.csv\",\"table\":\"catalogue_categories\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":11442},{\"csv_filename\":\"articles.csv\",\"table\":\"articles\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":533079},{\"csv_filename\":\"articles_categories.csv\",\"table\":\"articles_categories\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":533079},{\"csv_filename\":\"articles_tarifs.csv\",\"table\":\"articles_tarifs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":533079},{\"csv_filename\":\"articles_caracs.csv\",\"table\":\"articles_caracs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":2132316},{\"csv_filename\":\"articles_tarifs_promo.csv\",\"table\":\"articles_tarifs_promo\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":0},{\"csv_filename\":\"articles_option_personnalisation_vente_caracs.csv\",\"table\":\"articles_option_personnalisation_vente_caracs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1},{\"csv_filename\":\"stocks_articles.csv\",\"table\":\"stocks_articles\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1},{\"csv_filename\":\"articles_declinaisons_groupes.csv\",\"table\":\"articles_declinaisons_groupes\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":0},{\"csv_filename\":\"articles_codebarres_supp.csv\",\"table\":\"articles_codebarres_supp\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":598814}]}";
    /**
     * Small payload with the same 10 tables, where articles and the tables linked to it each
     * report 31374 elements.
     */
    private static final String IMPORT_SMALL = "{\"filename\":\"https://apps.editeur.example/rc/client/ressources/temp/catalogue_update_31k.zip\",\"datas\":[{\"csv_filename\":\"catalogue_categories.csv\",\"table\":\"catalogue_categories\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":7279},{\"csv_filename\":\"articles.csv\",\"table\":\"articles\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":31374},{\"csv_filename\":\"articles_categories.csv\",\"table\":\"articles_categories\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":31374},{\"csv_filename\":\"articles_tarifs.csv\",\"table\":\"articles_tarifs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":31374},{\"csv_filename\":\"articles_caracs.csv\",\"table\":\"articles_caracs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":125496},{\"csv_filename\":\"articles_tarifs_promo.csv\",\"table\":\"articles_tarifs_promo\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":0},{\"csv_filename\":\"articles_option_personnalisation_vente_caracs.csv\",\"table\":\"articles_option_personnalisation_vente_caracs\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1},{\"csv_filename\":\"stocks_articles.csv\",\"table\":\"stocks_articles\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":1},{\"csv_filename\":\"articles_declinaisons_groupes.csv\",\"table\":\"articles_declinaisons_groupes\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":0},{\"csv_filename\":\"articles_codebarres_supp.csv\",\"table\":\"articles_codebarres_supp\",\"method\":\"INSERT_OR_REPLACE\",\"nbr_elements\":90869}]}";
    /**
     * Very small payload written as multi-line JSON for readability. It has 21 entries, so it
     * covers tables absent from the other three payloads, such as the compositions, photos and
     * serial-number stock tables, while keeping every count at 29 or below. The line breaks and
     * indentation are only whitespace to the JSON parser.
     */
    private static final String IMPORT_VERY_SMALL = "{\n" +
            "        \"filename\": \"https://apps.editeur.example/rc/client/ressources/temp/catalogue_update_4.zip\",\n" +
            "        \"datas\": [\n" +
            "                {\n" +
            "                        \"csv_filename\": \"catalogue_categories.csv\",\n" +
            "                        \"table\": \"catalogue_categories\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 2\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles.csv\",\n" +
            "                        \"table\": \"articles\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 4\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_categories.csv\",\n" +
            "                        \"table\": \"articles_categories\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 4\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_tarifs.csv\",\n" +
            "                        \"table\": \"articles_tarifs\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 4\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_caracs.csv\",\n" +
            "                        \"table\": \"articles_caracs\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 1\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_tarifs_promo.csv\",\n" +
            "                        \"table\": \"articles_tarifs_promo\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 1\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_favoris.csv\",\n" +
            "                        \"table\": \"articles_favoris\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 1\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_valorisations.csv\",\n" +
            "                        \"table\": \"articles_valorisations\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 19\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_option_personnalisation_vente_caracs.csv\",\n" +
            "                        \"table\": \"articles_option_personnalisation_vente_caracs\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 13\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"stocks_articles.csv\",\n" +
            "                        \"table\": \"stocks_articles\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 29\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_declinaisons_groupes.csv\",\n" +
            "                        \"table\": \"articles_declinaisons_groupes\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_compositions.csv\",\n" +
            "                        \"table\": \"articles_compositions\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 1\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_compositions_blocs.csv\",\n" +
            "                        \"table\": \"articles_compositions_blocs\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 1\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_compositions_listes_art_categs.csv\",\n" +
            "                        \"table\": \"articles_compositions_listes_art_categs\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_compositions_listes_articles.csv\",\n" +
            "                        \"table\": \"articles_compositions_listes_articles\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_compositions_regles.csv\",\n" +
            "                        \"table\": \"articles_compositions_regles\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 0\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_liaisons.csv\",\n" +
            "                        \"table\": \"articles_liaisons\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 1\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_photos.csv\",\n" +
            "                        \"table\": \"articles_photos\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 4\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"stocks_articles_sn.csv\",\n" +
            "                        \"table\": \"stocks_articles_sn\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 1\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_effets_associes.csv\",\n" +
            "                        \"table\": \"articles_effets_associes\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 14\n" +
            "                },\n" +
            "                {\n" +
            "                        \"csv_filename\": \"articles_codebarres_supp.csv\",\n" +
            "                        \"table\": \"articles_codebarres_supp\",\n" +
            "                        \"method\": \"INSERT_OR_REPLACE\",\n" +
            "                        \"nbr_elements\": 8\n" +
            "                }\n" +
            "        ]\n" +
            "}";
    /**
     * Each of the four listeners differs only in the payload constant it passes to lanchImport.
     * The click's View argument is ignored.
     */
    private View.OnClickListener importVerySmall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lanchImport(IMPORT_VERY_SMALL);
        }
    };

    private View.OnClickListener importSmall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lanchImport(IMPORT_SMALL);
        }
    };

    private View.OnClickListener importMid = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lanchImport(IMPORT_MID);
        }
    };

    private View.OnClickListener importBig = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lanchImport(IMPORT_BIG);
        }
    };

    /**
     * Seconds to wait before the messages are inserted. It stays null until getView runs.
     */
    private EditText delayBeforSend;
    /**
     * Number of copies of the message to queue for one click. It stays null until getView runs.
     */
    private EditText nbMessage;

    public ImportationCatalogueTest(Activity _activity) {
        super(_activity);
    }

    @Override
    public View getView() {
        // Inflates without a parent and without attaching, so the caller is responsible for adding
        // the returned view to a container. Each call inflates a new view and replaces both
        // EditText references, so lanchImport reads the fields of the most recently inflated view.
        View v = activity.getLayoutInflater().inflate(R.layout.importation_catalogue_test_window, null, false);
        v.findViewById(R.id.import_very_small).setOnClickListener(importVerySmall);
        v.findViewById(R.id.import_small).setOnClickListener(importSmall);
        v.findViewById(R.id.import_mid).setOnClickListener(importMid);
        v.findViewById(R.id.import_big).setOnClickListener(importBig);
        // The view looked up by R.id.delayBeforeSend is stored in delayBeforSend, with both names
        // spelled as they stand.
        delayBeforSend = v.findViewById(R.id.delayBeforeSend);
        nbMessage = v.findViewById(R.id.nbMessage);
        return v;
    }

    /**
     * The popup is shown before the payload is parsed, so it appears even if parsing then fails.
     * The input fields are read and the message list is built at call time. Because of this,
     * editing the fields during the delay does not change the messages already scheduled.
     */
    protected void lanchImport(String data){
        MessagePopupNice.show(activity,"L'importation va être prise en compte");
        try {
            // Parsing here is what can throw JSONException. On failure the method skips the loop
            // and the scheduling, and nothing is inserted.
            final JSONObject jData = new JSONObject(data);
            final List<LMBMessage> messages = new ArrayList<>();
            // The text field is read as an integer, and 1 is passed to GetterUtil.getInt as the
            // default. If the result is 0 or negative, the loop below adds nothing, so an empty
            // list is scheduled.
            int nbSend = GetterUtil.getInt(nbMessage.getText().toString(),1);
            // The delay is read in seconds, with 5 passed as the default. It is multiplied by 1000
            // when posting, so 5 becomes a 5000 ms delay.
            int delaz = GetterUtil.getInt(delayBeforSend.getText().toString(),5);
            // The loop counts from 1 up to nbSend inclusive, so it creates exactly nbSend messages
            // when nbSend is positive.
            for(int i = 1 ; i <= nbSend ; i++){
                // Every copy shares the same parsed JSONObject and the same message name
                // "catalogue_esclave.update_catalogue". Only the id differs: it is the negated
                // loop index, so with nbSend = 3 the ids are -1, -2 and -3. The ids stay distinct
                // within one click but repeat on the next click with the same count.
                messages.add(new LMBMessage(jData, "catalogue_esclave.update_catalogue", (long)(-1*i), false));
            }
            // The Runnable is posted to the main looper, so the insert runs on the UI thread once
            // the delay has passed, not on the thread that called lanchImport. Nothing here
            // cancels the post, so it still runs if the window is dismissed in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The messages are passed in a fresh ArrayList built from the captured list.
                    // SQLiteDatabase.CONFLICT_REPLACE makes SQLite delete any existing row that
                    // violates a unique constraint and insert the new one. As a result, a second
                    // click that reuses ids such as -1 replaces the earlier rows instead of
                    // failing.
                    QueryExecutor.insertList(new ArrayList<>(messages),SQLiteDatabase.CONFLICT_REPLACE);
                }
            }, delaz*1000);

        } catch (JSONException e) {
            // A malformed payload is only logged through the stack trace. The user has already
            // seen the confirmation popup, and no messages are scheduled.
            e.printStackTrace();
        }
    }
}
