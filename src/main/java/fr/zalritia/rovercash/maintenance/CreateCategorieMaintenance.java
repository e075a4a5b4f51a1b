/*
 * Builds a maintenance form that creates a test tree of categories: a number of top-level
 * categories, optionally under a parent chosen in a spinner, each optionally with child
 * categories, each child optionally with articles. getView inflates the form, stores the widgets
 * in static fields and links each toggle to the fields it shows or hides. On click, a TaskManager
 * task runs makeCateg, which reads those fields, saves each record in order from parent to child,
 * and ends with a recalculation of the whole category tree. When the task ends, the progress
 * display is dismissed and the parent spinner is reloaded so new categories can be picked.
 */
package fr.zalritia.rovercash.maintenance;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.graphics.spinners.SpinnerCategoriesAdapter;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.maintenance.TestWindow;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CreateCategorieMaintenance extends TestWindow {

    /**
     * Static so the static makeCateg and initSpinnerCategories can reach them; each getView call
     * replaces them with the widgets of its own layout.
     */
    private static EditText edtLibel;
    private static EditText edtNomEnfant;
    private static Spinner spinnerCateg;
    private static ToggleLabelCompoundView toggleParent;
    private static ToggleLabelCompoundView toggleEnfant;
    private static ToggleLabelCompoundView toggleArticleEnfant;
    private static EditText edtNombreEnfant;
    private static EditText edtNombreArticleEnfant;
    private static EditText nombreCateg;
    private View mainLayout;
    private TextView button;

    CreateCategorieMaintenance(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        mainLayout = activity.getLayoutInflater().inflate(R.layout.layout_create_categ_maintenance,
                null, false);

        edtLibel = (EditText) mainLayout.findViewById(R.id.edt_lib_maintenance);

        spinnerCateg = (Spinner) mainLayout.findViewById(R.id.spinner_categ_parent_maintenance);

        initSpinnerCategories(activity);

        edtNomEnfant = (EditText) mainLayout.findViewById(R.id.edt_nom_enfant);
        edtNombreEnfant = (EditText) mainLayout.findViewById(R.id.edt_num_enfant);
        edtNombreArticleEnfant = (EditText) mainLayout.findViewById(R.id.edt_nombre_article);
        toggleParent = (ToggleLabelCompoundView) mainLayout.findViewById(R.id.toggle_categ_parent_maintenance);
        // The parent toggle shows or hides the parent spinner; the other two toggles do the same
        // for the child fields and the article count field.
        toggleParent.setOnToggledListener((button, newValue) -> {
            spinnerCateg.setVisibility(newValue ? View.VISIBLE : View.GONE);
        });
        toggleParent.setToggled(false);
        toggleEnfant = (ToggleLabelCompoundView) mainLayout.findViewById(R.id.toggle_categ_enfant_maintenance);
        toggleEnfant.setOnToggledListener((button, newValue) -> {
            if (newValue) {
                edtNomEnfant.setVisibility(View.VISIBLE);
                edtNombreEnfant.setVisibility(View.VISIBLE);
            } else {
                edtNomEnfant.setVisibility(View.GONE);
                edtNombreEnfant.setVisibility(View.GONE);
            }
        });
        toggleEnfant.setToggled(false);
        toggleArticleEnfant = (ToggleLabelCompoundView) mainLayout.findViewById(R.id.toggle_categ_article_maintenance);
        toggleArticleEnfant.setOnToggledListener((button, newValue) -> {
            if (newValue) {
                edtNombreArticleEnfant.setVisibility(View.VISIBLE);
            } else {
                edtNombreArticleEnfant.setVisibility(View.GONE);
            }
        });
        toggleArticleEnfant.setToggled(false);
        nombreCateg = (EditText) mainLayout.findViewById(R.id.edt_nombre_categ);

        button = (TextView) mainLayout.findViewById(R.id.button_maintenance);
        // The click only starts the task; the counts and labels are read when the task runs.
        button.setOnClickListener(v -> {
            generateCateg();
        });
        return mainLayout;
    }

    // -------------- BUSINESS METHODS &  TASK  ---------------
    private void generateCateg() {
        // The progress display opens when the task starts and closes when it ends, and the spinner
        // is then rebuilt so it lists the categories just created.
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity, "Chargement..");
        TaskManager tm = new TaskManager();
        CreateCategorie task = new CreateCategorie(activity);
        tm.addTask(task);
        tm.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onStartTask(TaskManager.ManagedTask task) {
                progressHUD.showInView();
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onEnd(boolean isSuccess) {
                progressHUD.dismiss();
                initSpinnerCategories(activity);
                Toast.makeText(activity, isSuccess ? "Terminé avec succès !" : "erreur !", Toast.LENGTH_SHORT).show();

            }
        });
        tm.start();
    }

    /**
     * Counts are parsed with Integer.valueOf inside the task: the category count here, the child
     * count for each top-level category and the article count for each child, so an empty or
     * non-numeric field throws while the task runs.
     */
    private static void makeCateg(Context activity) {
        int nombre = Integer.valueOf(nombreCateg.getText().toString());

        /**
         * On crée les catégories de premier niveau
         */
        for (int i = 0; i < nombre; i++) {
            LMBCategArticle categ = new LMBCategArticle();
            // The first category keeps the plain label and later ones get "_i"; for example, "Cat"
            // with a count of 3 gives Cat, Cat_1 and Cat_2.
            if (i > 0) {
                categ.setLibelle(String.format("%s_%s", edtLibel.getText().toString(), i));
            } else {
                categ.setLibelle(edtLibel.getText().toString());
            }
            // With the parent toggle on but no category object selected, the method returns at
            // once; categories saved in earlier passes remain, and the recalculation at the end
            // does not run.
            if (toggleParent.isToggled()) {
                Object spinnerItem = spinnerCateg.getSelectedItem();
                if (spinnerItem instanceof LMBCategArticle) {
                    LMBCategArticle selectedCateg = (LMBCategArticle) spinnerItem;
                    categ.setCategParent(selectedCateg.getKeyValue());
                    categ.setProfondeur(selectedCateg.getProfondeur() + 1);
                } else {
                    return;
                }
            } else {
                // -1L marks a category with no parent; depth is set only in the branch that has a
                // parent.
                categ.setCategParent(-1L);
            }
            // The tree bounds are set to -1 here and left for the recalculation that runs after
            // all the loops.
            categ.setArbreGauche(-1);
            categ.setArbreDroit(-1);
            categ.setActif(true);
            categ.saveAndSend();

            //Dans le cas ou on veut créer une catégorie enfant
            if (toggleEnfant.isToggled()) {

                // Read again for each top-level category, so every parent gets the same number of
                // children.
                int nombreEnfant = Integer.valueOf(edtNombreEnfant.getText().toString());
                for (int j = 0; j < nombreEnfant; j++) {
                    LMBCategArticle categEnfant = new LMBCategArticle();
                    // Child labels use the parent's index i, not j, so all children of one parent
                    // share a label; for example, "Sub" under parent i=2 with three children gives
                    // three categories named Sub_2.
                    if (i > 0) {
                        categEnfant.setLibelle(String.format("%s_%s", edtNomEnfant.getText().toString(), i));
                    } else {
                        categEnfant.setLibelle(edtNomEnfant.getText().toString());
                    }

                    // The parent's key is read after the parent has been saved, and the child's
                    // depth is one more than the parent's.
                    categEnfant.setProfondeur(categ.getProfondeur() + 1);
                    categEnfant.setCategParent(categ.getKeyValue());
                    categEnfant.setArbreGauche(-1);
                    categEnfant.setArbreDroit(-1);
                    categEnfant.setActif(true);
                    categEnfant.saveAndSend();

                    //Si on a coché articulet enfant
                    if (toggleArticleEnfant.isToggled()) {
                        int nombreArticleEnfant = Integer.valueOf(edtNombreArticleEnfant.getText().toString());
                        for (int k = 0; k < nombreArticleEnfant; k++) {
                            LMBArticle articleEnfant = new LMBArticle();
                            // The article label joins the parent label, the child label, "article"
                            // and k with underscores; for example, Cat_1, Sub_1 and k=0 give
                            // Cat_1_Sub_1_article_0.
                            List<String> articleLibel = Arrays.asList(categ.getLibelle(activity), categEnfant.getLibelle(activity), "article", String.valueOf(k));
                            articleEnfant.setLibelle(StringUtils.join(articleLibel, "_"));
                            // Every generated article gets the same fixed reference, a price of 5
                            // and the same barcode.
                            articleEnfant.setReference1("reference12345");
                            articleEnfant.setPuHT(new BigDecimal(5));
                            // This code runs only inside the toggleEnfant branch, so the condition
                            // is true here and the article goes under the child category.
                            articleEnfant.setCategCategorie(toggleEnfant.isToggled() ? categEnfant : categ);
                            articleEnfant.setActif();
                            articleEnfant.setCodeBarre("12345678910");
                            articleEnfant.saveAndSend();
                        }
                    }
                }
            }
        }

        // Runs once after every category and article has been saved; both listener callbacks do
        // nothing.
        CategArticleUtils.recalculerTout(new CategArticleUtils.taskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnded() {

            }
        });
    }

    /**
     * Holds the context that makeCateg passes to getLibelle when it builds article labels.
     */
    private static class CreateCategorie extends TaskManager.ManagedTask {

        private Context activity;

        public CreateCategorie(Context activity) {
            this.activity = activity;
        }

        @Override
        protected void call() throws Exception {
            makeCateg(activity);
        }
    }

    //--------------------GENERIC SPINNERS----------------------
    private static void initSpinnerCategories(Context context) {
        // Static so the onEnd callback can rebuild the spinner; each call runs a new query and
        // replaces the adapter, with the same filter and order as the article form.
        final List<LMBCategArticle> listCategories = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, "actif != 'false' AND actif != 0", "ordre_general ASC", ""));
        String promptText = CommonsCore.getResourceString(context, R.string.aucune_categ);
        spinnerCateg.setPrompt(promptText);
        SpinnerCategoriesAdapter categoriesSpinnerAdapter = new SpinnerCategoriesAdapter(promptText, listCategories);
        categoriesSpinnerAdapter.setBaseLayoutID(R.layout.spinner_text_16dp);
        categoriesSpinnerAdapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        spinnerCateg.setAdapter(categoriesSpinnerAdapter);
    }
}
