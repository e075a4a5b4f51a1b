/*
 * Pairs a catalogue mode, autonome or esclave, with a catalogue Version and derives import
 * behaviour from that pair. getListTableWithEsclaveId returns a list of table names chosen by mode
 * and version. processDeleteLiaison passes a CSV reader to DatabaseMaster.deleteLiaisonFromCsv
 * with the table's key column before an import. Instances round-trip through JSON under the keys
 * mode and version. Unreadable JSON falls back to autonome with VERSION_1_1.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import com.opencsv.CSVReader;

import fr.zalritia.core.config.manager.LMBVersionning.Version;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueMode {
    /**
     * The constant names are the strings toJson writes and fromJson reads back through
     * Mode.valueOf, so renaming a constant makes stored values fall back to the default.
     */
    public enum Mode {
        autonome,
        esclave
    }
    private static final String KEY_MODE = "mode";
    private static final String KEY_VERSION = "version";
    private static final Mode DEFAULT_MODE = Mode.autonome;
    /**
     * These defaults are used by the no-argument constructor, by clone(null), by fromJson on any
     * error and by toJson when version is null.
     */
    private static final Version DEFAULT_VERSION = Version.VERSION_1_1;
    private Mode mode;
    private Version version;

    public CatalogueMode() {
        this(DEFAULT_MODE, DEFAULT_VERSION);
    }
    public CatalogueMode(Mode mode, Version version) {
        this.mode = mode;
        this.version = version;
    }

    /**
     * Copies mode and version from another instance into this one, or resets both to the defaults
     * when given null. This lets a caller start from any fresh instance and load a setting that
     * may be absent.
     */
    public void clone(CatalogueMode catalogueMode) {
        if(catalogueMode==null){
            this.mode = DEFAULT_MODE;
            this.version = DEFAULT_VERSION;
        } else {
            this.mode = catalogueMode.getMode();
            this.version = catalogueMode.getVersion();
        }
    }

    public Mode getMode() {
        return mode;
    }

    public Version getVersion() {
        return version;
    }
    /**
     * Fixed presets: esclave with VERSION_1 here, and esclave with VERSION_1_1 below.
     */
    public static CatalogueMode getGLCatalogueMode(){
        return new CatalogueMode(Mode.esclave, Version.VERSION_1);
    }
    public static CatalogueMode getLastEsclaveCatalogueMode(){
        return new CatalogueMode(Mode.esclave, Version.VERSION_1_1);
    }

    /**
     * Autonome mode always yields an empty list. In esclave mode the VERSION_1_1 test is tried
     * first. Only if it fails is the VERSION_1 test tried, which gives the six-table list. A
     * version passing neither test also yields an empty list.
     */
    public List<String> getListTableWithEsclaveId() {
        List<String> ret = new ArrayList<>();
        switch (mode){
            case esclave:
                if(version.isMoreThan(Version.VERSION_1_1, false)){
                    ret.addAll(
                            Arrays.asList(
                                    "articles",
                                    "catalogue_categories",
                                    "catalogue_marques",
                                    "caracs",
                                    "ventes_codes_remises",
                                    "tarifs",
                                    "stocks",
                                    "avis_articles",
                                    "pieces",
                                    "pieces_types",
                                    "articles_valorisations",

                                    "articles_effets",
                                    "catalogue_liaisons_types",
                                    "articles_declinaisons_groupes",
                                    "articles_tarifs_promo",
                                    "articles_photos",
                                    "magasins",
                                    "tiroir_caisses",
                                    "peripheriques_poles",
                                    "tiroir_caisse_motifs_ouverture",
                                    "caisses_terminaux_modes_ouverture",
                                    "reglements_modes",
                                    "reglements_types",
                                    "ventes_motifs_abandon",
                                    "ventes_motifs_retour",
                                    "livraison_modes",
                                    "clients_categories",
                                    "fidelite_programmes",
                                    "fidelite_comptes",
                                    "devises",
                                    "taxes",
                                    "vendeurs",
                                    "impression_tickets_modeles",
                                    "am_campagnes",
                                    "animations_marketing",
                                    "am_conditions_types",
                                    "am_effets_types",
                                    "am_listes",
                                    "am_conditions_groupes",
                                    "am_conditions",
                                    "am_effets_groupes",
                                    "am_effets",
                                    "permissions"
                            )
                    );
                } else if(version.isMoreThan(Version.VERSION_1, false)){
                    ret.addAll(
                            Arrays.asList(
                                    "articles",
                                    "caracs",
                                    "catalogue_categories",
                                    "tarifs",
                                    "articles_tarifs_promo",
                                    "articles_effets"
                            )
                    );
                }
                break;
        }

        return ret;
    }


    /**
     * Acts only in esclave mode and only for INSERT_OR_REPLACE imports. For the listed link tables
     * it has DatabaseMaster delete rows keyed by id_article, or by id_client for clients_caracs,
     * using the reader. The table set depends on the same two version tests as
     * getListTableWithEsclaveId; for example, articles_tarifs_promo is handled only in the second
     * branch. Any other table, mode or insert method does nothing.
     */
    public void processDeleteLiaison(CSVReader reader, String tableName, ImportDataFromCSVProcess.InsertMethod insertMethod) {
        switch (mode){
            case esclave:
                if(version.isMoreThan(Version.VERSION_1_1, false)){
                    switch (tableName){
                        case "stocks_articles":
                        case "stocks_articles_sn":
                        case "articles_liaisons":
                        case "articles_categories":
                        case "articles_caracs":
                        case "articles_codebarres_supp":
                            if(insertMethod.equals(ImportDataFromCSVProcess.InsertMethod.INSERT_OR_REPLACE)){
                                DatabaseMaster.getInstance().deleteLiaisonFromCsv(tableName, "id_article", reader);
                            }
                            break;
                        case "clients_caracs":
                            if(insertMethod.equals(ImportDataFromCSVProcess.InsertMethod.INSERT_OR_REPLACE)){
                                DatabaseMaster.getInstance().deleteLiaisonFromCsv(tableName, "id_client", reader);
                            }
                            break;
                    }
                } else if(version.isMoreThan(Version.VERSION_1, false)){
                    switch (tableName){
                        case "articles_categories":
                        case "articles_tarifs_promo":
                        case "articles_caracs":
                            if(insertMethod.equals(ImportDataFromCSVProcess.InsertMethod.INSERT_OR_REPLACE)){
                                DatabaseMaster.getInstance().deleteLiaisonFromCsv(tableName, "id_article", reader);
                            }
                            break;
                    }
                }
                break;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_MODE, GetterUtil.defaultIfNull(mode.toString(), DEFAULT_MODE.toString()));
            json.put(KEY_VERSION, GetterUtil.defaultIfNull(version, DEFAULT_VERSION));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static CatalogueMode fromJson(JSONObject json) {
        try {
            // Any failure here returns a default instance instead of throwing. This covers a
            // missing key, a mode name that is not a constant, and an exception from the Version
            // constructor.
            Mode finalMode = Mode.valueOf(json.getString(KEY_MODE));
            String version = json.getString(KEY_VERSION);
            return new CatalogueMode(finalMode, new Version(version));
        } catch (Exception e) {
            return new CatalogueMode();
        }
    }

    /**
     * Two instances are equal only when both mode and version match; null is never equal.
     */
    public boolean equals(@Nullable CatalogueMode catalogueMode) {
        if(catalogueMode==null) return false;
        return  (mode.equals(catalogueMode.getMode()) && version.equals(catalogueMode.getVersion()));
    }

    @Override
    public String toString() {
        // The text form is the same JSON that toJson builds for storage.
        return toJson().toString();
    }
}
