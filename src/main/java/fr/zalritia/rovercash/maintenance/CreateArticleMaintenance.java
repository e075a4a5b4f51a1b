/*
 * Builds a maintenance form that creates a batch of test articles from a label, category,
 * reference, price, tax and count. getView inflates the form and stores its widgets in static
 * fields, which the static generateArticles and makeArticles read later, so getView must run
 * before the button is used. On click, the count is checked, then a TaskManager runs a task that
 * creates and saves one article per index and shows a toast when it ends.
 */
package fr.zalritia.rovercash.maintenance;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.SpinnerCategoriesAdapter;
import fr.zalritia.commons.maintenance.TestWindow;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.rovercash.R;

import java.util.List;

public class CreateArticleMaintenance extends TestWindow {

    /**
     * Static fields are shared by every instance; the most recent getView decides which widgets
     * the generation code reads.
     */
    private static EditText edtLibel;
    private static EditText edtRef;
    private static Spinner spinnerCateg;
    private static Spinner spinnerTVA;
    /**
     * Set only by the TVA spinner's selection listener, and passed unchanged to every article
     * created in a batch.
     */
    private static LMBTaxe taxe;
    private static PriceEditText priceEditText;
    private static EditText edtNumber;
    private View mainLayout;
    private TextView button;

    CreateArticleMaintenance(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        mainLayout = activity.getLayoutInflater().inflate(R.layout.layout_create_article_maintenance,
                null, false);

        edtLibel = (EditText) mainLayout.findViewById(R.id.edt_lib_maintenance);

        spinnerCateg = (Spinner) mainLayout.findViewById(R.id.spinner_categ_maintenance);
        initSpinnerCategories();

        edtRef = (EditText) mainLayout.findViewById(R.id.edt_ref_maintenance);
        priceEditText = (PriceEditText) mainLayout.findViewById(R.id.edt_price_maintenance);
        edtNumber = (EditText) mainLayout.findViewById(R.id.edt_nombre_article);
        spinnerTVA = (Spinner) mainLayout.findViewById(R.id.spinner_tva_maintenance);
        initTvaSpinner();

        button = (TextView) mainLayout.findViewById(R.id.button_maintenance);
        // The click only starts generation; the widget values are read later, while the task runs.
        button.setOnClickListener(v -> generateArticles(activity));
        return mainLayout;
    }

    // -------------- BUSINESS METHODS &  TASK  ---------------
    private static void generateArticles(final Activity activity) {
        // Integer.valueOf throws on an empty or non-numeric field; a message is shown then.
        // Zero is accepted and creates no articles.
        Integer nombre;
        try {
            nombre = Integer.valueOf(edtNumber.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "Met un nombre d'article positif stp", Toast.LENGTH_SHORT).show();
            return;
        }
        // Negative counts get the same message as unparseable ones; zero passes and the task
        // creates nothing.
        if(nombre < 0){
            Toast.makeText(activity, "Met un nombre d'article positif stp", Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener only acts at the end, reporting the task's success flag in a toast.
        TaskManager tm = new TaskManager();
        CreateArticleTask task = new CreateArticleTask(nombre);
        tm.addTask(task);
        tm.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onStartTask(TaskManager.ManagedTask task) {
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onEnd(boolean isSuccess) {
                Toast.makeText(activity, isSuccess? "Terminé avec succès !" : "erreur !", Toast.LENGTH_SHORT).show();

            }
        });
        tm.start();
    }

    /**
     * Creates nombre articles labelled with the entered text plus "_" and the index; for example,
     * "Test" with nombre 3 gives Test_0, Test_1 and Test_2.
     */
    private static void makeArticles(Integer nombre){
        for (int i = 0; i < nombre; i++) {
            LMBArticle article = new LMBArticle();
            article.setLibelle(String.format("%s_%s", edtLibel.getText().toString(), i));
            // The category spinner is read on each pass; if the selected item is not an
            // LMBCategArticle, the article gets category -1.
            Object spinnerItem = spinnerCateg.getSelectedItem();
            if(spinnerItem instanceof LMBCategArticle) {
                article.setData("id_catalogue_categorie", ((LMBCategArticle) spinnerItem).getKeyValue());
            }else{
                article.setData("id_catalogue_categorie", -1);
            }
            // Every article in a batch gets the same reference, price and tax; only the label
            // differs.
            article.setReference1(edtRef.getText().toString());
            article.setPuHT(priceEditText.getPrice());
            article.upsertTVA(taxe);
            article.saveAndSend();
        }
    }

    /**
     * Wraps makeArticles so the TaskManager runs it, which means the widgets are read when call()
     * runs, not when the button is clicked.
     */
    private static class CreateArticleTask extends TaskManager.ManagedTask{

        Integer nombre;

        public CreateArticleTask(Integer nombre) {
            this.nombre = nombre;
        }

        @Override
        protected void call() throws Exception {
            makeArticles(nombre);
        }
    }

    //--------------------GENERIC SPINNERS----------------------
    private void initSpinnerCategories() {
        // Leaves out categories whose actif is the text 'false' or 0, and orders the rest by
        // ordre_general.
        final List<LMBCategArticle> listCategories = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, "actif != 'false' AND actif != 0", "ordre_general ASC", ""));
        String promptText = activity.getResources().getString(R.string.aucune_categ);
        spinnerCateg.setPrompt(promptText);
        SpinnerCategoriesAdapter categoriesSpinnerAdapter = new SpinnerCategoriesAdapter(promptText, listCategories);
        categoriesSpinnerAdapter.setBaseLayoutID(R.layout.spinner_text_16dp);
        categoriesSpinnerAdapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        spinnerCateg.setAdapter(categoriesSpinnerAdapter);
    }

    private void initTvaSpinner() {
        // first is the tax list shared with the adapter and second is the index selected by
        // default; the selection is set before the listener is attached.
        final Pair<List<LMBTaxe>, Integer> pair = TvaUtils.getTvaListAndDefaultIndex();
        spinnerTVA.setAdapter(new LMBAdvancedSpinnerAdapter(pair.first));
        spinnerTVA.setSelection(pair.second);
        spinnerTVA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so taxe matches the row the
                // user picked.
                taxe = pair.first.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
