/*
 * Builds a screen for picking favourite articles: a category list, a paged grid of articles
 * filtered by category and search text, and a header button that saves the chosen set.
 * getContentLayout must be called first, since it inflates the layout, loads the saved favourites,
 * wires listeners and runs the first query. getAdditionnalContent only returns the header it
 * created. Typing and category clicks change the search text or idCategories and then call
 * generateArticles, which rebuilds the grid adapter from a fresh SQL query. Tapping a cell toggles
 * the article in selectedArticlesEdited, and the header button merges that into
 * selectedArticlesCurrent, saves it and finishes the host activity.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.interfaces.SimpleBaseAdapter;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Not an Android Activity itself: it wraps a host Activity and uses it for inflating, resources,
 * drawables, UI-thread posting and finishing once the favourites are saved.
 */
public class AjoutProduitsActivity {
    /**
     * Cell width in dp, converted to pixels by getItemSize.
     */
    private static final int SIZE_IMAGE = 185;
    public static final int REQUEST_ADD_PRODUIT = 300;
    private Activity activity;
    private ViewGroup contentLayout;
    private View viewHeader;
    private GridView gridArticles;
    private ListView listCategories;
    /**
     * Category ids that the grid query is limited to; selectCarte replaces the list, the category
     * listener refills it in place, and generateArticles reads it.
     */
    private List<Long> idCategories;
    private EditText txtSearch;
    /**
     * Saved favourites in their stored order, merged with the edits only when the header button is
     * pressed.
     */
    private List<LMBArticle> selectedArticlesCurrent = new ArrayList<>();
    /**
     * Working selection that grid taps add to and remove from; cells read it to show their check
     * mark.
     */
    private List<LMBArticle> selectedArticlesEdited = new ArrayList<>();

