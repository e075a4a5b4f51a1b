/*
 * Keeps the favourite articles as an in-memory list, loaded from the database when the shared
 * instance is first created and replaced through setList, which re-sorts it by the ordre field.
 * Entries are found by list position or by their id_article value, and a separately stored current
 * id drives getCurrent. As an event maker, the whole list is turned into a JSON array string under
 * the articles_favoris key, and sendToLmb queues the shared instance as an update only when the
 * active profile answers isLMBProfile.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListFavorisHolder implements ListHolder<LMBFavoris>, LMBEventMaker {

    /**
     * The empty initial list is replaced by the constructor's query as soon as the instance is
     * built.
     */
    private List<LMBFavoris> list = new ArrayList<>(0);


    private ListFavorisHolder(){
        // Rows come back ordered by id_article cast to an integer, so the first list is in numeric
        // article order, not ordre order; only setList sorts by ordre.
        list = UIFront.getListOf(new LMBSimpleSelect(LMBFavoris.class, "", -1, "CAST(articles_favoris.id_article AS INTEGER)"));
    }

    /**
     * Created on the first getInstance call; after resetInstance the next call builds a new holder
     * and queries the favourites again.
     */
    private static ListFavorisHolder SINGLETON;

    public static ListFavorisHolder getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new ListFavorisHolder();
        }
        return SINGLETON;
    }

    public static void resetInstance() {
        SINGLETON = null;
    }

    /********************************* Implémentation ListHolder ******************************************************/
    @Override
    public List<LMBFavoris> getList() {
        return list;
    }

    /**
     * Returns the article ids in the list's current order, one per favourite, duplicates included.
     */
    public List<Long> getIdsList(){
        List<Long> result = new ArrayList<>(list.size());
        for (LMBFavoris favorisIndex : list) {
            result.add(favorisIndex.getDataAsLong("id_article"));
        }
        return result;
    }

    /**
     * Going through getInstance means this may trigger the initial database load before the event
     * is queued.
     */
    public static void sendToLmb(){
        if(ProfileHolder.getInstance().getActiveProfile().isLMBProfile()){
            ConnecteurManager.queueIn(ListFavorisHolder.getInstance(), LMBEvent.Type.UPDATE);
        }
    }

    /**
     * The given list is sorted in place and kept by reference, so the caller's list is reordered
     * and later changes to it show up here.
     */
    @Override
    public void setList(List<LMBFavoris> list) {
        this.list = list;
        Collections.sort(this.list, new FavorisOrderComparator());
    }

    /**
     * The argument is a list position, not an article id; an out-of-range position throws.
     */
    @Override
    public LMBFavoris get(int id) {
        return list.get(id);
    }

    @Override
    public LMBFavoris getById(long id) {
        // Linear scan that returns the first favourite whose id_article matches, or null when none
        // does.
        for (LMBFavoris elem : list) {
            if (elem.getDataAsLong("id_article") == id) return elem;
        }
        return null;
    }

    /**
     * Starts at -1, the same value as INVALID_DEFAULT_ID, so getCurrent finds nothing until an id
     * is set, unless a favourite has id_article -1.
     */
    private long id = -1L;

    @Override
    public void setCurrentId(long id) {
        this.id = id;
    }

    @Override
    public long getCurrentId() {
        return id;
    }

    /**
     * Returns true as soon as one entry's id_article equals the article's key; a null or empty
     * list gives false.
     */
    public boolean isFavoris(LMBArticle article) {
        boolean r = false;
        if(list != null && !list.isEmpty()) {
            int total = this.list.size();
            for (int i = 0; i < total; i++) {
                if (list.get(i).getDataAsLong("id_article") == article.getKeyValue()) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    @Override
    public LMBFavoris getCurrent() {
        return getById(getCurrentId());
    }

    /**
     * Orders favourites by ascending ordre, e.g. ordre 2 before ordre 5; equal values return 0, so
     * the list sort keeps their existing relative order.
     */
    public static class FavorisOrderComparator implements Comparator<LMBFavoris> {

        @Override
        public int compare(LMBFavoris o1, LMBFavoris o2) {
            long ordre1 = o1.getDataAsLong("ordre");
            long ordre2 = o2.getDataAsLong("ordre");
            if(ordre1 < ordre2){
                return -1;
            }
            else if(ordre1 > ordre2){
                return 1;
            }
            return 0;
        }
    }

    private static final String EVT_ARTICLES_FAVORIS = "articles_favoris";

    /********************************* Implémentation LMBEventMaker ***************************************************/
    @Override
    public String getRefLmb() { return ""; } // Singleton
    @Override
    public String getEvtModelName() { return EVT_ARTICLES_FAVORIS; }

    @Override
    public int getIdRefType() { return -1; } // Singleton

    /**
     * Two favourites with ordre 1 on article 10 and ordre 2 on article 7 give
     * [{"ordre":1,"id_article":10},{"ordre":2,"id_article":7}]; values are inserted as returned by
     * getDataAsString, without quotes.
     */
    @Override
    public Map<String, Object> getParams() {
        HashMap<String, Object> result = new HashMap<>();
        String json= "[";
        for (LMBFavoris favoris : getList()) {
            json += "{\"ordre\":"+favoris.getDataAsString("ordre")+",\"id_article\":"+favoris.getDataAsString("id_article")+"},";
        }
        // Drops the trailing comma left by the loop; with no favourites the string is just "[" and
        // is kept, giving "[]".
        json = json.length() > 1 ? json.substring(0, json.length()-1) : json;
        json+= "]";
        result.put(EVT_ARTICLES_FAVORIS, json);
        return result;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }


}
