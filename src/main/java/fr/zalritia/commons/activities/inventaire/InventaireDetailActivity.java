/*
 * Drives an inventory-counting screen that is hosted inside a FragmentActivity. getContentLayout
 * inflates the layout and loads active categories and all brands. It marks the current inventory
 * as in progress and saves it, wires every control, then shows the lines through a paged
 * InventaireLineAdapter. Scanned or typed barcodes go to InventaireBarCodeQueryExecutor, and its
 * callback adds the chosen quantity to the matching line. Free-text search adds single articles,
 * and brand or category toggles run InventaireLineQueryExecutor, whose callback saves the
 * inventory and rebuilds the list. The inventory, the sort parameter, the zone tabs and the drawer
 * adapter are shared by all handlers, so getContentLayout must run before anything else.
 */
package fr.zalritia.commons.activities.inventaire;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.componants.DecimalEditText;
import fr.zalritia.commons.popup.TrackingPopupLine;
import fr.zalritia.commons.popup.TrackingPopupLink;
import fr.zalritia.commons.popup.TrackingPopupWhite;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.CurrentInventaireHolder;
import fr.zalritia.core.interfaces.SimpleBaseAdapter;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.inventaire.InventaireLineQueryExecutor;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.model.inventaire.LMBZone;
import fr.zalritia.core.model.utils.InventaireLinesQueryUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the view references and session state for one inventory screen. The host passes it a
 * FragmentActivity, calls getContentLayout once, then forwards scan results and back presses to
 * it. It also hears about line deletions through onDeleteInvLine.
 */
public class InventaireDetailActivity implements InventaireLineAdapter.InventaireChangedListener {

    private Activity activity;
    private LinearLayout mainLayout;
    private DrawerLayout drawerLayout;
    /**
     * Holds whichever drawer adapter (categories or brands) is currently set on searchList;
     * onDeleteInvLine checks its runtime type to rebuild the same kind.
     */
    private BaseAdapter currentAdapter;
    private ListView inventaireLines;
    private ListView searchList;
    private View waitingView;
    private EditText barCodeSearch;
    /**
     * Supplied by the host and attached to the camera icon; a scanned code can be handed back
     * through onScanSucces.
     */
    private View.OnClickListener cameraListener;

    /**
     * Loaded once in getContentLayout; their selected flags are changed in place by the toggle
     * handlers and by initBrandAdapter.
     */
    private List<LMBCategArticle> categs;
    private List<LMBConstructeur> brands;
    private TextView searchBrands;
    private TextView searchCategs;
    /**
     * Taken from CurrentInventaireHolder; every handler reads and writes this same object.
     */
    private LMBInventaire inventaire;
    private ImageView btnSearch;
    private View searchView;
    private LayoutInflater inflater;
    /**
     * Replaced by a fresh adapter on every refreshInvLines, so onSearchEnded always notifies the
     * one currently on screen.
     */
    private InventaireLineAdapter currentInventaireAdapter;
    /**
     * Quantity applied to the next barcode hit; it starts at 1 and is reset to 1 after each hit.
     */
    private DecimalEditText qteEditText;
    /**
     * Stays null unless the inventory is multi-zone; each use in this class sits behind an
     * isMultiZone check.
     */
    private OngletZoneManager zoneManager;
    private View lessButton;

    /**
     * Current sort order for the line list, set by the sort popup links and passed to both the
     * sorting utility and the adapter.
     */
    private InventaireLinesQueryUtils.SortedInvLineParam param = InventaireLinesQueryUtils.SortedInvLineParam.date;

    /**
     * Only stores its arguments; no view exists until getContentLayout runs.
     */
    public InventaireDetailActivity(FragmentActivity activity, View.OnClickListener cameraListener) {
        this.activity = activity;
        this.cameraListener = cameraListener;
    }

    /**
     * Inflates the screen, loads reference data, wires the controls and returns the root view for
     * the host to attach. Every other method relies on the fields set here.
     */
    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        mainLayout = (LinearLayout) inflater.inflate(R.layout.inventaire_detail_fragment, container, false);
        this.inflater = inflater;

        // A touch on the sort control opens the sort-choice popup (see onListSortChoice).
        mainLayout.findViewById(R.id.inv_sort_list).setOnTouchListener(onListSortChoice);

        drawerLayout = mainLayout.findViewById(R.id.catalogue_drawer_layout);
        searchList = mainLayout.findViewById(R.id.search_list);

        inventaireLines = mainLayout.findViewById(R.id.inv_line_list);
        waitingView = mainLayout.findViewById(R.id.loadingPanel);

