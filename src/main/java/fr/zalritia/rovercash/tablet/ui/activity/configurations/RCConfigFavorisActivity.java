/*
 * Favourites editor. It shows the saved favourite articles in a three-column draggable grid, next
 * to a dimmed preview of the home screen's cart, ticket button and category bar. Each exit path
 * writes the adapter's current order back with RoverCashConfig.replaceListFavoris: the add button
 * (before opening RCAjoutProduitActivity) and back navigation. When the add screen returns,
 * initArticles reloads the grid from the database and re-binds drag support.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.activities.configurationsNew.AjoutProduitsActivity;
import fr.zalritia.commons.activities.configurationsNew.DragGridFavorisAdapter;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.SimpleItemTouchHelperCallback;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.adapter.accueil.AccueilCategListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RCConfigFavorisActivity extends LMBTabletActivity {

    /**
     * Routes through onBackPressed so that executeOnBackPressed saves the order.
     */
    private View.OnClickListener onGoBack = v -> {
        onBackPressed();
    };
    private View.OnClickListener onAddArticle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the current drag order first, because initArticles rebuilds the grid from the
            // database on return and would otherwise lose unsaved moves.
            RoverCashConfig.replaceListFavoris(adapter.getItems());
            RCAjoutProduitActivity.open(RCConfigFavorisActivity.this);
        }
    };

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, RCConfigFavorisActivity.class);
        activity.startActivity(intent);
    }

    private ListView lstViewCategoriesIcones;
    private ViewGroup layout;
    /**
     * Holds the live order of the favourites. Both save paths read it, so it must be set by
     * initArticles before any click.
     */
    private DragGridFavorisAdapter adapter;
    /**
     * Kept in a field so a later initArticles can detach the previous helper.
     */
    private ItemTouchHelper touchHelper;

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.menu_config);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        layout = (ViewGroup) inflater.inflate(R.layout.activity_config_favoris, container, false);
        layout.findViewById(R.id.go_back_config_favoris).setOnClickListener(onGoBack);
        layout.findViewById(R.id.add_articles_config_favoris).setOnClickListener(onAddArticle);
        // Alpha 0.3 shows the cart and ticket button as a non-interactive preview.
        layout.findViewById(R.id.accueil_panier).setAlpha(0.3f);
        layout.findViewById(R.id.btn_rappel_ticket).setAlpha(0.3f);

        lstViewCategoriesIcones = layout.findViewById(R.id.list_view_categs_icones);

        initArticles();
        // The category column is skipped entirely in icon navigation mode.
        if (!"rovercash_catalogue_mode_navigation_icones".equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_CATALOGUE_MODE_NAVIGATION))) {
            initCategories();
        }

        return layout;
    }

    private void initArticles() {
        List<LMBArticle> articles = new ArrayList<>();
        RecyclerView gridViewArticles = layout.findViewById(R.id.grid_articles_config_favoris);
        // The CAST makes ordre sort numerically: "10" comes after "9". As plain text, "10" would
        // come before "9".
        List<HashMap<String, Object>> datas = QueryExecutor.rawSelect("SELECT * " +
                "FROM articles a " +
                "JOIN articles_favoris a_f ON a.id_article = a_f.id_article " +
                "ORDER BY CAST(a_f.ordre AS INTEGER)");
        for (HashMap<String, Object> map : datas) {
            LMBArticle libArticle = new LMBArticle(map);
            // Tariffs are loaded per article, one call each, before the grid shows them.
            libArticle.loadTarifs();
            articles.add(libArticle);
        }

        gridViewArticles.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new DragGridFavorisAdapter(getActivity(), articles);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        // On a reload after the add screen, the old helper is detached first so the grid does not
        // end up with two drag handlers.
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(gridViewArticles);
        gridViewArticles.setAdapter(adapter);
    }

    private void initCategories() {
        if (CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.BARRE_CATEGORIE)) {
            // The click listener is a no-op, so the category bar is a preview only. The favourites
            // key marks the favourites category as the current one.
            AccueilCategListAdapter categListAdapter = new AccueilCategListAdapter(getActivity(), initCategs(), getLayoutInflater(), LMBCategArticle.getCategFavoris(this).getKeyValue(), arg -> {
            });
            lstViewCategoriesIcones.setAdapter(categListAdapter);
            lstViewCategoriesIcones.setAlpha(0.3f);
        } else {
            // In any other mode, both the category list and the articles label are hidden.
            lstViewCategoriesIcones.setVisibility(View.GONE);
            layout.findViewById(R.id.accueil_lib_articles).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the favourites pseudo-category first, then the active top-level categories
     * (profondeur 0) ordered by ordre_general.
     */
    private List<LMBCategArticle> initCategs() {
        List<LMBCategArticle> favoris = new ArrayList<>();
        favoris.add(LMBCategArticle.getCategFavoris(this));

        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new ColumnFilter("catalogue_categories", "profondeur", new UniqueValuable(0L)));
        MultiAbstractFilter disponibilitePasseCaisse = new MultiAbstractFilter().addFilter(new ColumnFilter("catalogue_categories", "actif", new UniqueValuable("true"))).addFilter(new ColumnFilter("catalogue_categories", "actif", new UniqueValuable(1L)));
        // OR matches actif stored either as the text "true" or as the integer 1.
        disponibilitePasseCaisse.setSqliteSeparator(SearchEngine.SqliteSeparator.OR);
        searchEngine.addFilter(disponibilitePasseCaisse);

        favoris.addAll(UIFront.getListOf(new LMBSimpleSelect<LMBCategArticle>(LMBCategArticle.class, searchEngine.generateWhereClause(), "ordre_general ASC ", "")));
        return favoris;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_ADD_PRODUIT is the request code used by RCAjoutProduitActivity.open.
        if (requestCode == AjoutProduitsActivity.REQUEST_ADD_PRODUIT) {
            // Rebuilds the grid so articles added on that screen appear in their saved order.
            initArticles();
        }
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Persists the order. Returning false lets the normal back handling continue.
        RoverCashConfig.replaceListFavoris(adapter.getItems());
        return false;
    }


}
