/*
 * Records user-interface actions (taps, long taps, toggles, text entry and page openings) as
 * readable sentences, written both to the Android console and as JSON traces handed to the
 * inherited trace method under the index "rc_logs_user". An action is named by an Element, each
 * Element belongs to an Ecran (screen), and each Ecran maps to one LogType category; a Methode
 * chooses how the sentence is worded. Whether anything is written depends on a lazily built static
 * map of per-category levels read from the LOG_USER_STATE configuration variable, which setState
 * updates and saves back. The static entry points compose "Vendeur : ... => Ecran : ... > message"
 * and emit it only when the element's category is active. The instance override does the same for
 * elements of the tpe logging interface, always under the TPE category.
 */
package fr.zalritia.core.logger;

import android.util.Log;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the behaviour is static; an instance exists only to satisfy the ILog_User interface and
 * to call the inherited trace method. Each emitted event creates a fresh Log_User just for that
 * trace call.
 */
public class Log_User extends InternalLogger implements fr.zalritia.tpe.utils.logging.Log_User.ILog_User {

    /**
     * Prefix for the Android log tag built by LogType.toString; for example VENTE becomes the tag
     * "LM_USER_LOG_VENTE".
     */
    private static final String LOG_LM = "LM_USER_LOG";

    /**
     * Index name reported by getIndex, which the InternalLogger base uses for the traces sent by
     * this class.
     */
    public static final String LOG_USER_INDEX = "rc_logs_user";

    /**
     * JSON key that holds the bare category name, such as "VENTE", in each file trace; the console
     * tag carries the prefixed form instead.
     */
    private static final String TYPE = "log_type";
    /**
     * JSON key that holds the full composed sentence, including the seller and screen parts.
     */
    private static final String MESSAGE = "message";

    /**
     * Log categories. Every Ecran points at exactly one of these, and a constant's name() is both
     * its key in the static level map and the key looked up in the "log_types_levels" object of
     * the configuration, so renaming a constant changes which configured level applies to it.
     */
    public static enum LogType {
        START,
        GENERAL,
        VENTE,
        CLIENT,
        CONFIGURATION,
        GESTION_CATALOGUE,
        RETOUR_ARTICLE,
        VENDEUR,
        TPE,
        ARTICLE,
        TIROIR_CAISSE;

        /**
         * Flag fixed when the constant is built. The logging path in this class decides activity
         * through getState and the level map, not through this field.
         */
        boolean isActif = false;

        /**
         * Runs once per constant when the enum class is initialised, so the flag reflects
         * DebugHolder.isDebugOrStaging at that moment and does not follow later changes. Every
         * constant listed above is built through this constructor.
         */
        LogType (){
            this.isActif = DebugHolder.isDebugOrStaging();
        }

        /**
         * Lets a constant fix its flag explicitly instead of asking DebugHolder; none of the
         * constants listed here pass an argument.
         */
        LogType(boolean def){
            this.isActif = def;
        }

        /**
         * Returns the construction-time flag, not the level currently stored for this category.
         */
        public boolean isActif() {
            return this.isActif;
        }

        /**
         * The tag form is what Log.i receives in both log methods, while the JSON trace stores
         * name() without the prefix, so console filtering and file content use different spellings
         * of the same category.
         */
        @Override
        public String toString() {
            return LOG_LM + "_" + this.name();
        }
    }

    /**
     * Ties the traces of this logger to the user-log index rather than to whatever other
     * InternalLogger subclasses use.
     */
    @Override
    public String getIndex() {
        return LOG_USER_INDEX;
    }
    /**
     * Thin wrapper so the log methods read as a yes/no check; all the level logic lives in
     * getState.
     */
    private static boolean isActive(LogType logType){
        return getState(logType);
    }

    /**
     * Strategy for wording one kind of action. Each implementation gets the Element (for its
     * label) and the raw parameter array, which may be null or empty when the caller passed no
     * extras.
     */
    private interface GetMessageForMethode {
        /**
         * Fallback wording "label params"; for the label "Valider" and params {2} this gives
         * "Valider 2", and with no params just "Valider". Each of the five implementations below
         * replaces it with its own wording.
         */
        default String getMessage(Element element, Object[] param){
            return element.getName() + " " + getDisplayableParams(param);
        };
    }

    /**
     * Ignores the element's label entirely, so the page identity comes only from the parameters.
     * With params {"Catalogue"} the text is "Ouverture de la page " followed by the spaced
     * parameter; with no params it ends right after "page ".
     */
    private static class GetMessageForMethodeOpenPage implements GetMessageForMethode {
        @Override
        public String getMessage(Element element, Object[] param) {
            return "Ouverture de la page " + getDisplayableParams(param);
        }
    }

    /**
     * Passes hasSpacer false so the typed text sits directly inside the quotes. For the label
     * "Prix" and params {"12.5"} this yields Saisie "12.5" dans le champ "Prix"; several params
     * are joined with " / " inside the same quotes.
     */
    private static class GetMessageForMethodeSaisir implements GetMessageForMethode {
        @Override
        public String getMessage(Element element, Object[] param) {
            return "Saisie \"" + getDisplayableParams(param, false) + "\" dans le champ \"" + element.getName() + "\"";
        }
    }

    /**
     * Words a toggle change; only the first parameter is inspected to decide the form.
     */
    private static class GetMessageForMethodeToggle implements GetMessageForMethode {
        @Override
        public String getMessage(Element element, Object[] param) {
            String string = "Clique sur le toggle \"" + element.getName() + "\"";
            // A null or empty array leaves only the base sentence, with no state information.
            if (param != null && param.length > 0) {
                // A Boolean first parameter produces e.g. Clique sur le toggle "Actif" passage à
                // true; any further parameters are dropped in this branch.
                if (param[0] instanceof Boolean) {
                    string = string + " passage \u00e0 " + (((Boolean) param[0]) ? "true" : "false");
                } else {
                    // Any other first parameter makes the whole array be appended with its leading
                    // space, after the closing quote of the label.
                    string = string + getDisplayableParams(param);
                }
            }
            return string;
        }
    }

    /**
     * Parameters are appended inside the quotes right after the label; for the label "Article" and
     * params {42} this gives Long Tap sur "Article 42".
     */
    private static class GetMessageForMethodeLongClique implements GetMessageForMethode {
        @Override
        public String getMessage(Element element, Object[] param) {
            return "Long Tap sur \"" + element.getName() + getDisplayableParams(param) + "\"";
        }
    }

    /**
     * Same layout as the long-tap wording with a different verb; PANIER_CLICK_ENCAISSER with no
     * params gives Tap sur "Encaisser".
     */
    private static class GetMessageForMethodeClique implements GetMessageForMethode {
        @Override
        public String getMessage(Element element, Object[] param) {
            return "Tap sur \"" + element.getName() + getDisplayableParams(param) + "\"";
        }
    }

    /**
     * Binds each kind of user action to one wording strategy; the convenience methods logClick,
     * logLongClick, logSaisie, logToggle and logOpenPage each pick one constant.
     */
    public static enum Methode {
        CLIQUE(new GetMessageForMethodeClique()),
        LONG_CLIQUE(new GetMessageForMethodeLongClique()),
        TOGGLE(new GetMessageForMethodeToggle()),
        OPEN_PAGE(new GetMessageForMethodeOpenPage()),
        SAISIE(new GetMessageForMethodeSaisir());

        /**
         * Holds whichever strategy the constant was built with, whatever the field's name; one
         * shared instance per constant serves every call, and the strategies keep no state of
         * their own.
         */
        private GetMessageForMethode getMessageForMethodeSaisir;

        <T extends GetMessageForMethode> Methode(T getMessageForMethodeSaisir){
            this.getMessageForMethodeSaisir = getMessageForMethodeSaisir;
        }

        /**
         * Pure delegation; the returned sentence does not include the seller or screen, which the
         * log methods prepend.
         */
        public String getMessage(Element element, Object[] param){
            return getMessageForMethodeSaisir.getMessage(element, param);
        }
    }

    /**
     * Every loggable control. The label is the only part of the constant that appears in the
     * sentence, and the Ecran decides both the "Ecran :" text and, through its LogType, whether
     * the event is written at all. Many labels repeat ("Valider", "Retour", "Cross"), so the
     * screen part is what tells them apart; some constants share both label and screen and produce
     * identical lines. Moving a constant to another Ecran can move it into a different category.
     */
    public static enum Element {
        /**
         * Goes to the CONFIG screen, so it is written only when the CONFIGURATION category is
         * active.
         */
        AUTRE("AUTRE", Ecran.CONFIG),

        /**
         * Login screen controls; LOGIN maps to the START category, so they are governed by the
         * START level.
         */
        LOGIN_INFO("Information", Ecran.LOGIN),
        LOGIN_INFO_CAISSE("Information sur la caisse", Ecran.LOGIN),
        LOGIN_VENDEUR("Veudeur", Ecran.LOGIN),
        LOGIN_MDP_OUBLIE("Mot de passe oublié ?", Ecran.LOGIN),
        LOGIN_IDENTIFIANT("Identifiant", Ecran.LOGIN),
        LOGIN_MOT_DE_PASSE("Mot de passe", Ecran.LOGIN),
        LOGIN_IDENTIFICATION_MANUELLE("Identification manuelle", Ecran.LOGIN),
        LOGIN_CONNEXION("Connexion", Ecran.LOGIN),
        LOGIN_RETOUR("Retour", Ecran.LOGIN),

        /**
         * Controls of the system-state screen, which falls under the GENERAL category.
         */
        ETAT_SYSTEME_CROSS("Croix", Ecran.ETAT_SYSTEME),
        ETAT_SYSTEME_LINE_EN_COURS("En cours", Ecran.ETAT_SYSTEME),
        ETAT_SYSTEME_NOT_ACQUITED("Non acquitté", Ecran.ETAT_SYSTEME),
        ETAT_SYSTEME_LINE_NOT_SEND("Lignes non envoyées", Ecran.ETAT_SYSTEME),
        ETAT_SYSTEME_SAVE_STATE("État des sauvegardes", Ecran.ETAT_SYSTEME),
        ETAT_SYSTEME_CONNECTEUR_STATE("État du connecteur", Ecran.ETAT_SYSTEME),
        ETAT_SYSTEME_EXPAND("Expand...", Ecran.ETAT_SYSTEME),

