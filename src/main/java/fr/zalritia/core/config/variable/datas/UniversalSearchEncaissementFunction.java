/*
 * Loads the search functions configured in the PAIMENT_SCAN_RAPIDE array and decides which of them
 * accept a scanned code. completeLoad skips inactive entries and asks an instantiator supplied by
 * AppBridge to build each subclass from its class name and its criteres object. load() keeps the
 * resulting list in a static cache that getFunctions fills on first use. Each constructor turns
 * criteres into allowed lengths and prefixes, which fillCondition checks before a caller runs
 * execute.
 */
package fr.zalritia.core.config.variable.datas;

import android.app.Activity;

import fr.zalritia.core.appBridge.AppBridge;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UniversalSearchEncaissementFunction {

    /**
     * Keys read from each configuration entry and from its criteres object.
     */
    public static final String FONCTION = "fonction";
    public static final String ACTIF = "actif";
    public static final String CRITERES = "criteres";
    public static final String SIZES = "sizes";
    public static final String PREFIXES = "prefixes";

    /**
     * Kept as strings because fillCondition compares them with the barcode length converted to a
     * string.
     */
    protected List<String> sizes;
    protected List<String> prefixes;
    /**
     * Shared cache set by load(); it stays in place until load() is called again.
     */
    private static List<UniversalSearchEncaissementFunction> searchFonctions;

    public abstract void execute(Activity activity, String value, InternListener searchEncaissementActivity);

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Each array item is read separately; an item that throws is printed and skipped instead of
     * aborting the constructor.
     */
    public UniversalSearchEncaissementFunction(JSONObject criteres) {
        JSONArray jsonSize = GetterUtil.getJsonArray(criteres, SIZES);
        sizes = new ArrayList<>();
        for (int i = 0; i < jsonSize.length(); i++) {
            try {
                sizes.add(GetterUtil.getString(jsonSize.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray jsonPrefixes = GetterUtil.getJsonArray(criteres, PREFIXES);
        prefixes = new ArrayList<>();
        for (int i = 0; i < jsonPrefixes.length(); i++) {
            try {
                prefixes.add(GetterUtil.getString(jsonPrefixes.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The length must be listed, and then, if there are prefixes, one of them must match. With
     * sizes [13] and prefixes [20, 21], a 13-digit code starting with 21 passes and a 12-digit
     * code fails whatever its prefix. An empty sizes list matches nothing.
     */
    public boolean fillCondition(String barcode) {
        if (sizes.contains(GetterUtil.getString(barcode.length()))) {
            if (prefixes.isEmpty()) {
                return true;
            } else {
                for (String prefixe : prefixes) {
                    if (barcode.startsWith(prefixe)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Loads only on the first call; later calls return the same list.
     */
    public static List<UniversalSearchEncaissementFunction> getFunctions(){
        if (searchFonctions == null){
            load();
        }
        return searchFonctions;
    }

    /**
     * Replaces the cache with the loaded list and drops the comments and errors.
     */
    public static void load() {
        searchFonctions = completeLoad().getFunctions();
    }

    /**
     * Builds a fresh list without touching the cache and also returns per-entry notes and error
     * messages.
     */
    public static ResultLoad completeLoad(){
        ResultLoad result = new ResultLoad();
        List<UniversalSearchEncaissementFunction> searchFonctions = new ArrayList<>();
        List<String> commentaires = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        JSONArray jsonArray = RoverCashVariableInstance.PAIMENT_SCAN_RAPIDE.get();
        if (jsonArray.length() > 0) {
            // The instantiator is fetched only when the array has at least one entry.
            IUniversalSearchEncaissementInstanciator interln = AppBridge.activityBridge().getUniversalSearchEncaissementInstanciator();
            for (int i = 0; i < jsonArray.length(); i++) {
                String functionClassName = null;
                try {
                    JSONObject jsonFonction = jsonArray.getJSONObject(i);
                    functionClassName = GetterUtil.getString(jsonFonction, FONCTION);

                    // An entry without actif counts as active; an entry with actif is active only
                    // when the value is 1.
                    if (jsonFonction.has(ACTIF) && GetterUtil.getInt(jsonFonction, ACTIF) != 1) {
                        commentaires.add(functionClassName + " n'est pas actif : " + jsonFonction);
                        continue;
                    }
                    JSONObject criteres = GetterUtil.getJson(jsonFonction, CRITERES);
                    // Dots in the class name become underscores before instantiation, e.g. a.b.C
                    // becomes a_b_C.
                    searchFonctions.add(interln.instanciate(functionClassName.replace(".", "_"), criteres));
                } catch (Exception e) {
                    String msg = e.getMessage();
                    Log_Dev.general.e(UniversalSearchEncaissementFunction.class, "load", "ERREUR : " + msg);
                    errors.add(msg);
                }
            }
            // Added only when the array has entries.
            commentaires.add(searchFonctions.size() + " functions chargées.");
        }
        result.functions = searchFonctions;
        result.commentaires = commentaires;
        result.errors = errors;
        return result;
    }

    /**
     * Has the same method set as UniversalSearchEncaissementListener but is a separate type, so an
     * implementation of one is not accepted where the other is expected.
     */
    public interface InternListener {
        void afficheMessage(int msgResId, Object... params);

        void afficheMessage(String title, String msg);

        void onNothingFound();

        void onDone();

        void onPoleSelected(LMBPolePeripherique.PoleSelectionResult poleSelectionResult);

        void onNeedPaymentDevice();

        void onDeviceSelected(WithIdentification device);

        void onDeviceFailedToSelect(WithIdentification device);

        void onPaymentToAdd(Reglement payment);
    }

    /**
     * completeLoad assigns these fields directly.
     */
    public static class ResultLoad{
        private List<UniversalSearchEncaissementFunction> functions = new ArrayList<>();
        private List<String> commentaires = new ArrayList<>();
        private List<String> errors = new ArrayList<>();

        public List<UniversalSearchEncaissementFunction> getFunctions() {
            return functions;
        }

        public List<String> getCommentaires() {
            return commentaires;
        }

        public List<String> getErrors() {
            return errors;
        }
    }

    /**
     * Provided through AppBridge; it receives the converted class name and the criteres object,
     * and anything it throws is caught per entry by completeLoad.
     */
    public interface IUniversalSearchEncaissementInstanciator {
        UniversalSearchEncaissementFunction instanciate(String className, JSONObject criteres) throws Exception;
    }
}
