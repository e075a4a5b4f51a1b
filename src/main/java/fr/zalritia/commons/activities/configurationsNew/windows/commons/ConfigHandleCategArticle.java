/*
 * Lists article categories in a configuration window, ordered by ordre_general and indented by
 * depth, on top of the generic element-list window. Subclasses supply the add and edit popup
 * through getPopupManageCategArticle, and adding is offered only when the active profile is not
 * LMB. A delete from the edit popup either asks for plain confirmation, when no article link and
 * no sub-category refers to the category, or first asks for a substitute category. Choosing one
 * rewrites the article links and recalculates every category behind a progress overlay. Between
 * onResume and onPause, a message-service handler refreshes the elements on IMAGE_CATEG messages.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleElementWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UnlikeValuable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public abstract class ConfigHandleCategArticle<HOLDER extends ElementListHolder> extends ConfigHandleElementWindow<LMBCategArticle, HOLDER> {

    /**
     * Created on the first onResume and then reused, so onPause unregisters the same instance that
     * was registered.
     */
    private MSHandler mRCHandler;

    public ConfigHandleCategArticle(Activity activity, ConfigurationWindowManager configurationWindowManager, int layout) {
        super(activity, configurationWindowManager, layout, R.string.synced_categ_articles, R.string.config_add_new_categ_article);
    }

    @Override
    protected List<LMBCategArticle> selectAll() {
        // The model class comes from ModelBridge, and rows are sorted by ascending ordre_general
        // so each child follows its parent in the list.
        LMBSimpleSelect lmbSimpleSelect = new LMBSimpleSelect(ModelBridge.getInstance().getCategArticle());
        lmbSimpleSelect.setOrderByClause("ordre_general ASC");
        return UIFront.getListOf(lmbSimpleSelect);
    }

    @Override
    protected boolean isAddElement() {
        // For an LMB profile no add button is offered, and manageUtilisations shows the
        // config_categ_impossible text instead.
        return !ProfileHolder.isActiveProfileLMB();
    }

    @Override
    protected View.OnClickListener getOnClickAddListener() {
        return onClickAddCategArticle;
    }

    @Override
    protected void manageLine(int position, HOLDER holder, LMBCategArticle element) {
        // Indent is depth times 20 dp converted to pixels: profondeur 2 gives 40 dp of left
        // padding, and profondeur 0 gives none.
        int profondeur = element.getDataAsInt("profondeur");
        holder.tvLib.setPadding(profondeur * DisplayUtils.convertDpToPixelInt(20, getActivity()), 0, 0, 0);
    }

    @Override
    protected void manageUtilisations() {
        super.manageUtilisations();
        if(ProfileHolder.isActiveProfileLMB()) {
            txtComplementaire.setVisibility(View.VISIBLE);
            txtComplementaire.setText(activity.getResources().getString(R.string.config_categ_impossible));
        }
    }

    @Override
    protected View.OnClickListener getOnClickEditListener(LMBCategArticle element) {
        return new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                updateCateg(element);
            }
        };
    }

    protected void updateCateg(LMBCategArticle category) {
        PopupManageCategArticle popupManageCategArticle = getPopupManageCategArticle(category);
        // A save from edit only refreshes the list; unlike add and delete, it sends no
        // notifyConfigUpdate.
        popupManageCategArticle.setOnSaveListener(categ -> refreshList());
        popupManageCategArticle.setOnDeletedListener(categ -> {
            // Counts article links in articles_categories and child rows in catalogue_categories.
            // For example, 0 and 0 leads to the confirmation popup, while 3 links or 1 child leads
            // to substitution.
            String query = "id_catalogue_categorie = " + categ.getKeyValue();
            long count = QueryExecutor.getCountOf("articles_categories", query);

            //On regarde aussi si cette catégorie ne contient pas des sous catégories
            String querySubCateg = "parent_id_catalogue_categorie = " + categ.getKeyValue();
            long countSubCateg = QueryExecutor.getCountOf("catalogue_categories", querySubCateg);
            if(count == 0 && countSubCateg == 0){
                this.askRemoveCateg(categ);
            }else{
               substituteCateg(categ);
            }
        });
        popupManageCategArticle.show(activity);
    }

    private void substituteCateg(final LMBCategArticle categ){
        SearchEngine engine = new SearchEngine();
        // Candidates are restricted by UnlikeValuable filters on the deleted category's own id and
        // on actif equal to "false", then sorted like the main list.
        ColumnFilter columnFilter = new ColumnFilter("catalogue_categories", "id_catalogue_categorie", new UnlikeValuable(categ.getKeyValue()));
        engine.addFilter(columnFilter);
        ColumnFilter columnFilterActif = new ColumnFilter("catalogue_categories", "actif", new UnlikeValuable("false"));
        engine.addFilter(columnFilterActif);

        LMBSimpleSelect sql = new LMBSimpleSelect(LMBCategArticle.class, engine.generateWhereClause());
        sql.setOrderByClause("ordre_general ASC");
        List<LMBCategArticle> allDestit = UIFront.getListOf(sql);
        // The spinner also carries a no_one label; validating a selection that is not an
        // LMBCategArticle does nothing.
        SpinnerPopupNice categorie = new SpinnerPopupNice<>(getActivity(), activity.getResources().getString(R.string.substitute), allDestit, activity.getResources().getString(fr.zalritia.core.R.string.no_one));

        categorie.setOnValidateListener(() -> {
            if (categorie.getSelectedItem() instanceof LMBCategArticle) {
                LMBCategArticle newCateg = (LMBCategArticle) categorie.getSelectedItem();
                // This compares references, so only the identical object skips the link rewrite;
                // the recalculation below runs in either case.
                if(newCateg != categ) {
                    long id = categ.getKeyValue();
                    String query = "update articles_categories set " +
                            "id_catalogue_categorie = " + newCateg.getKeyValue() + " where " +
                            "id_catalogue_categorie = " + id;
                    // The article links are moved in SQL before CategArticleUtils.substituteCateg
                    // processes the old and new pair.
                    QueryExecutor.rawQuery(query);
                    CategArticleUtils.substituteCateg(categ, newCateg);
                }
                LMBSVProgressHUD loaderLoadSync = new LMBSVProgressHUD(getActivity(), activity.getResources().getString(R.string.loading));
                // Called with true. onStart shows the overlay; onEnded refreshes the list, sends
                // update 102 and dismisses the overlay.
                CategArticleUtils.recalculerTout(new CategArticleUtils.taskListener() {
                    @Override
                    public void onStart() {
                        loaderLoadSync.showInView();
                    }

                    @Override
                    public void onEnded() {
                        refreshList();
                        // The same update code is sent after an add, a plain delete and a
                        // substitution.
                        windowManager.notifyConfigUpdate(102);
                        loaderLoadSync.dismiss();
                    }
                }, true);
            }
        });
        categorie.show();
    }

    private void askRemoveCateg(LMBCategArticle categ){
        String display = activity.getResources().getString(R.string.config_remove, categ.getLibelle(activity));
        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(display);
        yesNoPopupNice.setOnValidateListener(choice -> {
            if (choice) {
                // Runs only on a yes answer; a no leaves the category and the list untouched.
                QueryExecutor.delete(categ);
                refreshList();
                windowManager.notifyConfigUpdate(102);
            }
        });
        yesNoPopupNice.show(getActivity());
    }

    private PerformedClickListener onClickAddCategArticle = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View view) {
            // Passing null asks the subclass for a popup that creates a new category; a save
            // refreshes the list and sends update 102.
            PopupManageCategArticle popupManageCategArticle = getPopupManageCategArticle(null);
            popupManageCategArticle.setOnSaveListener(categ ->  {
                ConfigHandleCategArticle.this.refreshList();
                windowManager.notifyConfigUpdate(102);
            });
            popupManageCategArticle.show(activity);
        }
    };

    @Override
    public void onResume() {
        if (mRCHandler == null)
            mRCHandler = new HandleCategHandler(handlerListener);

        // Registration happens on every resume, and onPause must follow with the matching
        // unregister of the same handler.
        RoverCashMessageService.getInstance().register(mRCHandler);
    }

    /**
     * Unregisters the handler that onResume registered.
     */
    public void onPause() {
        RoverCashMessageService.getInstance().unregister(mRCHandler);
    }


    protected abstract PopupManageCategArticle getPopupManageCategArticle(LMBCategArticle selectedCategArticle);

    /**
     * Routes IMAGE_CATEG messages to refreshListElements, which the handler reaches through this
     * listener.
     */
    private CategHandlerListener handlerListener = new CategHandlerListener() {
        @Override
        public void doRefreshElements() {
            refreshListElements();
        }
    };

    private interface CategHandlerListener {
        void doRefreshElements();
    }

    private static class HandleCategHandler extends MSHandler {

        /**
         * Held as an interface so the static handler calls back through the listener rather than
         * through a direct outer-class field.
         */
        private CategHandlerListener handlerListener;

        public HandleCategHandler(CategHandlerListener handlerListener) {
            // The handler only subscribes to IMAGE_CATEG messages, the single code handled below.
            super(ConfigHandleCategArticle.class, new int[]{MSMasks.IMAGE_CATEG});
            this.handlerListener = handlerListener;
        }

        @Override
        public void handle(Message msg) {
            // Any message code other than IMAGE_CATEG is ignored.
            switch (msg.what) {
                case MSMasks.IMAGE_CATEG:
                    handlerListener.doRefreshElements();
                    break;
            }
        }
    }
}