    public AjoutProduitsActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The order matters: initContent must assign the views and lists before initListeners and
     * selectCarte use them.
     */
    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        contentLayout = (ViewGroup) inflater.inflate(R.layout.layout_add_produit, container, false);
        initContent();
        initListeners();
        selectCarte();
        return contentLayout;
    }

    private void initContent() {
        // Inflated with no parent, because the host places it through getAdditionnalContent.
        viewHeader = activity.getLayoutInflater().inflate(R.layout.add_button_header, null);
        //Recherches
        txtSearch = contentLayout.findViewById(R.id.menu_creation_search);

        //Articles
        gridArticles = contentLayout.findViewById(R.id.fragment_menu_creation_grid_articles);
        listCategories = contentLayout.findViewById(R.id.menu_creation_categs_list);

        // Both lists come from their own query, so they hold distinct objects; the add button
        // reconciles them by contains(), which relies on LMBArticle equality rather than identity.
        // The current favourites come in their grid order, which the add button keeps.
        selectedArticlesCurrent = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class, "articles.id_article IN (SELECT articles_favoris.id_article FROM articles_favoris)", -1,
                "(SELECT CAST(articles_favoris.ordre AS INTEGER) FROM articles_favoris WHERE articles_favoris.id_article = articles.id_article)"));
        // Unordered on purpose: only membership in this list matters, and the order comes from
        // selectedArticlesCurrent.
        selectedArticlesEdited = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class, "articles.id_article IN (SELECT articles_favoris.id_article FROM articles_favoris)"));
    }

    public View getAdditionnalContent() {
        return viewHeader;
    }

    private void initListeners() {
        txtSearch.addTextChangedListener(new SimpleTextWatcher() {
            // Debounce timer shared by every keystroke of this watcher.
            Timer t;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing is scheduled when the field is already blank and the change inserts no
                // characters, for example when setText("") runs on an empty field.
                if (StringUtils.isBlank(s) && after == 0) {
                    return;
                }
                try {
                    if (t != null) {
                        t.cancel();
                        // Cancelling drops the pending refresh, so only the last keystroke within
                        // 500 ms triggers a query.
                        t.purge();
                    }
                    t = new Timer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The task runs on the Timer's own thread, so the grid refresh is
                            // posted to the UI thread because it touches views.
                            activity.runOnUiThread(() -> generateArticles());
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHeader.findViewById(R.id.fragment_menu_creation_btn_add_to_menu).setOnClickListener(v -> {
            // The holder's list is reset to empty before the new favourites are written.
            ListFavorisHolder.getInstance().setList(new ArrayList<>());
            // New picks are appended after the existing favourites, which keeps their saved order;
            // e.g. current [A,B] with edited [B,C] becomes [A,B,C] here.
            for (LMBArticle art : selectedArticlesEdited) {
                if (!selectedArticlesCurrent.contains(art)) {
                    selectedArticlesCurrent.add(art);
                }
            }
            // The iterator removes deselected items without a ConcurrentModificationException;
            // continuing the example, A is dropped and [B,C] is saved.
            for (Iterator<LMBArticle> iterator = selectedArticlesCurrent.iterator(); iterator.hasNext(); ) {
                LMBArticle art = iterator.next();
                if (!selectedArticlesEdited.contains(art)) {
                    iterator.remove();
                }
            }
            RoverCashConfig.replaceListFavoris(selectedArticlesCurrent);
            activity.finish();
        });
    }

    private void selectCarte() {
        // Clearing the search makes the first grid show every article of the active categories.
        txtSearch.setText("");
        // Only active categories with profondeur >= 0 are listed, ordered by ordre_general; the
        // adapter indents each one by its depth.
        List<LMBCategArticle> categs = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, "profondeur >= 0 AND (actif = 'true' OR actif = 1) ORDER BY ordre_general"));
        idCategories = new ArrayList<>();
        for (LMBCategArticle categ : categs) {
            idCategories.add(categ.getKeyValue());
        }
        selectCategories(categs);
    }

    /**
     * Installs the category adapter and fills the grid once; a null category from the listener
     * means the selection was cleared.
     */
    private void selectCategories(final List<? extends LMBCategArticle> categs) {
        CategoriesAdapter adapter = new CategoriesAdapter(categs);
        adapter.setListener((currentCateg) -> {
            txtSearch.setText("");
            idCategories.clear();
            if (currentCateg != null) {
                idCategories.add(currentCateg.getKeyValue());
                // Descendants are added so that picking a parent category also shows articles
                // filed under its sub-categories.
                idCategories.addAll(getChildrenID(currentCateg.getKeyValue()));
            } else {
                // With no category selected, the filter goes back to all listed categories.
                for (LMBCategArticle categ : categs) {
                    idCategories.add(categ.getKeyValue());
                }
            }
            generateArticles();
        });
        listCategories.setAdapter(adapter);
        generateArticles();
    }

    private void generateArticles() {
        // The ids are longs, so joining needs no quotes; e.g. [3, 7, 12] gives "IN (3, 7, 12)".
        String where = "articles_categories.id_catalogue_categorie IN (" + StringUtils.join(idCategories, ", ") + ")";
        String search = txtSearch.getText().toString().trim().toLowerCase();
        if (!StringUtils.isBlank(search)) {
            // sqlEscapeString wraps the pattern in single quotes and doubles any inner quote, so
            // "l'eau" becomes '%l''eau%'; the text is trimmed and lowercased first.
            search = DatabaseUtils.sqlEscapeString("%" + search + "%");
            where += " AND articles.lib_ascii like " + search;
        }
        // The join keeps only each article's principal category row, so an article matches through
        // its main category. A new adapter restarts paging from the first page.
        PagedAdapter adapter = new PagedAdapter("select * from articles JOIN articles_categories ON articles.id_article = articles_categories.id_article and articles_categories.principal = 1 where " + where);
        int itemSize = getItemSize();
        gridArticles.setColumnWidth(itemSize);
        gridArticles.setAdapter(adapter);
    }

    private int getItemSize() {
        Resources r = activity.getResources();
        // Converts dp to pixels; e.g. 185 at density 2.0 gives 370 px.
        return (int) (SIZE_IMAGE * r.getDisplayMetrics().density);
    }

    /**
     * Depth-first walk over active child categories: if 1 has children 2 and 3 and 2 has child 4,
     * the result for 1 is [2, 4, 3]. The recursion stops at a category with no active children.
     */
    private List<Long> getChildrenID(final long catId) {
        List<Long> res = new ArrayList<>();
        String sql = "SELECT id_catalogue_categorie FROM catalogue_categories WHERE parent_id_catalogue_categorie = " + catId + " AND actif = 'true'";
        List<String> children = QueryExecutor.rawSelectValues(sql);
        for (String child : children) {
            long value = GetterUtil.getLong(child);
            res.add(value);
            List<Long> grandChildren = getChildrenID(value);
            if (!grandChildren.isEmpty()) {
                res.addAll(grandChildren);
            }
        }
        return res;
    }

    /**
     * Grid adapter that loads rows in pages of 30 from the given query, starting with the first
     * page right away.
     */
    private class PagedAdapter extends PagingListAdapter {
        private View lineView;

        PagedAdapter(String str_query) {
            super(gridArticles, str_query, 30);
            this.getNextPage();
        }

        @Override
        public View generateLine(HashMap<String, Object> map, int position, View convertView, ViewGroup parent) {
            ArticleHolder vHolder;
            // A recycled view without a holder tag is rebuilt rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                vHolder = new ArticleHolder();
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_add_produit, parent, false);
                vHolder.setHolder(v);
                v.setTag(vHolder);
                convertView = v;
            } else {
                // get holder back...much faster than inflate
                vHolder = (ArticleHolder) convertView.getTag();
            }
            // Each bind builds a fresh LMBArticle from the row map, so it is a different object
            // from those in the selection lists.
            LMBArticle a = new LMBArticle();
            a.setDatas(map);
            lineView = convertView;
            // A keyed tag holds the position, leaving the plain tag for the holder.
            convertView.setTag(R.string.position, position);
            initContent(vHolder, a);
            // The click listener is rebound each time because a recycled view may now show another
            // article.
            initListener(a, convertView, vHolder);
            convertView.setAlpha(1f);
            return convertView;
        }

        private void initContent(ArticleHolder vHolder, LMBArticle a) {
            SearchEngine se = new SearchEngine();
            // Looks up this article's photos with a filter on id_article; the query runs on every
            // bind.
            se.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(String.valueOf(a.getKeyValue()))));
            List<LMBArticlePhoto> photos = UIFront.getListOf(new LMBSimpleSelect(LMBArticlePhoto.class, se.generateWhereClause()));
            if (photos.size() > 0) {
                vHolder.imgArticle.setVisibility(View.VISIBLE);
                vHolder.layoutDefaut.setVisibility(View.GONE);
                LMBArticlePhoto img = photos.get(0);
                RCPicasso.get().load("file://" + img.getMiniSizeImgPath()).fit().centerCrop().into(vHolder.imgArticle);
            } else {
                vHolder.imgArticle.setVisibility(View.GONE);
                vHolder.layoutDefaut.setVisibility(View.VISIBLE);
                // Articles without a photo show the default layout with a grey camera icon.
                vHolder.imgDefaut.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.photo_camera_grey_258));
            }
            vHolder.txtNomArticle.setText(a.getLibelle());
            int nbLignes = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN).intValue();
            // A fixed height of line height times the configured line count keeps cells the same
            // height; e.g. 2 lines at 40 px gives 80 px.
            vHolder.txtNomArticle.setHeight(vHolder.txtNomArticle.getLineHeight() * nbLignes);
            vHolder.txtNomArticle.setMaxLines(nbLignes);
            // Only that exact setting (ignoring case) gives a middle ellipsis; any other value
            // truncates at the end.
            if (StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE), "rovercash_article_libelle_truncate_middle"))
                vHolder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            else
                vHolder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.END);
            // A promotion shows a grey struck-through price above a red price; otherwise the
            // second field is hidden and the price is dark grey.
            if (a.hasPromo()) {
                vHolder.txtPrixArticleBarre.setVisibility(View.VISIBLE);
                vHolder.txtPrixArticleBarre.setText(a, true, true);
                vHolder.txtPrixArticleBarre.setTextColor(ContextCompat.getColor(activity, R.color.gris));
                vHolder.txtPrixArticle.setText(a);
                vHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.red));
                vHolder.txtPrixArticleBarre.setPaintFlags(vHolder.txtPrixArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                vHolder.txtPrixArticleBarre.setVisibility(View.GONE);
                vHolder.txtPrixArticle.setText(a);
                vHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.gris_anthracite));
            }
            // The check mark is derived from the working list by id, so selections survive
            // scrolling, view recycling and a new query.
            boolean isSelected = LMBMetaModel.contains(selectedArticlesEdited, a.getKeyValue());
            vHolder.imgArticleSelected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        private void initListener(LMBArticle a, View convertView, ArticleHolder vHolder) {
            convertView.setOnClickListener(v -> {
                // The previous state is read from the check mark, which initContent set from
                // selectedArticlesEdited.
                boolean isSelectedAvant = vHolder.imgArticleSelected.getVisibility() == View.VISIBLE;
                vHolder.imgArticleSelected.setVisibility(isSelectedAvant ? View.INVISIBLE : View.VISIBLE);
                if (isSelectedAvant) {
                    // Removal goes through an id lookup because the list holds a different object
                    // for the same article.
                    selectedArticlesEdited.remove(LMBMetaModel.getByID(selectedArticlesEdited, a.getKeyValue()));
                } else {
                    selectedArticlesEdited.add(a);
                }
            });
        }

        /**
         * Caches the cell's child views, so findViewById runs only when a cell is inflated.
         */
        private class ArticleHolder {
            ImageView imgArticle;
            LinearLayout layoutDefaut;
            ImageView imgDefaut;
            PriceTextView txtPrixArticle;
            PriceTextView txtPrixArticleBarre;
            TextView txtNomArticle;
            View imgArticleSelected;

            public void setHolder(View v) {
                this.layoutDefaut = v.findViewById(R.id.menu_creation_liste_object_layout_defaut);
                this.imgDefaut = v.findViewById(R.id.menu_creation_liste_objet_img_defaut);
                this.imgArticle = v.findViewById(R.id.menu_creation_liste_objet_img);

                this.imgArticleSelected = v.findViewById(R.id.menu_creation_img_article_selected);
                this.txtNomArticle = v.findViewById(R.id.menu_creation_liste_objet_txt_nom);
                this.txtPrixArticle = v.findViewById(R.id.menu_creation_liste_objet_txt_prix);
                this.txtPrixArticleBarre = (PriceTextView) v.findViewById(R.id.menu_creation_liste_objet_txt_prix_barre);
            }
        }
    }


    /**
     * Single-selection category list; each row is indented by its depth and the selected row takes
     * the app colour.
     */
    private class CategoriesAdapter extends SimpleBaseAdapter {

        /**
         * Ten spaces per depth level; depth 2 gives twenty spaces before the label.
         */
        private static final String TAB = "          ";
        /**
         * The current choice, compared by identity, which works because rows and clicks use the
         * same list objects; null means no choice.
         */
        private LMBCategArticle selectedCateg = null;
        private OnCategSelected listener;

        CategoriesAdapter(List<? extends LMBCategArticle> categs) {
            super(categs);
        }

        public void setListener(OnCategSelected listener) {
            this.listener = listener;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final LMBCategArticle item = (LMBCategArticle) getItem(position);

            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.layout_item_categ_add_produit, viewGroup, false);
            }
            DisplayUtils.addRippleEffect(R.color.gris_clair2, view);

            TextView txtFiltre = (TextView) view.findViewById(R.id.catalogue_filtre_text);

            // indentation according to the category depth
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < item.getProfondeur(); i++) {
                prefix.append(TAB);
            }

            String nom = prefix.toString() + item.getLibelle(activity);
            txtFiltre.setText(nom);

            colorText(view, txtFiltre, item);

            view.setOnClickListener((v) -> onClickCateg(item));
            return view;
        }

        void colorText(View view, TextView txt, LMBCategArticle item) {
            // The validation image is always hidden here; only the text colour marks the
            // selection.
            view.findViewById(R.id.img_categ_validation).setVisibility(View.GONE);
            if (selectedCateg == item) {
                txt.setTextColor(CommonsCore.getResourceColor(activity, RCCommons.getColor()));
            } else {
                txt.setTextColor(CommonsCore.getResourceColor(activity, android.R.color.black));
            }
        }

        /**
         * Clicking the selected row again clears the choice; notifyDataSetChanged recolours every
         * row, and the listener gets null when cleared. setListener must have been called before
         * any click, as selectCategories does.
         */
        void onClickCateg(LMBCategArticle item) {
            if (selectedCateg == item) {
                selectedCateg = null;
            } else {
                selectedCateg = item;
            }
            notifyDataSetChanged();
            listener.run(selectedCateg);
        }

    }

    /**
     * Callback for a category click; a null argument means the selection was cleared.
     */
    public interface OnCategSelected {
        void run(LMBCategArticle newCateg);
    }

}
