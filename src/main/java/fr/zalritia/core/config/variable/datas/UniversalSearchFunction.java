/*
 * Loads the search functions described by the JSON array held in PANIER_SCAN_RAPIDE and keeps them
 * in a static list. getFunctions loads on first use. load first registers a listener on that
 * variable, so any later set rebuilds the list, and then runs completeLoad. completeLoad turns
 * each active array entry into an instance through the instanciator supplied by AppBridge, and
 * gathers notes and error messages in a ResultLoad. Each loaded function reports what it finds or
 * does through the InternListener given to execute.
 */
package fr.zalritia.core.config.variable.datas;

import android.app.Activity;

import fr.zalritia.core.appBridge.AppBridge;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UniversalSearchFunction {

    /**
     * Keys read from each array entry: FONCTION gives the name passed to the instanciator, ACTIF
     * disables the entry when present and not 1, and CRITERES is the object handed to the new
     * function.
     */
    public static final String	FONCTION	= "fonction";
    public static final String	ACTIF		= "actif";
    public static final String	CRITERES	= "criteres";
    public static final String	SIZE		= "size";
    public static final String	PREFIX		= "prefix";

    public static String ARTICLE_CODE_BARRE_CLASSNAME;

    private static List<UniversalSearchFunction> searchFonctions;

    public static List<UniversalSearchFunction> getFunctions(){
        if(searchFonctions == null){
            load();
        }
        return searchFonctions;
    }

    public static List<UniversalSearchFunction> load(){
        // The variable keeps a single listener, so each call to load replaces this runnable
        // instead of adding another; every set of the variable triggers one reload, which
        // registers itself again.
        RoverCashVariableInstance.PANIER_SCAN_RAPIDE.addVariableSetListener(new Runnable() {
            @Override
            public void run() {
                searchFonctions = load();
            }
        });
        searchFonctions = completeLoad().getFunctions();
        return searchFonctions;
    }

    public static ResultLoad completeLoad(){
        ResultLoad res = new ResultLoad();
        List<UniversalSearchFunction> functions = new ArrayList<>();
        List<String> commentaires = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        // An empty array only logs a warning and yields a result whose three lists are all empty.
        JSONArray jsonFunctions = RoverCashVariableInstance.PANIER_SCAN_RAPIDE.get();
        if (jsonFunctions.length() > 0) {
            IUniversalSearchInstanciator intanciator = AppBridge.activityBridge().getUniversalSearchInstanciator();

            for (int i = 0; i < jsonFunctions.length(); i++) {
                try {
                    JSONObject function = jsonFunctions.getJSONObject(i);
                    String fonction = GetterUtil.getString(function, FONCTION);
                    // An entry without ACTIF counts as active; with ACTIF it loads only when the
                    // value is 1, so 0 or 2 sends it to the notes.
                    if(function.has(ACTIF) && GetterUtil.getInt(function, ACTIF)!=1){
                        commentaires.add(fonction+" n'est pas actif : "+function);
                    }else{
                        JSONObject criteres = GetterUtil.getJson(function, CRITERES);
                        // Dots in the name become underscores before lookup, so "a.b" is requested
                        // as "a_b".
                        functions.add(intanciator.instanciate(fonction.replace(".", "_"), criteres));
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    Log_Dev.general.e(UniversalSearchFunction.class, "load", "ERREUR : " + message);
                    errors.add(message);
                }
            }
            // For example, three entries with one inactive and one failing give the inactive note
            // followed by "1 functions chargées.".
            commentaires.add(functions.size()+" functions chargées.");
        } else {
            Log_Dev.article.e(UniversalSearchFunction.class, "completeLoad", "Attention, la recherche universelle est vide");
        }
        res.functions = functions;
        res.commentaires = commentaires;
        res.errors = errors;
        return res;
    }

    /**
     * The criteres object is not read here; subclasses receive it through this constructor.
     */
    public UniversalSearchFunction(JSONObject criteres){

    }

    public abstract boolean fillCondition(String query);

    public abstract void execute(Activity activity, LMDocument.SourceAddArticle sourceAddArticle, InternListener listener);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static class ResultLoad{
        private List<UniversalSearchFunction> functions = new ArrayList<>();
        private List<String> commentaires = new ArrayList<>();
        private List<String> errors = new ArrayList<>();

        public List<UniversalSearchFunction> getFunctions() {
            return functions;
        }

        public List<String> getCommentaires() {
            return commentaires;
        }

        public List<String> getErrors() {
            return errors;
        }
    }

    public interface InternListener{
        void onCouponApplied();
        void afficheMessage(int resStringTitle, Object... resArgument);
        void onArticlesFound(List<LMBArticle> articles);
        void onArticleToAdd(LMBArticle article, BigDecimal quantity);
        void executeClassicSearch(String query);

        LMDocument.SourceAddArticle getSourceAddArticle();

        void onArticleAdded(long docItemID);

        void onDone();

        void onClientAdded(Client newClient);

        void onNothingFound();
    }

    public interface IUniversalSearchInstanciator {
        UniversalSearchFunction instanciate(String fonction, JSONObject criteres) throws Exception;
    }

}