        /**
         * Configuration menu entries; the CONFIG screen maps to CONFIGURATION, so one level switch
         * covers all of them.
         */
        CONFIGURATION_RETOUR("Retour", Ecran.CONFIG),
        CONFIGURATION("Configuration", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_COMPTE_RC("Compte CaisseApp", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_ENTREPRISE("Informations entreprise", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_SAUVEGARDE("Sauvegardes", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_ETAT_CONNECTEUR("Etat du connecteur", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_HISTORY("Historique vendeur", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_PREFERENCES("Préférences générales", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_CATALOGUE("Catalogue", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_BADGES_NFC("Badges utilisateurs", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_PERIPHERIQUES("Périphériques", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_RFID("Périphérique RFID", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_MODULE("Modules", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_CERTIFICATION("Certification", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_DEMO("Mode démonstration", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_ABOUT_RC("A propos de CaisseApp", Ecran.CONFIG),
        CONFIGURATION_MENU_CLICK_PAD("Pad", Ecran.CONFIG),

        /**
         * Connector-state screen actions; ETAT_CONNECTEUR is also a CONFIGURATION screen, so these
         * share a switch with the menu entries above.
         */
        CONFIG_ETAT_CONNECTEUR_CLICK("Voir", Ecran.ETAT_CONNECTEUR),
        CONFIG_ETAT_CONNECTEUR_RENVOIE_DONNEES("Renvoi des données", Ecran.ETAT_CONNECTEUR),
        CONFIG_ETAT_CONNECTEUR_ASSISTANCE_VENTES("Assistance ventes", Ecran.ETAT_CONNECTEUR),
        CONFIG_ETAT_CONNECTEUR_SEND_LOGS("Envoyer les logs par mail", Ecran.ETAT_CONNECTEUR),
        CONFIG_ETAT_CONNECTEUR_SEND_DATA_COPY("Envoyer une copie des données", Ecran.ETAT_CONNECTEUR),
        CONFIG_ETAT_CONNECTEUR_VALIDATE("Valider", Ecran.ETAT_CONNECTEUR),

        /**
         * Payment-terminal configuration. These sit on CONFIG_TPE and its popups, which map to
         * CONFIGURATION; the TPE category is used only by the instance override further down, not
         * by these constants.
         */
        CONFIG_TPE_TOGGLE_ACTIVE("Actif", Ecran.CONFIG_TPE),
        CONFIG_TPE_CLICK_NAME("Nom", Ecran.CONFIG_TPE),
        CONFIG_TPE_VALIDATE_NAME("Valider", Ecran.CONFIG_TPE),
        CONFIG_TPE_CLICK_IDENTIFY("Identifier ce périphérique", Ecran.CONFIG_TPE),
        CONFIG_TPE_VALIDATE_IDENTIFY("Valider", Ecran.CONFIG_TPE_IDENTIFICATION_POPUP),
        CONFIG_TPE_TOGGLE_CONTROLE_CHEQUE("Autoriser le contrôle de chèque", Ecran.CONFIG_TPE),
        CONFIG_TPE_CLICK_INITIALISER("Initialiser", Ecran.CONFIG_TPE),
        CONFIG_TPE_CLICK_SUPPRIMER("Supprimer", Ecran.CONFIG_TPE),
        CONFIG_TPE_VALIDATE_SUPPRIMER("Valider suppression", Ecran.CONFIG_TPE),
        CONFIG_TPE_CLICK_ADD("Ajouter un terminal", Ecran.CONFIG_TPE),
        CONFIG_TPE_SCANNER("Scanner", Ecran.CONFIG_TPE),
        CONFIG_TPE_CLICK_SAVE_LMB("Savegarder sur le BackOffice", Ecran.CONFIG_TPE),
        /**
         * The add-terminal popup uses CONFIG_TPE_AJOUT_POPUP, whose display name is the same as
         * the identification popup's, so the screen text alone does not separate the two.
         */
        CONFIG_TPE_ADD_CLICK_BLUETOOTH("Bluetooth", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_CLICK_NETWORK("Réseau", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_CLICK_USB("USB", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_CLICK_INTEGRE("Intégré", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_CLICK_NOT_CONNECTED("Non connecté", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_SELECTED_BLUETOOTH_DEVICE("TPE Bluetooth séléctionné", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_SELECTED_USB_DEVICE("TPE USB séléctionné", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_SELECTED_TPE_TYPE("TPE séléctionné", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_ADD_CLICK_BLUETOOTH_APPAIRER("Appairer en bluetooth", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_CONFIG_INGENICO_TYPE_SELECTED("Ingenico", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_CONFIG_INGENICOC3_CLICK_INIT_END("Valider", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_CONFIG_INGENICOC3_SELECTED_TERMINALIP("Terminal IP", Ecran.CONFIG_TPE_AJOUT_POPUP),
        CONFIG_TPE_CONFIG_INGENICOC3_VALIDATE_AXIS_INFOS("Axis info", Ecran.CONFIG_TPE_AJOUT_POPUP),

        /**
         * Printer settings sit on CONFIG_PERIPHERIQUE and therefore log under CONFIGURATION.
         */
        CONFIG_IMPRIMANTES_CLICK_SAVE_LMB("Sauvegarder sur le BackOffice", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_IMPRIMANTES_CLICK_EDIT_NAME("Modifier le nom de l'imprimante", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_IMPRIMANTES_CLICK_CONNEXION("Connexion à l'imprimante", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_IMPRIMANTES_CLICK_EDIT_IDENTIFY("Modifier l'identification de l'imprimante", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_IMPRIMANTES_VALIDATE_IDENTIFY("Valider l'identification de l'imprimante", Ecran.CONFIG_PERIPHERIQUE),

        /**
         * Cash-drawer peripheral settings; the screen is CONFIG_PERIPHERIQUE, so the CONFIGURATION
         * level applies here rather than TIROIR_CAISSE.
         */
        CONFIG_TIROIR_CAISSE_CLICK_EDIT_LIB("Modification de nom du tiroir caisse", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_TIROIR_CAISSE_CLICK_IDENTIFICATION("Identification du tiroir caisse", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_TIROIR_CAISSE_CLICK_CHANGE_DEFAULT("Changement de tiroir caisse par défaut", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_TIROIR_CAISSE_CLICK_SELECTED_DEFAULT("Selection du tiroir caisse", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_TIROIR_CAISSE_VALIDATE_IDENTIFY("Valider", Ecran.CONFIG_PERIPHERIQUE),

        /**
         * Pole device settings, logged on the peripheral configuration screen under CONFIGURATION.
         */
        CONFIG_POLE_CLICK_IDENTIFICATION("Identification du pole de périphérique", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_POLE_CLICK_CHANGE_DEFAULT("Changement de pole de périphérique par défaut", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_POLE_CLICK_SELECTED_DEFAULT("Selection du pole de périphérique", Ecran.CONFIG_PERIPHERIQUE),
        CONFIG_POLE_VALIDATE_IDENTIFY("Valider", Ecran.CONFIG_PERIPHERIQUE),

        CONFIG_MONNAYEUR_CLICK_EDIT_LIB("Modification de nom du monnayeur", Ecran.CONFIG_PERIPHERIQUE),

        /**
         * Attached to CONFIG_TPE_AJOUT_POPUP, so its line shows that popup's screen name while
         * still falling under CONFIGURATION.
         */
        CONFIG_SAUVEGARDE_GENERER("Generer une sauvegarde", Ecran.CONFIG_TPE_AJOUT_POPUP),

        /**
         * Generic configuration rows; labels ending with ":" are meant to be followed by the
         * parameters, e.g. a tap on CONFIG_SPINNER_LINE with {"EUR"} reads Tap sur "Selection :
         * EUR".
         */
        CONFIG_ELEMENT_WINDOW_CLICK_CONFIGURE("Configurer", Ecran.CONFIG),
        CONFIG_ELEMENT_WINDOW_CLICK_PAD("Configurer", Ecran.CONFIG),
        CONFIG_VARIABLE_CHECK_LINE("Configuration :", Ecran.CONFIG),
        CONFIG_TOGGLE_LINE("Configuration :", Ecran.CONFIG),
        CONFIG_SPINNER_LINE("Selection :", Ecran.CONFIG),
        CONFIG_INTERVAL_TIME_LINE("Intervalle", Ecran.CONFIG),
        CONFIG_NUMBER_LINE("Config Nombre", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_CA_HT_DAYLY("Chiffre d'affaires HT quotidien", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_CA_TTC_DAYLY("Chiffre d'affaires TTC quotidien", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_MARGES_DAYLY("Marges quotidien", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_NB_TIC_DAYLY("Nombre de tickets quotidien", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_NB_CLIENT_DAYLY("Acquisition de clients quotidien", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_CA_HT_MENSUAL("Chiffre d'affaires HT mensuel", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_CA_TTC_MENSUAL("Chiffre d'affaires TTC mensuel", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_MARGES_MENSUAL("Marges mensuel", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_NB_TIC_MENSUAL("Nombre de tickets mensuel", Ecran.CONFIG),
        CONFIG_NUMBER_LINE_NB_CLIENTS_MENSUAL("Acquisition de clients mensuel", Ecran.CONFIG),
        CONFIG_TOGGLE_LINE_OTHER_TARIF("Autre tarif à afficher sur l'application", Ecran.CONFIG),
        CONFIG_LANGUAGE_SPINNER_COUNTRY("Pays :", Ecran.CONFIG),
        CONFIG_LANGUAGE_SPINNER_LANGUAGE("Langage :", Ecran.CONFIG),
        CONFIG_LANGUAGE_SPINNER_DEVISE("Devise par défaut :", Ecran.CONFIG),
        CONFIG_LANGUAGE_SPINNER_TVA("Taux de TVA par défaut :", Ecran.CONFIG),
        CONFIG_LANGUAGE_ADD_TAUX("Ajouter un nouveau taux", Ecran.CONFIG),
        CONFIG_LANGUAGE_EDIT_TVA("Modifier TVA", Ecran.CONFIG),
        CONFIG_BADGE_SEARCH("Rechercher un badge", Ecran.CONFIG),
        CONFIG_BADGE_CLEAR_SEARCH("Effacer la saisie de recherche", Ecran.CONFIG),
        CONFIG_BADGE_USER_SEARCH("Rechercher un utilisateur", Ecran.CONFIG),
        CONFIG_BADGE_CLICK_ADD("Appairer le badge", Ecran.CONFIG),
        CONFIG_BADGE_CLICK_REMOVE("Désappairer le badge", Ecran.CONFIG),
        CONFIG_BADGE_CONFIRM_REMOVE("Confirmer la désactivation", Ecran.CONFIG),
        CONFIG_RFID_ADD("Ajouter un périphérique RFID", Ecran.CONFIG),
        CONFIG_RFID_DELETE("Ajouter un périphérique RFID", Ecran.CONFIG),
        CONFIG_MODULES_SWITCH_MENU("Sous menu", Ecran.CONFIG),
        CONFIG_MODULES_MORE_INFO("Plus d'infos", Ecran.CONFIG),
        CONFIG_MODULES_ADD("Ajouter", Ecran.CONFIG),
        CONFIG_MODULES_PARAMETER("Paramétrer", Ecran.CONFIG),
        CONFIG_CERTIFICATION_GENERATE("Générer une archive fiscale", Ecran.CONFIG),
        CONFIG_CERTIFICATION_EXPORT("Exporter les fichiers", Ecran.CONFIG),
        CONFIG_CERTIFICATION_VERIF("Verifier signature", Ecran.CONFIG),
        CONFIG_CERTIFICATION_SIGN("SIGNER UN CONTENU", Ecran.CONFIG),
        CONFIG_CERTIFICATION_FORCE_GRAND_TOTAL_QTD("Grand Total Quotidien (+1 jour)", Ecran.CONFIG),
        CONFIG_CERTIFICATION_FORCE_GRAND_TOTAL_MENSUEL("Grand Total Mensuel (+1 mois)", Ecran.CONFIG),
        CONFIG_CERTIFICATION_FORCE_GRAND_TOTAL_ANNUAL("Grand Total Exercice (+1 année)", Ecran.CONFIG),
        CONFIG_DEMO_LAUNCH("Lancer le mode démonstration", Ecran.CONFIG),
        CONFIG_APPLY_AND_RESTART("Application de la nouvelle configuration", Ecran.CONFIG),

        /**
         * Statistics sub-menu switch; STATISTIQUES maps to GENERAL.
         */
        STATISTIQUES_SWITCH_MENU("Sous menu", Ecran.STATISTIQUES),

        /**
         * Permission prompts. The first two use PERMISSION (GENERAL) while the last uses
         * PERMISSION_UTILISATEUR (VENDEUR), so they are switched on by different categories
         * despite similar labels.
         */
        CLICK_PERMISSION_GRANTED("Valider", Ecran.PERMISSION),
        CLICK_PERMISSION_DENIED("Annuler", Ecran.PERMISSION),
        CLICK_PERMISSION_UTILISATEUR("Annuler", Ecran.PERMISSION_UTILISATEUR),

        /**
         * Terminal prompt validations; POPUP_TPE maps to VENTE, so these follow the sales level,
         * not the TPE level.
         */
        INGENICOC3_VALIDATE_INPUT_C3("Popup Valider", Ecran.POPUP_TPE),
        INGENICOC3_VALIDATE_QUESTION_C3("Question Valider", Ecran.POPUP_TPE),
        INGENICOC3_VALIDATE_PINPAD_C3("PinPad Valider", Ecran.POPUP_TPE),
        INGENICOC3_VALIDATE_SIGNATURE_C3("Signature valider", Ecran.POPUP_TPE),

        /**
         * Payment popup controls, all under POPUP_PAYMENT and hence the VENTE category; amounts or
         * devices involved are expected as parameters.
         */
        POPUP_PAYMENT_DEVICE_CLICK_MANUEL("Manuel", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_DEVICE_CLICK_ANNULER("Annuler", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_DEVICE_CLICK_CLOSE("Close", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_DEVICE_CLICK_BACK("Retour", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_DEVICE_VALIDATE_BACK("Valider retour", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_CARTE_CADEAU_CLICK_VALIDER("Carte cadeau Valider", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_CARTE_BANCAIRE_CLICK_VALIDER("Carte bancaise valider", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_MOBILE_MONEY_CLICK_VALIDER("Mobile money valider", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_GARVIMEX_CLICK_VALIDER("Garvimex valider", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_ALIPAY_WECHAT_CLICK_VALIDER("Alipay/Wechat valider", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_ALIPAY_WECHAT_BARCODE_SCANNED("Alipay/Wechat scanner", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_CROSS("Cross", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_VALIDER("Valider", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_DEVISE("Devise", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_DEVISE_RENDU("Devise rendu", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_TROP_PERCU("Trop percu", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_POURBOIRE("Pourboire", Ecran.POPUP_PAYMENT),
        POPUP_PAYMENT_MONTANT("Montant", Ecran.POPUP_PAYMENT),
        ENCAISSEMENT_ESPECES_SAISIE("Especes", Ecran.POPUP_PAYMENT),

        /**
         * Cash-changer steps during payment, also on POPUP_PAYMENT and therefore VENTE.
         */
        ENCAISSEMENT_MONNAYEUR_REMBOURSER("Rembourser", Ecran.POPUP_PAYMENT),
        ENCAISSEMENT_MONNAYEUR_VALIDER("Valider", Ecran.POPUP_PAYMENT),
        ENCAISSEMENT_MONNAYEUR_CONTINUER("Continuer", Ecran.POPUP_PAYMENT),
        ENCAISSEMENT_MONNAYEUR_ANNULER("Annuler", Ecran.POPUP_PAYMENT),
        ENCAISSEMENT_MONNAYEUR_MONTANT_REMBOURSEMENT("Montant à rembourser", Ecran.POPUP_PAYMENT),
        ENCAISSEMENT_MONNAYEUR_MONTANT_PAIEMENT("Montant à payer", Ecran.POPUP_PAYMENT),

        /**
         * Client identification buttons shown inside the payment popup, logged under VENTE.
         */
        POPUP_IDENTIFY_CLIENT_CLICK_COF("Identification COF", Ecran.POPUP_PAYMENT),
        POPUP_IDENTIFY_CLIENT_CLICK_GAX("Identification GAX", Ecran.POPUP_PAYMENT),

        /**
         * Device identification, switch and selection popups; all three screens map to
         * CONFIGURATION.
         */
        POPUP_IDENTIFY_DEVICE_SCAN_QR_CODE("Scan QR Code", Ecran.POPUP_IDENTIFY_DEVICE),
        POPUP_IDENTIFY_DEVICE_SCAN_BARCODE("Scan Code Barre", Ecran.POPUP_IDENTIFY_DEVICE),
        POPUP_IDENTIFY_DEVICE_IDENTIFY_NFC("Identification NFC", Ecran.POPUP_IDENTIFY_DEVICE),
        POPUP_IDENTIFY_DEVICE_CLICK_GENERATE_QR_CODE("Génération QR Code", Ecran.POPUP_IDENTIFY_DEVICE),
        POPUP_IDENTIFY_DEVICE_CLICK_GENERATE_BARCODE("Génération Code Barre", Ecran.POPUP_IDENTIFY_DEVICE),
        POPUP_IDENTIFY_DEVICE_CROSS("Fermeture de la popup", Ecran.POPUP_IDENTIFY_DEVICE),
        POPUP_SWITCH_DEVICE_CROSS("Fermeture de la popup", Ecran.POPUP_SWITCH_DEVICE),
        POPUP_SELECT_DEVICE_VALIDATE("Selection du périphérique", Ecran.POPUP_SELECT_DEVICE),
        POPUP_SELECT_DEVICE_CROSS("Fermeture de la popup", Ecran.POPUP_SELECT_DEVICE),

        /**
         * Coupon deletion uses POPUP_COUPON (VENTE); the classic and input popups map to GENERAL.
         */
        POPUP_COUPON_DELETE("Supprimer", Ecran.POPUP_COUPON),
        POPUP_COUPON_VALIDATE_DELETE("Valider", Ecran.POPUP_COUPON),
        POPUP_CLASSIQUE_CROSS("Cross", Ecran.POPUP_CLASSIQUE),
        POPUP_CLASSIQUE_VALIDER("Valider", Ecran.POPUP_CLASSIQUE),
        POPUP_INPUT_NICE_CROSS("Fermeture de la popup", Ecran.POPUP_INPUT_NICE),

        /**
         * Loyalty-card popup actions; POPUP_CARTE_FIDELITE maps to CLIENT.
         */
        POPUP_CARTE_SAISIR_NUMERO_FID("Saisir le numéro de fidélité", Ecran.POPUP_CARTE_FIDELITE),
        POPUP_CARTE_SCANNER("Scanner", Ecran.POPUP_CARTE_FIDELITE),
        POPUP_CARTE_LIRE_CARTE_COF("Lire carte COF", Ecran.POPUP_CARTE_FIDELITE),
        POPUP_CARTE_LIRE_PISTE("Lecture Piste", Ecran.POPUP_CARTE_FIDELITE),
        POPUP_CARTE_CROSS("Cross", Ecran.POPUP_CARTE_FIDELITE),
        POPUP_CARTE_VALIDER("Valider", Ecran.POPUP_CARTE_FIDELITE),

        /**
         * Configuration management popup, under CONFIGURATION.
         */
        POPUP_GESTION_CONFIG_CROSS("Cross", Ecran.POPUP_GESTION_CONFIG),
        POPUP_GESTION_CONFIG_DELETE("Supprimer", Ecran.POPUP_GESTION_CONFIG),
        POPUP_GESTION_CONFIG_SAVE("Enregistrer", Ecran.POPUP_GESTION_CONFIG),

        /**
         * Drawer-opening prompt; POPUP_OUVRIR_CAISSE maps to TIROIR_CAISSE.
         */
        POPUP_OUVRIR_CAISSE_CHOIX("Choix", Ecran.POPUP_OUVRIR_CAISSE),


        /**
         * Seller connection is on the LOGIN screen (START), unlike the basket buttons that follow,
         * which sit on ACCUEIL_PANIER (VENTE).
         */
        LOGIN_VENDEUR_CLICK_CONNECTION("Connection", Ecran.LOGIN),
        PANIER_CLICK_ENCAISSER("Encaisser", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_RAPPEL("Rappel", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_REMISE("Remise", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_ANIMATION_MARKETING("Animation Marketing", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_ANNULER_DOCUMENT("Annuler", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_OPTIONS("Option", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_MENU("Menu", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_BACK("Retour", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_SCANNER("Scanner", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_CARTE_FIDELITE("Carte fidelite", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_CLIENT_LYFPAY("Client LyfPay", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_RECHERCHER_CLIENT("Rechercher client", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_CLIENT("Client", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_TRANSPORT("Transport", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_PANIER_VIDE("Panier vide", Ecran.ACCUEIL_PANIER),
        PANIER_CLICK_PLAN("Plan", Ecran.ACCUEIL_PANIER),
        /**
         * Actions inside an expanded basket line use ACCUEIL_PANIER_LINE, whose screen text
         * "Accueil Ligne de vente" distinguishes them from the basket-wide buttons with the same
         * labels.
         */
        PANIER_ARTICLE_EXPAND_CLICK_PREFERENCE("Préférence", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_DETAILS("Details", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_SUPPRIMER("Supprimer", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_EDITER("Editer", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_OFFERT("Offert", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_SERIALS("Numéro de série", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_REMISE("Remise", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_RETOUR("Retour", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_MOINS("Moins", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_PLUS("Plus", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_CLICK_CADEAU("Offert", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_ARTICLE_EXPAND_EDIT_QTE_VALIDATE("Quantité", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_LINE_DISMISS("Suppression", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_LINE_CLICK("Ligne", Ecran.ACCUEIL_PANIER_LINE),
        PANIER_LINES_DRAG_MOVED("Drag", Ecran.ACCUEIL_PANIER_LINE),

        /**
         * Basket fragment actions spread over three VENTE screens (ACCUEIL_PANIER,
         * ATTRIBUTION_VENDEUR, VENTE_OPTION), so the same sales level governs them all.
         */
        PANIER_FRAGMENT_CLICK_BACK("Retour", Ecran.ACCUEIL_PANIER),
        PANIER_FRAGMENT_VALIDER_RUPTURE_STOCK("Article en rupture de stock : valider", Ecran.ACCUEIL_PANIER),
        PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_VALIDER("Valider", Ecran.ATTRIBUTION_VENDEUR),
        PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_VALIDER_VENDEUR("Valider venderu", Ecran.ATTRIBUTION_VENDEUR),
        PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_RECHERCHE_VENDEUR("Recherche vendeur", Ecran.ATTRIBUTION_VENDEUR),
        PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_VENDEUR_SELECTED("Vendeur séléctionné", Ecran.ATTRIBUTION_VENDEUR),
        PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_ALL_LINES_SELECTED("Venderu séléctionné pour toutes les lignes", Ecran.ATTRIBUTION_VENDEUR),
        PANIER_FRAGMENT_OPTIONS_CLICK_CREATION_CLIENT("Creation client", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_CREATION_CLIENT_RAPIDE("Creation client rapide", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_RETIRER_CLIENT("Retirer client", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_SAISIE_LIBRE_CLIENT("Saisie libre du client", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_AJOUTER_LIGNE_INFO("Ajouter ligne d'ingo", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_DEVIS("Transformer en devis", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_COMMANDE("Transformer en commande", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_BLC("Transformer en bon de livraison", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_VENTE("Transformer en vente", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_ASSIGNER_VENDEUR("Assigner vendeur", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_ABANDONNER_VENTE("Abandonner la vente", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFERER_PANIER("Transferer le panier", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_RECUPERER_PANIER("Récupérer le panier", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_CLICK_METTRE_EN_ATTENTE("Mettre en attente", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_SPINNER_TARIFS_SELECTED("Tarif séléctionné",Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_COPIER_DEVIS("Copier ce devis", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_COMMANDE("Générer commande client", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_DOCUMENTS_ASSOCIES("Documents_associés", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_VENTE("Générer vente", Ecran.VENTE_OPTION),
        PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_ACCEPTER_DEVIS("Accepter devis", Ecran.VENTE_OPTION),
        /**
         * Parked basket actions on PANIER_EN_ATTENTE, under VENTE.
         */
        PANIER_EN_ATTENTE_CLICK_ABANDON("Abandonner", Ecran.PANIER_EN_ATTENTE),
        PANIER_EN_ATTENTE_CLICK_RAPPEL("Rappel", Ecran.PANIER_EN_ATTENTE),
        PANIER_EN_ATTENTE_CLICK_METTRE_EN_ATTENTE("Mettre en attente", Ecran.PANIER_EN_ATTENTE),
        PANIER_EN_ATTENTE_CLICK_RETOUR("Retour", Ecran.PANIER_EN_ATTENTE),
        /**
         * Free-entry sale fields; the entered values are expected as parameters, e.g. a SAISIE on
         * ENCAISSEMENT_LIBRE_PRIX with {"9.90"}.
         */
        ENCAISSEMENT_LIBRE_LIB("Encaissment libre", Ecran.ENCAISSEMENT_LIBRE),
        ENCAISSEMENT_LIBRE_QTE("Qté", Ecran.ENCAISSEMENT_LIBRE),
        ENCAISSEMENT_LIBRE_PRIX("Prix", Ecran.ENCAISSEMENT_LIBRE),
        ENCAISSEMENT_LIBRE_ADD("Ajouter", Ecran.ENCAISSEMENT_LIBRE),
        /**
         * Preparation popup, under VENTE.
         */
        POPUP_PREPARATION_CARAC("Caractéristiques", Ecran.POPUP_PREPARATION),
        /**
         * These catalogue-browsing controls are attached to ACCUEIL, not ACCUEIL_CATALOGUE, so
         * they log under GENERAL instead of GESTION_CATALOGUE.
         */
        ACCUEIL_CLICK_BACK("Retour", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_ARIANE_CATEGORIE("Catégorie", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_ARIANE_SOUS_CATEGORIE("Sous-catégorie", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_RACCOURCI("Raccourci", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_MENU_ACCUEIL("Accueil", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_MENU_TICKET_CAISSE("Ticket caisse", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_MENU_TICKET_CADEAU("Ticket cadeau", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_MENU_CARTE_CADEAU("Carte cadeau", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_MENU_SOLDE_CARTE("Solde carte", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_MENU_RETOUR_ARTICLE("Retour article", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_MENU_COUPON("Coupon", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_CATEGORIE("Catégorie", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_CODE_BARRE_SCANNER("Scanner", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_SEARCH_BAR("Barre de recherche", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_SAISIE_SEARCH_BAR("Barre de recherche", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_CLEAR_SEARCH_BAR("Croix barre de recherche", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_DOCUMENT("Document", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_HISTORIQUE("Historique", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_CLIENT("Client", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_FICHE_CLIENT("Fiche client", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_ARTICLE("Article", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_CLICK_AJOUTER_ARTICLE("Ajouter", Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_NB_COUVERT("Couverts",Ecran.ACCUEIL),
        ACCUEIL_CATALOGUE_LONG_CLICK_ARTICLE("Article", Ecran.ACCUEIL),
        ACCUEIL_RETOUR("Retour", Ecran.ACCUEIL),
        /**
         * Order and table shortcuts on the home screen, also under GENERAL through ACCUEIL.
         */
        ACCUEIL_AK_COMMANDE_A_EMPORTER("Commande à emporter", Ecran.ACCUEIL),
        ACCUEIL_AK_COMMANDE_A_LIVRE("Commande à livrer", Ecran.ACCUEIL),
        ACCUEIL_AK_NOUVELLE_VENTE("Nouvelle vente", Ecran.ACCUEIL),
        ACCUEIL_AK_PLACER_SUR_TABLE("Placer sur la table", Ecran.ACCUEIL),
        ACCUEIL_AK_COMMANDES("Commandes", Ecran.ACCUEIL),
        ACCUEIL_AK_A_EMPORTER("A emporter", Ecran.ACCUEIL),
        ACCUEIL_AK_A_LIVRER("A livrer", Ecran.ACCUEIL),
        ACCUEIL_AK_VENTES("Ventes", Ecran.ACCUEIL),
        ACCUEIL_AK_TABLES("Tables", Ecran.ACCUEIL),
        ACCUEIL_AK_MENU("Menu", Ecran.ACCUEIL),
        ACCUEIL_AK_VENDEUR("Vendeur", Ecran.ACCUEIL),
        ACCUEIL_AK_HOME("Accueil", Ecran.ACCUEIL),
        ACCUEIL_AK_ICON("Icon de l'application", Ecran.ACCUEIL),
        /**
         * Sending and printing from the basket use ACCUEIL_PANIER, under VENTE.
         */
        ACCUEIL_PANIER_ENVOYER("Envoyer", Ecran.ACCUEIL_PANIER),
        ACCUEIL_PANIER_RENVOYER("Renvoyer", Ecran.ACCUEIL_PANIER),
        ACCUEIL_PANIER_PRINT_ADDITION("Imprimer l'addition", Ecran.ACCUEIL_PANIER),
        /**
         * Order screen; COMMANDE maps to VENTE.
         */
        COMMANDE_NOUVELLE_COMMANDE("Nouvelle commande", Ecran.COMMANDE),
        COMMANDE_RETOUR("Retour", Ecran.COMMANDE),

        /**
         * Order-taking popup fields; each field's value is expected as a parameter, and the whole
         * group follows the VENTE level.
         */
        POPUP_PRISE_COMMANDE_MENU("Menu", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_CLIENT("Recherche de client", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_CLIENT_LOGO("Logo client", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_TELEPHONE("Téléphone", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_ADDRESSE("Adresse de livraison", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_CP("Code Postale", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_VILLE("Ville", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_NB_COUVERT("Nombre de couverts", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_DATE("Date", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_HEURE("Heure", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_VALIDER("Valider", Ecran.POPUP_PRISE_COMMANDE),
        POPUP_PRISE_COMMANDE_ANNULER("Annuler", Ecran.POPUP_PRISE_COMMANDE),

        /**
         * Logout confirmation is attached to ACCUEIL, so it logs under GENERAL.
         */
        POPUP_DECONNECTION_VALIDATE("Valider deconnection", Ecran.ACCUEIL),

        /**
         * Attached to VENTE_OPTION, hence VENTE.
         */
        POPUP_PHONE_LISTE_CLICK_BACK("Retour",Ecran.VENTE_OPTION),

        /**
         * Finishing an order is logged on ACCUEIL_PANIER while the remaining checkout controls use
         * ENCAISSEMENT; both screens map to VENTE.
         */
        ENCAISSEMENT_CLICK_TERMINER_COMMANDE("Terminer commande", Ecran.ACCUEIL_PANIER),
        ENCAISSEMENT_CLICK_TERMINER_VENTE("Terminer vente", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CLICK_BACK("Retour", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_REGLEMENT_LINE_CLICK_REMOVE_REMISE_FIDELITE("Supprimer remise fidélité", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_REGLEMENT_LINE_CLICK_REMOVE("Supprimer ligne de reglement", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_REGLEMENT_LINE_CLICK_VALIDATE_REMOVE("Valider suppression ligne de reglement", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CLICK_VALIDATE_ERROR_SOLDE("Valider erreur solde", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CLICK_REGLEMENT("Reglement", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CLICK_GRID_REGLEMENTS_BACK("Retour reglement", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CLICK_GRID_REGLEMENTS("Reglement", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CHOIX_DEVISE("Devise", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_ASSOCIER_CLIENT("Associer un client", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_DISSOCIER_CLIENT("Dissocier un client", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CLICK_CLIENT_ASSOCIATED("Client associé", Ecran.ENCAISSEMENT),


        /**
         * Drawer and ticket options during checkout; the print-test popup is also attached to
         * ENCAISSEMENT, so all of these follow VENTE.
         */
        ENCAISSEMENT_CHANGER_TIROIR_CAISSE("Changer de tiroir caisse", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CHANGER_TICKETS_OPTIONS("Options ticket", Ecran.ENCAISSEMENT),
        TEST_IMPRESSION_POPUP_CHECK("Checkbox test impression", Ecran.ENCAISSEMENT),
        TEST_IMPRESSION_POPUP_VALIDER("Valider", Ecran.ENCAISSEMENT),
        TEST_IMPRESSION_POPUP_CROSS("Cross", Ecran.ENCAISSEMENT),

        /**
         * Client directory shortcuts; ANNUAIRE_CLIENT maps to CLIENT.
         */
        ANNUAIRE_ADD_CLIENT("Ajouter un client", Ecran.ANNUAIRE_CLIENT),
        ANNUAIRE_OPEN_COMMANDES_CLIENT("Commandes client", Ecran.ANNUAIRE_CLIENT),
        ANNUAIRE_OPEN_HISTORIQUE_CLIENT("Historique client", Ecran.ANNUAIRE_CLIENT),
        /**
         * Cheque payment steps on the ENCAISSEMENT screen, under VENTE.
         */
        PAIEMENT_CHEQUE_CLICK_MANUEL("Cheque manuel", Ecran.ENCAISSEMENT),
        PAIEMENT_CHEQUE_CLICK_VALIDATE("Cheque valider", Ecran.ENCAISSEMENT),

        /**
         * The menu item and RFID button are on MENU, which maps to GENERAL, unlike the payment
         * validation above it.
         */
        PAIEMENT_CLICK_VALIDATE("Clique sur valider", Ecran.ENCAISSEMENT),
        BAR_MENU_SELECTOR_CLICK_ITEM("Item menu", Ecran.MENU),
        RFID_BUTTON_CLICK("RFID", Ecran.MENU),

        /**
         * Discount screen actions; ADD_REMISE maps to VENTE, and the entered code is expected as a
         * parameter to the SAISIE variant.
         */
        REMISES_CLICK_AFFICHES_REMISES_A_AUTORISATION("Afficher remises soumise a autorisation", Ecran.ADD_REMISE),
        REMISES_CLICK_AJOUTER_REMISE("Ajouter", Ecran.ADD_REMISE),
        REMISES_CLICK_CODE_REMISE("Code remise", Ecran.ADD_REMISE),
        REMISES_SAISIE_VALEUR_CODE_REMISE("Input", Ecran.ADD_REMISE),

        /**
         * Marketing animations and coupons, under VENTE; the order buttons that follow use
         * ACCUEIL_COMMANDE, also VENTE.
         */
        ANIMATION_MARKTING_CLICK_COUPON("Coupon", Ecran.ANIMATION_MARKETING),
        ANIMATION_MARKTING_CLICK_SHOW_COUPON("Show coupon", Ecran.ANIMATION_MARKETING),
        ANIMATION_MARKETING_CLICK_APPLIQUER_ANIMATIONS("Appliquer", Ecran.ANIMATION_MARKETING),
        ANIMATION_MARKETING_CLICK_ANIMATION("Animation", Ecran.ANIMATION_MARKETING),
        COMMANDE_CLICK_VALIDER("Valider", Ecran.ACCUEIL_COMMANDE),
        COMMANDE_CLICK_OPTIONS("Options", Ecran.ACCUEIL_COMMANDE),

        /**
         * Card balance consultation; CONSULSTATION_SOLDE_CARTE maps to CLIENT.
         */
        CONSULTATION_SOLDE_CARTE("Consultation du solde", Ecran.CONSULSTATION_SOLDE_CARTE),
        CONSULTATION_SOLDE_CARTE_CLICK_PROSODIE("Prosodie", Ecran.CONSULSTATION_SOLDE_CARTE),
        CONSULTATION_SOLDE_CARTE_CLICK_IMPRIMER("Imprimer", Ecran.CONSULSTATION_SOLDE_CARTE),
        CONSULTATION_SOLDE_CARTE_CLICK_RETOUR("Retour", Ecran.CONSULSTATION_SOLDE_CARTE),

        /**
         * Basket recovery, transfer and credit-note actions all use VENTE_RECOVER, so their lines
         * read "Accueil Récupérer un panier" and follow VENTE.
         */
        RECOVER_PANIER_CLICK_SCANNER("Scanner", Ecran.VENTE_RECOVER),
        RECOVER_PANIER_CLICK_VALIDER("Valider", Ecran.VENTE_RECOVER),

        TRANSFERT_PANIER_VALIDATE_TRANSFERT("Valider", Ecran.VENTE_RECOVER),

        POPUP_AVOIR_SCANNER("Scanner", Ecran.VENTE_RECOVER),
        POPUP_AVOIR_VALIDER("Valider", Ecran.VENTE_RECOVER),

        /**
         * Coupon popup steps on POPUP_COUPON, under VENTE.
         */
        POPUP_COUPON_SCAN("Image code barre", Ecran.POPUP_COUPON),
        POPUP_COUPON_COUPON("Utilisation d'un coupon", Ecran.POPUP_COUPON),
        POPUP_COUPON_VALIDATE("Valider", Ecran.POPUP_COUPON),
        POPUP_COUPON_SAISIE("Saisie du coupon", Ecran.POPUP_COUPON),

        /**
         * Cash register operations. OPERATION_CAISSE maps to TIROIR_CAISSE, so every constant down
         * to the withdrawal-type popup is switched by that single category.
         */
        CAISSE_CLICK_RETOUR("Retour", Ecran.OPERATION_CAISSE),

        CAISSE_FERMETURE_TOGGLE_SIMPLIFIE("Apport simplifié", Ecran.OPERATION_CAISSE),
        CAISSE_FERMETURE_TOGGLE_DETAILLE("Apport détaillé", Ecran.OPERATION_CAISSE),
        CAISSE_FERMETURE_VALIDATE_FOND_CAISSE("Fonde de caisse Valider", Ecran.OPERATION_CAISSE),
        CAISSE_OUVERTURE_CLICK_NOUVEAU_FOND_CAISSE("Ajouter des fonds", Ecran.OPERATION_CAISSE),
        CAISSE_OUVERTURE_CLICK_PRELEVER_FOND_CAISSE("Prélever des fonds", Ecran.OPERATION_CAISSE),
        CAISSE_OUVERTURE_CLICK_CONTROLER_FOND_CAISSE("Controler les fonds", Ecran.OPERATION_CAISSE),
        CAISSE_CLICK_CONSULTER_HISTORIQUE_CAISSE("Consulter historique de la caisse", Ecran.OPERATION_CAISSE),
        CAISSE_OUVERTURE_CLICK_MODE_OUVERTURE("Ouvrir le tiroir", Ecran.OPERATION_CAISSE),
        CAISSE_OUVERTURE_CLICK_MODE_FERMETURE("Fermer le tiroir", Ecran.OPERATION_CAISSE),
        CAISSE_OUVERTURE_CLICK_VALIDER("Valider", Ecran.OPERATION_CAISSE),
        CAISSE_OUVERTURE_CLICK_IGNORER("Ignorer", Ecran.OPERATION_CAISSE),

        /**
         * Deposit steps; amounts or denominations are expected as parameters, e.g.
         * CAISSE_CLICK_ADD_BILLET with {20}.
         */
        CAISSE_APPORT_CLICK_IGNORER("Ignorer", Ecran.OPERATION_CAISSE),
        CAISSE_CLICK_ADD_MONEY("Ajout", Ecran.OPERATION_CAISSE),
        CAISSE_CLICK_ADD_BILLET("Billet", Ecran.OPERATION_CAISSE),
        CAISSE_CLICK_ADD_PIECE("Pièce", Ecran.OPERATION_CAISSE),
        CAISSE_CHOOSE_APPORT_TYPE("Type d'apport", Ecran.OPERATION_CAISSE),
        CAISSE_VALIDATE_APPORT("Valider cet apport", Ecran.OPERATION_CAISSE),
        CAISSE_CHECK_IMPRESSION("Impression", Ecran.OPERATION_CAISSE),

        /**
         * Cash and cheque control steps, still under TIROIR_CAISSE.
         */
        CAISSE_CONTROLE_BUTTON("Bouton controle de caisse", Ecran.OPERATION_CAISSE),
        CAISSE_VALIDATE_CONTROLE("Valider ce contrôle", Ecran.OPERATION_CAISSE),
        CAISSE_CLICK_ADD_CHEQUE("Ajout chèque", Ecran.OPERATION_CAISSE),
        CAISSE_CLICK_REMOVE_CHEQUE("Suppression chèque", Ecran.OPERATION_CAISSE),
        CAISSE_CLICK_IGNORER("Ignorer cette étape", Ecran.OPERATION_CAISSE),
        CAISSE_CONTROLE_CHEQUE_SELECT_TYPE("Selection de tout les cheques de type", Ecran.OPERATION_CAISSE),
        CAISSE_CONTROLE_CHEQUE_UNSELECT_TYPE("Dé-selection de tout les cheques de type", Ecran.OPERATION_CAISSE),
        CAISSE_CONTROLE_CHEQUE_SELECT_ALL("Tout sélectionner", Ecran.OPERATION_CAISSE),
        CAISSE_CONTROLE_CLICK_MOTIF("Clique sur le bouton motif", Ecran.OPERATION_CAISSE),
        CAISSE_CONTROLE_CLICK_SYNTHESE("Clique sur le bouton Synthèse", Ecran.OPERATION_CAISSE),

        /**
         * Withdrawal-type popup, attached to OPERATION_CAISSE, hence TIROIR_CAISSE.
         */
        POPUP_CHOIX_TYPE_PRELEVEMENT_VALIDATE("Valider", Ecran.OPERATION_CAISSE),
        POPUP_CHOIX_TYPE_PRELEVEMENT_CROSS("Cross", Ecran.OPERATION_CAISSE),

        /**
         * Seller account page; COMPTE_VENDEUR maps to VENDEUR.
         */
        COMPTE_VENDEUR_CLICK_SAVE_PASSWORD("Enregistrer", Ecran.COMPTE_VENDEUR),
        COMPTE_VENDEUR_SAISIE_NEW_PASSWORD("Saisie du nouveau mot de passe", Ecran.COMPTE_VENDEUR),
        COMPTE_VENDEUR_SAISIE_CONFIRM_PASSWORD("Confirmation du nouveau mot de passe", Ecran.COMPTE_VENDEUR),
        COMPTE_VENDEUR_CLICK_NEW_AVATAR("Selection d'un nouvel avatar", Ecran.COMPTE_VENDEUR),
        COMPTE_VENDEUR_CLICK_MENU("Clique sur un onglet de la page compte vendeur", Ecran.COMPTE_VENDEUR),

        /**
         * Catalogue management screen; CATALOGUE maps to GESTION_CATALOGUE.
         */
        CATALOGUE_CLICK_AJOUTER_ARTICLE("Ajouter article", Ecran.CATALOGUE),
        CATALOGUE_CLICK_FICHE_ARTICLE("Fiche article", Ecran.CATALOGUE),
        CATALOGUE_RECHERCHE_PRESS_ENTER("Recherche par libellé", Ecran.CATALOGUE),
        CATALOGUE_RECHERCHE_CLICK_CLEAR("Croix recherche", Ecran.CATALOGUE),
        CATALOGUE_CLICK_ARTICLES_PANIER("X articles", Ecran.CATALOGUE),
        CATALOGUE_CLICK_SCANNER("Scanner", Ecran.CATALOGUE),
        CATALOGUE_CLICK_SORT_FILTER("Filtre de tri", Ecran.CATALOGUE),

        CATALOGUE_CLICK_MENU_DROITE("Menu", Ecran.CATALOGUE),
        CATALOGUE_CLICK_TRI("Tri", Ecran.CATALOGUE),
        CATALOGUE_CLICK_NEW_ARTICLE("Nouvel article", Ecran.CATALOGUE),
        CATALOGUE_CLICK_APPLIQUER_FILTRES("Appliquer les filtres", Ecran.CATALOGUE),
        CATALOGUE_CLICK_SUPPRIMER_FILTRES_MARQUES("Supprimer le filtre marque", Ecran.CATALOGUE),
        CATALOGUE_CLICK_APPLIQUER_FILTRES_MARQUES("Appliquer le filtre marque", Ecran.CATALOGUE),
        CATALOGUE_CLICK_FILTRE("Filtre", Ecran.CATALOGUE),
        CATALOGUE_CLICK_CATEGORIE("Categorie", Ecran.CATALOGUE),
        CATALOGUE_TOGGLE_BRAND("Selection marque", Ecran.CATALOGUE),
        /**
         * The label ends with a space, so a search term passed as a SAISIE parameter reads
         * directly after it inside the quotes, e.g. Saisie "shoe" dans le champ "Recherche
         * d'article avec le terme ".
         */
        CATALOGUE_RECHERCHE_TERME("Recherche d'article avec le terme ", Ecran.CATALOGUE),

        /**
         * Global navigation. Menu entries use MENU and home/back/reboot use ACCUEIL; both map to
         * GENERAL.
         */
        GLOBAL_CLICK_MENU("Menu", Ecran.MENU),
        GLOBAL_CLICK_HOME("Accueil", Ecran.ACCUEIL),
        GLOBAL_CLICK_BACK("Retour", Ecran.ACCUEIL),
        GLOBAL_VALIDATE_REBOOT_APP("Redémarrer l'application", Ecran.ACCUEIL),
        GLOBAL_MENU_CLICK_ENCAISSEMENT("Encaissement", Ecran.MENU),
        GLOBAL_MENU_CLICK_AGENDA("Agenda", Ecran.MENU),
        GLOBAL_MENU_CLICK_RETOUR_ARTICLE("Retour article", Ecran.MENU),
        GLOBAL_MENU_CLICK_CLIENTS("Clients", Ecran.MENU),
        GLOBAL_MENU_CLICK_VENDEUR("Vendeur", Ecran.MENU),
        GLOBAL_MENU_CLICK_CATALOGUE("Catalogue", Ecran.MENU),
        GLOBAL_MENU_CLICK_DOCUMENTS_AVANT_VENTE("Click & collect", Ecran.MENU),
        GLOBAL_MENU_CLICK_DEVIS("Devis", Ecran.MENU),
        GLOBAL_MENU_CLICK_ETAT_CAISSE("Operation de caisse", Ecran.MENU),
        GLOBAL_MENU_CLICK_HISTORIQUE_VENTES("Historique des ventes", Ecran.MENU),
        GLOBAL_MENU_CLICK_HISTORIQUE_COMMANDES("Historique des commandes", Ecran.MENU),
        GLOBAL_MENU_CLICK_HISTORIQUE_BLC("Historique des blc", Ecran.MENU),
        GLOBAL_MENU_CLICK_CREANCES_CLIENTS("Créances clients", Ecran.MENU),
        GLOBAL_MENU_CLICK_STOCKS("Etat des stocks", Ecran.MENU),
        GLOBAL_MENU_CLICK_INVENTAIRES("Inventaires", Ecran.MENU),
        GLOBAL_MENU_CLICK_STATISTIQUES("Statistiques", Ecran.MENU),
        GLOBAL_MENU_CLICK_SAUVEGARDES("Sauvegarde", Ecran.MENU),
        GLOBAL_MENU_CLICK_COMPTE_USER("Mon compte vendeur", Ecran.MENU),
        GLOBAL_MENU_CLICK_CONFIGURATION("Configuration", Ecran.MENU),
        GLOBAL_MENU_CLICK_ASSISTANCE("Assistance", Ecran.MENU),
        GLOBAL_MENU_CLICK_ETAT_SYSTEME("Etat système", Ecran.MENU),
        GLOBAL_MENU_CLICK_DECONNECTION("Deconnection", Ecran.MENU),

        /**
         * Stock filters; ETAT_DES_STOCKS maps to GENERAL.
         */
        STOCK_DISPLAY_POS("Afficher les stocks positifs", Ecran.ETAT_DES_STOCKS),
        STOCK_DISPLAY_NEG("Afficher les stocks négatifs", Ecran.ETAT_DES_STOCKS),
        STOCK_DISPLAY_ZERO("Afficher les stocks à 0", Ecran.ETAT_DES_STOCKS),

        /**
         * Inventory filters; INVENTAIRE maps to GENERAL.
         */
        INVENTAIRE_DISPLAY_INIT("Afficher les initialisations", Ecran.INVENTAIRE),
        INVENTAIRE_DISPLAY_AJUSTEMENT("Afficher les ajustements", Ecran.INVENTAIRE),
        INVENTAIRE_DISPLAY_PARTIEL("Afficher les partiels", Ecran.INVENTAIRE),
        INVENTAIRE_DISPLAY_COMPLETE("Afficher les complets", Ecran.INVENTAIRE),

        /**
         * Sales history line actions on HISTORIQUE_VENTE, which maps to VENTE.
         */
        HISTORIQUE_VENTE_LINE("Ligne", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_LINE_IMPRIMER("Rembourser", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_LINE_ENVOYER("Envoyer", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_LINE_CONSULTER("Consulter", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_LINE_RETOUR("Rembourser", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_LINE_PAYER("Payer", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_SYNTHESE_IMPRESSION("Synthèse impression", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_EXPORT_CSV("Export", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_SYNTHESE_PAR("Synthèse par", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_PERIODE("Période", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_REFERENCE("Référence", Ecran.HISTORIQUE_VENTE),
        HISTORIQUE_VENTE_ASSISTANCE("Assistance vente", Ecran.HISTORIQUE_VENTE),

        /**
         * Article rows in catalogue configuration; CONFIG_CATALOGUE maps to CONFIGURATION, not
         * GESTION_CATALOGUE.
         */
        ARTICLE_PHOTO("Photo article", Ecran.CONFIG_CATALOGUE),
        ARTICLE_PRIX("Prix article", Ecran.CONFIG_CATALOGUE),
        ARTICLE_BAG("Logo magasin article", Ecran.CONFIG_CATALOGUE),
        ARTICLE_LINE("Ligne article", Ecran.CONFIG_CATALOGUE),

        /**
         * Basket shortcuts on ACCUEIL_PANIER, under VENTE.
         */
        PANIER_AK_NEXT("Suivant",Ecran.ACCUEIL_PANIER),
        PANIER_AK_RECALL("Rappel",Ecran.ACCUEIL_PANIER),
        PANIER_AK_SERVI("Servi",Ecran.ACCUEIL_PANIER),
        PANIER_AK_SEND("Envoyer",Ecran.ACCUEIL_PANIER),

        /**
         * These sale options are attached to ACCUEIL_PANIER rather than VENTE_OPTION, so their
         * lines show "Accueil Vente" as the screen.
         */
        VENTE_OPTION_AK_CHANGER_TABLE("Changer de table",Ecran.ACCUEIL_PANIER),
        VENTE_OPTION_AK_VOIR_TARIFS("Voir les tarifs",Ecran.ACCUEIL_PANIER),
        VENTE_OPTION_AK_TRANSFERER_COMMANDE("Transferer commande",Ecran.ACCUEIL_PANIER),
        VENTE_OPTION_AK_SELECTIONNER_ARTICLE("Sélectionner article",Ecran.ACCUEIL_PANIER),

        /**
         * Line-edit popup fields; POPUP_EDIT_LINE maps to VENTE, and typed values are expected as
         * SAISIE parameters.
         */
        POPUP_EDIT_LINE_QUANTITE("Quantité", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_PRIX("Prix", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_TVA("TVA", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_COMMENTAIRE("Commentaire", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_LIB("Libellé", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_DESIGNATION("Désignation", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_SN("Numéro de série", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_NUM_INDIVIDUEL("Numéro individuel", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_REMARQUE("Remarque", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_VALIDER("Valider", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_ANNULER("Annuler", Ecran.POPUP_EDIT_LINE),
        POPUP_EDIT_LINE_RETOUR("Retour", Ecran.POPUP_EDIT_LINE),

        /**
         * Company information form; INFORMATION_ENTEPRISE maps to GENERAL, whereas
         * CONFIG_INFO_ENTREPRISE would map to CONFIGURATION.
         */
        INFO_ENTREPRISE_NOM("Nom de votre entreprise", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_ADRESSE("Adresse", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_CODE_POSTALE("Code postal", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_VILLE("Ville", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_PAYS("Pays", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_TELEPHONE("Téléphone", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_EMAIL("Adresse email", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_SITE_INTERNET("Site internet", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_SIREN("SIREN", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_APE("Code APE", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_NUM_TVA("Numéro de TVA Intracom.", Ecran.INFORMATION_ENTEPRISE),

        INFO_ENTREPRISE_PLUS_TARD("Je le ferai plus tard", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_VALIDER("Valider", Ecran.INFORMATION_ENTEPRISE),
        INFO_ENTREPRISE_RETOUR("Retour", Ecran.INFORMATION_ENTEPRISE),

        /**
         * Client record fields; FICHE_CLIENT maps to CLIENT, and the typed values arrive as
         * parameters.
         */
        FICHE_CLIENT_TYPE("Type", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_CATEGORIE("Catégorie", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_FORME_JURIDIQUE("Forme juridique", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_RAISON_SOCIALE("Raison sociale", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_SIREN("Siren", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_CIVILITE("Civilité", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_NOM("Nom", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_PRENOM("Prénom", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_DATE_BIRTHDAY("Date de naissance", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_PAYS("Pays", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_CP_VILLE("CP/Ville", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_CP("CP", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_VILLE("Ville", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_ADRESSE_VOIE("Voie", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_ADRESSE("Adresse", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_ADRESSE_NUMERO("Numéro", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_COMPLETMENT_UN("Complément 1", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_COMPLEMENT_DEUX("Complément ", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_MOBILE("Mobile", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_TEL_FIXE("Tel. fixe", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_EMAIL("E-mail", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_OPTIN("Opt-in", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_OPTOUT("Opt-out", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_OPTIN_ADRESSE("Opt-in Adresse", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_OPTIN_TEL("Opt-in Téléphone", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_OPTIN_EMAIL("Opt-in Email", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_NUM_CARTE("N° de carte", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_ADHESION_FID("Adhésion Fid", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_CARTE_DEMAT("Carte démat", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_ACTIV_CONFID("Activer la confidentialité", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_PIECE_IDENTITE("Piece d'identité", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_VALIDER("Valider", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_EDITER("Editer", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_ARCHIVER("Archiver", Ecran.FICHE_CLIENT),
        FICHE_CLIENT_DESARCHIVER("Desarchiver", Ecran.FICHE_CLIENT),
        FIDELITE_FRAGMENT_EDITER_NUMERO("Editer numéro de compte fidélité",Ecran.FICHE_CLIENT),

        /**
         * Client directory actions; CLIENT_ANNUAIRE maps to CLIENT.
         */
        CLIENT_ANNUAIRE_RECHERCHE_CLIENT("Recherche d'un client", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_CLEAR("Clear recherche", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_CARTE_CLIENT("Carte client", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_RECHERCHE_AVANCEE("Recherche avancée", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_NOUVEAU_CLIENT("Nouveau client", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_OPTION("Option", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_CLIENT("Client", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_FICHE_COMPLETE("Fiche complete", Ecran.CLIENT_ANNUAIRE),
        CLIENT_ANNUAIRE_SELECTIONNER("Selectionner", Ecran.CLIENT_ANNUAIRE),

        /**
         * Post-sale printing and sending options on ENCAISSEMENT, under VENTE.
         */
        ENCAISSEMENT_IMPRIMER_TICKET("Imprimer un ticket de caisse", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_IMPRIMER_TICKET_SANS_DETAIL("Imprimer un ticket de caisse sans detail", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_IMPRIMER_TICKET_CADEAU("Imprimer un ticket cadeau", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_IMPRIMER_RECU("Imprimer le(s) reçu(s) de paiement", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_GENERER_FACTURE("Générer une facture", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_IMPRIMER_FACTURE("Imprimer une facture", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_ENVOI_TICKET("Envoi du ticket par mail", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_BON_FABRICATION_TICKET("Imprimer un bon de fabrication", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_ENVOI_FACTURE("Envoi d'une facture par mail", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_OPTION_TICKET("Option du ticket de caisse", Ecran.ENCAISSEMENT),
        ENCAISSEMENT_CHANGE_TC("Changer de tiroir caisse", Ecran.ENCAISSEMENT),

        /**
         * Quick client creation fields; CREATION_CLIENT_RAPIDE maps to CLIENT.
         */
        CREATION_CLIENT_RAPIDE_NOM("Nom", Ecran.CREATION_CLIENT_RAPIDE),
        CREATION_CLIENT_RAPIDE_PRENOM("Prénom", Ecran.CREATION_CLIENT_RAPIDE),
        CREATION_CLIENT_RAPIDE_TELEPHONE("Téléphone", Ecran.CREATION_CLIENT_RAPIDE),
        CREATION_CLIENT_RAPIDE_EMAIL("Email", Ecran.CREATION_CLIENT_RAPIDE),
        CREATION_CLIENT_RAPIDE_VALIDER("Valider", Ecran.CREATION_CLIENT_RAPIDE),
        CREATION_CLIENT_RETOUR("Retour", Ecran.CREATION_CLIENT_RAPIDE),

        /**
         * CLIENT and ACCUEIL_CLIENT both map to CLIENT, so these two groups share one switch.
         */
        CLIENT_CREATION_CLIENT("Création client", Ecran.CLIENT),
        CLIENT_RETOUR("Retour", Ecran.CLIENT),

        ACCUEIL_CLIENT_REMOVE("Supprimer le client", Ecran.ACCUEIL_CLIENT),
        ACCUEIL_CLIENT_RETOUR("Retour", Ecran.ACCUEIL_CLIENT),
        ACCUEIL_CLIENT_SAISIE_NOM_PRENOM("Saisie libre du client", Ecran.ACCUEIL_CLIENT),
        ACCUEIL_CLIENT_SAISIE_NOM_PRENOM_VALIDE("Valide", Ecran.ACCUEIL_CLIENT),
        ACCUEIL_CLIENT_RECHERCHE("Recherche d'un client", Ecran.ACCUEIL_CLIENT),
        ACCUEIL_CLIENT_CREATION("Création", Ecran.ACCUEIL_CLIENT),

        /**
         * New-style popup close button; POPUP_ACTIVITY maps to GENERAL.
         */
        POPUP_ACTIVITY_CROSS("Fermer", Ecran.POPUP_ACTIVITY),

        /**
         * Extra client-information popup; POPUP_INFO_CLIENT maps to CLIENT.
         */
        POPUP_INFO_CLIENT_VALIDER("Valider", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_NOM("Nom", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_PRENOM("Prénom", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_NUMERO_PIECE_IDENTITE("Numéro de piece d'identité", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_DATE_DELIVRANCE("Date de délivrance", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_NUMERO_SECONDE_PIECE_IDENTITE("Numéro de seconde pièce d'identité", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_DATE_DEUXIEME_DELIVRANCE("Date de délivrance (2)", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_PAYS("Pays", Ecran.POPUP_INFO_CLIENT),
        POPUP_INFO_CLIENT_PIECE_IDENTITE("Pièce d'identité", Ecran.POPUP_INFO_CLIENT),

        /**
         * Article record fields; FICHE_ARTICLE maps to the ARTICLE category. The decline popup
         * validation is attached to the same screen.
         */
        FICHE_ARTICLE_MARQUE("Marque", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_MARQUE_ADD("Ajouter une marque", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_CATEGORIE("Categorie", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_CATEGORIE_ADD("Ajouter une categorie", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_LIBELLE("Valider", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_TVA("TVA appliqué", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_PRIX_TTC("Prix TTC", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_PRIX_HT("Prix HT", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_PRIX_VARIABLE("Le prix de cet article est variable", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_CODE_BARRE("Code à barres", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_REFERENCE_INTERNE("Référence interne", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_DESCRIPTION_ARTICLE("Description de l'article", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_CARACS("Caractéristiques", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_CARACS_ADD("Ajouter caractéristique", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_GESTION_STOOK("Gestion du stock", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_GESTION_TRACABILITE("Gestion de la traçabilité", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_GESTION_DECLINAISON("Gestion des déclinaisons", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_GESTION_PREPARATION("Gestion de preparation", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_GESTION_CARACS_PERSO("Gestion des caractéristiques personnalisable", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_ADD_PHOTO("Ajouter une photo", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_ADD_PHOTO_GALERIE("Ajouter depuis la galerie", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_REMOVE_PHOTO("Supprimer la photo", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_FAVORIS("Favoris", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_DECLINAISON("Déclinaison", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_EDITER_MENU("Editer le menu", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_COMPO_MENU("Définir la composition du menu", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_ZONE_PREPARATION("Zone de préparation", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_ORDRE_SERVICE("Ordre de service", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_RETOUR("Retour", Ecran.FICHE_ARTICLE),
        FICHE_ARTICLE_VALIDER("Valider", Ecran.FICHE_ARTICLE),
        POPUP_ARTICLE_DECLINE_VALIDER("Valider", Ecran.FICHE_ARTICLE),

        /**
         * Order record fields; FICHE_COMMANDE maps to VENTE.
         */
        FICHE_COMMANDE_MODE_ENLEVEMENT("Mode d'enlevement", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_STOCK("Stocke", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_NOTE("Information complémentaire", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_ADRESSE("Adresse", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_CODE_POSTAL("Code postal", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_VILLE("Ville", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_TELEPHONE("Téléphone", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_MODE_TRANSPORT("Mode de transport", Ecran.FICHE_COMMANDE),
        FICHE_COMMANDE_STOCK_DEPART("Stock de départ", Ecran.FICHE_COMMANDE),

        /**
         * Table plan actions; TABLES maps to VENTE.
         */
        TABLES_AK_TABLES("Table", Ecran.TABLES),
        TABLES_AK_LOCK("Lock", Ecran.TABLES),
        TABLES_AK_SALLES("Salle", Ecran.TABLES),

        /**
         * Cover-count updates use PARTAGE_DE_NOTES (VENTE). The article-return actions after it
         * are attached to HISTORIQUE_VENTE, so they log under VENTE rather than the RETOUR_ARTICLE
         * category.
         */
        AK_NOTE_SHARING_NB_COUVERT("Update nb couvert", Ecran.PARTAGE_DE_NOTES),
        RETOUR_ARTICLE_RETOURNER("Retourner", Ecran.HISTORIQUE_VENTE),
        RETOUR_ARTICLE_RETOURNER_TOUT("Retourner tout", Ecran.HISTORIQUE_VENTE),
        RETOUR_ARTICLE_RETOUR("Retour", Ecran.HISTORIQUE_VENTE),
        RETOUR_ARTICLE_CODE_BARRE("Code barre", Ecran.HISTORIQUE_VENTE),
        RETOUR_ARTICLE_VALIDER("Valider", Ecran.HISTORIQUE_VENTE),
        RETOUR_ARTICLE_SCANNER("Scanner", Ecran.HISTORIQUE_VENTE),

        /**
         * Pre-sale document list actions; DOCS_AVANT_VENTE maps to VENTE.
         */
        DOCS_AVANT_VENTE_DOC_MENU("Doc menu", Ecran.DOCS_AVANT_VENTE),
        DOCS_AVANT_VENTE_DOC_STATUS("Doc status", Ecran.DOCS_AVANT_VENTE),
        DOCS_AVANT_VENTE_BARRE_RECHERCHE("Barre de recherche", Ecran.DOCS_AVANT_VENTE),
        DOCS_AVANT_VENTE_SYNTHESE_REGLEMENTS("Synthèse règlements", Ecran.DOCS_AVANT_VENTE),
        DOCS_AVANT_VENTE_GERER("Gérer", Ecran.DOCS_AVANT_VENTE),
        DOCS_AVANT_VENTE_IMPRIMER("Imprimer", Ecran.DOCS_AVANT_VENTE),
        DOCS_AVANT_VENTE_ENVOYER("Envoyer", Ecran.DOCS_AVANT_VENTE),

        /**
         * Pre-sale document detail actions; DETAILS_DOCS_AVANT_VENTE maps to VENTE.
         */
        DETAILS_DOCS_AVANT_VENTE_IMPRIMER("Imprimer", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_ANNULER("Refuser/Annuler", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_MODIFIER("Modifier", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_ACCEPTER("Accepter", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_MODIF_ADRESSE("Modifier adresse", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_COMPLETER_REGLEMENT("Completer règlement", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_PREPARER_LIVRER("Accepter/Préparer/Livrer", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_LIVRER("Livrer", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_VALIDER_LIVRAISON("Valider livraison", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_SCANNER("Scanner", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_TRAITER("Traiter", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_REMBOURSER("Rembourser", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_CONTENU("Contenu de la commande", Ecran.DETAILS_DOCS_AVANT_VENTE),
        DETAILS_DOCS_AVANT_VENTE_DOCS_ASSOCIES("Documents associés", Ecran.DETAILS_DOCS_AVANT_VENTE),

        /**
         * Quote search is logged on DOCS_AVANT_VENTE. The horizontal selector maps to GENERAL, and
         * the order-cycle steps use CYCLE_COMMANDE, which maps to VENTE.
         */
        DEVIS_BARRE_RECHERCHE("Barre de recherche", Ecran.DOCS_AVANT_VENTE),
        HORIZONTAL_SELECTOR_CLICK_LEFT("Bouton de gauche", Ecran.HORIZONTAL_SELECTOR_COMPOUND_VIEW),
        HORIZONTAL_SELECTOR_CLICK_RIGHT("Bouton de droite", Ecran.HORIZONTAL_SELECTOR_COMPOUND_VIEW),
        CYCLE_COMMANDE_SUIVANT("Suivant", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_PRECEDENT("Suivant", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_ENLEVEMENT_MAGASIN("Enlèvement en magasin", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_LIVRAISON("Livraison", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_ENCAISSER_ACOMPTE("Encaisser l'acompte", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_ENVOYER_MAIL("Envoyer mail", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_IMPRIMER("Imprimer", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_TERMINER("Terminer", Ecran.CYCLE_COMMANDE),
        CYCLE_COMMANDE_EFFACER_SIGNATURE("Effacer signature", Ecran.CYCLE_COMMANDE);

        /**
         * Display label written into the sentence between quotes (or after "Ecran" for pages),
         * never the constant's own identifier.
         */
        private String name;
        /**
         * Screen that supplies both the "Ecran :" text and the category used for the activity
         * check.
         */
        private Ecran ecran;

        Element(String name, Ecran ecran) {
            this.name = name;
            this.ecran = ecran;
        }

        public String getName() {
            return name;
        }

        public Ecran getEcran() {
            return ecran;
        }
    }

    /**
     * Screens. Each carries the text shown after "Ecran :" and the LogType that decides whether
     * events on it are written. Several screens share a display name (the two terminal popups, the
     * two permission screens), so the text does not always identify the screen uniquely, while the
     * category may still differ, as with PERMISSION (GENERAL) and PERMISSION_UTILISATEUR
     * (VENDEUR).
     */
    public enum Ecran {
        /**
         * Statistics and maintenance are grouped under GENERAL, while the main configuration
         * screen is under CONFIGURATION.
         */
        CONFIG("Configuration", LogType.CONFIGURATION),
        STATISTIQUES("Statistiques", LogType.GENERAL),
        MAINTENANCE("Maintenance", LogType.GENERAL),

        /**
         * Configuration sub-screens, all under CONFIGURATION except CATALOGUE, which maps to
         * GESTION_CATALOGUE, and the two permission screens.
         */
        CONFIG_COMPTE("Configuration Compte CaisseApp", LogType.CONFIGURATION),
        CONFIG_INFO_ENTREPRISE("Configuration informations entreprise", LogType.CONFIGURATION),
        CONFIG_SAUVEGARDE("Configuration sauvegarde", LogType.CONFIGURATION),
        CONFIG_HISTO_VENDEUR("Configuration Etat du connecteur", LogType.CONFIGURATION),
        CONFIG_PREF_GENERALE("Configuration Préférence générales", LogType.CONFIGURATION),
        CONFIG_CATALOGUE("Configuration Catalogue", LogType.CONFIGURATION),
        CATALOGUE("Catalogue", LogType.GESTION_CATALOGUE),
        CONFIG_TICKET_CAISSE("Configuration Ticket de caisse", LogType.CONFIGURATION),
        CONFIG_PERIPHERIQUE("Configuration Périphériques", LogType.CONFIGURATION),
        CONFIG_TPE("Configuration Terminal de paiement", LogType.CONFIGURATION),
        CONFIG_TPE_IDENTIFICATION_POPUP("Configuration Terminal de paiement / Identification Popup", LogType.CONFIGURATION),
        CONFIG_TPE_AJOUT_POPUP("Configuration Terminal de paiement / Identification Popup", LogType.CONFIGURATION),
        PERMISSION("Permission", LogType.GENERAL),
        PERMISSION_UTILISATEUR("Permission", LogType.VENDEUR),
        CONFIG_PERIF_RFID("Configuration Périphérique RFID", LogType.CONFIGURATION),
        CONFIG_MODULES("Configuration Modules", LogType.CONFIGURATION),
        CONFIG_CERTIFICATION("Configuration Certification", LogType.CONFIGURATION),
        CONFIG_MODE_DEMO ("Configuration Mode démonstration", LogType.CONFIGURATION),
        CONFIG_A_PROPOS("Configuration A propos de CaisseApp", LogType.CONFIGURATION),

        /**
         * Free-entry sale, under VENTE.
         */
        ENCAISSEMENT_LIBRE("Encaissement Libre", LogType.VENTE),

        /**
         * Client screens map to CLIENT; the order screens in the same block map to VENTE.
         */
        ANNUAIRE_CLIENT("Annuaire Client", LogType.CLIENT),
        CREATION_CLIENT("Creation client", LogType.CLIENT),
        CREATION_CLIENT_RAPIDE("Creation client rapide", LogType.CLIENT),
        EDITION_CLIENT("Edition client", LogType.CLIENT),
        POPUP_INFO_CLIENT("Popup information supplémentaire client", LogType.CLIENT),
        CLIENT("Client", LogType.CLIENT),
        ACCUEIL_CLIENT("Accueil Client", LogType.CLIENT),
        COMMANDE("Commande", LogType.VENTE),
        POPUP_PRISE_COMMANDE("Popup prise de commande", LogType.VENTE),

        /**
         * Record screens: the client one under CLIENT, the article one under ARTICLE and the order
         * one under VENTE.
         */
        CLIENT_ANNUAIRE("Clients - Annuaire", LogType.CLIENT),
        FICHE_CLIENT("Fiche client", LogType.CLIENT),
        FICHE_ARTICLE("Fiche article", LogType.ARTICLE),
        FICHE_COMMANDE("Fiche commande", LogType.VENTE),

        /**
         * Generic popups; only the loyalty card (CLIENT) and configuration management
         * (CONFIGURATION) popups leave GENERAL.
         */
        POPUP_ACTIVITY("Abstraction des nouvelles popup", LogType.GENERAL),
        POPUP_CLASSIQUE("Popup", LogType.GENERAL),
        POPUP_CARTE_FIDELITE("Carte fidélité", LogType.CLIENT),
        POPUP_GESTION_CONFIG("Popup gestion config", LogType.CONFIGURATION),

        /**
         * The terminal prompt screen maps to VENTE; the TPE category is reserved for the instance
         * log method.
         */
        POPUP_TPE("Popup tpe", LogType.VENTE),

        /**
         * Payment popup under VENTE; the device popups under CONFIGURATION, except the input popup
         * under GENERAL.
         */
        POPUP_PAYMENT("Popup payment", LogType.VENTE),
        POPUP_IDENTIFY_DEVICE("Popup Identify Device", LogType.CONFIGURATION),
        POPUP_SWITCH_DEVICE("Popup Switch Device", LogType.CONFIGURATION),
        POPUP_INPUT_NICE("Input Popup Nice", LogType.GENERAL),
        POPUP_SELECT_DEVICE("Select Device Popup", LogType.CONFIGURATION),

        /**
         * Home screen is GENERAL, the catalogue home is GESTION_CATALOGUE, and all the basket and
         * sale screens that follow are VENTE.
         */
        ACCUEIL("Accueil", LogType.GENERAL),
        ACCUEIL_CATALOGUE("Accueil Catalogue", LogType.GESTION_CATALOGUE),
        ACCUEIL_PANIER("Accueil Vente", LogType.VENTE),
        ACCUEIL_COMMANDE("Accueil Commande", LogType.VENTE),
        ACCUEIL_PANIER_LINE("Accueil Ligne de vente", LogType.VENTE),
        ATTRIBUTION_VENDEUR("Attribution vendeur", LogType.VENTE),
        PANIER_EN_ATTENTE("Accueil Panier en attente", LogType.VENTE),
        VENTE_OPTION("Accueil Option de vente", LogType.VENTE),
        POPUP_COUPON("Popup Coupon", LogType.VENTE),
        POPUP_AVOIR("Popup avoir", LogType.VENTE),
        VENTE_RECOVER("Accueil Récupérer un panier", LogType.VENTE),
        VENTE_TRANSFERT("Accueil Transferer un panier", LogType.VENTE),

        /**
         * Card balance consultation, under CLIENT.
         */
        CONSULSTATION_SOLDE_CARTE("Consultation solde carte", LogType.CLIENT),

        /**
         * Miscellaneous screens: LOGIN is the only screen mapped to START, OPERATION_CAISSE maps
         * to TIROIR_CAISSE, and COMPTE_VENDEUR maps to VENDEUR.
         */
        ETAT_SYSTEME("Etat Système", LogType.GENERAL),
        ETAT_CONNECTEUR("Etat connecteur", LogType.CONFIGURATION),
        LOGIN("Login", LogType.START),
        OPERATION_CAISSE("Operation de caisse", LogType.TIROIR_CAISSE),
        ETAT_DES_STOCKS("Etat des stocks", LogType.GENERAL),
        INVENTAIRE("Inventaire", LogType.GENERAL),
        COMPTE_VENDEUR("Mon compte vendeur", LogType.VENDEUR),

        /**
         * Sales-side screens under VENTE, plus RETOUR_ARTICLE under its own category and MENU and
         * INFORMATION_ENTEPRISE under GENERAL.
         */
        ADD_REMISE("Ajouter remise",LogType.VENTE),
        ANIMATION_MARKETING("Animation Marketing",LogType.VENTE),
        HISTORIQUE_VENTE("Historique des vente", LogType.VENTE),
        RETOUR_ARTICLE("Retour article", LogType.RETOUR_ARTICLE),
        MENU("Menu", LogType.GENERAL),
        PANIER("Panier", LogType.VENTE),
        ENCAISSEMENT("Encaissement", LogType.VENTE),
        INFORMATION_ENTEPRISE("Informations sur votre entreprise", LogType.GENERAL),
        POPUP_PREPARATION("Préparation", LogType.VENTE),
        POPUP_EDIT_LINE("Popup Edition ligne d'article", LogType.VENTE),

        /**
         * Pre-sale documents and quotes, under VENTE.
         */
        DOCS_AVANT_VENTE("Documents avant vente", LogType.VENTE),
        DETAILS_DOCS_AVANT_VENTE("Détails documents avant vente", LogType.VENTE),
        DEVIS("Devis", LogType.VENTE),

        /**
         * Drawer-opening prompt, under TIROIR_CAISSE.
         */
        POPUP_OUVRIR_CAISSE("Popup demande d'ouverture caisse", LogType.TIROIR_CAISSE),

        /**
         * The selector widget is GENERAL; order creation, tables and note sharing are VENTE.
         */
        HORIZONTAL_SELECTOR_COMPOUND_VIEW("Selecteur horizontal", LogType.GENERAL),
        CYCLE_COMMANDE("Création commande", LogType.VENTE),
        TABLES("Tables", LogType.VENTE),
        PARTAGE_DE_NOTES("Partage de notes",LogType.VENTE);


        /**
         * Text shown after "Ecran :" in every sentence logged for elements on this screen.
         */
        private String name;

        /**
         * Category whose stored level decides whether this screen's events are written, and whose
         * prefixed name becomes the console tag.
         */
        private LogType type;

        Ecran(String name, LogType type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public LogType getType() {
            return type;
        }
    }

    /**
     * Spaced variant used by every wording except text entry, so the parameters can follow a label
     * directly.
     */
    private static String getDisplayableParams(Object[] params) {
        return getDisplayableParams(params, true);
    }

    /**
     * Converts each parameter to text and joins them with " / ". For example {"A", null, 3} gives
     * " A / null / 3" with the spacer and "A / null / 3" without it. Non-null values go through
     * GetterUtil.getString, which is handed "error" as its fallback text.
     */
    private static String getDisplayableParams(Object[] params, boolean hasSpacer) {

        // A null array and an empty array are treated alike: both yield an empty string, with no
        // spacer.
        boolean hasArguements = params != null && params.length != 0;
        if(hasArguements){
            List<String> temp = new ArrayList<>();
            for (Object param : params) {
                if(param == null){
                    // Null entries are written out as "null" rather than skipped, so the position
                    // of each value stays visible in the joined text.
                    temp.add("null");
                } else {
                    temp.add(GetterUtil.getString(param, "error"));
                }
            }

            // The spacer is added only when there is content, so callers can concatenate the
            // result right after a label without ending up with a trailing space when no
            // parameters were passed.
            return (hasSpacer ? " " : "") + StringUtils.join(temp, " / ");
        }

        return "";
    }

    /**
     * Called as logClick(e) the varargs array is empty; a single bare null argument is passed by
     * Java as a null array, and both cases end up with no parameter text.
     */
    public static void logClick(Element element, Object... param) {
        log(element, Methode.CLIQUE, param);
    }

    /**
     * Long-press variant; parameters are shown inside the quotes after the label.
     */
    public static void logLongClick(Element element, Object... param){
        log(element, Methode.LONG_CLIQUE, param);
    }

    /**
     * Text-entry variant; the typed value should be passed as the parameter, since the wording
     * quotes the parameters and not the label first.
     */
    public static void logSaisie(Element element, Object... param){
        log(element, Methode.SAISIE, param);
    }

    /**
     * Toggle variant; passing the new state as a Boolean first argument produces the "passage à
     * true/false" form.
     */
    public static void logToggle(Element element, Object... param) {
        log(element, Methode.TOGGLE, param);
    }

    /**
     * Page-opening variant; because the wording ignores the element label, the page name must be
     * passed as a parameter for the line to say which page opened.
     */
    public static void logOpenPage(Element element, Object... param) {
        log(element, Methode.OPEN_PAGE, param);
    }

    /**
     * Main static entry point. A null element is silently ignored; otherwise the category comes
     * from element → Ecran → LogType. For PANIER_CLICK_ENCAISSER, CLIQUE and no params the
     * sentence reads "Vendeur : <nom complet> => Ecran : Accueil Vente > Tap sur "Encaisser"". The
     * methode argument is dereferenced, so it must not be null.
     */
    public static void log(Element element, Methode methode, Object... param) {
        if (element != null) {
            // The activity check comes before any string building, so the seller lookup and
            // formatting only happen for enabled categories, and the first call here triggers the
            // lazy loading of the level map.
            if (isActive(element.getEcran().getType())){
                String string = "";
                // The result of getCurrentVendeur is dereferenced without a check, so this path
                // relies on a current seller being available whenever an enabled category is
                // logged.
                string = string + "Vendeur : " + VendeurHolder.getCurrentVendeur().getNomComplet() + " => ";
                string = string + "Ecran : " + element.getEcran().getName() + " > ";
                string = string + methode.getMessage(element, param);
                // The console tag is the prefixed category, for example "LM_USER_LOG_VENTE", and
                // the message may gain a timestamp prefix.
                Log.i(element.getEcran().getType().toString(), generateConsoleLogTrace(string));
                // The JSON trace stores the bare category name and the same sentence without the
                // console timestamp; a new instance is created only to reach the inherited trace
                // method.
                new Log_User().trace(generateFileLogTrace(element.getEcran().getType(), string));
            }
        }
    }

    /**
     * Interface implementation for the tpe logging package's own Element and Methode types. It
     * mirrors the static method, but the category is always TPE regardless of which screen the
     * element reports, so switching TPE on or off governs every event coming through this path.
     */
    @Override
    public void log(fr.zalritia.tpe.utils.logging.Log_User.Element element, fr.zalritia.tpe.utils.logging.Log_User.Methode methode, Object... param) {
        if(element != null){
            // The fixed TPE category is checked instead of one derived from the element's screen.
            if(isActive(LogType.TPE)) {
                String string = "";
                string = string + "Vendeur : " + VendeurHolder.getCurrentVendeur().getNomComplet() + " => ";
                string = string + "Ecran : " + element.getEcran().getName() + " > ";
                string = string + methode.getMessage(element, param);
                // Tag and trace both use TPE, matching the check above, so console filtering on
                // "LM_USER_LOG_TPE" shows exactly these events.
                Log.i(LogType.TPE.toString(), generateConsoleLogTrace(string));
                new Log_User().trace(generateFileLogTrace(LogType.TPE, string));
            }
        }
    }

    /**
     * When the DebugHolder.AF.isMyTablette check is true, the message is prefixed with the current
     * time in square brackets, formatted by the request formatter from LMBDateFormatters;
     * otherwise it is returned unchanged. Only the console line gets this prefix.
     */
    private static String generateConsoleLogTrace(String log) {
        return (DebugHolder.AF.isMyTablette() ? "[" + LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()) + "]" : "") + log;
    }

    /**
     * Starts from the base JSON returned by getLogJson and adds the bare category name and the
     * sentence. A JSONException is printed and the object is returned anyway, so a trace is still
     * sent even if one of the keys could not be added.
     */
    private static JSONObject generateFileLogTrace(LogType logType, String log) {
        JSONObject object = getLogJson();
        try {
            object.put(TYPE, logType.name());
            object.put(MESSAGE, log);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Rebuilds the level map from the current LOG_USER_STATE value, replacing whatever was cached,
     * so configuration changes made elsewhere take effect. Each category gets its entry from
     * "log_types_levels" if present, else "default_level", which falls back to 1. For example
     * {"default_level":0,"log_types_levels":{"VENTE":1}} leaves only VENTE active.
     */
    public static void resetLogState() {
        logState = new HashMap<>();
        JSONObject config = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOG_USER_STATE);
        // With no default configured the fallback is 1, the active level, so any category without
        // its own entry is logged.
        int defaultLevel = GetterUtil.getInt(config, "default_level", 1);
        JSONObject levels = GetterUtil.getJson(config, "log_types_levels");
        for(LogType logType : LogType.values()){
            try {
                // One entry per LogType. A JSONException while reading one category skips only
                // that category, and a category with no key counts as inactive in getState.
                logState.put(logType.name(), levels.has(logType.name()) ? GetterUtil.getInt(levels.get(logType.name())) : defaultLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared static cache of category name to level; null until getLogState or resetLogState first
     * fills it. Every log call, in any instance, reads this same map.
     */
    private static HashMap<String, Integer> logState = null;

    /**
     * Lazily builds the map with the same rules as resetLogState the first time it is needed;
     * after that it keeps returning the cached map, so later changes to the configuration are seen
     * only after resetLogState runs.
     */
    private static HashMap<String, Integer> getLogState(){
        if(logState == null){
            logState = new HashMap<>();
            JSONObject config = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOG_USER_STATE);
            int defaultLevel = GetterUtil.getInt(config, "default_level", 1);
            JSONObject levels = GetterUtil.getJson(config, "log_types_levels");
            for (LogType logType : LogType.values()) {
                try {
                    logState.put(logType.name(), levels.has(logType.name()) ? GetterUtil.getInt(levels.get(logType.name())) : defaultLevel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return logState;
    }


    // A log type is active only when its stored level is exactly 1
    public static boolean getState(@Nonnull LogType logType) {
        HashMap<String, Integer> temp = getLogState();
        // temp.get returns an Integer, and comparing it with the int literal unboxes it, so this
        // is a numeric comparison; the containsKey test before it keeps a missing category from
        // reaching that unboxing.
        return temp != null && temp.containsKey(logType.name()) && temp.get(logType.name()) == 1;
    }

    /**
     * Stores 1 or 0 for the category and persists the whole map at once. For example
     * setState(VENTE, false) makes VENTE map to 0 and writes every current category level into the
     * configuration, so the change survives the next resetLogState.
     */
    public static void setState(@Nonnull LogType logType, boolean isActive){
        getLogState().put(logType.name(), isActive ? 1 : 0);
        saveLogState();
    }

    private static void saveLogState() {
        // This serialises the current map under "log_types_levels". The call sites go through
        // getLogState first, so the map is non-null here.
        JSONObject config = new JSONObject();
        try {
            // new JSONObject(Map) copies the current entries, so later changes to the map are not
            // reflected in this config object until the next save.
            config.put("log_types_levels", new JSONObject(logState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The stored value replaces the whole variable and carries no "default_level", so a later
        // reload falls back to 1 for any category missing from "log_types_levels"; normally every
        // category is present because the map holds one entry per LogType.
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.LOG_USER_STATE, config);
    }

    /**
     * LogType.values() returns a fresh array on each call and Arrays.asList wraps it as a
     * fixed-size list in declaration order, so callers can list the categories, for instance to
     * offer a setState switch per category, but cannot add or remove entries.
     */
    public static List<LogType> getLogs(){
        return Arrays.asList(LogType.values());
    }
}
