/*
 * Declares the application's configuration variables as static RoverCashVariable fields. Each one
 * fixes a storage key, a scope (GLOBAL, ENTREPRISE or USER), a default value and how a raw stored
 * value is cast to its Java type; some also add a consistency check, an edit or display rule, or a
 * hook run when a value is set. Reusable subclasses near the end cover string, BigDecimal, Long,
 * Boolean, JSONObject and TimeInterval values, and NFLastArchiveInfos reads and rewrites single
 * keys inside the LAST_ARCHIVE_PERIODE JSON object. The lookup methods at the bottom find
 * variables by reflection over the static fields of this class and of an optional child class
 * supplied by ActivityBridge, then filter them by scope or by key. Defaults are computed on each
 * call, so many depend on state read at that moment: the shared mValueManager, the active profile,
 * the application template, the database or the clock.
 */
package fr.zalritia.core.config.variable.instance;

import android.os.Build;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.CCM.CCMActionsType;
import fr.zalritia.core.R;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.variable.VariableValueManager;
import fr.zalritia.core.config.variable.datas.InformationEnseigne;
import fr.zalritia.core.config.variable.datas.UniversalSearchEncaissementFunction;
import fr.zalritia.core.config.variable.definition.RoverCashJsonArrayVariable;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder.PurgeTC;
import fr.zalritia.core.holder.TerminalCaisseHolder.TypeTPV;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.model.terminalCaisse.TerminalCaisseEvent;
import fr.zalritia.core.printer.ticket_modele.ConfigImpressionTicketModeles;
import fr.zalritia.core.printer.ticket_modele.ConfigImpressionTicketParams;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every variable is a static field here so that getRoverCashVariables can find it by reflection.
 * Declaring a new RoverCashVariable field in this class, or in the child class ActivityBridge
 * reports, is enough for it to be listed, filtered by scope and found by key. Static initializers
 * run in textual order when the class loads, so mValueManager is assigned before any variable
 * below is built.
 */
public class RoverCashVariableInstance {

    /**
     * Shared source for defaults that depend on the build or the device. HAS_NF_FOR_APP and
     * DEFAUT_TVA call it inside getDefaultValue, not when their fields are created, so whichever
     * manager is installed at that moment decides. It starts as a plain VariableValueManager.
     */
    private static VariableValueManager mValueManager = new VariableValueManager();

    /**
     * Replaces the shared manager for every later default computation; it does not recompute or
     * touch values already stored. Passing null makes the next HAS_NF_FOR_APP or DEFAUT_TVA
     * default fail with a NullPointerException.
     */
    public static void setVariableValueManager(VariableValueManager valueManager) {
        mValueManager = valueManager;
    }