        // Only categories whose actif column is neither the text 'false' nor 0, in their general
        // display order.
        LMBSimpleSelect tmp = new LMBSimpleSelect(LMBCategArticle.class, "actif != 'false' AND actif != 0");
        tmp.setOrderByClause("ordre_general ASC");
        categs = UIFront.getListOf(tmp);

        tmp = new LMBSimpleSelect(LMBConstructeur.class);
        tmp.setOrderByClause("lib_marque ASC");
        brands = UIFront.getListOf(tmp);

        // The inventory is flagged in progress and saved before any control can change it.
        inventaire = CurrentInventaireHolder.getInstance().getCurrentInventaire();
        inventaire.setInProgress();
        inventaire.save();

        // initMultiZone must precede refreshInvLines, which reads zoneManager. initSearchSelectors
        // builds searchView before the category list uses it. initMoreAndLess sets qteEditText,
        // and the barcode callback needs it.
        initMultiZone();
        initSearchSelectors();
        initMoreAndLess();
        initBottomButtons();
        initBarCodeSearch();
        refreshInvLines();

        return mainLayout;
    }

    private void initMultiZone() {
        if(inventaire.isMultiZone()){
            RelativeLayout zonesLayout = mainLayout.findViewById(R.id.inventaire_detail_onglets_zones);
            zonesLayout.setVisibility(View.VISIBLE);
            // The tab strip is taken as the second child of the zones layout.
            LinearLayout zonesTab = (LinearLayout) zonesLayout.getChildAt(1);

            zoneManager = new OngletZoneManager(zonesTab);
            // A null zone stands for the synthesis tab; it is added first, so addZone makes it the
            // selected tab.
            zoneManager.addZone(null);
            for(LMBZone zone : inventaire.getZones()){
                zoneManager.addZone(zone);
            }
        }
    }


    /**
     * Shows the scanned code and starts the lookup directly; on a hit, onSearchEnded clears the
     * field again.
     */
    public void onScanSucces(String barCode) {
        barCodeSearch.setText(barCode);
        InventaireBarCodeQueryExecutor tmp = new InventaireBarCodeQueryExecutor(barCode, onBarCodeResearsh);
        tmp.execute();
    }

    /**
     * Writes the inventory with QueryExecutor.update(inventaire, true) instead of cancelling it.
     * It moves focus to the barcode field, passes that field to hideKeyboard, asks the holder for
     * a new inventory and closes the activity.
     */
    public void onBackPressed() {
        QueryExecutor.update(inventaire, true);
        barCodeSearch.requestFocus();
        KeyboardUtils.hideKeyboard(activity, barCodeSearch);
        CurrentInventaireHolder.getInstance().requestNewInventaire();
        activity.finish();
    }

    private void initBarCodeSearch() {
        // The camera icon only forwards to the host's listener.
        View imageCamera = mainLayout.findViewById(R.id.camera);
        imageCamera.setOnClickListener(cameraListener);

        barCodeSearch = mainLayout.findViewById(R.id.code_barre);
        barCodeSearch.requestFocus();
        barCodeSearch.setOnEditorActionListener(onBarCodeEdited);
    }

    /**
     * Finds the first line, in the full sorted inventory list, whose article key matches
     * invLine's, and scrolls there. If nothing matches, position stays 0 and the list scrolls to
     * the top.
     */
    private void smoothScrollToItem(LMBInventaireLine invLine) {
        List<LMBInventaireLine> invLines = inventaire.getInvLines();
        int position = 0;
        for (int i = 0; i < invLines.size(); i++) {
            if (invLines.get(i).getArticle().getKeyValue() == invLine.getArticle().getKeyValue()) {
                position = i;
                break;
            }
        }
        inventaireLines.smoothScrollToPosition(position);
    }

    private void initBottomButtons() {
        View cancelButton = mainLayout.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(onInventaireCancelled);
        View validateButton = mainLayout.findViewById(R.id.validate_inventaire);
        validateButton.setOnClickListener(onClickValidateInventaire);
    }


    /**
     * Handles every editor action whatever its actionId and always returns true, so the action is
     * consumed even when the field is blank.
     */
    private TextView.OnEditorActionListener onBarCodeEdited = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String value = barCodeSearch.getText().toString();

            if (StringUtils.isNotBlank(value)) {
                // The field is emptied before the lookup starts, so the next scan or entry begins
                // from an empty field.
                barCodeSearch.setText("");
                new InventaireBarCodeQueryExecutor(value, onBarCodeResearsh).execute();
            }

            return true;
        }
    };

    private InventaireBarCodeQueryExecutor.OnBarCodeResearsh onBarCodeResearsh = new InventaireBarCodeQueryExecutor.OnBarCodeResearsh() {

        @Override
        public void onPreExecute() {
            // nothing to do
        }

        @Override
        public void onSearchEnded(LMBInventaire inventaire, LMBInventaireLine invLine, boolean isAdditive) {
            // A null line means the barcode matched no article.
            if (invLine != null) {
                BigDecimal qte = qteEditText.getValue();
                // The quantity from qteEditText is applied to the line and written to the database
                // at once.
                invLine.addStockInventaire(qte);
                invLine.updateRowInDatabase();
                barCodeSearch.setText("");
                // isAdditive picks "+" or "=" for the message. The quantity is shown through
                // intValue, so 2.5 appears as 2.
                String message = activity.getResources().getString(R.string.msg_update_stock, invLine.getLibelle(), (isAdditive) ? "+" : "=", qte.intValue());
                RoverCashMessageService.getInstance().postInfo(message);
                currentInventaireAdapter.notifyDataSetChanged();
                qteEditText.setText("1");
                // Scrolls to the line that was just counted.
                smoothScrollToItem(invLine);
            } else {
                RoverCashMessageService.getInstance().postInfo("Article inexistant");
            }
            // Focus returns to the barcode field in both branches, ready for the next scan.
            barCodeSearch.requestFocus();
        }
    };

    /**
     * Asks for confirmation. Only "yes" cancels the inventory through the holder and closes the
     * activity; "no" leaves everything unchanged.
     */
    private View.OnClickListener onInventaireCancelled = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            YesNoPopupNice popup = new YesNoPopupNice(activity.getResources().getString(R.string.inv_validate_cancel), activity.getResources().getString(R.string.inv_popup_cancel));
            popup.setYesButtonText(activity.getResources().getString(R.string.inv_cancel));
            popup.setNoButtonText(activity.getResources().getString(R.string.inv_back));
            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validated) {
                    if (validated) {
                        CurrentInventaireHolder.getInstance().cancelCurrentInventaire();
                        activity.finish();
                    }
                }
            });
            popup.show(activity);
        }
    };

    private View.OnClickListener onClickValidateInventaire = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // onPreExecute hides the list behind the loading view. doInBackground calls
            // tryValidate with onUpdateEndedListener. onPostExecute handles only the error case,
            // so success is left to that listener.
            AsyncTask tmp = new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    waitingView.setVisibility(View.VISIBLE);
                    inventaireLines.setVisibility(View.GONE);
                    barCodeSearch.requestFocus();
                    KeyboardUtils.hideKeyboard(activity, barCodeSearch);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return inventaire.tryValidate(onUpdateEndedListener);
                }

                @Override
                protected void onPostExecute(Object objects) {
                    // Any error is cast to MissingInvLineError, so another error type would fail
                    // this cast.
                    LMBInventaire.InventaireValidationResult result = (LMBInventaire.InventaireValidationResult) objects;
                    if (result.error != null) {
                        onErrorMissingInv((LMBInventaire.InventaireValidationResult.MissingInvLineError) result.error);
                    }
                }
            };
            tmp.execute();
        }
    };

    /**
     * Shared by tryValidate and validateAndUpdateStock. After the stock update it asks the holder
     * for a new inventory and closes the screen.
     */
    private LMBInventaire.OnUpdateEndedListener onUpdateEndedListener = new LMBInventaire.OnUpdateEndedListener() {
        @Override
        public void onUpdateEnded() {
            CurrentInventaireHolder.getInstance().requestNewInventaire();
            activity.finish();
        }
    };


    /**
     * Shows a popup for lines with no counted quantity, choosing the plural form by their number:
     * with 3 empty lines the quantity string gets count 3. "Yes" drops those lines. "No" sets them
     * to zero, removes their serials and keeps them. In both cases the remaining lines become the
     * inventory's lines and the stock update runs.
     */
    private void onErrorMissingInv(LMBInventaire.InventaireValidationResult.MissingInvLineError error) {
        int nbLibAlea = error.emptyLines.size();
        String msg = activity.getResources().getQuantityString(R.plurals.inv_popup_msg, nbLibAlea, nbLibAlea);
        YesNoPopupNice popup = new YesNoPopupNice(msg, activity.getResources().getString(R.string.inv_popup_title));
        popup.setYesButtonText(activity.getResources().getString(R.string.inv_popup_dont_modif));
        popup.setNoButtonText(activity.getResources().getString(R.string.inv_popup_stock_zero));
        popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean confirmed) {
                if (confirmed) {
                    inventaire.removeLines(error.emptyLines);
                } else {
                    for (LMBInventaireLine invLine : error.emptyLines) {
                        // A zero quantity with scale 0.
                        invLine.setQteInventaire(new BigDecimal(BigInteger.ZERO));
                        if (!invLine.getSerials().isEmpty()) {
                            invLine.deleteSerials();
                        }
                    }
                    // The zeroed lines join the validated set, so their stock is updated to zero.
                    error.lines.addAll(error.emptyLines);
                }
                inventaire.setInvLines(error.lines);
                inventaire.validateAndUpdateStock(onUpdateEndedListener);
            }
        });
        // Closing the popup undoes the visibility change made in onPreExecute.
        popup.setOnCloseListener(new Runnable() {
            @Override
            public void run() {
                waitingView.setVisibility(View.GONE);
                inventaireLines.setVisibility(View.VISIBLE);
            }
        });
        popup.show(activity);

    }

    /**
     * Replaces the inventory's lines with a copy ordered by the current sort parameter.
     */
    private void refreshInventaire() {
        List<LMBInventaireLine> sortedInvLines = InventaireLinesQueryUtils.getSortedInvLines(inventaire, param);
        inventaire.setInvLines(sortedInvLines);
    }

    /**
     * Saves the scroll position and pixel offset of the first visible row, re-sorts, picks either
     * all lines or the selected zone's lines, builds a new adapter and restores the scroll. It
     * then loads the first page and registers this object for deletion events. A first row with
     * top -40 is restored 40 px above the list edge.
     */
    private void refreshInvLines() {
        int pos = inventaireLines.getFirstVisiblePosition();
        // There is no child when the list is empty or not yet laid out, so the offset falls back
        // to 0.
        int top = (inventaireLines.getChildAt(0) == null) ? 0 : inventaireLines.getChildAt(0).getTop();
        refreshInventaire();
        List<LMBInventaireLine> invLines = inventaire.getInvLines();
        boolean isSynthese = false;
        if(inventaire.isMultiZone()){
            // For multi-zone inventories, the zone tabs decide which lines are shown and whether
            // the adapter works in synthesis mode.
            invLines = zoneManager.getInvLinesBySelectedZone();
            isSynthese = zoneManager.isSyntheseSelected();
        }
        currentInventaireAdapter = new InventaireLineAdapter(inventaireLines, activity, inflater, inventaire, invLines, param, isSynthese);
        inventaireLines.setAdapter(currentInventaireAdapter);
        inventaireLines.setSelectionFromTop(pos, top);
        currentInventaireAdapter.getNextPage();
        currentInventaireAdapter.setInventaireChangedListener(this);
    }

    /**
     * The menu icon toggles the left drawer, and the brand and category labels switch the drawer's
     * list. initSearchView must run first because initCategListView uses searchView and btnSearch.
     * Categories are the drawer's default view.
     */
    private void initSearchSelectors() {
        ImageView btnMenu = mainLayout.findViewById(R.id.inventaire_img_menu_search);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        searchBrands = mainLayout.findViewById(R.id.search_brands);
        searchBrands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initBrandListView();
            }
        });

        searchCategs = mainLayout.findViewById(R.id.search_categs);
        searchCategs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCategListView();
            }
        });

        initSearchView();
        initCategListView();
    }


    /**
     * Modifie le state isSelected si tous les articles id présent dans la catégorie sont présent parmi la liste selectedNamePartID
     *
     * @param categ
     * @param selectedNamePartID
     * @return selectedNamePartID mise à jour
     */
    private List<Long> updateSelectedCateg(LMBCategArticle categ, List<Long> selectedNamePartID) {
        // For each selected id, a match against one of the category's article ids increments nb
        // and drops the id; unmatched ids are kept. Ids are compared as strings. Example: category
        // ids ["4","7"] and selected [4,7,9] give nb 2, so the category is selected, and [9] is
        // returned. A category with no articles is unselected and gets the input back unchanged.
        List<String> articlesID = categ.getArticlesID();
        if (articlesID.size() == 0) {
            categ.setSelected(false);
            return selectedNamePartID;
        }
        List<Long> resultList = new ArrayList<>();
        long nb = 0;
        for (Long _id : selectedNamePartID) {
            boolean isFound = false;
            for (String _categID : articlesID) {
                if (String.valueOf(_id).equals(_categID)) {
                    nb++;
                    isFound = true;
                }
            }
            if (!isFound) {
                resultList.add(_id);
            }
        }
        categ.setSelected(nb == (long) articlesID.size());
        return resultList;
    }

    /**
     * Modifie le state isSelected si tous les articles id présent dans la marque sont présent parmi la liste selectedNamePartID
     *
     * @param brand
     * @param selectedNamePartID
     * @return selectedNamePartID mise à jour
     */
    private List<Long> updateSelectedBrand(LMBConstructeur brand, List<Long> selectedNamePartID) {
        // Same counting as for categories. Because initBrandAdapter feeds each result to the next
        // brand, an id consumed by one brand is no longer available to later ones. Example: brand
        // ids ["5"] with [5,8] selects the brand and passes [8] on.
        List<String> articlesID = brand.getArticlesID();
        if (articlesID.size() == 0) {
            brand.setSelected(false);
            return selectedNamePartID;
        }
        List<Long> resultList = new ArrayList<>();
        long nb = 0;
        for (Long _id : selectedNamePartID) {
            boolean isFound = false;
            for (String _brandID : articlesID) {
                if (String.valueOf(_id).equals(_brandID)) {
                    nb++;
                    isFound = true;
                }
            }
            if (!isFound) {
                resultList.add(_id);
            }
        }
        brand.setSelected(nb == (long) articlesID.size());
        return resultList;
    }

    /**
     * Builds the free-text article search. Each text change runs a synchronous query inside the
     * watcher and replaces the result adapter. An empty or blank text hides both the results and
     * the clear button.
     */
    private void initSearchView() {
        ListView searchLibList = mainLayout.findViewById(R.id.search_lib_list);
        searchView = mainLayout.findViewById(R.id.search_view);
        final View clearSearch = mainLayout.findViewById(R.id.inventaire_clear_search);
        final EditText edtSearch = (EditText) mainLayout.findViewById(R.id.search_lib_input);
        edtSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isBlank(s.toString())) {
                    clearSearch.setVisibility(View.GONE);
                    searchLibList.setVisibility(View.GONE);
                } else {
                    clearSearch.setVisibility(View.VISIBLE);
                    searchLibList.setVisibility(View.VISIBLE);
                    // Limits results to stock-managed, available articles. The label is matched
                    // accent-stripped against lib_ascii, while the three reference columns use the
                    // raw text. sqlEscapeString wraps each pattern in quotes and doubles inner
                    // quotes: "éte" matches lib_ascii LIKE '%ete%' and the references with
                    // '%éte%'.
                    String where = " WHERE gestion_stock = 1 AND statut_dispo = 1 AND (lib_ascii LIKE " + DatabaseUtils.sqlEscapeString("%" + StringUtils.stripAccents(s.toString()) + "%") + " OR reference1 LIKE " + DatabaseUtils.sqlEscapeString("%" + s.toString() + "%") + " OR reference2 LIKE " + DatabaseUtils.sqlEscapeString("%" + s.toString() + "%") + " OR ref_erp LIKE " + DatabaseUtils.sqlEscapeString("%" + s.toString() + "%") + " )";
                    // Each row comes back as a HashMap keyed by column name, read below with "lib"
                    // and "id_article".
                    final List articles = QueryExecutor.rawSelect("SELECT id_article, lib FROM articles" + where);
                    searchLibList.setAdapter(new SimpleBaseAdapter(articles) {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            // Recycled rows are reused; only new ones are inflated.
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.inventaire_filter_line, null);
                            }
                            View imgChevron = convertView.findViewById(R.id.chevron);
                            imgChevron.setVisibility(View.GONE);
                            View imgSelected = convertView.findViewById(R.id.img_selected_item);
                            imgSelected.setVisibility(View.GONE);

                            TextView txtLib = (TextView) convertView.findViewById(R.id.lib);
                            txtLib.setText(GetterUtil.getString(((HashMap) articles.get(position)).get("lib")));
                            // Long labels are shortened in the middle so both ends stay visible.
                            txtLib.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // -1 is the zone id passed for single-zone inventories. On the
                                    // synthesis tab nothing is added, since no concrete zone is
                                    // chosen.
                                    long idZone = -1;
                                    if(inventaire.isMultiZone()){
                                        if(zoneManager.isSyntheseSelected()){
                                            return;
                                        }
                                        idZone = zoneManager.getSelectedZoneID();
                                    }
                                    long idArticle = GetterUtil.getLong(((HashMap) articles.get(position)).get("id_article"));
                                    // An article already present in that zone is ignored, so
                                    // repeated taps add no duplicate line.
                                    if (!inventaire.contains(idArticle, idZone)) {
                                        inventaire.addInventaireLine(idArticle, idZone);
                                        refreshInvLines();
                                    }
                                }
                            });

                            return convertView;
                        }
                    });
                }
            }
        });

        // Switches the drawer to free-text search: both tabs turn grey, the button is highlighted
        // and the category or brand list is hidden.
        btnSearch = mainLayout.findViewById(R.id.inventaire_detail_btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBrands.setTextColor(ContextCompat.getColor(activity, R.color.gris_anthracite));
                searchCategs.setTextColor(ContextCompat.getColor(activity, R.color.gris_anthracite));
                btnSearch.setBackgroundResource(R.drawable.dr_contour_rounded_green);
                btnSearch.setColorFilter(activity.getResources().getColor(R.color.blanc), PorterDuff.Mode.SRC_IN);
                searchList.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also triggers the watcher, which hides the results.
                edtSearch.setText("");
                clearSearch.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Highlights the category tab in the RCCommons colour, resets the search button and rebuilds
     * the category adapter.
     */
    private void initCategListView() {
        searchList.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        searchCategs.setTextColor(ContextCompat.getColor(activity, RCCommons.getColor()));
        btnSearch.setBackgroundResource(R.drawable.dr_transparent_contour_rounded_light_grey);
        btnSearch.setColorFilter(activity.getResources().getColor(R.color.gris_anthracite), PorterDuff.Mode.SRC_IN);
        searchBrands.setTextColor(ContextCompat.getColor(activity, R.color.gris_anthracite));
        initCategAdapter();
    }

    /**
     * Same as the category view, but highlights brands and recomputes brand selection from the
     * inventory's articles.
     */
    private void initBrandListView() {
        searchList.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        searchCategs.setTextColor(ContextCompat.getColor(activity, R.color.gris_anthracite));
        btnSearch.setBackgroundResource(R.drawable.dr_transparent_contour_rounded_light_grey);
        btnSearch.setColorFilter(activity.getResources().getColor(R.color.gris_anthracite), PorterDuff.Mode.SRC_IN);
        searchBrands.setTextColor(ContextCompat.getColor(activity, RCCommons.getColor()));

        initBrandAdapter(true);
    }

    /**
     * Builds a new adapter over the shared list; selection flags are used as they currently stand,
     * without recomputing them.
     */
    private void initCategAdapter() {
        currentAdapter = new InventaireCategAdapter(activity, inflater, categs);
        InventaireCategAdapter categAdapter = (InventaireCategAdapter) currentAdapter;
        searchList.setAdapter(categAdapter);
        searchList.setOnItemClickListener(onCategSelected);
    }

    /**
     * With update set, each brand's selected flag is recomputed from the article ids already in
     * the inventory. With update false, the flags are kept as they are, so a toggle just made is
     * not overwritten.
     */
    private void initBrandAdapter(boolean update) {
        if (update) {
            List<Long> selectedNamePartID = inventaire.getArticlesID();
            List<Long> tmp = new ArrayList<>();
            // The ids are copied, so the ids consumed by updateSelectedBrand are removed from the
            // copy only.
            tmp.addAll(selectedNamePartID);
            for (LMBConstructeur brand : brands) {
                tmp = updateSelectedBrand(brand, tmp);
            }
        }
        currentAdapter = new InventaireBrandAdapter(activity, inflater, brands);
        InventaireBrandAdapter brandAdapter = (InventaireBrandAdapter) currentAdapter;
        searchList.setAdapter(brandAdapter);
        searchList.setOnItemClickListener(onBrandSelected);
    }

    /**
     * Flips the flag, redraws without recomputing, restores the scroll, then runs the line query
     * for this brand; onInventaireLoading handles the result.
     */
    private void switchBrandSelected(LMBConstructeur brand, int pos, int top) {
        brand.setSelected(!brand.isSelected());
        initBrandAdapter(false);
        searchList.setSelectionFromTop(pos, top);
        new InventaireLineQueryExecutor(inventaire, brand, onInventaireLoading).execute();
    }

    private void switchCategSelected(LMBCategArticle categ, int pos, int top) {
        categ.setSelected(!categ.isSelected());
        initCategAdapter();
        searchList.setSelectionFromTop(pos, top);
        new InventaireLineQueryExecutor(inventaire, categ, onInventaireLoading).execute();
    }

    private AdapterView.OnItemClickListener onBrandSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Scroll position is taken before any change so the redrawn list returns to the same
            // place.
            final int pos = searchList.getFirstVisiblePosition();
            final int top = (searchList.getChildAt(0) == null) ? 0 : searchList.getChildAt(0).getTop();
            final LMBConstructeur brand = brands.get(position);
            // Unselecting asks for confirmation first, while selecting happens at once.
            if (brand.isSelected()) {
                YesNoPopupNice popup = new YesNoPopupNice(activity.getResources().getString(R.string.inv_unselect_brand), activity.getResources().getString(R.string.inv_popup_error_title));
                popup.setNoButtonText(activity.getResources().getString(R.string.no));
                popup.setYesButtonText(activity.getResources().getString(R.string.yes));
                popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean validated) {
                        if (validated) {
                            switchBrandSelected(brand, pos, top);
                        }
                    }
                });
                popup.show(activity);
            } else {
                switchBrandSelected(brand, pos, top);
            }
        }
    };


    private AdapterView.OnItemClickListener onCategSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Same scroll capture and confirm-before-unselect rule as for brands.
            final int pos = searchList.getFirstVisiblePosition();
            final int top = (searchList.getChildAt(0) == null) ? 0 : searchList.getChildAt(0).getTop();
            final LMBCategArticle categ = categs.get(position);
            if (categ.isSelected()) {
                YesNoPopupNice popup = new YesNoPopupNice(activity.getResources().getString(R.string.inv_unselect_categ), activity.getResources().getString(R.string.inv_popup_error_title));
                popup.setNoButtonText(activity.getResources().getString(R.string.no));
                popup.setYesButtonText(activity.getResources().getString(R.string.yes));
                popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean validated) {
                        if (validated) {
                            switchCategSelected(categ, pos, top);
                        }
                    }
                });
                popup.show(activity);
            } else {
                switchCategSelected(categ, pos, top);
            }
        }
    };

    /**
     * Shows the loading view while the query runs. When the list arrives, it hides that view,
     * saves the inventory with update(…, false) and rebuilds the line list. The parameter hides
     * the field of the same name, so the save uses the object handed back by the executor, while
     * refreshInvLines reads the field.
     */
    private InventaireLineQueryExecutor.OnInventaireLoading onInventaireLoading = new InventaireLineQueryExecutor.OnInventaireLoading() {
        @Override
        public void onPreExecute() {
            waitingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onListLoaded(LMBInventaire inventaire) {
            waitingView.setVisibility(View.GONE);
            QueryExecutor.update(inventaire, false);
            refreshInvLines();
        }
    };

    /**
     * The action is masked with ACTION_UP, and the three-choice sort popup is shown at the touch
     * point when that bit is set. Returning true consumes every touch on the control.
     */
    private View.OnTouchListener onListSortChoice = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if ((e.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
                TrackingPopupLine brandLine = new TrackingPopupLine(activity.getResources().getString(R.string.sort_by_brand), null, orderByBrand);
                TrackingPopupLine categLine = new TrackingPopupLine(activity.getResources().getString(R.string.sort_by_categ), null, orderByCateg);
                TrackingPopupLine orderLine = new TrackingPopupLine(activity.getResources().getString(R.string.sort_by_ordre), null, sortByOrder);
                List<TrackingPopupLine> lines = new ArrayList();
                lines.add(brandLine);
                lines.add(categLine);
                lines.add(orderLine);

                TrackingPopupWhite popup = new TrackingPopupWhite(activity, e, lines);
                popup.show();
            }
            return true;
        }
    };

    /**
     * Each sort link stores its order in param and rebuilds the list, which re-sorts through
     * refreshInventaire.
     */
    private TrackingPopupLink orderByBrand = new TrackingPopupLink() {
        @Override
        public void onClick() {
            param = InventaireLinesQueryUtils.SortedInvLineParam.brand;
            refreshInvLines();
        }
    };

    private TrackingPopupLink orderByCateg = new TrackingPopupLink() {
        @Override
        public void onClick() {
            param = InventaireLinesQueryUtils.SortedInvLineParam.categ;
            refreshInvLines();
        }
    };

    private TrackingPopupLink sortByOrder = new TrackingPopupLink() {
        @Override
        public void onClick() {
            param = InventaireLinesQueryUtils.SortedInvLineParam.date;
            refreshInvLines();
        }
    };

    /**
     * The clicked view's id picks -1 for the less button and +1 otherwise. The sum is a float, so
     * 3 becomes "2.0" or "4.0". Nothing bounds the result, so 0 minus one gives "-1.0".
     */
    private View.OnClickListener lessOrMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int factor = (v.getId() == lessButton.getId()) ? -1 : 1;
            float value = qteEditText.getValue().floatValue();
            qteEditText.setText(String.valueOf(value + factor));

        }
    };

    private void initMoreAndLess() {
        lessButton = mainLayout.findViewById(R.id.qte_less);
        View moreButton = mainLayout.findViewById(R.id.qte_more);
        qteEditText = (DecimalEditText) mainLayout.findViewById(R.id.qte_text_view);

        // The quantity starts at 1.
        qteEditText.setText("1");
        lessButton.setOnClickListener(lessOrMoreListener);
        moreButton.setOnClickListener(lessOrMoreListener);
    }

    /**
     * A deleted line can change which brands or categories count as selected, so the active drawer
     * adapter is rebuilt after the line list. The brand adapter is rebuilt with recomputed flags.
     */
    @Override
    public void onDeleteInvLine() {
        refreshInvLines();
        if (currentAdapter instanceof InventaireCategAdapter) {
            initCategAdapter();
        }
        if (currentAdapter instanceof InventaireBrandAdapter) {
            initBrandAdapter(true);
        }
    }

    /**
     * Manages the zone tabs. The first tab added becomes the selected one, and a tab with a null
     * zone is the synthesis view. Tab clicks call back here, and the line list is then rebuilt for
     * the chosen tab.
     */
    private class OngletZoneManager {
        private List<OngletZoneView> onglets;
        private OngletZoneView ongletSelected;
        private LinearLayout container;

        OngletZoneManager(LinearLayout container) {
            onglets = new ArrayList<>();
            this.container = container;
            // Children already present in the tab strip are removed before any tabs are added.
            container.removeAllViews();
        }

        void addZone(LMBZone zone) {
            // Each tab is inflated from its own layout and paired with a view holder carrying its
            // zone.
            LinearLayout tmp = (LinearLayout) inflater.inflate(R.layout.inventaire_onglet_zone, null);
            OngletZoneView viewHolder = new OngletZoneView(this, tmp, zone);
            container.addView(tmp);
            onglets.add(viewHolder);
            if(onglets.size() == 1){
                ongletSelected = viewHolder;
                viewHolder.setSelected(true);
            }
        }

        /**
         * Marks every tab unselected and rebuilds the line list. The clicked tab marks itself
         * selected afterwards in its onClick.
         */
        void onOngletSelected(OngletZoneView viewHolder){
            ongletSelected = viewHolder;
            for(OngletZoneView other : onglets){
                other.setSelected(false);
            }
            refreshInvLines();
        }

        boolean isSyntheseSelected(){
            return ongletSelected.zone == null;
        }

        /**
         * Only meaningful when a real zone is selected; the one caller checks isSyntheseSelected
         * first.
         */
        long getSelectedZoneID(){
            return ongletSelected.zone.getKeyValue();
        }

        /**
         * The synthesis tab keeps the first line of each article in sorted order, while a zone tab
         * keeps lines whose zone id matches. Example: lines A/z1, A/z2, B/z1 give [A/z1, B/z1] for
         * synthesis and [A/z2] for zone z2.
         */
        List<LMBInventaireLine> getInvLinesBySelectedZone(){
            List<Long> articlesID = new ArrayList<>();
            List<LMBInventaireLine> invList = new ArrayList<>();
            for(LMBInventaireLine line : inventaire.getInvLines()){
                if(isSyntheseSelected()){
                    long id = line.getArticle().getKeyValue();
                    if(!articlesID.contains(id)){
                        articlesID.add(id);
                        invList.add(line);
                    }
                } else if(line.getIdZone() == ongletSelected.zone.getKeyValue()){
                    invList.add(line);
                }
            }
            return invList;
        }

        /**
         * Holds one tab's view and zone and reports clicks to its manager.
         */
        private class OngletZoneView implements View.OnClickListener {
            private OngletZoneManager manager;
            private View view;
            private LMBZone zone;

            OngletZoneView(OngletZoneManager manager, View view, LMBZone zone){
                this.manager = manager;
                this.view = view;
                this.zone = zone;

                TextView tempoView = view.findViewById(R.id.onglet_zone_txt_name);
                // The zone label is shown, or the synthesis string for the null zone.
                if(this.zone != null) {
                    tempoView.setText(this.zone.getLib());
                } else {
                    tempoView.setText(activity.getResources().getString(R.string.synthese));
                }
                this.view.setOnClickListener(this);
            }

            /**
             * The "unselected" overlay is hidden when the tab is selected and shown otherwise.
             */
            public void setSelected(boolean isSelected){
                view.findViewById(R.id.inventaire_onglet_zone_box_unselected).setVisibility(isSelected ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onClick(View view) {
                // The manager clears every tab and refreshes first, so this tab's selection is set
                // last and stays visible.
                manager.onOngletSelected(this);
                setSelected(true);
            }
        }
    }
}
