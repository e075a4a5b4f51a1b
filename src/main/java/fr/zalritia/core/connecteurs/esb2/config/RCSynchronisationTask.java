/*
 * Pushes the local catalogue, clients and validated sales out as events, after stopping the daemon
 * and before restarting it. doInBackground queues the enterprise configuration as an UPDATE, then
 * walks a fixed list of tables through addToQueue, then queues the favourites as an UPDATE. Each
 * addToQueue call builds an ElementToSynchronize, which reads its table in pages of LIMIT rows,
 * can pass each page through a ModelWithSuppInfo callback, and calls send(CREATE) on every
 * resulting model. Once the background work ends, onPostExecute restarts the daemon, starts an
 * image sender for every article photo and notifies the listener.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.images.LMBImageSender;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEntrepriseConfigurations;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RCSynchronisationTask extends RCAsyncTask<Void, Void, List<LMBEventMaker>> {
    private static final int LIMIT = 100;
    /**
     * Post-incremented by every addToQueue call, so LMBVendeur gets 1, LMBCategArticle 2, and so
     * on in call order.
     */
    private int priority = 1; // on defini les tables en ajout suivant cette priorité
    private OnDataSendingTask listener;

    protected RCSynchronisationTask(OnDataSendingTask listener) {
        super("Synchronisation RC");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The daemon stays stopped for the whole background run and is restarted only in
        // onPostExecute.
        LMBDaemonManager.getInstance().stop();
    }

    @Override
    protected List<LMBEventMaker> doInBackground(Void... params) {
        ArrayList<LMBEventMaker> list = new ArrayList<>();
        // The configuration is queued before any table and the favourites after all of them, so
        // these two UPDATE events bracket the CREATE events.
        ConnecteurManager.queueIn(new LMBEntrepriseConfigurations(), LMBEvent.Type.UPDATE);

        addObjectsToQueue();//Synchronisation de toutes les tables

        ConnecteurManager.queueIn(ListFavorisHolder.getInstance(), LMBEvent.Type.UPDATE);
        return list;
    }

    /**
     * Order matters: reference tables come before articles, and articles whose statut_declinaison
     * is not 1 come before the declinaison groups, which come before articles whose
     * statut_declinaison is 1. Client categories come before clients, and validated sales come
     * last.
     */
    protected void addObjectsToQueue() {
        addToQueue(LMBVendeur.class);
        addToQueue(LMBCategArticle.class);
        addToQueue(LMBConstructeur.class);
        addToQueue(LMBCaracteristique.class);
        addToQueue(LMBTaxe.class);

        addToQueue(LMBArticle.class, "statut_declinaison != 1");
        addToQueue(LMBDeclinaisonGroupe.class);
        addToQueue(LMBArticle.class, "statut_declinaison = 1");

        // For stock-managed articles, each page of up to 100 is replaced by a single partial
        // inventory owned by VENDEUR_SYSTEM, with one line per article holding its current stock,
        // so one inventory is sent per page instead of the articles themselves.
        addToQueue(LMBArticle.class, "gestion_stock = '1'", new ModelWithSuppInfo() {
            @Override
            public <T extends LMBMetaModel> List<T> addSuppInfos(List<T> models) {
                LMBInventaire inventaire = new LMBInventaire(VendeurHolder.VENDEUR_SYSTEM, "", LMBInventaire.Type.PARTIEL);
                List<LMBInventaireLine> invLines = new ArrayList<>();
                for (T model : models) {
                    LMBArticle article = (LMBArticle) model;
                    invLines.add(new LMBInventaireLine(-1L, article, article.getStock()));
                }


                // id_inventaire is set to -1, matching the -1L id given to each line above.
                inventaire.setData("id_inventaire", -1);
                inventaire.setInvLines(invLines);
                inventaire.setDone();
                // The unchecked cast is accepted because queue only handles the elements as
                // LMBMetaModel.
                return Collections.singletonList((T) inventaire);
            }
        });

        addToQueue(LMBClientCategorie.class);
        addToQueue(Client.class);
        // The enum constant's string form is quoted into the where clause.
        String status = String.valueOf(LMBVente.VenteStatus.validee);
        addToQueue(LMBVente.class, "vente_statut = '" + status + "'", new ModelWithSuppInfo() {
            @Override
            public <T extends LMBMetaModel> List<T> addSuppInfos(List<T> models) {
                for (T model : models) {
                    // Each validated sale is flagged with no_stock_move = 1 before it is sent; the
                    // page is returned with the same elements.
                    model.setData("no_stock_move", 1);
                }
                return models;
            }
        });
    }

    @Override
    protected void onPostExecute(List<LMBEventMaker> results) {
        LMBDaemonManager.getInstance().restart();

        // All photo rows are loaded in a single unpaged select, and each one gets its own
        // asynchronous sender.
        List<LMBArticlePhoto> aPhotos = UIFront.getListOf(new LMBSimpleSelect(LMBArticlePhoto.class));

        for (LMBArticlePhoto aPhoto : aPhotos) {
            new LMBImageSender(aPhoto).executeAsync();
        }

        listener.onSuccess();
    }

    protected <T extends LMBMetaModel> void addToQueue(Class<T> meta) {
        // Delegates with an empty where clause and no callback.
        addToQueue(meta, "");
    }

    protected <T extends LMBMetaModel> void addToQueue(Class<T> meta, String whereClause) {
        addToQueue(meta, whereClause, null);
    }

    protected <T extends LMBMetaModel> void addToQueue(Class<T> meta, String whereClause, ModelWithSuppInfo modelWithSuppInfo){
        // Synchronises the whole table before returning, so the call order in addObjectsToQueue is
        // the send order.
        new ElementToSynchronize(priority++, meta, whereClause, modelWithSuppInfo).addQueue();
    }


    public interface OnDataSendingTask {
        void onSuccess();
    }

    /**
     * Receives one page of models and returns the list that is actually sent, which may differ in
     * size and type, as the inventory callback shows.
     */
    interface ModelWithSuppInfo {
        <T extends LMBMetaModel> List<T> addSuppInfos(List<T> models);
    }

    private class ElementToSynchronize {

        private int priority;
        private Class<? extends LMBMetaModel> meta;
        private String whereClause;
        private ModelWithSuppInfo modelWithSuppInfo;

        public ElementToSynchronize(int priority, Class<? extends LMBMetaModel> meta, String whereClause) {
            this(priority, meta, whereClause, null);
        }
        public ElementToSynchronize(int priority, Class<? extends LMBMetaModel> meta, String whereClause, ModelWithSuppInfo modelWithSuppInfo) {
            this.priority = priority;
            this.meta = meta;
            this.whereClause = whereClause;
            this.modelWithSuppInfo = modelWithSuppInfo;
        }

        private <T extends LMBMetaModel> List<T> getList(int page) {
            return UIFront.getListOf(new LMBSimpleSelect(meta, whereClause, page, "", "", LIMIT));
        }

        /**
         * Reads the static PRIMARY and SQL_TABLE fields of the model class by reflection and asks
         * for the highest primary key. For static fields the object passed to get is ignored. Any
         * exception, such as a missing field or a failed query, is logged and gives 0, and a
         * result of 0 means the table is skipped.
         */
        private <T extends LMBMetaModel> int getMaxIndex(Class<T> meta) {
            try {
                Field field = meta.getDeclaredField("PRIMARY");
                Field tablefield = meta.getDeclaredField("SQL_TABLE");
                return GetterUtil.getInt(QueryExecutor.rawSelectValue("SELECT MAX(" + field.get(meta) + ") FROM " + tablefield.get(meta)));
            } catch (Exception e) {
                Log_Dev.init.e(RCSynchronisationTask.class, "getMaxIndex", e);
            }
            return 0;
        }

        private <T extends LMBMetaModel> int getNbPages() {
            int maxIndex = getMaxIndex(meta);
            // Pages are sized by the highest key, not by a row count: a max of 250 gives 250/100+1
            // = 3 pages, a max of 99 gives 1, and 0 gives none.
            return (maxIndex == 0) ? 0 : maxIndex / LIMIT + 1;
        }

        private void addQueue() {
            int nbPages = getNbPages();
            // Pages are numbered from 1 up to and including nbPages.
            for (int page = 1; page < nbPages + 1; page++) {
                List<? extends LMBMetaModel> list = getList(page);
                if (modelWithSuppInfo != null) {
                    // The callback's result replaces the page.
                    list = modelWithSuppInfo.addSuppInfos(list);
                }
                queue(list);
            }
        }

        private <T extends LMBMetaModel> void queue(List<T> data) {
            for (LMBMetaModel tmpData : data) {
                // The CREATE event type is used for every table.
                tmpData.send(LMBEvent.Type.CREATE);
            }
        }
    }
}