    /**
     * The GL_ strings are ENTREPRISE-scoped variables with fixed literal defaults and no cast or
     * consistency override, so the base RoverCashVariable handling applies to whatever is stored.
     */
    public static final RoverCashVariable<String> GL_CAPITAL = new RoverCashVariable<String>("gl_capital", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "217 404 572";
        }
    };
    public static final RoverCashVariable<String> GL_RCS = new RoverCashVariable<String>("gl_rcs", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "572 062 594";
        }
    };
    public static final RoverCashVariable<String> GL_VILLE_IMMAT = new RoverCashVariable<String>("gl_ville_immat", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "Paris";
        }
    };
    /**
     * Boolean variables in this file follow one pattern: BooleanUtils.castValue turns whatever the
     * store returns into a Boolean, and getDefaultValue gives the value used when nothing usable
     * is stored. Here the default is false.
     */
    public static final RoverCashVariable<Boolean> OPTION_PREPA_2_COLONNES = new RoverCashVariable<Boolean>("option_prepa_nb_colonnes", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };
    /**
     * Global license name. Its default is the empty string, and isConsistent decides which stored
     * values are accepted.
     */
    public static final RoverCashVariable<String> ROVERCASH_LICENSE = new RoverCashVariable<String>("rovercash_license", RoverCashScope.GLOBAL, String.class) {
        @Override
        public String getDefaultValue() {
            return "";
        }

        @Override
        public boolean isConsistent(Object value) {
            // The base check runs first, so value.toString() is reached only when
            // super.isConsistent accepts the value.
            if (super.isConsistent(value)) {
                try {
                    // Only names of RoverCashLicense.Licences constants pass. valueOf throws
                    // IllegalArgumentException for any other text, and the empty catch below turns
                    // that into the false return.
                    RoverCashLicense.Licences.valueOf(value.toString());
                    return true;
                } catch (Exception e) {
                }
            }
            return false;
        }
    };
    /**
     * Stores the template as the constant's name, not the enum itself, so readers must map the
     * string back through ApplicationTemplate.
     */
    public static final RoverCashVariable<String> APPLICATION_TEMPLATE = new RoverCashVariable<String>("application_template", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return ApplicationTemplate.RC_TEMPLATE.name();
        }
    };
    /**
     * The default is asked of mValueManager.manageNF() on each call, so a manager installed
     * through setVariableValueManager changes it for any profile that has no stored value.
     */
    public static final RoverCashVariable<Boolean> HAS_NF_FOR_APP = new RoverCashVariable<Boolean>("has_nf_for_app", RoverCashScope.GLOBAL, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return mValueManager.manageNF();
        }
    };
    /**
     * License activation flags for this device. All three default to false and share the
     * BooleanUtils cast.
     */
    public static final RoverCashVariable<Boolean> ROVERCASH_ELM_LICENSE_ACTIVATED = new RoverCashVariable<Boolean>("rovercash_elm_license_activated", RoverCashScope.GLOBAL, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };
    public static final RoverCashVariable<Boolean> ROVERCASH_KNOX_LICENSE_ACTIVATED = new RoverCashVariable<Boolean>("rovercash_knox_license_activated", RoverCashScope.GLOBAL, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };

    public static final RoverCashVariable<Boolean> ROVERCASH_STRATEGIE_SECURITE_ACTIVE = new RoverCashVariable<Boolean>("rovercash_strategie_securite_active", RoverCashScope.GLOBAL, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };
    /**
     * Global terminal id, cast through LongUtils; -1 is returned when nothing is stored.
     */
    public static final RoverCashVariable<Long> ID_TERMINAL = new RoverCashVariable<Long>("id_terminal", RoverCashScope.GLOBAL, Long.class) {

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

        @Override
        public Long getDefaultValue() {
            return -1L;
        }

    };
    /**
     * Global client identity strings; each defaults to the empty string and has no consistency
     * check.
     */
    public static final RoverCashVariable<String> ROVERCASH_ID_CLIENT = new RoverCashVariable<String>("id_client", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> ROVERCASH_EMAIL_CLIENT = new RoverCashVariable<String>("email_client", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> ROVERCASH_MD5_MDP_CLIENT = new RoverCashVariable<String>("mdp_client", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> ROVERCASH_ID_CLIENT_LICENCE = new RoverCashVariable<String>("id_client_licence", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> ROVERCASH_ID_LICENCE_FORMULE = new RoverCashVariable<String>("id_licence_formule", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * Kept as a plain string; no date parsing or format check happens here.
     */
    public static final RoverCashVariable<String> LAST_CONNECTION_DATE = new RoverCashVariable<String>("last_connection_date", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };

    /**
     * JSON record that NFLastArchiveInfos reads and rewrites. Its cast and consistency rules come
     * from RoverCashVariableJSONObject, so unparsable stored text becomes an empty object rather
     * than this default.
     */
    public static final RoverCashVariable<JSONObject> LAST_ARCHIVE_PERIODE = new RoverCashVariableJSONObject("last_archive_periode", RoverCashScope.GLOBAL) {
        @Override
        public JSONObject getDefaultValue() {
            // The default is built fresh on each call: an object whose only key is
            // NFLastArchiveInfos.DATE, holding the current time in the request date format. Two
            // calls a second apart can therefore give different defaults, and the version and
            // id_archive keys are absent until a setter adds them.
            JSONObject object = new JSONObject();
            Utils.JSONUtils.put(object, NFLastArchiveInfos.DATE, LMBDateFormatters.getFormatterForRequest().format(new Date()));
            return object;
        }
    };

    /**
     * ENTREPRISE-scoped counter cast through LongUtils, defaulting to -1.
     */
    public static final RoverCashVariable<Long> DAY_COUNT_UNTIL_LAST_CONNECTION = new RoverCashVariable<Long>("day_count_until_last_connection", RoverCashScope.ENTREPRISE, Long.class) {

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

        @Override
        public Long getDefaultValue() {
            return -1L;
        }

    };
    /**
     * Last synchronisation day kept as raw text, empty by default.
     */
    public static final RoverCashVariable<String> SYNCHRO_LAST_DATE = new RoverCashVariable<String>("synchro_last_day", RoverCashScope.GLOBAL, String.class){

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * Day limit for synchronisation, cast through LongUtils; the default is 0.
     */
    public static final RoverCashVariable<Long> SYNCHRO_LIMITE_DAY = new RoverCashVariable<Long>("synchro_limite_day", RoverCashScope.GLOBAL, Long.class) {

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

        @Override
        public Long getDefaultValue() {
            return 0L;
        }

    };
    /**
     * Flag paired with SYNCHRO_LIMITE_DAY, false by default.
     */
    public static final RoverCashVariable<Boolean> SYNCHRO_LIMITE_DAY_REACHED = new RoverCashVariable<Boolean>("synchro_limite_day_reached", RoverCashScope.GLOBAL, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };
    public static final RoverCashVariable<Boolean> PAD_MASTER_SERVICE = new RoverCashVariable<Boolean>("pad_master_service", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };
    /**
     * Port cast through GetterUtil.getInt; the default is -1.
     */
    public static final RoverCashVariable<Integer> CLIENT_SERVEUR_PORT = new RoverCashVariable<Integer>("client_serveur_port", RoverCashScope.GLOBAL, Integer.class) {
        @Override
        public Integer castValue(Object object) {
            return GetterUtil.getInt(object);
        }

        @Override
        public Integer getDefaultValue() {
            return -1;
        }
    };
    /**
     * Default label for this device from android.os.Build: brand, model and build id joined by
     * single spaces. It is read from the device on each call, so two devices get different
     * defaults and a system update that changes Build.ID changes it too.
     */
    public static final RoverCashVariable<String> PAD_SERVICE_LIB = new RoverCashVariable<String>("pad_service_lib", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return Build.BRAND + " " + Build.MODEL + " " + Build.ID;
        }
    };
    /**
     * Language code kept as raw text, empty by default, with no format check.
     */
    public static final RoverCashVariable<String> CURRENT_LANGUAGE_ISO = new RoverCashVariable<String>("current_language_iso", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> SESSION_VENDEUR = new RoverCashVariable<String>("session_vendeur", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * Connection counter cast through IntegerUtils; the default is 0.
     */
    public static final RoverCashVariable<Integer> PROFILE_NB_CONNECTION = new RoverCashVariable<Integer>("profile_nb_connection", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }

        @Override
        public Integer getDefaultValue() {
            return 0;
        }

    };
    /**
     * Global sync and consistency switches, both false by default and cast through BooleanUtils.
     */
    public static final RoverCashVariable<Boolean> NO_SYNC_VENTES = new RoverCashVariable<Boolean>("no_sync_ventes", RoverCashScope.GLOBAL, Boolean.class){
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };
    public static final RoverCashVariable<Boolean> FORCE_SERIALS_CONSISTENCY = new RoverCashVariable<Boolean>("force_serials_consistency", RoverCashScope.GLOBAL, Boolean.class){
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };
    /**
     * Free string default with no consistency check; any stored text is returned as is.
     */
    public static final RoverCashVariable<String> OPEN_CHASIER_PARAM = new RoverCashVariable<String>("open_chasier_param", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "open_chaiser_on_esp";
        }
    };
    /**
     * Accepted values are the three listed literals, and the default is one of them.
     */
    public static final RoverCashVariable<String> ROVERCASH_PAID_DOC_ACTION = new RoverCashVariable<String>("rovercash_paid_doc_action", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "rovercash_paid_doc_should_print";
        }

        @Override
        public boolean isConsistent(Object value) {
            // Each test calls matches on the allowed literal with the stored value as the regular
            // expression. A plain allowed string therefore matches itself, a plain string that
            // differs fails, and a value that is not a valid pattern throws PatternSyntaxException
            // from here. The && makes value.toString() run only after super.isConsistent accepts
            // the value.
            return super.isConsistent(value) && ("rovercash_paid_doc_should_validate".matches(value.toString())
                    || "rovercash_paid_doc_should_print".matches(value.toString())
                    || "rovercash_paid_doc_should_none".matches(value.toString()));
        }
    };
    /**
     * Uses the same regex-based membership test as ROVERCASH_PAID_DOC_ACTION, over two screen
     * modes; the default is the empty string.
     */
    public static final RoverCashVariable<String> ROVERCASH_SCREEN_MODE = new RoverCashVariable<String>("rovercash_screen_mode", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("rovercash_tablet".matches(value.toString())
                    || "rovercash_phone".matches(value.toString()));
        }
    };
    /**
     * ENTREPRISE-scoped tax id for free checkout, cast through LongUtils; the default is -1.
     */
    public static final RoverCashVariable<Long> ENCAISSEMENT_LIBRE_TVA = new RoverCashVariable<Long>("encaissement_libre_tva", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return -1L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

    };
    /**
     * The tax is stored as JSON text rather than as an object, which is why isConsistent parses
     * strings.
     */
    public static final RoverCashVariable<String> DEFAUT_TVA = new RoverCashVariable<String>("defaut_tva", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            // Reads the manager's default VAT through GetterUtil.getFloat, wraps it in a new
            // LMBTaxe, and serialises it with LMBTaxe.toJSONObject. The default is therefore the
            // JSON string of a tax object and passes the check below.
            LMBTaxe taxe = LMBTaxe.newTVA(GetterUtil.getFloat(mValueManager.getDefautTvaValue()));
            return LMBTaxe.toJSONObject(taxe).toString();
        }

        @Override
        public boolean isConsistent(Object value) {
            if(super.isConsistent(value)) {
                // Blank strings are accepted, so the variable can be emptied.
                if(StringUtils.isBlank(String.valueOf(value))) return true;
                try {
                    // The parsed object is discarded; only parseability matters. A JSON array text
                    // such as "[1]" fails because new JSONObject rejects it.
                    JSONObject json = new JSONObject(String.valueOf(value));
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            }
            return false;
        }
    };
    /**
     * Default tariff id 1, cast through LongUtils.
     */
    public static final RoverCashVariable<Long> DEFAUT_ID_TARIF = new RoverCashVariable<Long>("id_tarif", RoverCashScope.ENTREPRISE, Long.class) {

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

        @Override
        public Long getDefaultValue() {
            return 1L;
        }

    };
    /**
     * Reset markers: one global, one per company and one global for the catalogue. All default to
     * false.
     */
    public static final RoverCashVariable<Boolean> APP_HAS_BEEN_RESETED = new RoverCashVariable<Boolean>("app_has_been_reseted", RoverCashScope.GLOBAL, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };
    public static final RoverCashVariable<Boolean> CANAL_HAS_BEEN_RESETED = new RoverCashVariable<Boolean>("canal_has_been_reseted", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };

    public static final RoverCashVariable<Boolean> CATALOGUE_AS_BEEN_RESTED = new RoverCashVariable<Boolean>("catalogue_as_been_reseted", RoverCashScope.GLOBAL, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };
    /**
     * JSON array variables built from RoverCashJsonArrayVariable, which supplies their cast and
     * default; only the key and scope differ between them.
     */
    public static final RoverCashVariable<JSONArray> MODULES = new RoverCashJsonArrayVariable("modules", RoverCashScope.GLOBAL);
    public static final RoverCashVariable<JSONArray> PANIER_RACOURCIS = new RoverCashJsonArrayVariable("panier_racourcis", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<JSONArray> PANIER_SCAN_RAPIDE = new RoverCashJsonArrayVariable("panier_scan_rapide", RoverCashScope.ENTREPRISE);
    /**
     * Setting this array reloads UniversalSearchEncaissementFunction. This override does not chain
     * to super.onValueSet, so only the reload runs when the value is set.
     */
    public static final RoverCashVariable<JSONArray> PAIMENT_SCAN_RAPIDE = new RoverCashJsonArrayVariable("paiement_scan_rapide", RoverCashScope.ENTREPRISE) {
        @Override
        public void onValueSet(Object value) {
            UniversalSearchEncaissementFunction.load();
        }
    };

    /**
     * Company-level switch, false by default, cast through BooleanUtils.
     */
    public static final RoverCashVariable<Boolean> GESTION_PAIEMENT_QR_CODE_UNIVERSEL = new RoverCashVariable<Boolean>("gestion_paiement_qr_code_universel", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };

    /**
     * Sync mode text; the default is one of the three accepted values.
     */
    public static final RoverCashVariable<String> APP_SYNC_MODE = new RoverCashVariable<String>("app_sync_mode", RoverCashScope.GLOBAL, String.class) {


        @Override
        public String getDefaultValue() {
            return "app_sync_mode_synchronised";
        }

        @Override
        public boolean isConsistent(Object value) {
            if (super.isConsistent(value)) {
                // Accepted only when StringArrayUtils.isInArray finds the text among the three
                // listed modes, after the base check has passed.
                return StringArrayUtils.isInArray(value.toString(), new String[]{"app_sync_mode_synchronised", "app_sync_mode_synchronising_blocking", "app_sync_mode_synchronising_not_blocking"});
            }
            return false;
        }
    };
    public static final RoverCashVariable<JSONArray> TPV_PAIRED_DEVICES = new RoverCashJsonArrayVariable("tpv_paired_devices", RoverCashScope.ENTREPRISE);

    /**
     * Plain RoverCashVariable with no overrides, so its default, cast and consistency come from
     * the base class.
     */
    public static final RoverCashVariable<String> TPV_FAVORI = new RoverCashVariable<>("tpv_favori", RoverCashScope.ENTREPRISE, String.class);

    /**
     * Version strings kept as text, empty by default.
     */
    public static final RoverCashVariable<String> LMB_VERSION = new RoverCashVariable<String>("lmb_version", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };

    public static final RoverCashVariable<String> ROVERCASH_VERSION = new RoverCashVariable<String>("rovercash_version", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * Company-level flag, false by default.
     */
    public static final RoverCashVariable<Boolean> APP_NEED_CONFIG_REBOOT = new RoverCashVariable<Boolean>("app_need_config_reboot", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };

    /**
     * The company and shop identity fields below share one rule: canBeEdit returns false whenever
     * ProfileHolder.isActiveProfileLMB() is true at the moment of the call, so editability can
     * change when the active profile changes.
     */
    public static final RoverCashVariable<String> COMPANY_NAME = new RoverCashVariable<String>("informations_entreprise_nom", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            // The default is a localized resource string looked up through CommonsCore on each
            // call, so it follows the device language at that moment.
            return CommonsCore.getResourceString(R.string.config_mon_magasin);
        }
    };
    public static final RoverCashVariable<String> COMPANY_ADDRESS = new RoverCashVariable<String>("informations_entreprise_text_adresse", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            // Falls back to the masculine "not filled in" resource string.
            return CommonsCore.getResourceString(R.string.non_renseigne_masc);
        }
    };
    public static final RoverCashVariable<String> COMPANY_CP = new RoverCashVariable<String>("informations_entreprise_code_postal", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            // Postal code and city default to the empty string rather than the placeholder
            // resource.
            return "";
        }
    };
    public static final RoverCashVariable<String> COMPANY_CITY = new RoverCashVariable<String>("informations_entreprise_ville", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> COMPANY_COUNTRY = new RoverCashVariable<String>("informations_entreprise_pays", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            // Country defaults to the literal "FRANCE" in upper case, not to a resource string.
            return "FRANCE";
        }
    };

    /**
     * Only editing is restricted here. With no getDefaultValue override, website, phone and mail
     * use the base class default.
     */
    public static final RoverCashVariable<String> COMPANY_WEBSITE = new RoverCashVariable<String>("informations_entreprise_url", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }
    };

    public static final RoverCashVariable<String> COMPANY_PHONE = new RoverCashVariable<String>("informations_entreprise_tel", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }
    };
    public static final RoverCashVariable<String> COMPANY_MAIL = new RoverCashVariable<String>("informations_entreprise_email", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

    };
    /**
     * Shop fields follow the same profile-based edit rule as the company fields; the shop name
     * shares the company name's default resource.
     */
    public static final RoverCashVariable<String> MAGASIN_NAME = new RoverCashVariable<String>("informations_magasin_lib", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return CommonsCore.getResourceString(R.string.config_mon_magasin);
        }
    };
    /**
     * Shop SIRET falls back to the same placeholder resource as the address.
     */
    public static final RoverCashVariable<String> MAGASIN_SIRET = new RoverCashVariable<String>("informations_magasin_siret", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return CommonsCore.getResourceString(R.string.non_renseigne_masc);
        }
    };
    public static final RoverCashVariable<String> MAGASIN_ADDRESS = new RoverCashVariable<String>("informations_magasin_text_adresse", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return CommonsCore.getResourceString(R.string.non_renseigne_masc);
        }
    };
    /**
     * Shop postal code and city default to the empty string.
     */
    public static final RoverCashVariable<String> MAGASIN_CP = new RoverCashVariable<String>("informations_magasin_code_postal", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> MAGASIN_CITY = new RoverCashVariable<String>("informations_magasin_ville", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * Shop country defaults to the literal "FRANCE", like the company country.
     */
    public static final RoverCashVariable<String> MAGASIN_COUNTRY = new RoverCashVariable<String>("informations_magasin_pays", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return "FRANCE";
        }
    };
    public static final RoverCashVariable<String> MAGASIN_PHONE = new RoverCashVariable<String>("informations_magasin_tel", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }
    };
    /**
     * Unlike the company mail, the shop mail has a placeholder default.
     */
    public static final RoverCashVariable<String> MAGASIN_MAIL = new RoverCashVariable<String>("informations_magasin_email", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return CommonsCore.getResourceString(R.string.non_renseigne_masc);
        }

    };
    /**
     * Only editing is restricted; the default comes from the base class.
     */
    public static final RoverCashVariable<String> MAGASIN_LOGO = new RoverCashVariable<String>("informations_magasin_logo", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }
    };
    /**
     * Company SIRET, VAT number and activity code all default to the placeholder resource and
     * follow the profile-based edit rule.
     */
    public static final RoverCashVariable<String> COMPANY_SIRET = new RoverCashVariable<String>("informations_entreprise_siret", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return CommonsCore.getResourceString(R.string.non_renseigne_masc);
        }

    };
    public static final RoverCashVariable<String> COMPANY_TVA = new RoverCashVariable<String>("informations_entreprise_tva_intra", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return CommonsCore.getResourceString(R.string.non_renseigne_masc);
        }

    };
    public static final RoverCashVariable<String> COMPANY_APE = new RoverCashVariable<String>("informations_entreprise_code_activite", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return CommonsCore.getResourceString(R.string.non_renseigne_masc);
        }
    };
    /**
     * Note text printed with credit notes; the default is empty and any text is accepted.
     */
    public static final RoverCashVariable<String> AVOIR_NOTE = new RoverCashVariable<String>("informations_entreprise_avoir_note", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * These empty anonymous subclasses behave exactly like the base RoverCashVariable with the
     * given key, scope and String type.
     */
    public static final RoverCashVariable<String> COMPANY_LOGO = new RoverCashVariable<String>("informations_entreprise_logo", RoverCashScope.ENTREPRISE, String.class) {
    };
    public static final RoverCashVariable<String> COMPANY_CODE_CENTRE_PROFIT = new RoverCashVariable<String>("informations_entreprise_code_centre_profit", RoverCashScope.ENTREPRISE, String.class) {
    };
    public static final RoverCashVariable<String> CAISSE_LIBELLE = new RoverCashVariable<String>("terminal_libelle", RoverCashScope.ENTREPRISE, String.class) {
    };
    public static final RoverCashVariable<String> CAISSE_ID = new RoverCashVariable<String>("terminal_id", RoverCashScope.ENTREPRISE, String.class) {
    };
    /**
     * Internal references default to the empty string.
     */
    public static final RoverCashVariable<String> CAISSE_REF_INTERNE = new RoverCashVariable<String>("terminal_ref_interne", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public static final RoverCashVariable<String> MAGASIN_REF_INTERNE = new RoverCashVariable<String>("informations_magasin_ref_interne", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }
    };

    /**
     * Numbering rule text with a fixed literal default and no consistency check.
     */
    public static final RoverCashVariable<String> INFO_REGLE_NUMEROTATION = new RoverCashVariable<String>("informations_regle_numerotation", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "lmb";
        }
    };

    /**
     * Loyalty conversion tables held as JSON arrays through RoverCashJsonArrayVariable.
     */
    public static final RoverCashVariable<JSONArray> FIDELITY_CONVERSION_ARRAY = new RoverCashJsonArrayVariable("fidelite_consommation_reduction_immediate", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<JSONArray> FIDELITY_CUSTOM_CONVERSION_ARRAY = new RoverCashJsonArrayVariable("fidelite_custom_consommation_reduction_immediate", RoverCashScope.ENTREPRISE);
    /**
     * Current cash register id, cast through LongUtils, defaulting to -1.
     */
    public static final RoverCashVariable<Long> CURRENT_CAISSE_ID = new RoverCashVariable<Long>("current_caisse_id", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return -1L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

    };

    /**
     * Stored as JSON text with "value" and "unit" keys and read back as a TimeInterval. The
     * default new TimeInterval(30, days) serialises to {"value":30,"unit":"days"}. Editing follows
     * the same profile rule as the company fields.
     */
    public static final RoverCashVariable<TimeInterval> CLIENT_NEWEST_DELAY = new RoverCashVariableTimeInterval("delai_new_client", RoverCashScope.ENTREPRISE) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public TimeInterval getDefaultValue() {
            return new TimeInterval(30, TimeInterval.Unit.days);
        }
    };

    /**
     * Same shape and default as CLIENT_NEWEST_DELAY: 30 days, editable only when the profile check
     * is false.
     */
    public static final RoverCashVariable<TimeInterval> ARTICLE_NEWEST_DELAY = new RoverCashVariableTimeInterval("delai_new_article", RoverCashScope.ENTREPRISE) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public TimeInterval getDefaultValue() {
            return new TimeInterval(30, TimeInterval.Unit.days);
        }
    };
    /**
     * Default stock id 1, cast through LongUtils.
     */
    public static final RoverCashVariable<Long> DEFAULT_STOCK_ID = new RoverCashVariable<Long>("default_stock_id", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 1L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

    };
    /**
     * Default client category id 0.
     */
    public static final RoverCashVariable<Long> DEFAULT_CATEGORIE_CLIENT_ID = new RoverCashVariable<Long>("default_categorie_client_id", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 0L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

    };
    /**
     * Currency id of the current register, defaulting to 1.
     */
    public static final RoverCashVariable<Long> CURRENT_CAISSE_DEVISE_ID = new RoverCashVariable<Long>("current_caisse_devise_id", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 1L;
        }

        @Override
        public void onValueSet(Object value) {
            // The base handling runs first, then DeviseHolder is refreshed, so the refresh sees
            // the value as it is once the base onValueSet has completed.
            super.onValueSet(value);
            DeviseHolder.getInstance().refresh();
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

    };
    /**
     * Current client category, defaulting to 1.
     */
    public static final RoverCashVariable<Long> CURRENT_CATEG_CLIENT_ID = new RoverCashVariable<Long>("current_categ_client", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 1L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

    };

    /**
     * Register state held as the text "-1" or "1".
     */
    public static final RoverCashVariable<String> CAISSE_STATE = new RoverCashVariable<String>("caisse_state", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public void onValueSet(Object value) {
            super.onValueSet(value);
            // After the base handling, a TerminalCaisseEvent is created for each value set,
            // including a value equal to the previous one, since nothing here compares them.
            TerminalCaisseEvent.create();
        }

        @Override
        public String getDefaultValue() {
            // The default depends on the profile at the time of the call: "-1" when
            // isActiveProfileLMB() is true, otherwise "1".
            if (ProfileHolder.isActiveProfileLMB()) {
                return "-1";
            }
            return "1";
        }

        @Override
        public boolean isConsistent(Object value) {
            if (super.isConsistent(value)) {
                // Any text other than exactly "-1" or "1" is rejected once the base check passes.
                return StringArrayUtils.isInArray(value.toString(), new String[]{"-1", "1"});
            }
            return false;
        }
    };
    /**
     * Terminal type stored under its enum constant name and cast back with valueOf.
     */
    public static final RoverCashVariable<TypeTPV> TYPE_TPV = new RoverCashVariable<TypeTPV>("type_tpv", RoverCashScope.ENTREPRISE, TypeTPV.class) {

        @Override
        public TypeTPV getDefaultValue() {
            return TypeTPV.fixe;
        }

        @Override
        public TypeTPV castValue(Object object) {
            try {
                // GetterUtil.getString then TypeTPV.valueOf. An unknown name, or no name at all,
                // throws inside the try and falls through to the fixe default instead of failing.
                return TypeTPV.valueOf(GetterUtil.getString(object));
            } catch (Exception e) {
            }
            return getDefaultValue();
        }

        @Override
        public void onValueSet(Object value) {
            // The holder is updated with the cast value before the base onValueSet runs.
            // Unrecognised input therefore reaches the holder as fixe, not as the raw text.
            TerminalCaisseHolder.getInstance().setCaissePartage(castValue(value));
            super.onValueSet(value);
        }
    };
    /**
     * Ids of the associated cash drawers as a JSON array.
     */
    public static final RoverCashVariable<JSONArray> TIROIRS_CAISSES_ASSOCIES = new RoverCashVariable<JSONArray>("tiroirs_caisses_associes", RoverCashScope.ENTREPRISE, JSONArray.class) {
        @Override
        public JSONArray getDefaultValue() {

            // Runs a database query on each call and wraps every id_tiroir_caisse from
            // tiroir_caisses. An empty table gives [].
            return new JSONArray(QueryExecutor.rawSelectLongs("SELECT id_tiroir_caisse FROM tiroir_caisses"));
        }

        @Override
        public JSONArray castValue(Object object) {
            try {
                // If GetterUtil.getJsonArray throws, the fallback is the database default, so bad
                // stored data yields every drawer id rather than none.
                return GetterUtil.getJsonArray(object);
            } catch (Exception e) {
            }
            return getDefaultValue();
        }

        @Override
        public void onValueSet(Object value) {
            // As with TYPE_TPV, the holder receives the cast list before the base handling runs.
            TerminalCaisseHolder.getInstance().setListTCAssocies(castValue(value));
            super.onValueSet(value);
        }
    };
    /**
     * Purge setting stored as an enum constant name; unknown text casts to PurgeTC.none, which is
     * also the default.
     */
    public static final RoverCashVariable<PurgeTC> PURGE_TC = new RoverCashVariable<PurgeTC>("purge_tc", RoverCashScope.ENTREPRISE, PurgeTC.class) {
        @Override
        public PurgeTC getDefaultValue() {

            return PurgeTC.none;
        }

        @Override
        public PurgeTC castValue(Object object) {
            String value = GetterUtil.getString(object);
            try {
                return PurgeTC.valueOf(value);
            } catch (Exception e) {
            }
            return getDefaultValue();
        }
    };
    /**
     * Id of the current opening mode, cast through LongUtils, defaulting to -1.
     */
    public static final RoverCashVariable<Long> CURRENT_TERMINAL_MODE_OUVERTURE_ID = new RoverCashVariable<Long>("current_terminal_mode_ouverture_id", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return -1L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

    };
    /**
     * Date of the last register state change, kept as raw text with base-class defaults.
     */
    public final static RoverCashVariable<String> CAISSE_STATE_DATE = new RoverCashVariable<String>("caisse_state_date", RoverCashScope.ENTREPRISE, String.class) {
    };
    /**
     * Global flag that defaults to true, unlike most flags here.
     */
    public static final RoverCashVariable<Boolean> SYNCHRO_ESCLAVE_FINISH = new RoverCashVariable<Boolean>("synchro_catalogue_esclave_finish", RoverCashScope.GLOBAL, Boolean.class) {

        @Override
        public Boolean getDefaultValue() {
            return true;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    /**
     * Ticket print parameters kept as a ConfigImpressionTicketParams object.
     */
    public static final RoverCashVariable<ConfigImpressionTicketParams> IMPRESSION_TICKET_PARAMS = new RoverCashVariable<ConfigImpressionTicketParams>("impression_ticket_params", RoverCashScope.ENTREPRISE, ConfigImpressionTicketParams.class) {
        @Override
        public ConfigImpressionTicketParams getDefaultValue() {
            return new ConfigImpressionTicketParams();
        }

        @Override
        public ConfigImpressionTicketParams castValue(Object object) {
            // Three inputs are handled: an existing instance is returned as is, a JSONObject is
            // wrapped, and anything else is read as text and parsed. A parse failure yields a
            // fresh default object.
            if (object instanceof ConfigImpressionTicketParams) {
                return (ConfigImpressionTicketParams) object;
            } else if (object instanceof JSONObject) {
                return new ConfigImpressionTicketParams((JSONObject) object);
            } else {
                try {
                    return new ConfigImpressionTicketParams(new JSONObject(GetterUtil.getString(object)));
                } catch (Exception e) {
                    return getDefaultValue();
                }
            }
        }

        @Override
        public boolean isConsistent(Object value) {
            // Every value is accepted; castValue is what turns bad input into a default object.
            return true;
        }
    };
    /**
     * Ticket model configuration, cast the same way as IMPRESSION_TICKET_PARAMS.
     */
    public static final RoverCashVariable<ConfigImpressionTicketModeles> IMPRESSION_TICKET_MODELES = new RoverCashVariable<ConfigImpressionTicketModeles>("impression_ticket_modeles", RoverCashScope.ENTREPRISE, ConfigImpressionTicketModeles.class) {
        @Override
        public ConfigImpressionTicketModeles getDefaultValue() {
            return new ConfigImpressionTicketModeles();
        }

        @Override
        public ConfigImpressionTicketModeles castValue(Object object) {
            if (object instanceof ConfigImpressionTicketModeles) {
                return (ConfigImpressionTicketModeles) object;
            } else if (object instanceof JSONObject) {
                return new ConfigImpressionTicketModeles((JSONObject) object);
            } else {
                try {
                    return new ConfigImpressionTicketModeles(new JSONObject(GetterUtil.getString(object)));
                } catch (Exception e) {
                    return getDefaultValue();
                }
            }
        }

        @Override
        public void onValueSet(Object value) {
            // Re-initialises TicketModelManager each time the models are set. This override does
            // not call super.onValueSet.
            TicketModelManager.getInstance().init();
        }

        @Override
        public boolean isConsistent(Object value) {
            return true;
        }
    };

    /**
     * Notification switch that defaults to true and follows the profile-based edit rule.
     */
    public static final RoverCashVariable<Boolean> ACTIVE_NOTIFICATIONS = new RoverCashVariable<Boolean>("active_notifications", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return true;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }
    };
    public static final RoverCashVariable<Boolean> ACTIVE_AGENDA = new RoverCashVariable<Boolean>("active_agenda", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };
    /**
     * USER-scoped day boundaries. Both start and end default to "00:00".
     */
    public static final RoverCashVariable<String> JOURNEE_HEURE_DEBUT = new RoverCashVariable<String>("stats_journee_heure_debut ", RoverCashScope.USER, String.class) {

        @Override
        public String castValue(Object object) {
            // A plain cast: a stored value that is not a String throws ClassCastException instead
            // of being converted.
            return (String) object;
        }

        @Override
        public String getDefaultValue() {
            return "00:00";
        }
    };

    public static final RoverCashVariable<String> JOURNEE_HEURE_FIN = new RoverCashVariable<String>("stats_journee_heure_fin", RoverCashScope.USER, String.class) {

        @Override
        public String castValue(Object object) {
            return (String) object;
        }

        @Override
        public String getDefaultValue() {
            return "00:00";
        }
    };
    /**
     * USER-scoped sound switch, on by default.
     */
    public static final RoverCashVariable<Boolean> ACTIVE_SOUNDS = new RoverCashVariable<Boolean>("active_sounds", RoverCashScope.USER, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return true;
        }
    };
    /**
     * Integer display option, 0 by default, editable only when the profile check is false.
     */
    public static final RoverCashVariable<Integer> DISPLAY_TARIF_CATALOGUE = new RoverCashVariable<Integer>("display_tarif_catalogue", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public Integer getDefaultValue() {
            return 0;
        }
    };
    public static final RoverCashVariable<Boolean> ACTIVE_HISTORIQUE_VENDEUR = new RoverCashVariable<Boolean>("active_historique_vendeur", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };
    /**
     * Colour display, on by default; note that ACTIVE_LIBELLES below has no edit rule.
     */
    public static final RoverCashVariable<Boolean> ACTIVE_COULEURS = new RoverCashVariable<Boolean>("active_couleurs", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return true;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }
    };
    /**
     * Navigation display text defaulting to "active_icones"; no consistency check.
     */
    public static final RoverCashVariable<String> DISPLAY_CATALOGUE_NAVIGATION = new RoverCashVariable<String>("display_catalogue_navigation", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return "active_icones";
        }
    };
    public static final RoverCashVariable<Boolean> ACTIVE_LIBELLES = new RoverCashVariable<Boolean>("active_libelles", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return true;
        }
    };
    /**
     * When no value is stored, the default is taken from the raw UserCache entry for this
     * variable's own key, passed through GetterUtil.getBoolean with true as the fallback argument.
     * The self-reference is resolved at call time, after the field is assigned.
     */
    public static final RoverCashVariable<Boolean> ENCAISSEMENT_GENERER_AVOIR = new RoverCashVariable<Boolean>("encaissement_generer_avoir", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return GetterUtil.getBoolean(UserCache.getCache().getVariableValue(ENCAISSEMENT_GENERER_AVOIR.getKey()), true);
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    /**
     * Same UserCache-based default as ENCAISSEMENT_GENERER_AVOIR, under its own key.
     */
    public static final RoverCashVariable<Boolean> ENCAISSEMENT_GENERER_AVOIR_CLIENT_COMPTOIR = new RoverCashVariable<Boolean>("encaissement_generer_avoir_client_comptoir", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return GetterUtil.getBoolean(UserCache.getCache().getVariableValue(ENCAISSEMENT_GENERER_AVOIR_CLIENT_COMPTOIR.getKey()), true);
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Quick client creation, off by default, editable only when the profile check is false.
     */
    public static final RoverCashVariable<Boolean> ALLOW_CREATE_CLIENT_RAPID = new RoverCashVariable<Boolean>("allow_create_client_rapid", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

    };
    /**
     * Validity period of client credit notes as a raw JSONObject, not a TimeInterval.
     */
    public static final RoverCashVariable<JSONObject> AVOIR_CLIENT_DUREE_VALIDITE = new RoverCashVariable<JSONObject>("avoir_client_duree_validite", RoverCashScope.ENTREPRISE, JSONObject.class) {
        @Override
        public JSONObject castValue(Object object) {
            // A null value, or text that is not a JSON object, casts to null rather than to the
            // default.
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            // The default is {"value":1,"unit":"year"}, using the TimeInterval key names and the
            // year constant's name.
            JSONObject json = new JSONObject();
            try {
                json.put(TimeInterval.VALUE, 1);
                json.put(TimeInterval.UNIT, TimeInterval.Unit.year.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    };
    /**
     * Same UserCache-based default pattern as ENCAISSEMENT_GENERER_AVOIR.
     */
    public static final RoverCashVariable<Boolean> ENCAISSEMENT_AUTO_VALIDATE_PAYMENT = new RoverCashVariable<Boolean>("encaissement_auto_validate_payment", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return GetterUtil.getBoolean(UserCache.getCache().getVariableValue(ENCAISSEMENT_AUTO_VALIDATE_PAYMENT.getKey()), true);
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * USER-scoped, with a default that follows ApplicationTemplate.isGL() at the moment of the
     * call.
     */
    public static final RoverCashVariable<Boolean> ENCAISSEMENT_CONTROLE_ESPECES_DETAILLE = new RoverCashVariable<Boolean>("encaissement_controle_especes_detaille", RoverCashScope.USER, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return ApplicationTemplate.isGL();
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Same UserCache-based default pattern as ENCAISSEMENT_GENERER_AVOIR.
     */
    public static final RoverCashVariable<Boolean> CAISSE_ENCAISSEMENT_LIBRE_ACTIVE = new RoverCashVariable<Boolean>("caisse_encaissement_libre_active", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return GetterUtil.getBoolean(UserCache.getCache().getVariableValue(CAISSE_ENCAISSEMENT_LIBRE_ACTIVE.getKey()), true);
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Opt-in and opt-out handling for clients, both off by default.
     */
    public static final RoverCashVariable<Boolean> CLIENT_GESTION_OPTIN = new RoverCashVariable<Boolean>("client_gestion_optin", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };
    public static final RoverCashVariable<Boolean> CLIENT_GESTION_OPTOUT = new RoverCashVariable<Boolean>("client_gestion_optout", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };
    /**
     * Content shown on the customer display: two text lines and two image URLs.
     */
    public static final RoverCashVariable<JSONObject> AFFICHEUR_CLIENT = new RoverCashVariable<JSONObject>("afficheur_client", RoverCashScope.ENTREPRISE, JSONObject.class) {

        @Override
        public JSONObject castValue(Object object) {
            // Null or unparsable input casts to null, not to the default object.
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            JSONObject object = new JSONObject();
            try {
                object.put("text_line_1", CommonsCore.getResourceString(!TerminalCaisseHolder.getInstance().isTerminalOpen() && ProfileHolder.isActiveProfileLMB()?R.string.line_displayer_caisse_closed:R.string.line_displayer_waiting_msg));
                object.put("text_line_2", "");
                object.put("url_image_small", "");
                object.put("url_image_large", "");
            } catch (Exception e) {
            }
            return object;
        }
    };
    /**
     * Logo URLs for the customer display, with base-class defaults.
     */
    public static final RoverCashVariable<String> AFFICHEUR_CLIENT_LOGO_SMALL = new RoverCashVariable<String>("afficheur_client_logo_small", RoverCashScope.ENTREPRISE, String.class) {
    };
    public static final RoverCashVariable<String> AFFICHEUR_CLIENT_LOGO_LARGE = new RoverCashVariable<String>("afficheur_client_logo_large", RoverCashScope.ENTREPRISE, String.class) {
    };
    /**
     * USER-scoped selling gesture mode; only the two listed values pass the regex-based membership
     * test.
     */
    public static final RoverCashVariable<String> ROVERCASH_SELLIN_MODE = new RoverCashVariable<String>("rovercash_sellin_mode", RoverCashScope.USER, String.class) {


        @Override
        public String getDefaultValue() {
            return "rovercash_tap_mode";
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("rovercash_drag_mode".matches(value.toString())
                    || "rovercash_tap_mode".matches(value.toString()));
        }
    };
    /**
     * Article variant display mode text; no consistency check, but the profile-based edit rule
     * applies.
     */
    public static final RoverCashVariable<String> AFFICHAGE_DECLINAISON_ARTICLE = new RoverCashVariable<String>("affichage_declinaison_article", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return "rovercash_affichage_article_parent";
        }
    };
    /**
     * Reference display mode: four accepted values under the same regex-based test, with "none" as
     * the default.
     */
    public static final RoverCashVariable<String> ROVERCASH_AFFICHAGE_REFERENCE_MODE = new RoverCashVariable<String>("rovercash_affichage_reference_mode", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "rovercash_affichage_reference_none";
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("rovercash_reference_fabricant".matches(value.toString())
                    || "rovercash_reference_interne".matches(value.toString())
                    || "rovercash_reference_lmb".matches(value.toString())
                    || "rovercash_affichage_reference_none".matches(value.toString()));
        }
    };
    /**
     * Photo shape on the article sheet: portrait or square.
     */
    public static final RoverCashVariable<String> ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY = new RoverCashVariable<String>("rovercash_fiche_article_photo_display", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "fiche_article_display_portrait";
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("fiche_article_display_portrait".matches(value.toString())
                    || "fiche_article_display_square".matches(value.toString()));
        }
    };
    /**
     * Catalogue display preference: thumbnails or list, editable only when the profile check is
     * false.
     */
    public static final RoverCashVariable<String> CATALOGUE_PREF_DISPLAY = new RoverCashVariable<String>("catalogue_pref_display", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "catalogue_pref_display_miniature";
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("catalogue_pref_display_miniature".matches(value.toString())
                    || "catalogue_pref_display_liste".matches(value.toString()));
        }
    };
    /**
     * Date formatter name, defaulting to "french_formatter"; no consistency check.
     */
    public static final RoverCashVariable<String> DATE_FORMATTER = new RoverCashVariable<String>("date_formatter", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return "french_formatter";
        }
    };
    /**
     * Date and slot display choices kept as free text with fixed defaults.
     */
    public static final RoverCashVariable<String> ROVERCASH_DATE_DISPLAY = new RoverCashVariable<String>("rovercash_date_display", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "rovercash_date_or_time";
        }

    };

    public static final RoverCashVariable<String> ROVERCASH_CRENEAUX_DISPLAY = new RoverCashVariable<String>("rovercash_creneaux_display", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "rovercash_creneaux_demi_heure";
        }

    };

    /**
     * Country id defaulting to RoverCashConfigConstants.ID_FRANCE and cast through LongUtils.
     */
    public static final RoverCashVariable<Long> ROVERCASH_ID_COUNTRY = new RoverCashVariable<Long>("rovercash_country", RoverCashScope.GLOBAL, Long.class) {

        @Override
        public Long getDefaultValue() {
            return RoverCashConfigConstants.ID_FRANCE;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }
    };
    /**
     * Thousands separator default is a single space; DECIMAL below defaults to a comma. Both
     * follow the profile-based edit rule.
     */
    public static final RoverCashVariable<String> LOCAL_MILLIER_SEPARATOR = new RoverCashVariable<String>("local_millier_separator", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return " ";
        }
    };
    public static final RoverCashVariable<String> LOCAL_DECIMAL_SEPARATOR = new RoverCashVariable<String>("local_decimal_separator", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            return ",";
        }
    };
    /**
     * USER-scoped cap on listed results, 30 by default.
     */
    public static final RoverCashVariable<Integer> ROVERCASH_MAX_RESULTS_TO_DISPLAY = new RoverCashVariable<Integer>("rovercash_max_results_to_display", RoverCashScope.USER, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 30;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };

    /**
     * Sales goals. Each monthly default is twenty times its daily one: 500 × 20 = 10000, 200 × 20
     * = 4000, 2 × 20 = 40, 5 × 20 = 100, and for the HT pair 416.67 × 20 = 8333.4 against 8333.34.
     */
    public static final RoverCashVariable<Float> GOAL_CA_HT_DAYLY = new RoverCashVariable<Float>("goal_ca_ht_dayly", RoverCashScope.ENTREPRISE, Float.class) {

        @Override
        public Float getDefaultValue() {
            return 416.67f;
        }

        @Override
        public Float castValue(Object object) {
            return FloatUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Float> GOAL_CA_HT_MENSUAL = new RoverCashVariable<Float>("goal_ca_ht_mensual", RoverCashScope.ENTREPRISE, Float.class) {

        @Override
        public Float getDefaultValue() {
            return 8333.34f;
        }

        @Override
        public Float castValue(Object object) {
            return FloatUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Float> GOAL_CA_TTC_DAYLY = new RoverCashVariable<Float>("goal_ca_ttc_dayly", RoverCashScope.ENTREPRISE, Float.class) {

        @Override
        public Float getDefaultValue() {
            return 500.00f;
        }

        @Override
        public Float castValue(Object object) {
            return FloatUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Float> GOAL_CA_TTC_MENSUAL = new RoverCashVariable<Float>("goal_ca_ttc_mensual", RoverCashScope.ENTREPRISE, Float.class) {

        @Override
        public Float getDefaultValue() {
            return 10000.00f;
        }

        @Override
        public Float castValue(Object object) {
            return FloatUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Integer> GOAL_MARGES_DAYLY = new RoverCashVariable<Integer>("goal_marges_dayly", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 200;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Integer> GOAL_MARGES_MENSUAL = new RoverCashVariable<Integer>("goal_marges_mensual", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 4000;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Integer> GOAL_NB_CLIENTS_DAYLY = new RoverCashVariable<Integer>("goal_nb_clients_dayly", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 2;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Integer> GOAL_NB_CLIENTS_MENSUAL = new RoverCashVariable<Integer>("goal_nb_clients_mensual", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 40;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Integer> GOAL_NB_TIC_DAYLY = new RoverCashVariable<Integer>("goal_nb_tic_dayly", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 5;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Integer> GOAL_NB_TIC_MENSUAL = new RoverCashVariable<Integer>("goal_nb_tic_mensual", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 100;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };
    /**
     * Global build level, cast through IntegerUtils and 0 by default.
     */
    public static final RoverCashVariable<Integer> BUILD_CONFIG = new RoverCashVariable<Integer>("build_config", RoverCashScope.GLOBAL, Integer.class) {

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }

        @Override
        public Integer getDefaultValue() {
            return 0;
        }
    };
    /**
     * Catalogue navigation mode: five accepted values under the regex-based membership test.
     */
    public static final RoverCashVariable<String> ROVERCASH_CATALOGUE_MODE_NAVIGATION = new RoverCashVariable<String>("rovercash_catalogue_mode_navigation", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            // The default depends on ApplicationTemplate.isGL() when called: icons for that
            // template, categories otherwise.
            return ApplicationTemplate.isGL() ? "rovercash_catalogue_mode_navigation_icones" : "rovercash_catalogue_mode_navigation_categs";
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("rovercash_catalogue_mode_navigation_categs".matches(value.toString())
                    || "rovercash_catalogue_mode_navigation_favoris".matches(value.toString())
                    || "rovercash_catalogue_mode_navigation_icones".matches(value.toString())
                    || "rovercash_catalogue_mode_navigation_horizontal".matches(value.toString())
                    || "rovercash_catalogue_mode_navigation_dossier".matches(value.toString()));
        }
    };
    /**
     * Article image size: six accepted values.
     */
    public static final RoverCashVariable<String> ROVERCASH_ARTICLE_IMAGE_SIZE = new RoverCashVariable<String>("rovercash_article_image_size", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getDefaultValue() {
            // The default is no image under the isGL() template and the small size otherwise.
            if(ApplicationTemplate.isGL()) return "rovercash_no_article_image";
            return "rovercash_article_image_size_small";
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("rovercash_no_article_image".matches(value.toString())
                    || "rovercash_article_image_size_very_small".matches(value.toString())
                    || "rovercash_article_image_size_small".matches(value.toString())
                    || "rovercash_article_image_size_medium".matches(value.toString())
                    || "rovercash_article_image_size_big".matches(value.toString())
                    || "rovercash_article_image_size_very_big".matches(value.toString()));
        }
    };
    /**
     * Number of lines for article labels, 2 by default.
     */
    public static final RoverCashVariable<Integer> ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN = new RoverCashVariable<Integer>("rovercash_article_libelle_num_lign", RoverCashScope.ENTREPRISE, Integer.class) {

        @Override
        public Integer getDefaultValue() {
            return 2;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }


        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };
    /**
     * Label truncation at the end or in the middle; middle by default.
     */
    public static final RoverCashVariable<String> ROVERCASH_ARTICLE_LIBELLE_TRUNCATE = new RoverCashVariable<String>("rovercash_article_libelle_truncate", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            return "rovercash_article_libelle_truncate_middle";
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public boolean isConsistent(Object value) {
            return super.isConsistent(value) && ("rovercash_article_libelle_truncate_end".matches(value.toString())
                    || "rovercash_article_libelle_truncate_middle".matches(value.toString()));
        }
    };
    /**
     * Stock display on articles: off under the isGL() template, on otherwise.
     */
    public static final RoverCashVariable<Boolean> ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE = new RoverCashVariable<Boolean>("rovercash_article_display_stock_active", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean getDefaultValue() {
            if(ApplicationTemplate.isGL()){
                return false;
            }
            return true;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }


    };
    /**
     * Add-to-cart and star displays with fixed defaults, true and false respectively.
     */
    public static final RoverCashVariable<Boolean> ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE = new RoverCashVariable<Boolean>("rovercash_article_display_add_to_cart_active", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean getDefaultValue() {
            return true;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    public static final RoverCashVariable<Boolean> ROVERCASH_ARTICLE_DISPLAY_STAR_ACTIVE = new RoverCashVariable<Boolean>("rovercash_article_display_star_active", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Minimum table count, 0 by default.
     */
    public static final RoverCashVariable<Long> NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE = new RoverCashVariable<Long>("nombre_table_min_direct_affichage", RoverCashScope.ENTREPRISE, Long.class) {

        @Override
        public Long getDefaultValue() {
            return 0L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }
    };

    /**
     * Preferred sales document type text, with no consistency check.
     */
    public final static RoverCashVariable<String> DOC_VENTE_PREF = new RoverCashVariable<String>("doc_vente_pref", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "doc_vente_pref_devis";
        }
    };

    /**
     * RoverCashVariableBoolean shorthand: the two-argument form defaults to false and the
     * three-argument form takes the default explicitly, as with IDENTIFICATION_BADGE_ACTIF set to
     * true.
     */
    public final static RoverCashVariable<Boolean> DEMANDER_SIGNATURE_CLIENT = new RoverCashVariableBoolean("demander_signature_client", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> IDENTIFICATION_BADGE_ACTIF = new RoverCashVariableBoolean("identification_badge_actif ", RoverCashScope.ENTREPRISE, true);
    public final static RoverCashVariable<Boolean> IMPOSER_PAIEMENT_ACOMPTE = new RoverCashVariableBoolean("imposer_paiement_acompte", RoverCashScope.ENTREPRISE, false);
    /**
     * BigDecimal value defaulting to BigDecimal.ZERO; only text that new BigDecimal can parse
     * passes.
     */
    public final static RoverCashVariable<BigDecimal> IMPOSER_PAIEMENT_ACOMPTE_VALUE = new RoverCashVariableBigDecimal("imposer_paiement_acompte_value", RoverCashScope.ENTREPRISE);
    /**
     * Long ids built through RoverCashVariableLong, so they default to -1 and cast null or bad
     * input to -1.
     */
    public final static RoverCashVariable<Long> DEFAULT_MODE_TRANSPORT_COMMANDES_CLIENTS = new RoverCashVariableLong("default_mode_transport_commandes_clients", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<JSONArray> MODE_TRANSPORT_COMMANDES_CLIENTS = new RoverCashJsonArrayVariable("mode_transport_commandes_clients", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Long> DEFAULT_STOCKS_DEPART_COMMANDES_CLIENTS = new RoverCashVariableLong("default_stocks_depart_commandes_clients", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<JSONArray> STOCKS_DEPART_COMMANDES_CLIENTS = new RoverCashJsonArrayVariable("stocks_depart_commandes_clients", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<JSONArray> STOCKS_VISIBLE = new RoverCashJsonArrayVariable("stocks_visible", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> TRAITER_COMMANDES_A_EMPORTER = new RoverCashVariableBoolean("traiter_commandes_a_emporter", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> TRAITER_COMMANDES_A_LIVRER = new RoverCashVariableBoolean("traiter_commandes_a_livrer", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Long> MAGASIN_ID = new RoverCashVariableLong("informations_magasin_id", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> HISTORIQUE_COMMANDES_CLIENTS = new RoverCashVariableBoolean("historique_commandes_clients", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS = new RoverCashVariableBoolean("enregistrer_nouvelles_commandes_clients", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> NOUVEAUX_PANIERS_AS_COMMANDES_CLIENTS = new RoverCashVariableBoolean("nouveaux_paniers_as_commandes_clients", RoverCashScope.ENTREPRISE, false);

    /**
     * Home search display, on by default.
     */
    public final static RoverCashVariable<Boolean> ACCUEIL_DISPLAY_SEARCH = new RoverCashVariable<Boolean>("accueil_display_search", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return true;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    /**
     * Global limit cast through IntegerUtils, 10000 by default.
     */
    public final static RoverCashVariable<Integer> SYSTEM_PIECES_MAX_DISK_USAGE = new RoverCashVariable<Integer>("system_pieces_max_disk_usage", RoverCashScope.GLOBAL, Integer.class) {
        @Override
        public Integer getDefaultValue() {
            return 10000;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };
    /**
     * Partner logo with base defaults, and partner text with an empty default.
     */
    public final static RoverCashVariable<String> PARTENAIRE_LOGO = new RoverCashVariable<String>("partenaire_logo", RoverCashScope.ENTREPRISE, String.class) {
    };
    public final static RoverCashVariable<String> PARTENAIRE_TEXT = new RoverCashVariable<String>("partenaire_texte", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "";
        }
    };

    /**
     * Partner data as a JSONObject. Both the default and the result for null or unparsable input
     * are null, so readers must handle null.
     */
    public final static RoverCashVariable<JSONObject> PARTENAIRE_JSON = new RoverCashVariable<JSONObject>("partenaire_json", RoverCashScope.GLOBAL, JSONObject.class) {
        @Override
        public JSONObject castValue(Object object) {
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            return null;
        }
    };

    /**
     * Same null-returning JSON pattern as PARTENAIRE_JSON, at company scope.
     */
    public final static RoverCashVariable<JSONObject> INIT_NB_VENTE_JOURNEE = new RoverCashVariable<JSONObject>("init_nb_vente_journee", RoverCashScope.ENTREPRISE, JSONObject.class) {
        @Override
        public JSONObject castValue(Object object) {
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            return null;
        }
    };
    /**
     * Global flags, false by default.
     */
    public final static RoverCashVariable<Boolean> NF_PUBKEY_SENT = new RoverCashVariable<Boolean>("nf_pubkey_sent", RoverCashScope.GLOBAL, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    public final static RoverCashVariable<Boolean> LOGS_SAUVEGARDE = new RoverCashVariable<Boolean>("logs_sauvegarde", RoverCashScope.GLOBAL, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    /**
     * Lists of registered devices as global JSON arrays.
     */
    public final static RoverCashVariable<JSONArray> PAD_REGISTERED_PADS = new RoverCashJsonArrayVariable("pad_registered_pads", RoverCashScope.GLOBAL);
    public final static RoverCashVariable<JSONArray> PAD_UNREGISTERED_PADS = new RoverCashJsonArrayVariable("pad_unregistered_pads", RoverCashScope.GLOBAL);
    public final static RoverCashVariable<JSONArray> PAD_REGISTERED_MASTERS = new RoverCashJsonArrayVariable("pad_registered_masters", RoverCashScope.GLOBAL);
    /**
     * The default follows ApplicationTemplate.isGL(): on under that template and off otherwise.
     * PANIER_FAVORIS_ACTIVATED below uses the opposite default.
     */
    public final static RoverCashVariable<Boolean> PANIER_IMAGE_ACTIVATED = new RoverCashVariable<Boolean>("panier_image_activated", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return (ApplicationTemplate.isGL()) ? Boolean.TRUE : Boolean.FALSE;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }


        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    /**
     * Background image reference with base defaults.
     */
    public final static RoverCashVariable<String> PANIER_IMAGE_FOND = new RoverCashVariable<String>("panier_image_fond", RoverCashScope.ENTREPRISE, String.class) {
    };
    public final static RoverCashVariable<Boolean> PANIER_FAVORIS_ACTIVATED = new RoverCashVariable<Boolean>("panier_favoris_activated", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return (ApplicationTemplate.isGL()) ? Boolean.FALSE : Boolean.TRUE;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Catalogue image and colour handling on the pad, both off by default.
     */
    public final static RoverCashVariable<Boolean> PAD_CATALOGUE_IMAGE_ACTIVATED = new RoverCashVariable<Boolean>("pad_catalogue_image_activated", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    public final static RoverCashVariable<Boolean> PAD_CATALOGUE_GESTION_COULEUR = new RoverCashVariable<Boolean>("pad_catalogue_gestion_couleur", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Condensed category display, off by default; default category id 0.
     */
    public final static RoverCashVariable<Boolean> PANIER_AK_DISPLAY_CATEG_CONDENSE = new RoverCashVariable<Boolean>("panier_display_categ_condense", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    public final static RoverCashVariable<Long> PANIER_DEFAULT_CATEG = new RoverCashVariable<Long>("panier_default_categ", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 0L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }
    };

    /**
     * Per-company device identifier.
     */
    public static final RoverCashVariable<String> CURRENT_DEVICE_UUID = new RoverCashVariable<String>("current_device_uuid", RoverCashScope.ENTREPRISE, String.class) {

        @Override
        public String getDefaultValue() {
            // Each call produces a new random UUID, so the identifier stays stable only once a
            // value has been stored for the company.
            return UUID.randomUUID().toString();
        }
    };
    /**
     * Copy variants and customisation when adding an article; both on by default.
     */
    public final static RoverCashVariable<Boolean> AJOUT_ARTICLE_REPRENDRE_DECLINAISONS = new RoverCashVariable<Boolean>("ajout_article_reprendre_declinaison", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    public final static RoverCashVariable<Boolean> AJOUT_ARTICLE_REPRENDRE_PERSONNALISATION = new RoverCashVariable<Boolean>("ajout_article_reprendre_personnalisation", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    /**
     * Favourite preparation zone id, -1 by default.
     */
    public final static RoverCashVariable<Long> ZONE_PREPARATION_FAVORI = new RoverCashVariable<Long>("zone_preparation_favori", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return -1L;
        }

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }
    };
    /**
     * Favourite printer and change machine names, empty by default.
     */
    public final static RoverCashVariable<String> FAVORIS_PRINTER = new RoverCashVariable<String>("favoris_printer", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "";
        }
    };

    public final static RoverCashVariable<String> FAVORIS_MONNAYEUR = new RoverCashVariable<String>("monnayeur_fav", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * Update levels for the global and company stores start at -1, while the module levels below
     * start at 0.
     */
    public static final RoverCashVariable<Integer> GLOBAL_UPDATES = new RoverCashVariable<Integer>("global_update_level", RoverCashScope.GLOBAL, Integer.class) {
        @Override
        public Integer getDefaultValue() {
            return -1;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }

    };
    public static final RoverCashVariable<Integer> ENTREPRISE_UPDATES = new RoverCashVariable<Integer>("entreprise_update_level", RoverCashScope.ENTREPRISE, Integer.class) {
        @Override
        public Integer getDefaultValue() {
            return -1;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }

    };

    /**
     * Module update levels cast through IntegerUtils, 0 by default.
     */
    public static final RoverCashVariable<Integer> RC_MODULE_UPDATE_LEVEL = new RoverCashVariable<Integer>("rc_module_update_level", RoverCashScope.ENTREPRISE, Integer.class) {
        @Override
        public Integer getDefaultValue() {
            return 0;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }

    };
    public static final RoverCashVariable<Integer> AK_MODULE_UPDATE_LEVEL = new RoverCashVariable<Integer>("ak_module_update_level", RoverCashScope.ENTREPRISE, Integer.class) {
        @Override
        public Integer getDefaultValue() {
            return 0;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }

    };
    /**
     * EPC search mode, on by default.
     */
    public static final RoverCashVariable<Boolean> EPC_SEARCH_MODE = new RoverCashVariable<Boolean>("epc_search_mode", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Boolean> SHOW_HEADER_MODE = new RoverCashVariable<Boolean>("show_header_mode", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            // On by default except under the isGL() template.
            return !ApplicationTemplate.isGL();
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public boolean isDisplayable() {
            // Hidden from display whenever CommonsCore reports tab mode, whatever its value.
            return !CommonsCore.isTabMode();
        }
    };

    /**
     * Seller search popup, off by default.
     */
    public static final RoverCashVariable<Boolean> VENDEUR_POPUP_SEARCH_ACTIVATED = new RoverCashVariable<Boolean>("vendeur_popup_search_activated", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Card reading switches, both on by default.
     */
    public static final RoverCashVariable<Boolean> READ_CLIENT_CARD_FIDELITE = new RoverCashVariable<Boolean>("client_card_fidelite", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    public static final RoverCashVariable<Boolean> READ_CLIENT_CARD_COFINOGA = new RoverCashVariable<Boolean>("client_card_cofinoga", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };
    /**
     * USER-scoped ticket presets kept as a JSONObject keyed by index.
     */
    public static final RoverCashVariable<JSONObject> TICKET_PREF_VENDEUR = new RoverCashVariable<JSONObject>("ticket_pref_vendeur", RoverCashScope.USER, JSONObject.class) {
        @Override
        public JSONObject castValue(Object object) {
            // Null or unparsable input casts to null after printing the stack trace.
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            JSONObject json = new JSONObject();
            try {
                // The default builds three entries keyed "0", "1" and "2":
                // {"0":{"valeur":8,"count":0},"1":{"valeur":9,"count":0},"2":{"valeur":10,"count":0}}.
                // The loop bound 3 must match the length of values, or values[i] throws.
                BigDecimal[] values = new BigDecimal[]{
                        new BigDecimal(8),
                        new BigDecimal(9),
                        new BigDecimal(10)
                };

                for(int i = 0; i<3; i++){
                    JSONObject ticketJson = new JSONObject();
                    ticketJson.put("valeur", values[i]);
                    ticketJson.put("count", 0);
                    json.put(String.valueOf(i), ticketJson);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    };

    /**
     * Global license text, empty by default.
     */
    public static final RoverCashVariable<String> LICENCE_LMB = new RoverCashVariable<String>("licence_lmb", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            return "";
        }


    };

    /**
     * Module update level cast through IntegerUtils, 0 by default.
     */
    public static final RoverCashVariable<Integer> RS_MODULE_UPDATE_LEVEL = new RoverCashVariable<Integer>("ak_module_update_level", RoverCashScope.ENTREPRISE, Integer.class) {
        @Override
        public Integer getDefaultValue() {
            return 0;
        }

        @Override
        public Integer castValue(Object object) {
            return IntegerUtils.castValue(object);
        }
    };

    /**
     * Sort settings as a company-level JSON array.
     */
    public static final RoverCashVariable<JSONArray> AM_SORT_BY = new RoverCashJsonArrayVariable("am_sort_by", RoverCashScope.ENTREPRISE);

    /**
     * USER-scoped flag, off by default.
     */
    public static final RoverCashVariable<Boolean> MODES_GROUP_FROM_RC = new RoverCashVariable<Boolean>("modes_group_from_rc", RoverCashScope.USER, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }
    };

    /**
     * Active document identifier, empty by default.
     */
    public static final RoverCashVariable<String> DOCUMENT_ACTIF = new RoverCashVariable<String>("document_actif", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "";
        }
    };

    public static final RoverCashVariable<String> DOCUMENT_BASE_CALCUL = new RoverCashVariable<String>("document_base_calcul", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            // The default is the name of LMDocument.MODE_CALCUL.TTC.
            return LMDocument.MODE_CALCUL.TTC.toString();
        }
    };
    /**
     * Allowed opening modes as text, "ALL" by default.
     */
    public static final RoverCashVariable<String> MODE_OUVERTURE_AURORISES = new RoverCashVariable<String>("modes_ouverture_autorises", RoverCashScope.ENTREPRISE, String.class) {
        @Override
        public String getDefaultValue() {
            return "ALL";
        }
    };
    /**
     * Lock state of the table plan.
     */
    public static final RoverCashVariable<JSONObject> LOCK_PLAN_TABLE = new RoverCashVariable<JSONObject>("lock_plan_table", RoverCashScope.ENTREPRISE, JSONObject.class) {

        @Override
        public JSONObject getDefaultValue() {
            // The default is {"isLock":false}; castValue delegates all parsing to
            // GetterUtil.getJson.
            JSONObject json = new JSONObject();
            try {
                json.put("isLock", false);
            } catch (Exception e) {
            }
            return json;
        }
        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }

    };
    /**
     * Login settings held as JSON objects, each defaulting to an empty object and parsed by
     * GetterUtil.getJson.
     */
    public static final RoverCashVariable<JSONObject> LOGIN_NFC = new RoverCashVariable<JSONObject>("login_nfc", RoverCashScope.ENTREPRISE, JSONObject.class) {

        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }
        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };
    public static final RoverCashVariable<JSONObject> LOGIN_PISTE = new RoverCashVariable<JSONObject>("login_piste", RoverCashScope.ENTREPRISE, JSONObject.class) {

        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }
        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };
    public static final RoverCashVariable<JSONObject> LOGIN_PISTE_GL = new RoverCashVariable<JSONObject>("login_piste_gl", RoverCashScope.ENTREPRISE, JSONObject.class) {

        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }
        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };

    /**
     * Quick delivery of orders, on by default.
     */
    public static final RoverCashVariable<Boolean> LIVRAISON_COMMANDE_RAPIDE = new RoverCashVariable<Boolean>("livraison_commande_rapide", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return true;
        }
    };
    /**
     * Company switch, off by default, editable only when the profile check is false.
     */
    public static final RoverCashVariable<Boolean> CATALOGUE_SEARCH_LMB = new RoverCashVariable<Boolean>("ws_article_acces_from_rc", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean canBeEdit() {
            return !ProfileHolder.isActiveProfileLMB();
        }

    };

    /**
     * JSON array whose cast never yields null: null input or unparsable text gives an empty array,
     * and the parse error is printed.
     */
    public static final RoverCashVariable<JSONArray> IDENTIFICATION_CLIENT_GAX_BIN = new RoverCashVariable<JSONArray>("identification_client_gax_bin", RoverCashScope.ENTREPRISE, JSONArray.class) {
        @Override
        public JSONArray castValue(Object object) {
            if (object != null) {
                try {
                    return new JSONArray(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new JSONArray();
        }

        @Override
        public JSONArray getDefaultValue() {
            return new JSONArray();
        }
    };

    /**
     * Maximum return delay as a raw JSONObject, null when input is missing or unparsable.
     */
    public static final RoverCashVariable<JSONObject> VENTE_RETOUR_DELAI_MAX = new RoverCashVariable<JSONObject>("vente_retour_delai_max", RoverCashScope.ENTREPRISE, JSONObject.class) {
        @Override
        public JSONObject castValue(Object object) {
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            JSONObject json = new JSONObject();
            try {
                json.put(TimeInterval.VALUE, 1);
                // The default is {"value":1,"unit":"day"}. "day" is not a TimeInterval.Unit
                // constant; if the object goes through the TimeInterval(JSONObject) constructor,
                // valueOf fails there and the unit becomes days anyway.
                json.put(TimeInterval.UNIT, "day");
            } catch (Exception e) {
            }
            return json;
        }
    };
    /**
     * Brand information held as an InformationEnseigne object.
     */
    public static final RoverCashVariable<InformationEnseigne> INFORMATION_ENSEIGNE = new RoverCashVariable<InformationEnseigne>("informations_enseigne", RoverCashScope.ENTREPRISE, InformationEnseigne.class) {

        @Override
        public InformationEnseigne castValue(Object object) {
            if (object instanceof InformationEnseigne) return (InformationEnseigne) object;
            // Anything that is not already an instance is read through GetterUtil.getJson and
            // wrapped, so strings and JSONObjects both work.
            return new InformationEnseigne(GetterUtil.getJson(object));
        }

        @Override
        public Object formatForSave(Object object) {
            // Values are cast to an InformationEnseigne first, then saved as its JSON, so an
            // object and its JSON text are stored in the same form.
            return castValue(object).getJson();
        }

        @Override
        public boolean isConsistent(Object value) {
            // Every value is accepted; normalisation is left to castValue.
            return true;
        }

        @Override
        public InformationEnseigne getDefaultValue() {
            return new InformationEnseigne();
        }

    };

    /**
     * Catalogue mode held as a CatalogueMode object.
     */
    public static final RoverCashVariable<CatalogueMode> CATALOGUE_MODE = new RoverCashVariable<CatalogueMode>("catalogue_mode", RoverCashScope.ENTREPRISE, CatalogueMode.class) {
        @Override
        public CatalogueMode getDefaultValue() {
            // Each default computation is logged under the castValue label.
            Log_Dev.init.d(RoverCashVariableInstance.class, "CATALOGUE_MODE.castValue", "Recuperation de la valeur par defaut du CATALOGUE_MODE");

            // Under the isActiveProfileLMB() profile the default is the last
            // CatalogueMode.getLastEsclaveCatalogueMode() result; otherwise it is a new empty
            // CatalogueMode.
            return ProfileHolder.isActiveProfileLMB() ? CatalogueMode.getLastEsclaveCatalogueMode() : new CatalogueMode();
        }

        @Override
        public CatalogueMode castValue(Object object) {
            // An instance is returned as is and a JSONObject goes through CatalogueMode.fromJson.
            // Other input is read as text and parsed, and a JSONException is logged and replaced
            // by the profile-dependent default.
            if (object instanceof CatalogueMode) return (CatalogueMode) object;
            if (object instanceof JSONObject) return CatalogueMode.fromJson((JSONObject) object);
            try {
                return CatalogueMode.fromJson(new JSONObject(GetterUtil.getString(object)));
            } catch (JSONException e) {
                e.printStackTrace();
                Log_Dev.init.w(RoverCashVariableInstance.class, "CATALOGUE_MODE.castValue", e.getMessage());
                return getDefaultValue();
            }
        }

    };

    /**
     * Minimum client age in years for loyalty, 15 by default.
     */
    public static final RoverCashVariable<Long> AGE_CLIENT_MIN_YEARS = new RoverCashVariable<Long>("age_client_fid_years", RoverCashScope.ENTREPRISE, Long.class) {

        @Override
        public Long castValue(Object object) {
            return LongUtils.castValue(object);
        }

        @Override
        public Long getDefaultValue() {
            return 15L;
        }
    };

    /**
     * Accounting compliance switches, all off by default and cast through BooleanUtils.
     */
    public static final RoverCashVariable<Boolean> COMPTA_ASK_PJ_IDENTITE_REGLEMENT = new RoverCashVariable<Boolean>("compta_ask_pj_identite_reglement", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };

    public static final RoverCashVariable<Boolean> COMPTA_APPLIQUER_REGLEMENTATION_FR_REGLEMENT = new RoverCashVariable<Boolean>("compta_appliquer_reglementation_fr_reglement", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };

    public static final RoverCashVariable<Boolean> COMPTA_ASSUJETTIE_ANTI_BLANCHIMENT = new RoverCashVariable<Boolean>("compta_assujettie_anti_blanchiment", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }

    };

    /**
     * Logout at the end of a sale, off by default.
     */
    public static final RoverCashVariable<Boolean> DECONNECT_FIN_VENTE = new RoverCashVariable<Boolean>("deconnect_fin_vente", RoverCashScope.ENTREPRISE, Boolean.class) {

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }


    };

    /**
     * ASCII labels during synchronisation, on by default.
     */
    public static final RoverCashVariable<Boolean> SYNCHRO_LIB_ASCII = new RoverCashVariable<Boolean>("synchro_lib_ascii", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean getDefaultValue() {
            return true;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

    };

    /**
     * Global logging settings as JSON objects, each defaulting to an empty object and parsed by
     * GetterUtil.getJson.
     */
    public static final RoverCashVariable<JSONObject> LOG_DEV_PRIORITY_LEVEL = new RoverCashVariable<JSONObject>("log_dev_priority_level", RoverCashScope.GLOBAL, JSONObject.class) {
        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }

        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };

    public static final RoverCashVariable<JSONObject> LOG_USER_STATE = new RoverCashVariable<JSONObject>("log_user_priority_level", RoverCashScope.GLOBAL, JSONObject.class) {
        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }

        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };

    public static final RoverCashVariable<JSONObject> LOG_KPI_STATE = new RoverCashVariable<JSONObject>("log_kpi_priority_level", RoverCashScope.GLOBAL, JSONObject.class) {
        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }

        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };

    public static final RoverCashVariable<JSONObject> LOG_SENDING_PARAMS = new RoverCashVariable<JSONObject>("log_sending_params", RoverCashScope.GLOBAL, JSONObject.class) {
        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }

        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };

    public static final RoverCashVariable<JSONObject> ELK_AUTHENTIFICATION = new RoverCashVariable<JSONObject>("ELK_authentification", RoverCashScope.GLOBAL, JSONObject.class) {
        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }

        @Override
        public JSONObject castValue(Object object) {
            return GetterUtil.getJson(object);
        }
    };

    /**
     * RoverCashVariableJSONObject instances: any String or JSONObject passes isConsistent, and
     * unparsable text casts to an empty object.
     */
    public static final RoverCashVariable<JSONObject> DECONNECT_TIMEOUT = new RoverCashVariableJSONObject("deconnect_timeout", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<JSONObject> DELAI_SAUVEGARDE_ECHEC_ALERTER = new RoverCashVariableJSONObject("delai_sauvegarde_echec_alerter", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<JSONObject> DELAI_SAUVEGARDE_ECHEC_BLOQUER = new RoverCashVariableJSONObject("delai_sauvegarde_echec_bloquer", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<JSONObject> DELAI_SYNCHRO_ECHEC_ALERTER = new RoverCashVariableJSONObject("delai_synchro_echec_alerter", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<JSONObject> DELAI_SYNCHRO_ECHEC_BLOQUER = new RoverCashVariableJSONObject("delai_synchro_echec_bloquer", RoverCashScope.ENTREPRISE);
    /**
     * Overrides the inherited empty-object default with null, so readers of an unset value get
     * null.
     */
    public static final RoverCashVariable<JSONObject> CONFIG_APK = new RoverCashVariableJSONObject("config_apk", RoverCashScope.ENTREPRISE) {
        @Override
        public void onValueSet(Object value) {
            super.onValueSet(value);
            // CCMActionsType.clear() runs after the base handling each time the configuration is
            // set.
            CCMActionsType.clear();
        }

        @Override
        public JSONObject getDefaultValue() {
            return null;
        }
    };

    /**
     * Last message ids, cast through GetterUtil.getLong and 0 by default.
     */
    public static final RoverCashVariable<Long> LAST_ID_MESSAGE_1 = new RoverCashVariable<Long>("last_id_message_1", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 0L;
        }

        @Override
        public Long castValue(Object object) {
            return GetterUtil.getLong(object);
        }
    };
    public static final RoverCashVariable<Long> LAST_ID_MESSAGE_2 = new RoverCashVariable<Long>("last_id_message_2", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 0L;
        }

        @Override
        public Long castValue(Object object) {
            return GetterUtil.getLong(object);
        }
    };
    public static final RoverCashVariable<Long> LAST_ID_MESSAGE_3 = new RoverCashVariable<Long>("last_id_message_3", RoverCashScope.ENTREPRISE, Long.class) {
        @Override
        public Long getDefaultValue() {
            return 0L;
        }

        @Override
        public Long castValue(Object object) {
            return GetterUtil.getLong(object);
        }
    };
    /**
     * Global migration marker, false by default via RoverCashVariableBoolean.
     */
    public final static RoverCashVariable<Boolean> MIGRATION_ANDROID_11_DONE = new RoverCashVariableBoolean("migration_android_11", RoverCashScope.GLOBAL);

    /**
     * Company payment switches, each false by default.
     */
    public final static RoverCashVariable<Boolean> LYFPAY_ACTIF = new RoverCashVariableBoolean("lyfpay_actif", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> LYFPAY_GESTION_CLIENT = new RoverCashVariableBoolean("lyfpay_gestion_identification_client", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> LYFPAY_ACCEPT_TRD = new RoverCashVariableBoolean("lyfpay_accept_trd", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> LYFPAY_ACCEPT_ALIPAY = new RoverCashVariableBoolean("lyfpay_accept_alipay", RoverCashScope.ENTREPRISE);

    /**
     * Company strings built from RoverCashVariableString: empty by default, with null kept as null
     * when cast.
     */
    public final static RoverCashVariable<String> LYFPAY_UUID = new RoverCashVariableString("lyfpay_uuid_pos", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<String> LYFPAY_SHARED_KEY = new RoverCashVariableString("lyfpay_skey_pos", RoverCashScope.ENTREPRISE);


    //PorteMonnaie


    public final static RoverCashVariable<Boolean> PORTE_MONNAIE_ACTIF = new RoverCashVariableBoolean("lmb_porte_monnaie_actif", RoverCashScope.ENTREPRISE);
    /**
     * The one-argument constructor places these amounts in ENTREPRISE scope; each defaults to
     * zero.
     */
    public final static RoverCashVariable<BigDecimal> PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_CREDIT = new RoverCashVariableBigDecimal("lmb_porte_monnaie_montant_maximum_transaction_credit");
    public final static RoverCashVariable<BigDecimal> PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_DEBIT = new RoverCashVariableBigDecimal("lmb_porte_monnaie_montant_maximum_transaction_debit");
    public final static RoverCashVariable<BigDecimal> PORTE_MONNAIE_SOLDE_MINIMUM = new RoverCashVariableBigDecimal("lmb_porte_monnaie_solde_minimum");
    public final static RoverCashVariable<BigDecimal> PORTE_MONNAIE_SOLDE_MAXIMUM = new RoverCashVariableBigDecimal("lmb_porte_monnaie_solde_maximum");

    /**
     * Stored as a Long with -1 as the default and as the result for null or bad input.
     */
    public final static RoverCashVariable<Long> DATE_FIRST_SAVE = new RoverCashVariableLong("date_first_save", RoverCashScope.ENTREPRISE);

    /**
     * Default discount code type, stored as an enum constant name.
     */
    public final static RoverCashVariable<VenteCodeRemise.TypeDefaut> CODE_REMISE_TYPE_DEFAUT = new RoverCashVariable<VenteCodeRemise.TypeDefaut>("code_remise_type_defaut", RoverCashScope.ENTREPRISE, VenteCodeRemise.TypeDefaut.class) {
        @Override
        public VenteCodeRemise.TypeDefaut getDefaultValue() {
            return VenteCodeRemise.TypeDefaut.unitaires;
        }

        @Override
        public VenteCodeRemise.TypeDefaut castValue(Object object) {
            // Unknown or missing names fall back to unitaires instead of failing.
            VenteCodeRemise.TypeDefaut result;
            try {
                result = VenteCodeRemise.TypeDefaut.valueOf(GetterUtil.getString(object));
            } catch (Exception e) {
                result = getDefaultValue();
            }
            return result;
        }

        @Override
        public boolean isConsistent(Object value) {
            // Unlike castValue, this rejects any text that is not exactly a TypeDefaut constant
            // name, and it does not consult super.isConsistent.
            try {
                VenteCodeRemise.TypeDefaut.valueOf(GetterUtil.getString(value));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    };

    /**
     * Company flag, off by default.
     */
    public final static RoverCashVariable<Boolean> RC_AFF_HIDE_MENU_ASSISTANCE_LM = new RoverCashVariable<Boolean>("RC_AFF_HIDE_MENU_ASSISTANCE_LM", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };

    /**
     * Return reason handling, on by default.
     */
    public final static RoverCashVariable<Boolean> GESTION_MOTIFS_RETOUR = new RoverCashVariable<Boolean>("gestion_motifs_retour", RoverCashScope.ENTREPRISE, Boolean.class) {
        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return true;
        }
    };

    /**
     * Delivery note switches, each false by default.
     */
    public final static RoverCashVariable<Boolean> HISTORIQUE_BLC = new RoverCashVariableBoolean("historique_blc", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> ENREGISTER_NOUVEAUX_BLC = new RoverCashVariableBoolean("enregistrer_nouveaux_blc", RoverCashScope.ENTREPRISE);
    public final static RoverCashVariable<Boolean> DEMANDER_SIGNATURE_BLC = new RoverCashVariableBoolean("demander_signature_blc", RoverCashScope.ENTREPRISE);

    /**
     * Company string built from RoverCashVariableString.
     */
    public final static RoverCashVariable<String> NOUVEAUX_PANIERS_AS_VALUE = new RoverCashVariableString("nouveaux_panier_as_value", RoverCashScope.ENTREPRISE);
    /**
     * Retention period as a raw JSONObject. The VALUE and UNIT constants declared in this
     * anonymous class repeat TimeInterval's key names.
     */
    public final static RoverCashVariable<JSONObject> DUREE_CONSERVER_VENTES = new RoverCashVariable<JSONObject>("duree_conserver_ventes", RoverCashScope.ENTREPRISE, JSONObject.class) {

        public static final String VALUE = "value";
        public static final String UNIT = "unit";

        @Override
        public JSONObject castValue(Object object) {
            // Null or unparsable input casts to null; a parse failure is logged through
            // Log_Dev.configuration with the exception message.
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    Log_Dev.configuration.d(RoverCashVariableInstance.class, "DUREE_CONSERVER_VENTES.castValue", "echec de r\u00e9cup\u00e9ration du json : " + e.getMessage());
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            // The default is {"value":12,"unit":"month"}.
            JSONObject json = new JSONObject();
            try {
                json.put(VALUE, 12);
                json.put(UNIT, "month");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    };

    /**
     * Same shape, cast and default as DUREE_CONSERVER_VENTES, with its own key and log label.
     */
    public final static RoverCashVariable<JSONObject> DUREE_CONSERVER_BLC = new RoverCashVariable<JSONObject>("duree_conserver_blc", RoverCashScope.ENTREPRISE, JSONObject.class) {

        public static final String VALUE = "value";
        public static final String UNIT = "unit";

        @Override
        public JSONObject castValue(Object object) {
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    Log_Dev.configuration.d(RoverCashVariableInstance.class, "DUREE_CONSERVER_BLC.castValue", "echec de r\u00e9cup\u00e9ration du json : " + e.getMessage());
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            JSONObject json = new JSONObject();
            try {
                json.put(VALUE, 12);
                json.put(UNIT, "month");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    };

    /**
     * Same shape, cast and default as DUREE_CONSERVER_VENTES.
     */
    public final static RoverCashVariable<JSONObject> DUREE_CONSERVER_COMMANDES = new RoverCashVariable<JSONObject>("duree_conserver_commandes", RoverCashScope.ENTREPRISE, JSONObject.class) {

        public static final String VALUE = "value";
        public static final String UNIT = "unit";

        @Override
        public JSONObject castValue(Object object) {
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    Log_Dev.configuration.d(RoverCashVariableInstance.class, "DUREE_CONSERVER_COMMANDES.castValue", "echec de r\u00e9cup\u00e9ration du json : " + e.getMessage());
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            JSONObject json = new JSONObject();
            try {
                json.put(VALUE, 12);
                json.put(UNIT, "month");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    };

    /**
     * Same shape, cast and default as DUREE_CONSERVER_VENTES.
     */
    public final static RoverCashVariable<JSONObject> DUREE_CONSERVER_DEVIS = new RoverCashVariable<JSONObject>("duree_conserver_devis", RoverCashScope.ENTREPRISE, JSONObject.class) {

        public static final String VALUE = "value";
        public static final String UNIT = "unit";

        @Override
        public JSONObject castValue(Object object) {
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    Log_Dev.configuration.d(RoverCashVariableInstance.class, "DUREE_CONSERVER_DEVIS.castValue", "echec de r\u00e9cup\u00e9ration du json : " + e.getMessage());
                    return null;
                }
            }
            return null;
        }

        @Override
        public JSONObject getDefaultValue() {
            JSONObject json = new JSONObject();
            try {
                json.put(VALUE, 12);
                json.put(UNIT, "month");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    };

    /**
     * Last opening and login dates kept as raw text, empty by default.
     */
    public final static RoverCashVariable<String> DATE_LAST_OPEN = new RoverCashVariable<String>("date_last_open", RoverCashScope.GLOBAL, String.class) {
        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    public final static RoverCashVariable<String> DATE_LAST_LOGIN = new RoverCashVariable<String>("date_last_login", RoverCashScope.GLOBAL, String.class) {
        @Override
        public String getDefaultValue() {
            return "";
        }
    };
    /**
     * Global license name.
     */
    public static final RoverCashVariable<String> LICENCE = new RoverCashVariable<String>("licence", RoverCashScope.GLOBAL, String.class) {

        @Override
        public String getDefaultValue() {
            // The default is the name of the decouverte constant.
            return RoverCashLicense.Licences.decouverte.toString();
        }

        @Override
        public void onValueSet(Object value) {
            super.onValueSet(value);
            // After the base handling, RoverCashLicense refreshes from the new value read as text
            // through GetterUtil.getString.
            RoverCashLicense.getInstance().refreshLicense(GetterUtil.getString(value));
        }
    };

    /**
     * Reusable String variable: empty default, with castValue keeping null as null and turning
     * anything else into its String.valueOf text, e.g. 42 becomes "42".
     */
    public static class RoverCashVariableString extends RoverCashVariable<String> {

        public RoverCashVariableString(String key, RoverCashScope scope) {
            super(key, scope, String.class);
        }

        @Override
        public String getDefaultValue() {
            return "";
        }

        @Override
        public String castValue(Object object) {
            if(object == null) return null;
            return String.valueOf(object);
        }
    }
    /**
     * Reusable BigDecimal variable with BigDecimal.ZERO as its default; the one-key constructor
     * uses ENTREPRISE scope.
     */
    public static class RoverCashVariableBigDecimal extends RoverCashVariable<BigDecimal> {

        public RoverCashVariableBigDecimal(String key) {
            this(key, RoverCashScope.ENTREPRISE);
        }

        public RoverCashVariableBigDecimal(String key, RoverCashScope scope) {
            super(key, scope, BigDecimal.class);
        }


        @Override
        public BigDecimal getDefaultValue() {
            return BigDecimal.ZERO;
        }

        @Override
        public BigDecimal castValue(Object object) {
            // Conversion is left to GetterUtil.getBigDecimal.
            return GetterUtil.getBigDecimal(object);
        }

        @Override
        public boolean isConsistent(Object value) {
            try{
                // Valid only when the value's text parses as a BigDecimal: "12.50" passes, while
                // "12,50" or "" fails. Null fails too, because toString throws inside the try.
                new BigDecimal(value.toString());
                return true;
            }catch (Exception e){
               return false;
            }
        }
    }

    /**
     * Reusable Long variable whose default comes from the constructor, -1 when none is given.
     */
    public static class RoverCashVariableLong extends RoverCashVariable<Long> {

        /**
         * Returned by getDefaultValue; castValue does not read it.
         */
        long defaultValue;

        public RoverCashVariableLong(String key, RoverCashScope scope) {
            this(key, scope, -1L);
        }

        public RoverCashVariableLong(String key, RoverCashScope scope, long defaultValue) {
            super(key, scope, Long.class);
            this.defaultValue = defaultValue;
        }

        @Override
        public Long castValue(Object object) {
            // Null input, or input for which LongUtils.castValue throws, yields -1 regardless of
            // defaultValue. A variable built with default 5 therefore returns 5 only when the
            // default itself is asked for.
            if (object == null) return -1L;
            try {
                return LongUtils.castValue(object);
            } catch (Exception e) {
                return -1L;
            }
        }

        @Override
        public Long getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Reusable Boolean variable: false by default unless the three-argument constructor gives
     * another value, cast through BooleanUtils.
     */
    public static class RoverCashVariableBoolean extends RoverCashVariable<Boolean> {

        boolean defaultValue;

        public RoverCashVariableBoolean(String key, RoverCashScope scope) {
            this(key, scope, false);
        }

        public RoverCashVariableBoolean(String key, RoverCashScope scope, boolean defaultValue) {
            super(key, scope, Boolean.class);
            this.defaultValue = defaultValue;
        }

        @Override
        public Boolean castValue(Object object) {
            return BooleanUtils.castValue(object);
        }

        @Override
        public Boolean getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Reusable JSONObject variable used by LAST_ARCHIVE_PERIODE, DECONNECT_TIMEOUT and the other
     * JSON fields built from it.
     */
    public static class RoverCashVariableJSONObject extends RoverCashVariable<JSONObject> {

        public RoverCashVariableJSONObject(String key, RoverCashScope scope) {
            super(key, scope, JSONObject.class);
        }

        @Override
        public JSONObject castValue(Object object) {
            // Null input or text that is not a JSON object yields an empty object, so callers
            // never receive null from this cast.
            if (object != null) {
                try {
                    return new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new JSONObject();
        }

        @Override
        public boolean isConsistent(Object value) {
            // Checks only the type, not the content: "abc" passes here, yet castValue turns it
            // into {}.
            return (value instanceof  String || value instanceof JSONObject);
        }

        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }

    }

    /**
     * Helpers over the LAST_ARCHIVE_PERIODE JSON object. Each setter reads the whole object,
     * changes one key and writes the whole object back with set, so keys written earlier are
     * carried over.
     */
    public static class NFLastArchiveInfos {
        /**
         * Key names inside the archive object; they are static but not final.
         */
        public static String VERSION = "version";
        public static String DATE = "date";
        public static String ID_ARCHIVE = "id_archive";

        /**
         * Returns the stored version, or 0 when the key is absent.
         */
        public static int getVersion() {
            JSONObject lastArchive = RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.get();

            return GetterUtil.getInt(lastArchive, VERSION, 0);
        }

        public static void setVersion(int version) {
            JSONObject lastArchive = RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.get();
            Utils.JSONUtils.put(lastArchive, VERSION, version);
            RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.set(lastArchive);
            Log_Dev.nf.i(NFLastArchiveInfos.class, "setVersion", String.valueOf(version));
        }

        /**
         * Reads the date text and converts it with LMBDateDisplay.StringToDate. With no stored
         * value, the default holds the current time, so the result reflects when the default was
         * built.
         */
        public static Date getDate() {
            JSONObject lastArchive = RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.get();
            String date = GetterUtil.getString(lastArchive, DATE);
            return LMBDateDisplay.StringToDate(date);
        }

        /**
         * Formats the date with the same request formatter the default uses, so getDate reads both
         * forms the same way.
         */
        public static void setDate(Date date) {
            String strDate = LMBDateFormatters.getFormatterForRequest().format(date);
            JSONObject lastArchive = RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.get();
            Utils.JSONUtils.put(lastArchive, DATE, strDate);
            RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.set(lastArchive);
            Log_Dev.nf.i(NFLastArchiveInfos.class, "setDate", strDate);
        }

        /**
         * Collects every value of the id_archive object, in the order the JSONObject's key
         * iterator yields them, which is not sorted by index.
         */
        public static List<Long> getIDs() {
            JSONObject lastArchive = RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.get();
            JSONObject jsonId = GetterUtil.getJson(lastArchive, ID_ARCHIVE);
            Iterator<String> keys = jsonId.keys();
            List<Long> result = new ArrayList<>();
            while (keys.hasNext()) {
                result.add(GetterUtil.getLong(jsonId, keys.next()));
            }

            return result;
        }

        /**
         * Stores the id under its index as a string key, so a repeated index overwrites: addID(42,
         * 0) then addID(57, 0) leaves {"0":57}.
         */
        public static void addID(long id, int index) {
            JSONObject lastArchive = RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.get();
            JSONObject jsonId = GetterUtil.getJson(lastArchive, ID_ARCHIVE);
            Utils.JSONUtils.put(jsonId, String.valueOf(index), id);
            // Putting jsonId back into lastArchive is what persists the change whenever getJson
            // returns a new object instead of the nested one.
            Utils.JSONUtils.put(lastArchive, ID_ARCHIVE, jsonId);
            RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.set(lastArchive);
            Log_Dev.nf.i(NFLastArchiveInfos.class, "addID", id + " : " + lastArchive.toString());
        }

        /**
         * Erases the stored value through MappingManager instead of writing an empty object.
         */
        public static void clear() {
            MappingManager.getInstance().eraseVariableValue(LAST_ARCHIVE_PERIODE);
        }

        public static JSONObject get() {
            return RoverCashVariableInstance.LAST_ARCHIVE_PERIODE.get();
        }
    }

    /**
     * Base for variables whose value is a TimeInterval stored as JSON text. Its instances,
     * CLIENT_NEWEST_DELAY and ARTICLE_NEWEST_DELAY, each supply their own getDefaultValue.
     */
    public static abstract class RoverCashVariableTimeInterval extends RoverCashVariable<TimeInterval> {

        public RoverCashVariableTimeInterval(String key, RoverCashScope scope) {
            super(key, scope, TimeInterval.class);
        }

        @Override
        public TimeInterval castValue(Object object) {
            // Null input or unparsable text falls back to the subclass default, after printing the
            // parse error.
            if (object != null) {
                try {
                    JSONObject json = new JSONObject(object.toString());
                    return new TimeInterval(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return getDefaultValue();
        }

        @Override
        public boolean isConsistent(Object value) {
            // Delegates to TimeInterval.isConsistent, which requires both the value and unit keys.
            return TimeInterval.isConsistent(value);
        }
    }

    /**
     * Duration made of an integer value and a Unit, serialised as {"value":n,"unit":"name"}.
     */
    public static class TimeInterval {

        public static final String VALUE = "value";
        public static final String UNIT = "unit";

        /**
         * The constant names are the exact strings written to and read from JSON, so renaming one
         * breaks parsing of stored values.
         */
        public enum Unit {
            year, mounth, days, minutes
        }

        int value;

        Unit unit;

        /**
         * A missing value reads as 0, and a unit that is missing or not a constant name becomes
         * days. For example, {"value":2,"unit":"weeks"} yields 2 days.
         */
        public TimeInterval(JSONObject json) {
            value = GetterUtil.getInt(json, VALUE, 0);
            try{
                unit = Unit.valueOf(GetterUtil.getString(json, UNIT));
            }catch (Exception e){
                unit = Unit.days;
            }
        }

        public TimeInterval(int value, Unit unit) {
            this.value = value;
            this.unit = unit;
        }

        /**
         * String-based form with the same fallback: an unknown unit name becomes days.
         */
        public TimeInterval(int value, String unit) {
            this.value = value;
            try{
                this.unit = Unit.valueOf(unit);
            }catch (Exception e){
                this.unit = Unit.days;
            }
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setUnit(Unit unit) {
            this.unit = unit;
        }

        public int getValue() {
            return value;
        }

        public Unit getUnit() {
            return unit;
        }

        /**
         * Writes the value and the unit's constant name, the same form the JSON constructor reads
         * back.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(VALUE, value);
                json.put(UNIT, unit.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String toString() {
            return toJSON().toString();
        }

        /**
         * Requires the text to parse as a JSON object that has both the unit and value keys; their
         * contents are not checked, so {"value":"x","unit":"y"} passes.
         */
        public static boolean isConsistent(Object value) {
            try {
                JSONObject json = new JSONObject(value.toString());
                return json.has(UNIT) && json.has(VALUE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Rebuilds the list by reflection on every call, so the scope filters and key lookup below all
     * pay that cost each time.
     */
    public static List<RoverCashVariable> getRoverCashVariables() {
        List<RoverCashVariable> roverCashVariables = new ArrayList<RoverCashVariable>();

        List<Field> listField = new ArrayList<>();
        // getDeclaredFields covers this class's own fields of every visibility, but not those of
        // nested classes, so the constants inside NFLastArchiveInfos and TimeInterval are not
        // scanned.
        listField.addAll(Arrays.asList(RoverCashVariableInstance.class.getDeclaredFields()));
        // When ActivityBridge supplies a child class, its declared fields are scanned as well;
        // null means only this class is used.
        Class<?> childrenClass = ActivityBridge.getInstance().getVariableInstanceChildClass();
        if (childrenClass != null) {
            listField.addAll(Arrays.asList(childrenClass.getDeclaredFields()));
        }

        for (Field field : listField) {
            try {
                // Only static fields are read, with null as the target. The instanceof test then
                // drops non-variable fields such as mValueManager.
                if (Modifier.isStatic(field.getModifiers())) {
                    Object object = field.get(null);
                    if (object instanceof RoverCashVariable) {
                        roverCashVariables.add((RoverCashVariable) object);
                    }
                }
            } catch (IllegalAccessException e) {
            }
        }
        // The order follows getDeclaredFields, which Java does not specify, so callers must not
        // rely on it.
        return roverCashVariables;
    }

    /**
     * Returns the variables whose scope is USER, in the same order as getRoverCashVariables.
     */
    public static List<RoverCashVariable> getRoverCashUserVariables() {
        List<RoverCashVariable> roverCashVariables = new ArrayList<RoverCashVariable>();
        List<RoverCashVariable> allVariables = RoverCashVariableInstance.getRoverCashVariables();
        for (RoverCashVariable variable : allVariables) {
            if (variable.getScope() == RoverCashScope.USER) {
                roverCashVariables.add(variable);
            }
        }
        return roverCashVariables;
    }

    /**
     * Same filter as getRoverCashUserVariables, for GLOBAL scope.
     */
    public static List<RoverCashVariable> getRoverCashGlobalVariables() {
        List<RoverCashVariable> roverCashVariables = new ArrayList<RoverCashVariable>();
        List<RoverCashVariable> allVariables = RoverCashVariableInstance.getRoverCashVariables();
        for (RoverCashVariable variable : allVariables) {
            if (variable.getScope() == RoverCashScope.GLOBAL) {
                roverCashVariables.add(variable);
            }
        }
        return roverCashVariables;
    }

    /**
     * Same filter as getRoverCashUserVariables, for ENTREPRISE scope.
     */
    public static List<RoverCashVariable> getRoverCashEntrepriseVariables() {
        List<RoverCashVariable> roverCashVariables = new ArrayList<RoverCashVariable>();
        List<RoverCashVariable> allVariables = RoverCashVariableInstance.getRoverCashVariables();
        for (RoverCashVariable variable : allVariables) {
            if (variable.getScope() == RoverCashScope.ENTREPRISE) {
                roverCashVariables.add(variable);
            }
        }
        return roverCashVariables;
    }

    /**
     * Linear search over a freshly built list using the null-safe StringUtils.equals. When two
     * variables share a key, the first in list order wins. An unknown key returns null.
     */
    public static RoverCashVariable getRoverCashVariableByKey(String key) {
        List<RoverCashVariable> roverCashVariables = getRoverCashVariables();
        for (RoverCashVariable roverCashVariable : roverCashVariables) {
            if (StringUtils.equals(roverCashVariable.getKey(), key)) {
                return roverCashVariable;
            }
        }
        return null;
    }

}
