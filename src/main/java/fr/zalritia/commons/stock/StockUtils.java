/*
 * Adds stock rows to an article detail layout, fetches restock info for them, and gates adding an
 * out-of-stock article to a sale. `initStock` shows a single total for non-LMB profiles. For LMB
 * profiles it shows one row per stock: the main stock plus visible other stocks, ordered by stock
 * id. With a Pro licence each row carries a `LoadingLayout` tagged with its stock id. These
 * layouts are collected into a list that `ReapproProcess` fills or clears when the restock request
 * returns, so rows must be built before the request starts. `verifieStockAddArticle` calls back
 * directly or only after a seller permission is granted.
 */
package fr.zalritia.commons.stock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.LoadingLayout;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockUtils {

    /**
     * Does nothing for articles without stock management. `isParent` controls the row icon: it is
     * hidden when false, and when true only the first row gets the box drawable.
     */
    public static void initStock(Activity activ, LinearLayout generalContainer, LMBArticle article, boolean isParent) {
        if(article.haveGestionStock()) {
            if (!ProfileHolder.isActiveProfileLMB()) {

                String labelStock = activ.getResources().getString(R.string.stock);
                BigDecimal stockValue = article.getStock();

                // Stays empty when valorisation is hidden, so this total row then shows only its
                // label; the per-stock rows below fall back to the bare number instead.
                String textValStock = "";
                if (article.getValorisation().isShown()) {

                    String labelUnit = article.getValorisation().getLibelle();
                    textValStock = LMBNumberDisplay.getDisplayableNumber(stockValue, article.getQteNbDecimales()) + " " + labelUnit;
                }

                // Index 0 makes this single row the one that gets the box icon when `isParent` is
                // true.
                addBasicInfo(activ, generalContainer, isParent, 0, labelStock, textValStock);
            } else {
                List<LoadingLayout> listLoadingLayout = new ArrayList<LoadingLayout>();
                List<StocksHolder.LMBStockArticle> listStock = new ArrayList<StocksHolder.LMBStockArticle>();
                // The main stock is added first, but `generateBasicInfosContainerStock` re-sorts
                // the list by stock id, so the main stock is not necessarily displayed first.
                StocksHolder.LMBStockArticle mainStock = StocksHolder.getStockArticle(article.getKeyValue());
                listStock.add(mainStock);

                List<StocksHolder.LMBStockArticle> listOtherStocksVarticles = StocksHolder.getVisibleStocksLMB(article.getKeyValue());
                listStock.addAll(listOtherStocksVarticles);
                // `listLoadingLayout` is filled only by `addStockPlusInfo` (Pro licence);
                // otherwise it stays empty and the restock request has no rows to update.
                generateBasicInfosContainerStock(activ, generalContainer, listStock, article, isParent, listLoadingLayout);

                // Started only after all rows exist, so every loading layout is already in the
                // list when the callbacks iterate it.
                if (Fonctionnalites.stock.dateReapprovisionnement.get())
                    new ReapproProcess(activ, listLoadingLayout, article).execute();
            }
        }
    }

    private static void generateBasicInfosContainerStock(Activity activ, LinearLayout generalContainer, List<StocksHolder.LMBStockArticle> listStock, LMBArticle article, boolean isParent, List<LoadingLayout> listLoadingLayout) {
        // Orders rows by ascending `idStock`, e.g. ids 3, 1, 2 are displayed as 1, 2, 3, and the
        // loop index below follows that order.
        Collections.sort(listStock, new Comparator<StocksHolder.LMBStockArticle>() {
            @Override
            public int compare(StocksHolder.LMBStockArticle o1, StocksHolder.LMBStockArticle o2) {
                return o1.idStock > o2.idStock ? 1 : -1;
            }
        });
        for (int i = 0; i < listStock.size(); i++) {
            StocksHolder.LMBStockArticle stockArticle = listStock.get(i);
            // The article's decimal count applies to every stock row, so all stocks share one
            // number format.
            int nbDecimalQte = article.getQteNbDecimales();
            BigDecimal qte = stockArticle.getQte();
            String textValStock = "";
            if (article.getValorisation().isShown()) {
                String labelUnit = article.getValorisation().getLibelle();
                textValStock = LMBNumberDisplay.getDisplayableNumber(qte, nbDecimalQte) + " " + labelUnit;
            } else {
                textValStock = LMBNumberDisplay.getDisplayableNumber(qte, nbDecimalQte);
            }
            // Pro licence rows use the layout with a `LoadingLayout` that will later receive
            // restock info; other rows are plain label/value lines.
            if (RoverCashLicense.getInstance().isRoverCashPro()) {
                addStockPlusInfo(activ, generalContainer, isParent, i, stockArticle.getLib(), textValStock, listLoadingLayout, stockArticle.getIdStock());
            } else {
                addBasicInfo(activ, generalContainer, isParent, i, stockArticle.getLib(), textValStock);
            }
        }
    }

    private static void addBasicInfo(Activity activ, LinearLayout generalContainer, boolean isParent, int i, String labelStock, String value) {
        ViewGroup viewInfoStock = (ViewGroup) activ.getLayoutInflater().inflate(R.layout.fiche_article_activity_basic_info_line, null, false);
        ImageView imgInfoStock = viewInfoStock.findViewById(R.id.article_info_icone);
        if (!isParent) {
            imgInfoStock.setVisibility(View.GONE);
        } else {
            // Only the first row (index 0) gets the closed-box drawable when `isParent` is true.
            if (i == 0) {
                ImageView imageview = viewInfoStock.findViewById(R.id.article_info_icone);
                imageview.setImageDrawable(ContextCompat.getDrawable(activ, R.drawable.box_closed_black));
            }
        }
        TextView tvLabelInfoStock = viewInfoStock.findViewById(R.id.article_info_label);
        // The label passes through the `label_two_points` resource, which takes the stock name as
        // its argument.
        tvLabelInfoStock.setText(CommonsCore.getResourceString(activ, R.string.label_two_points, (labelStock)));
        TextView tvContentInfo = viewInfoStock.findViewById(R.id.article_info_value);
        tvContentInfo.setText(value);
        generalContainer.addView(viewInfoStock);
    }

    private static void addStockPlusInfo(Activity activ, LinearLayout generalContainer, boolean isParent, int i, String labelStock, String value, List<LoadingLayout> listLoadingLayout, long id) {
        LinearLayout viewInfoStock = (LinearLayout) activ.getLayoutInflater().inflate(R.layout.fiche_article_activity_stock_info_line, null, false);
        ImageView imgInfoStock = viewInfoStock.findViewById(R.id.article_info_icone);
        if (!isParent) {
            imgInfoStock.setVisibility(View.GONE);
        } else {
            if (i == 0) {
                imgInfoStock.setImageDrawable(ContextCompat.getDrawable(activ, R.drawable.box_closed_black));
            }
        }
        TextView tvLabelInfoStock = viewInfoStock.findViewById(R.id.article_info_label);
        tvLabelInfoStock.setText(CommonsCore.getResourceString(activ, R.string.label_two_points, (labelStock)));
        TextView tvContentInfo = viewInfoStock.findViewById(R.id.article_info_value);
        tvContentInfo.setText(value);
        // Tags the label view with an `ARTICLE_FICHE_STOCK` id combined with the stock label,
        // giving each stock row its own id.
        Appium.setId(viewInfoStock.findViewById(R.id.article_info_label), Appium.AppiumId.ARTICLE_FICHE_STOCK, labelStock);

        LoadingLayout loadingLayout = viewInfoStock.findViewById(R.id.article_loading_layout);
        // The stock id stored here is what `onTaskAccomplished` compares with
        // `LMBReapproObject.getIdStock` to place restock text in the right row.
        loadingLayout.setIdentifiant(id);
        // The layout is added to the shared list before the row is attached, so `ReapproProcess`
        // sees every Pro row in display order.
        listLoadingLayout.add(loadingLayout);
        generalContainer.addView(viewInfoStock);
    }

    public static void verifieStockAddArticle(Activity activity, LMBArticle result, OnAddArticle runnable) {
        // Adds directly when stock is not managed, when the stock's integer part is above zero, or
        // when the current seller may force sales. Since `intValue` truncates, a stock of 0.5
        // counts as 0 and triggers the permission request.
        if(!result.haveGestionStock() || result.getStock().intValue() > 0 || VendeurHolder.getInstance().getCurrent().canForceVenteWhenNoStock()){
            runnable.onAddArticle(result);
        }else {
            // Asks for the `perm_nostock_forcer_vente` permission with an out-of-stock message;
            // the article is added only if it is accepted, and a refusal leaves nothing done.
            PermissionsManager.getInstance().askVendeurPermissions(activity, new ArrayList(Arrays.asList(LMBPermission.Permission.perm_nostock_forcer_vente.get())), activity.getResources().getString(R.string.article_non_dispo_stock), new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean accepted, LMBVendeur vendeur) {
                    if(accepted){
                        runnable.onAddArticle(result);
                    }
                }
            });
        }
    }

    public interface OnAddArticle{
        void onAddArticle(LMBArticle article);
    }

    /**
     * Runs one restock request for an article and updates the loading layouts collected while
     * building the stock rows.
     */
    public static class ReapproProcess {
        Activity activity;
        List<LoadingLayout> listLoadingLayoutReappro;
        LMBArticle article;

        public ReapproProcess(Activity activity, List<LoadingLayout> listLoadingLayoutReappro, LMBArticle article) {
            this.activity = activity;
            this.listLoadingLayoutReappro = listLoadingLayoutReappro;
            this.article = article;
        }

        /**
         * Private, yet callable from `initStock` because nested-class private members are
         * accessible to the enclosing class.
         */
        private void execute() {
            new LMBGetReapprovisionnementStock(activity, article.getRefErp(), new LMBGetReapprovisionnementStock.OnGetReapprovisionnementStockListener() {
                @Override
                public void onFailNoConnection() {
                    // No connection, unauthorized and API-unavailable all just stop the spinners,
                    // leaving rows without restock info or an error.
                    hideAllProgressReappro();
                }

                @Override
                public void onUnauthorized() {
                    hideAllProgressReappro();
                }

                @Override
                public void onFailRequest() {
                    // Only the first layout gets the warning icon; the rest just stop their
                    // spinners, so one error marker appears per screen.
                    for (int i = 0; i < listLoadingLayoutReappro.size(); i++) {
                        LoadingLayout loadingLayout = listLoadingLayoutReappro.get(i);
                        if (i == 0) {
                            View v = generateErrorView(activity.getResources().getString(R.string.erreur_api_reappro));
                            loadingLayout.displayView(v);
                        } else {
                            loadingLayout.hideProgressBar();
                        }
                    }
                }

                @Override
                public void onAPINonDispo() {
                    hideAllProgressReappro();
                }

                @Override
                public void onTaskAccomplished(List<LMBReapproObject> listLMBReappro) {
                    // After this sort each stock's dated entries come earliest first and undated
                    // ones last. The inner loop keeps only the first match per stock, so a row
                    // shows its earliest dated restock and shows an undated one only when none is
                    // dated.
                    Collections.sort(listLMBReappro);
                    L1:
                    for (LoadingLayout loadingLayout : listLoadingLayoutReappro) {
                        for (LMBReapproObject lmbReappro : listLMBReappro) {
                            if (loadingLayout.getIdentifiant() == lmbReappro.getIdStock()) {
                                TypefaceTextView textView = new TypefaceTextView(activity, null);
                                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                textView.setTextColor(ContextCompat.getColor(activity, R.color.purple));
                                BigDecimal quantite = new BigDecimal(lmbReappro.getQuantite());
                                // The plural suffix is used only when the quantity is strictly
                                // greater than 1: 2 gives "s", while 1 or 0.5 do not.
                                String labelUnit = activity.getResources().getString(R.string.unite, (quantite.compareTo(BigDecimal.ONE) > 0 ? "s" : "")).toLowerCase();
                                // Dated entries use the date-and-quantity string; undated ones
                                // show only the quantity.
                                if (lmbReappro.getDate() != null) {
                                    String date = LMBDateDisplay.getDisplayableDate(lmbReappro.getDate());
                                    textView.setText(activity.getResources().getString(R.string.arrivage_date_quantite, date, quantite.toPlainString(), labelUnit));
                                } else {
                                    textView.setText(activity.getResources().getString(R.string.arrivage_quantite, quantite.toPlainString(), labelUnit));
                                }
                                UiUtils.setFont(textView, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
                                loadingLayout.displayView(textView);
                                // Matching restock shown: skip hiding the progress bar
                                continue L1;
                            }
                        }
                        // Reached only when no restock entry matches this row's stock id, so the
                        // row simply loses its spinner.
                        loadingLayout.hideProgressBar();
                    }
                }
            }).execute();
        }

        /**
         * Stops every spinner without adding any view.
         */
        private void hideAllProgressReappro() {
            for (int i = 0; i < listLoadingLayoutReappro.size(); i++) {
                LoadingLayout loadingLayout = listLoadingLayoutReappro.get(i);
                loadingLayout.hideProgressBar();
            }
        }

        /**
         * Builds a yellow-tinted warning icon; tapping it opens a popup with the given error text
         * and the `erreur_reapprovisionnement` string.
         */
        private View generateErrorView(final String stringError) {
            View warningView = new ImageViewColored(activity);
            ((ImageViewColored)warningView).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.warning_128));
            ((ImageViewColored)warningView).setColorId(R.color.yellow_warning);
            warningView.setOnClickListener(view -> {
                MessagePopupNice.show(activity, stringError, activity.getResources().getString(R.string.erreur_reapprovisionnement));
            });
            return warningView;
        }
    }
}
