/*
 * Holds static configuration helpers: the DEFAULT_CONFIG fallback table that MappingManager reads
 * for unset global preferences, the JSON keys for company details, and the editing of the
 * favourite-article list. Every favourites change follows the same sequence: update the list in
 * ListFavorisHolder, send it to LMB, then replace the whole articles_favoris table by deleting all
 * rows and inserting a copy of the list. getCompanyInfos and isDemoModeActivated read the current
 * configuration and the active profile.
 */
package fr.zalritia.core.config;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RoverCashConfig {

    /**
     * Filled once in the static block below; MappingManager.getValue returns these strings when a
     * preference key has no stored value, so they are text, e.g. "-1" for "caisse_state".
     */
    public static final Map<String, String> DEFAULT_CONFIG;

    /**
     * Field names of the JSON object built by getCompanyInfos.
     */
    public static final String LIB = "lib";
    public static final String ADRESSE = "adresse";
    public static final String CP = "cp";
    public static final String VILLE = "ville";
    public static final String EMAIL = "email";
    public static final String TEL = "tel";
    public static final String SITE_INTERNET = "site_internet";
    public static final String SIRET = "siret";
    public static final String COUNTRY = "pays";
    public static final String COMPANY_TVA = "tva";
    public static final String CODE_APE = "code_ape";

    public static final String CONFIG_NODE = "configurations";
    public static final String CONFIG_KEY = "cle";
    public static final String CONFIG_VALUE = "valeur";
    public static final String CONFIG_REBOOT = "reboot";

    /**
     * Built when the class is first loaded, from the app's external folder path.
     */
    private static final String DEBUG_FILE = AppFileStorage.getAppExternalFolderPath() + File.separator + "debug";

    static {
        DEFAULT_CONFIG = new HashMap<>();
        DEFAULT_CONFIG.put("caisse_state", "-1");
        DEFAULT_CONFIG.put("current_caisse_id", "-1");
        DEFAULT_CONFIG.put("current_caisse_devise_id", "1");
        DEFAULT_CONFIG.put("caisse_state_date", "");
        DEFAULT_CONFIG.put("fidelite_consommation_reduction_immediate", "[]");
        DEFAULT_CONFIG.put("id_tarif", "0");
        DEFAULT_CONFIG.put("stock1", "Stock");
        DEFAULT_CONFIG.put("stock2", "");
        DEFAULT_CONFIG.put("stock3", "");
        DEFAULT_CONFIG.put("stock4", "");
        DEFAULT_CONFIG.put("stock5", "");
        DEFAULT_CONFIG.put("app_has_been_reseted", "0");
        DEFAULT_CONFIG.put("caisse_encaissement_libre_active", "1");
        DEFAULT_CONFIG.put("app_sync_mode", "app_sync_mode_synchronised");
        DEFAULT_CONFIG.put("terminal_libelle", "");
    }


    /**
     * Returns false if the article is already a favourite. Otherwise appends it with ordre 1 on an
     * empty list or else the current maximum plus one; e.g. orders 1,2,3 give the new one 4.
     */
    public static boolean addFavoris(LMBArticle article) {
        List<LMBFavoris> refreshHolder = ListFavorisHolder.getInstance().getList();
        // A missing list is treated as empty, so the first favourite gets ordre 1.
        if (refreshHolder == null) refreshHolder = new ArrayList<>(1);
        int iMax = -1;
        for (LMBFavoris fav : refreshHolder) {
            // Matching is by the stored id_article against the article's key value.
            if (fav.getDataAsLong("id_article") == article.getKeyValue()) {
                return false;
            }
            int ordre = fav.getDataAsInt("ordre");
            if (ordre > iMax) {
                iMax = ordre;
            }
        }

        LMBFavoris favoris = new LMBFavoris();
        favoris.setData("id_article", article.getKeyValue());
        favoris.setData("ordre", iMax == -1 ? 1 : iMax + 1);
        refreshHolder.add(favoris);
        ListFavorisHolder.getInstance().setList(refreshHolder);
        ListFavorisHolder.sendToLmb();
        // Deletes every row and reinserts the whole list, passing a copy so the insert gets its
        // own list.
        QueryExecutor.rawQuery("DELETE FROM articles_favoris");
        QueryExecutor.insertList(new ArrayList<>(refreshHolder));

        return true;
    }

    /**
     * Replaces all favourites with the given articles in their given order, numbering ordre from
     * 1; e.g. three articles get 1, 2 and 3, and an empty list leaves no favourites.
     */
    public static void replaceListFavoris(List<LMBArticle> articles) {
        List<LMBFavoris> refreshHolder = new ArrayList<>();
        int iMax = 1;

        for (LMBArticle article : articles) {
            LMBFavoris favoris = new LMBFavoris();
            favoris.setData("id_article", article.getKeyValue());
            favoris.setData("ordre", iMax);
            refreshHolder.add(favoris);
            iMax++;
        }
        ListFavorisHolder.getInstance().setList(refreshHolder);
        ListFavorisHolder.sendToLmb();
        QueryExecutor.rawQuery("DELETE FROM articles_favoris");
        QueryExecutor.insertList(new ArrayList<>(refreshHolder));
    }

    public static boolean deleteFavoris(LMBArticle article) {
        List<LMBFavoris> refreshHolder = ListFavorisHolder.getInstance().getList();
        // With no list there is nothing to delete, so false is returned.
        if (refreshHolder == null) return false;
        int idx = -1;
        // The loop does not stop at a match, so if an article appears more than once the last
        // index is kept and only that entry is removed.
        for (int i = 0, refreshHolderSize = refreshHolder.size(); i < refreshHolderSize; i++) {
            LMBFavoris fav = refreshHolder.get(i);
            if (fav.getDataAsLong("id_article") == article.getKeyValue()) {
                idx = i;
            }
        }

        if (idx != -1) {
            // The remaining entries keep their ordre values; e.g. removing ordre 2 from 1, 2, 3
            // leaves 1 and 3.
            refreshHolder.remove(idx);
            ListFavorisHolder.getInstance().setList(refreshHolder);
            ListFavorisHolder.sendToLmb();
            QueryExecutor.rawQuery("DELETE FROM articles_favoris");
            QueryExecutor.insertList(new ArrayList<>(refreshHolder));
            return true;
        }

        return false;
    }

    /**
     * Reads the company fields through MappingManager and returns them under the LIB to CODE_APE
     * keys; org.json's put drops a key whose value is null, so unset fields are absent rather than
     * empty.
     */
    public static JSONObject getCompanyInfos(Context activity) {
        JSONObject infos = new JSONObject();
        MappingManager mappingManager = MappingManager.getInstance();
        String lib = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_NAME);
        String adresse = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS);
        String cp = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_CP);
        String ville = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_CITY);
        String pays = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY);
        String email = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_MAIL);
        String tel = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_PHONE);
        String siteInternet = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_WEBSITE);
        String siret = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET);
        String tva = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_TVA);
        String codeApe = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_APE);

        // With no SIRET the company counts as in creation: both siret and tva are replaced by the
        // localized company_in_creation text, so any stored TVA number is then not reported.
        if(StringUtils.isEmpty(siret)) {
            String in_creation = CommonsCore.getResourceString(activity, R.string.company_in_creation);
            siret = in_creation;
            tva = in_creation;
        }

        try {
            infos.put(LIB, lib);
            infos.put(ADRESSE, adresse);
            infos.put(CP, cp);
            infos.put(VILLE, ville);
            infos.put(EMAIL, email);
            infos.put(TEL, tel);
            infos.put(SITE_INTERNET, siteInternet);
            infos.put(SIRET, siret);
            infos.put(COMPANY_TVA, tva);
            infos.put(COUNTRY, pays);
            infos.put(CODE_APE, codeApe);
        } catch (JSONException e) {
            String message = e.getMessage();
        }
        return infos;
    }

    public static boolean isDemoModeActivated() {
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
        // With no active profile, demo mode counts as off.
        if (profile == null) return false;

        return profile.isDemo();
    }
}
