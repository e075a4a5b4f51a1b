package fr.zalritia.core.model.utils;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.LessThanValuable;
import fr.zalritia.core.query.MoreThanValuable;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.task.RCAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Utilitaire relatif aux catégories.
 */
public class CategArticleUtils {

    /**
     * Jointure entre les articles et leurs catégories associées.
     */
    public static final String JOIN_TABLE = "articles INNER JOIN articles_categories ON articles.id_article = articles_categories.id_article INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie ";

    private static final String ORDER_GENERAL_ORDER_BY_CLAUSE = "catalogue_categories.ordre_general ASC";

    public interface taskListener{
        void onStart();
        void onEnded();
    }

    public static void recalculerTout(final taskListener listener) {
        recalculerTout(listener, true);
    }

    public static void recalculerTout(final taskListener listener, boolean orderGeneralStandard) {
        // Under the LMB profile, onEnded is called without onStart, so listeners must not expect
        // the calls to come in pairs.
        if(ProfileHolder.isActiveProfileLMB()){
            //En profil LMB, on ne calcule pas les arbres.
            if(listener != null) listener.onEnded();
            return;
        }

        if(listener != null) listener.onStart();

        // Only the first row is read; it is used to check for an unset ordre_general of -1.
        List<LMBCategArticle> categArticleList = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, "", -1, "", "", 1));
        //Recalcul local des profondeurs
        recalculerProfondeurs();

        // Categories are ordered by label first when asked, or when the first category read still
        // has ordre_general -1; the tree is rebuilt only once that ordering has ended.
        if(orderGeneralStandard || (categArticleList != null && !categArticleList.isEmpty() && categArticleList.get(0).getOrdreGeneral() == -1)) {
            final taskListener finalListener = listener;
            orderAllCategByAlpha(new OnOrderEnded() {
                @Override
                public void onEnded() {
                    // The tree task is started from the ordering callback, so left and right
                    // values are computed from the new ordre_general values.
                    new updateCategTreeTask(finalListener).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
                }
            });
        }else{
            new updateCategTreeTask(listener).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        }
    }

    public static List<LMBCategArticle> getLowLevelCategs(Context context) {
        return getLowLevelCategs(context, false);
    }

    public static List<LMBCategArticle> getLowLevelCategs(Context context, boolean withoutFav) {
        List<LMBCategArticle> lowCategs = new ArrayList<>();
        if(!withoutFav || MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED)){
            lowCategs.add(LMBCategArticle.getCategFavoris(context));
        }
        lowCategs.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, "profondeur = 0")));
        return lowCategs;
    }

    public static void recalculerProfondeurs(){
        List<String> categ_parent_ids = new ArrayList<>();
        // Seeding the list with "0" makes the first pass assign depth 0 to every category whose
        // parent id is 0, which are the root categories.
        categ_parent_ids.add("0"); //On indique 0 car c'est la base de tout - cette condition permet de séléctionner que les catégories d'en bas, de profondeur 0
        recalculerProfondeurs(categ_parent_ids, 0);
    }

    /**
     * Breadth-first recursion: each call sets one depth level, then recurses on the ids found at
     * that level; it stops when a level returns no children. A cycle in parent ids would never
     * produce an empty list.
     */
    private static void recalculerProfondeurs(List<String> categ_parent_ids, int currentLevel){
        if(!categ_parent_ids.isEmpty()) {
            // The id list is turned into an SQL IN list by swapping the brackets of List.toString,
            // so ["0","12"] becomes (0, 12).
            QueryExecutor.rawQuery("UPDATE catalogue_categories" +
                    " SET profondeur = " + currentLevel +
                    " WHERE parent_id_catalogue_categorie" +
                    " IN " + categ_parent_ids.toString().replace("[", "(").replace("]", ")"));

            // The children are selected after the UPDATE with the same IN list; they become the
            // parents of the next level, at depth currentLevel + 1.
            List<String> childCategIds = QueryExecutor.rawSelectValues("SELECT id_catalogue_categorie" +
                    " FROM catalogue_categories" +
                    " WHERE parent_id_catalogue_categorie" +
                    " IN " + categ_parent_ids.toString().replace("[", "(").replace("]", ")"));

            recalculerProfondeurs(childCategIds, currentLevel + 1);
        }
    }

    private static class updateCategTreeTask extends RCAsyncTask<Void, Void, Void> {

        private taskListener listener;

        private updateCategTreeTask(taskListener listener){
            super("Update de l'arbre des categs");
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            updateAllCategTree();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(listener != null) {
                listener.onEnded();
            }
        }
    }

    /**
     * Met à jour l'arbre des catégories en entier.
     * Recalcule les valeurs des colonnes d'arbre (gauche et droit) des catégories ayant un ordre général positif,
     * prises dans l'ordre général.
     * Met à jour les catégories en base locale, mais n'envoie pas la TRA au serveur.
     */
    private static void updateAllCategTree(){
        SearchEngine searchEngine = new SearchEngine();
        // Only categories with ordre_general > 0 are numbered, so categories with 0 or -1 keep
        // their old left and right values.
        searchEngine.addFilter(new ColumnFilter("catalogue_categories", "ordre_general", new MoreThanValuable(0)));
        List<LMBCategArticle> activeCateg = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, searchEngine.generateWhereClause(), -1, ORDER_GENERAL_ORDER_BY_CLAUSE));
        updateCategTreeNew(activeCateg);
    }

    /**
     * Calcule l'arbre gauche et l'arbre droit de chaque catégorie de la liste donnée (ordonnée),
     * en fonction de la profondeur de la catégorie précédente et de la suivante, puis enregistre la liste.
     */
    private static void updateCategTreeNew(List<LMBCategArticle> arborescence){
        // Nested-set numbering over a list sorted by ordre_general, where each parent comes before
        // its descendants. Example with root A, child B and sibling C: A gets left 1, B gets left
        // 2 and right 3, A's right becomes 4, C gets left 5 and right 6.
        for(int i = 0; i < arborescence.size(); i++){

            //On récupère la catégorie précécente, la catégorie actuelle et la catégorie suivante à chaque tour de boucle.
            LMBCategArticle previousCateg = i == 0 ? null : arborescence.get(i-1);
            LMBCategArticle currentCateg = arborescence.get(i);
            LMBCategArticle nextCateg = i == arborescence.size()-1 ? null : arborescence.get(i+1);


            /********************************************
             ********* PARTIE DE L'ARBRE GAUCHE *********
             ********************************************/
            if(previousCateg == null){
                //On est sur la première catégorie, l'arbre gauche de celle-ci est donc 1.
               currentCateg.setArbreGauche(1);
            }else if(currentCateg.getProfondeur() == previousCateg.getProfondeur()){
                //On est sur une catagorie de même niveau, on fixe donc la valeur de son arbre gauche.
                currentCateg.setArbreGauche(previousCateg.getArbreDroit()+1);
            }else if(currentCateg.getProfondeur() > previousCateg.getProfondeur()){
                //On est sur une catégorie enfant de la précédente, on incremente son arbre gauche de +1.
                currentCateg.setArbreGauche(previousCateg.getArbreGauche()+1);
            }else{
                //On est sur une catégorie d'un niveau différent à la catégorie courrante, il faut empiler les arbres droits supérieurs.
                int deltaProfondeurToClose = previousCateg.getProfondeur() - currentCateg.getProfondeur();
                //L'arbre gauche courant reçoit l'arbre droit de la catégorie précédente + le delta à décaler + 1.
                currentCateg.setArbreGauche(previousCateg.getArbreDroit()+deltaProfondeurToClose+1);
                // One closing step per level climbed: each ancestor's right becomes its child's
                // right + 1. If the parent is missing from the list, that step changes nothing.
                for(int j = 0; j<deltaProfondeurToClose; j++) {
                    //L'arbre droit de chaque parent reçoit l'arbre droit de son enfant + 1
                    int indexOfParent = previousCateg.getIndexParentInList(arborescence);
                    if (indexOfParent != -1) {
                        LMBCategArticle parentCateg = arborescence.get(indexOfParent);
                        parentCateg.setArbreDroit(previousCateg.getArbreDroit() + 1);
                        previousCateg = parentCateg;
                    }
                }
            }


            /********************************************
             ********* PARTIE DE L'ARBRE DROIT **********
             ********************************************/
            if(nextCateg == null){
                //On est sur la dernière catégorie de la liste, ainsi on incrément son arbre droit de +1 et on empile l'information.
                currentCateg.setArbreDroit(currentCateg.getArbreGauche()+1);
                // The last category closes every open ancestor up to the root.
                updateParentsArbreDroits(currentCateg, arborescence);
            }else if (currentCateg.getProfondeur() == nextCateg.getProfondeur()){
                //La catégorie suivante est de même niveau que la précédente, on ajoute la valeur de l'arbre gauche de +1.
                currentCateg.setArbreDroit(currentCateg.getArbreGauche()+1);
            }else if(currentCateg.getProfondeur() > nextCateg.getProfondeur()){
                //La catégorie suivante est moins profonde : l'arbre droit est l'arbre gauche + 1, les parents sont mis à jour au tour suivant.
                currentCateg.setArbreDroit(currentCateg.getArbreGauche()+1);
            }
        }

        //Une liste locale à jour on enregistre tout ça.
        saveListCategs(arborescence);
    }

    /**
     * Walks up toward the root, setting each parent's right to its child's right + 1. It stops at
     * the first parent not found in the list.
     */
    private static void updateParentsArbreDroits(LMBCategArticle categParent, List<LMBCategArticle> list){
        try{
            //Tant qu'il y a encore un parent, son arbre droit suit celui de son enfant
            while(categParent != null){
                int indexOfParent = categParent.getIndexParentInList(list);
                if(indexOfParent<0){
                    break;
                }
                LMBCategArticle parent = list.get(indexOfParent);
                parent.setArbreDroit(categParent.getArbreDroit() + 1);
                categParent = parent;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void saveListCategs(List<LMBCategArticle> categArticles){
        for (LMBCategArticle categ : categArticles) {
            QueryExecutor.update(categ, false);
        }
    }

    /**
     * Shifts the categories between the old and new positions by one so the moved category can
     * take the freed slot. Moving from 2 to 5 shifts 3 to 5 down to 2 to 4, while moving from 5 to
     * 2 shifts 2 to 4 up to 3 to 5. The boolean flags control whether each bound is included. The
     * moved category itself is not updated here.
     */
    public static void updateCategOrder(int categOldPosition, int categNewPosition){
        int min = Math.min(categOldPosition, categNewPosition);
        int max = Math.max(categOldPosition, categNewPosition);
        boolean augmente = categOldPosition < categNewPosition;
        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new ColumnFilter("catalogue_categories", "ordre_general", new MoreThanValuable(min, augmente)));
        searchEngine.addFilter(new ColumnFilter("catalogue_categories", "ordre_general", new LessThanValuable(max, !augmente)));
        List<LMBCategArticle> categArticles = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, searchEngine.generateWhereClause()));
        if(categArticles != null && !categArticles.isEmpty()){
            for (LMBCategArticle categArticle : categArticles) {
                int order = categArticle.getDataAsInt("ordre_general");
                if(augmente){
                    order = order - 1;
                }else{
                    order = order + 1;
                }
                categArticle.setData("ordre_general", order);
                QueryExecutor.update(categArticle, false);
            }
        }
    }

    /**
     * Remplace une catégorie par une autre : les enfants directs de catagat sont rattachés à egalavar
     * (egalavar, si elle en fait partie, prend le parent de catagat), puis catagat est supprimée.
     *
     * @param catagat la catégorie supprimée
     * @param egalavar la catégorie qui devient le nouveau parent des enfants de catagat
     */
    public static void substituteCateg(LMBCategArticle catagat, LMBCategArticle egalavar){
        for (LMBCategArticle child : catagat.getDirectChildren()){
            // If egalavar is one of catagat's own children, it gets catagat's parent instead, so
            // it cannot become its own parent.
            child.setCategParent(child.getKeyValue() == egalavar.getKeyValue() ? catagat.getCategParentId() : egalavar.getKeyValue());
            child.saveAndSend();
        }
        // The delete happens after the children are moved, so no category is left pointing to a
        // missing parent before the tree is recalculated.
        QueryExecutor.delete(catagat);
        //Un nouveau calcul des arborescences est requis.
        recalculerTout(null);
    }

    /**
     * Returns the ancestor, or the category itself, whose left/right interval contains the given
     * values at the requested depth. It returns null if none exists.
     */
    public static LMBCategArticle getCategParentAtProfondeur(int arbreDroit, int arbreGauche, int profondeur){
        String whereClause = "catalogue_categories.arbre_droit >= "+arbreDroit
                +" AND "
                +"catalogue_categories.arbre_gauche <= "+arbreGauche
                +" AND "
                +"catalogue_categories.profondeur = "+profondeur;

        List<LMBCategArticle> list = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, whereClause));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Récupère la liste des catégories actives à la racine.
     *
     * @return La liste des catégories racines.
     */
    public static List<LMBCategArticle> getRacinesCateg(){
        return UIFront.<LMBCategArticle>getListOf(new LMBSimpleSelect(LMBCategArticle.class,
                "PROFONDEUR = 0 AND actif != 'false' AND actif != 0", "ordre_general ASC ", ""));
    }

    /**
     * Permet de récupérer une categ donnée en paramètre.
     *
     * @param key L'ID de la catégorie.
     * @return LMBCategArticle
     */
    public static LMBCategArticle getCateg(long key){
        return (LMBCategArticle) UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, key));
    }

    /**
     * Permet de récupérer le libellé d'une categorie donnée en paramètre.
     *
     * @param key L'ID de la catégorie.
     * @return Le libellé, ou une chaîne vide si la catégorie n'existe pas.
     */
    public static String getCategLibelle(long key){
        List<HashMap<String, Object>> categ = QueryExecutor.rawSelect("SELECT lib AS categ_lib FROM catalogue_categories WHERE id_catalogue_categorie = " + key);
        // Returns an empty string when the id is unknown.
        return categ.isEmpty() ? "" : categ.get(0).get("categ_lib").toString();
    }

    /**
     * Déclenche la methode permettant de réordonner toute les categories, par rapport au libelle des categorie.
     */
    public static void orderAllCategByAlpha(OnOrderEnded onEnded){
        new OrderingCategTask(onEnded).execute();
    }

    private static class OrderingCategTask extends AsyncTask<Void, Void, Void>{
        private OnOrderEnded onEnded;

        private OrderingCategTask(OnOrderEnded onEnded){
            this.onEnded = onEnded;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Numbering is a depth-first preorder walk by label, so every parent comes before its
            // subtree, as updateCategTreeNew requires.
            List<CategAndChild> categAndChild =  getAllCategAndChildsInAlphaOrder();
            int i = 1;
            for (CategAndChild categandchild : categAndChild) {
                LMBCategArticle categ = categandchild.getCateg();
                categ.setOrdreGeneral(i++);
                QueryExecutor.update(categ, true);
                // order returns the next free number once the whole subtree is numbered, so
                // sibling roots continue the same sequence.
                i = order(categandchild, i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(onEnded != null){
                onEnded.onEnded();
            }
        }
    }

    /**
     * Each child takes i, then its subtree starts at i + 1. The return value is the first number
     * not yet used.
     */
    private static int order(CategAndChild parent, int i){
        List<CategAndChild> children = parent.getCategAndChild();
        for (CategAndChild categAndChild : children) {
            LMBCategArticle categ = categAndChild.getCateg();
            categ.setOrdreGeneral(i);
            QueryExecutor.update(categ, true);
            i = order(categAndChild, i + 1);
        }
        return i;
    }

    public interface OnOrderEnded{
        void onEnded();
    }

    private static class CategAndChild{
        private LMBCategArticle parent;
        private List<CategAndChild> categAndChild;

        /**
         * Building a node loads its whole subtree, which runs one query per category.
         */
        private CategAndChild(LMBCategArticle presta){
            this.parent = presta;
            loadChildren();
        }

        private LMBCategArticle getCateg(){
            return parent;
        }

        private List<CategAndChild> getCategAndChild(){
            return categAndChild;
        }

        private void loadChildren(){
            List<LMBCategArticle> children = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, "parent_id_catalogue_categorie = "+parent.getKeyValue()+" ORDER BY lib ASC"));
            categAndChild = new ArrayList<>();
            for (LMBCategArticle child : children) {
                categAndChild.add(new CategAndChild(child));
            }
        }
    }

    public static List<CategAndChild> getAllCategAndChildsInAlphaOrder(){

        List<LMBCategArticle> firsts = UIFront.getListOf(new LMBSimpleSelect(
                LMBCategArticle.class,
                "profondeur =  0 ORDER BY lib ASC"));
        List<CategAndChild> presta = new ArrayList<>();
        for (LMBCategArticle cat : firsts) {
            presta.add(new CategAndChild(cat));
        }
        return presta;
    }
}
