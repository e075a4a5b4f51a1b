/*
 * Describes access rights in two layers: the Permission enum is the in-code catalogue (label
 * resource, category, value type, minimum licence, default value, activation flag), and
 * LMBPermission is a row of the permissions table. A row is matched to a constant when its
 * ref_permission column equals the constant's name. Permission.get() and getPermissionByName go
 * from enum to stored row, while isBigDecimal goes back through Permission.valueOf.
 * PermissionCategory groups constants for display, with ordre as their rank. toJsonDetail and
 * fromJSONArray exchange permission lists as JSON objects keyed by "perm_col_name".
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.remise.VenteCodeRemise;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored columns come from getDBModel and the key column name from getKeyName; parcel reading is
 * left entirely to the LMBMetaModel parent.
 */
public class LMBPermission extends LMBMetaModel implements Parcelable {

    public static final String PRIMARY = "id_permission";
    public static final String SQL_TABLE = "permissions";
    public static final String LIB = "lib";
    /**
     * Holds the Permission constant name; lookups in both directions compare against it exactly,
     * so a row whose value is not a constant name is invisible to the enum side.
     */
    public static final String REF_PERMISSION = "ref_permission";
    public static final String DESCRIPTION = "description";

    /**
     * The label is a string resource id; ordre is an explicit rank from 0 to 12 that matches
     * declaration position here, but because it is stored separately, reordering the constants
     * does not change it.
     */
    public enum PermissionCategory {
        GENERAL(R.string.general, 0),
        TERMINAUX(R.string.terminaux, 1),
        ARTICLES_CLIENTS(R.string.articles_clients, 2),
        EDITION_LIGNE_ARTICLE(R.string.edition_ligne_article, 3),
        REMISES(R.string.remises, 4),
        RETOUR_ARTICLES(R.string.retour_d_article, 5),
        PANIER(R.string.panier, 6),
        ENCAISSEMENT(R.string.encaissement, 7),
        DEVIS_COMMANDES(R.string.devis_commandes, 8),
        OPERATIONS_CAISSE(R.string.operations_de_caisse, 9),
        STATISTIQUES_VENTE(R.string.statistiques_vente, 10),
        INTERFACES(R.string.interfaces, 11),
        COMPTE_VENDEUR(R.string.compte_vendeur, 12),
        ;

        int categLib;
        int ordre;

        PermissionCategory(int categLib, int ordre) {
            this.categLib = categLib;
            this.ordre = ordre;
        }

        /**
         * Resolved through CommonsCore with the caller's Context on every call; nothing is cached
         * here.
         */
        public String getCategLib(Context context) {
            return CommonsCore.getResourceString(context, categLib);
        }

        public int getOrdre() {
            return ordre;
        }

    }

    /**
     * Each constant's name doubles as the ref_permission value of its row. The constructors fill
     * defaults unless a constant passes otherwise: Boolean type, decouverte licence, activated,
     * default value "1". For instance perm_retour_montant_max gets BigDecimal with default "", and
     * perm_remiser_ligne gets VenteCodeRemise with "ALL".
     */
    public enum Permission {
        //ARTICLES_CLIENTS
        perm_admin_clients(R.string.user_right_create_edit_client, PermissionCategory.ARTICLES_CLIENTS),
        perm_admin_articles(R.string.user_right_create_edit_article, PermissionCategory.ARTICLES_CLIENTS),

        //EDITION_LIGNES_ARTICLES
        perm_modifier_ligne(R.string.user_right_edit_lib_article, PermissionCategory.EDITION_LIGNE_ARTICLE),
        perm_ajouter_commentaire_ligne(R.string.user_right_edit_commentaire_vente, PermissionCategory.EDITION_LIGNE_ARTICLE),
        perm_modifier_prix_ligne(R.string.user_right_edit_price_article, PermissionCategory.EDITION_LIGNE_ARTICLE),
        perm_modifer_tva_ligne(R.string.user_right_edit_tva, PermissionCategory.EDITION_LIGNE_ARTICLE),
        perm_supprimer_ligne_servie(R.string.user_right_delete_line_served, PermissionCategory.EDITION_LIGNE_ARTICLE),

        //REMISE
        perm_remiser_ligne(R.string.perm_remise, PermissionCategory.REMISES, VenteCodeRemise.class, "ALL"),

        //RETOUR ARTICLES
        perm_enregistrer_retour(R.string.user_right_create_retour_ticket, PermissionCategory.RETOUR_ARTICLES),
        perm_enregistrer_retour_libre(R.string.user_right_create_retour_libre, PermissionCategory.RETOUR_ARTICLES),
        perm_enregistrer_retour_degrade(R.string.user_right_create_retour_degrade, PermissionCategory.RETOUR_ARTICLES),
        perm_enregistrer_retour_hors_delai(R.string.user_right_create_retour_hors_delai, PermissionCategory.RETOUR_ARTICLES),
        /**
         * BigDecimal-typed entries carry an empty default instead of "1"; isBigDecimal on the
         * stored row reports true for exactly three constants: this one, the next, and
         * perm_vente_montant_max.
         */
        perm_retour_montant_max(R.string.perm_retour_montant_max, PermissionCategory.RETOUR_ARTICLES, BigDecimal.class, ""),
        perm_retour_difference_montant_max(R.string.perm_retour_difference_montant_max, PermissionCategory.RETOUR_ARTICLES, BigDecimal.class, ""),
        perm_remboursement_reglement(R.string.user_right_create_autoriser_remboursement, PermissionCategory.RETOUR_ARTICLES),
        /**
         * Requires at least rc_plus, so isLicenceSuffisante returns false below that licence
         * unless ApplicationTemplate.isGL() is true.
         */
        perm_depasser_montant_max_remboursement(R.string.user_right_depasser_montant_maximum_remboursement, PermissionCategory.RETOUR_ARTICLES, RoverCashLicense.Licences.rc_plus),
        use_mode_non_autorise_remboursement(R.string.user_right_use_mode_non_autorise_remboursement, PermissionCategory.RETOUR_ARTICLES),

        // PANIER
        perm_mise_en_attente_vente(R.string.user_right_mise_en_attente_vente, PermissionCategory.PANIER),
        perm_reduire_qte_ligne_vente(R.string.user_right_reduire_qte_ligne_vente, PermissionCategory.PANIER, RoverCashLicense.Licences.rc_plus),
        perm_supprimer_ligne_vente(R.string.user_right_supprimer_ligne_vente, PermissionCategory.PANIER, RoverCashLicense.Licences.rc_plus),
        perm_supprimer_ticket(R.string.user_right_supprimer_tickets, PermissionCategory.PANIER),
        perm_edit_vendeur_ligne_vente(R.string.perm_modif_vendeur_ligne, PermissionCategory.PANIER),
        perm_nostock_forcer_vente(R.string.user_right_force_vente_rupture_stock, PermissionCategory.PANIER),
        perm_edit_current_bdp(R.string.user_right_edit_current_bdp, PermissionCategory.PANIER),

        //ENCAISSEMENT
        perm_annulation_reglement(R.string.user_right_autoriser_annulation_reglement, PermissionCategory.ENCAISSEMENT),
        perm_impression_duplicata(R.string.user_right_autoriser_impression_duplicata, PermissionCategory.ENCAISSEMENT),
        perm_vente_montant_max(R.string.user_right_vente_montant_max_autorise, PermissionCategory.ENCAISSEMENT, BigDecimal.class, ""),
        perm_depasser_montant_max_reglement(R.string.user_right_depasser_montant_maximum_reglement, PermissionCategory.ENCAISSEMENT, RoverCashLicense.Licences.rc_plus),
        use_mode_non_autorise_rendu_monnaie(R.string.user_right_use_mode_non_autorise_rendu_monnaie, PermissionCategory.ENCAISSEMENT),

        //DEVIS / COMMANDES
        perm_entregistrer_commande_client(R.string.user_right_use_autoriser_enregistrement_commande, PermissionCategory.DEVIS_COMMANDES, RoverCashLicense.Licences.rc_plus),
        perm_entregistrer_devis_client(R.string.user_right_use_autoriser_enregistrement_devis, PermissionCategory.DEVIS_COMMANDES, RoverCashLicense.Licences.rc_plus),

        //OPERATIONS_CAISSES
        perm_caisse_gestion(R.string.user_right_open_close_caisse, PermissionCategory.OPERATIONS_CAISSE),
        perm_ouvrir_tiroir_caisse(R.string.perm_ouvrir_tiroir_caisse, PermissionCategory.OPERATIONS_CAISSE),
        perm_visualiser_montants_caisse(R.string.user_right_visualiser_montants_caisse, PermissionCategory.OPERATIONS_CAISSE),
        perm_consulte_historique_operation_caisse(R.string.user_right_consulter_operation_de_caisse, PermissionCategory.OPERATIONS_CAISSE),
        perm_correction_operation_caisse(R.string.user_right_corriger_operation_de_caisse, PermissionCategory.OPERATIONS_CAISSE),
        perm_caisse_apport_externe(R.string.user_right_ajout_fonds_externes, PermissionCategory.OPERATIONS_CAISSE),
        perm_caisse_apport_transfert_caisse(R.string.user_right_apport_transfert_caisse, PermissionCategory.OPERATIONS_CAISSE),
        perm_caisse_apport_retrait_bancaire(R.string.user_right_apport_retrait_bancaire, PermissionCategory.OPERATIONS_CAISSE),
        perm_caisse_prelevement_transfert_caisse(R.string.user_right_prelevement_transfert_caisse, PermissionCategory.OPERATIONS_CAISSE),
        perm_caisse_prelevement_remise_bancaire(R.string.user_right_prelevement_remise_bancaire, PermissionCategory.OPERATIONS_CAISSE),
        perm_caisse_prelevement_achat(R.string.user_right_prelevement_achat, PermissionCategory.OPERATIONS_CAISSE),
        perm_caisse_prelevement_externe(R.string.user_right_prelevement_fonds_externes, PermissionCategory.OPERATIONS_CAISSE),

        //STATISTIQUES_VENTE
        perm_statistiques_ca(R.string.user_right_see_stats_ca, PermissionCategory.STATISTIQUES_VENTE),
        perm_statistiques_marges(R.string.user_right_see_stats_marges, PermissionCategory.STATISTIQUES_VENTE),

        //INTERFACE
        perm_acces_catalogue(R.string.user_right_acces_catalogue, PermissionCategory.INTERFACES),
        perm_acces_annuaire_clients(R.string.user_right_acces_annuaire, PermissionCategory.INTERFACES),
        perm_acces_operation_caisse(R.string.user_right_acces_operation_caisse, PermissionCategory.INTERFACES),
        perm_historique_ventes(R.string.user_right_see_histo, PermissionCategory.INTERFACES),
        perm_acces_creances_clients(R.string.user_right_acces_creances_clients, PermissionCategory.INTERFACES),
        perm_acces_etat_stocks(R.string.user_right_acces_etat_stocks, PermissionCategory.INTERFACES),
        perm_acces_inventaire(R.string.user_right_acces_inventaire, PermissionCategory.INTERFACES),
        perm_statistiques_ventes(R.string.user_right_acces_statistiques, PermissionCategory.INTERFACES),
        perm_acces_sauvegardes(R.string.user_right_acces_sauvegardes, PermissionCategory.INTERFACES),
        perm_admin_config(R.string.user_right_acces_config, PermissionCategory.INTERFACES),
        /**
         * Declared among the interface rights but assigned ENCAISSEMENT, so getCategory groups it
         * with the payment rights.
         */
        perm_degrade_use_avoir_client(R.string.user_right_utiliser_avoirs_degrade, PermissionCategory.ENCAISSEMENT),

        //COMPTE VENDEUR
        perm_modification_password(R.string.user_right_modification_mdp, PermissionCategory.COMPTE_VENDEUR),
        perm_modification_avatar(R.string.user_right_modification_avatar, PermissionCategory.COMPTE_VENDEUR),
        perm_intervenir_superviseur(R.string.user_right_intervenir_superviseur, PermissionCategory.COMPTE_VENDEUR, RoverCashLicense.Licences.rc_plus),
        ;


        int libPermission;
        Class type; //Une priopriété du type associe permet de créer une permission boolean, avec une valeur de type String, ou BigDecimal, ...
        PermissionCategory category;
        RoverCashLicense.Licences licence;
        /**
         * Mutable per constant and shared by the whole process, since each enum constant is a
         * single instance; every constant declared here starts activated.
         */
        boolean isActivated;
        /**
         * Replaced only by the constructor taking a String default; every other constant keeps
         * "1".
         */
        String defaultValue = "1";

        Permission(String enumName, int libPermission, PermissionCategory category, Class type, RoverCashLicense.Licences licence) {
            this(libPermission, category, type, licence, true);
        }

        /**
         * Every other constructor ends here, directly or through a chain of this(...) calls.
         */
        Permission(int libPermission, PermissionCategory category, Class type, RoverCashLicense.Licences licence, boolean isActivated) {
            this.libPermission = libPermission;
            this.category = category;
            this.type = type;
            this.licence = licence;
            this.isActivated = isActivated;
        }

        Permission(int libPermission, PermissionCategory category) {
            this(libPermission, category, true);
        }

        Permission(int libPermission, PermissionCategory category, RoverCashLicense.Licences licence) {
            this(libPermission, category, licence, true);
        }

        Permission(int libPermission, PermissionCategory category, boolean isActivated) {
            this(libPermission, category, Boolean.class, RoverCashLicense.Licences.decouverte, isActivated);
        }

        Permission(int libPermission, PermissionCategory category, RoverCashLicense.Licences licence, boolean isActivated) {
            this(libPermission, category, Boolean.class, licence, isActivated);
        }

        /**
         * Runs the full constructor first and then overrides defaultValue, keeping the decouverte
         * licence and the activated flag.
         */
        Permission(int libPermission, PermissionCategory category, Class type, String defaultValue) {
            this(libPermission, category, type, RoverCashLicense.Licences.decouverte, true);
            this.defaultValue = defaultValue;
        }


        /**
         * Queries the database on every call; returns null, after logging, when no row has this
         * constant's name as ref_permission.
         */
        public LMBPermission get() {
            return LMBPermission.getPermissionByName(name());
        }

        /**
         * Builds a new set on each call, so callers may modify it without affecting later calls.
         */
        public static HashSet<String> getHashSetEnums() {
            HashSet<String> enumsValues = new HashSet<>();
            for (Permission enumValue : Permission.values()) {
                enumsValues.add(enumValue.name());
            }
            return enumsValues;
        }

        public String getLibPermission(Context context) {
            return CommonsCore.getResourceString(context, libPermission);
        }

        public PermissionCategory getCategory() {
            return category;
        }

        public Class getType() {
            return type;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        /**
         * True when the running licence ranks at or above this constant's licence, or whenever
         * ApplicationTemplate.isGL() holds, whatever the licence.
         */
        public boolean isLicenceSuffisante() {
            return RoverCashLicense.getInstance().isHigherThanOrEqual(licence) || ApplicationTemplate.isGL();
        }

        public boolean isActivated() {
            return isActivated;
        }

        /**
         * Changes the flag for the whole process, because the constant is shared; nothing here
         * persists the change.
         */
        public void setActivated(boolean activated) {
            isActivated = activated;
        }

        /**
         * Writes one object per input permission, with its ref_permission under "perm_col_name",
         * the key fromJSONArray reads back. A failing put is ignored and the object is still
         * appended, so the array length always equals the list size.
         */
        public static JSONArray toJsonDetail(List<LMBPermission> perms) {
            JSONArray json_perms = new JSONArray();
            for (LMBPermission perm : perms) {
                JSONObject json_perm = new JSONObject();
                try {
                    json_perm.put("perm_col_name", perm.getRefPermission());
                } catch (Exception e) {
                }
                json_perms.put(json_perm);
            }
            return json_perms;
        }

        /**
         * Reverses toJsonDetail into enum constants. An entry that is not an object, lacks
         * "perm_col_name" or names no constant is logged and skipped, so the result can be shorter
         * than the input: three entries with one unknown name give a list of two.
         */
        public static List<Permission> fromJSONArray(JSONArray permissionsJson) {
            List<Permission> perms = new ArrayList<>();
            for (int i = 0; i < permissionsJson.length(); i++) {
                try {
                    JSONObject perm_json = permissionsJson.getJSONObject(i);
                    perms.add(Permission.valueOf(perm_json.getString("perm_col_name")));
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return perms;
        }
    }

    public enum PermSpeGL {
        SPEC_CCM_ALLOW_VIEW_COMMANDE;
    }

    public LMBPermission() {
    }

    public LMBPermission(HashMap<String, Object> data) {
        super(data);
    }

    public static List<LMBPermission> getAllPermission() {
        return UIFront.getListOf(LMBPermission.class);
    }

    /**
     * Loads one row by its id_permission key through UIFront.
     */
    public static LMBPermission getPermissionById(Long idPerm) {
        return (LMBPermission) UIFront.getById(LMBPermission.class, idPerm);
    }

    @Nullable
    public static LMBPermission getPermissionByName(String permName) {
        // Blank names return null without a query or a log entry.
        if (StringUtils.isBlank(permName))
            return null;
        LMBPermission permission;
        // sqlEscapeString wraps the name in single quotes and doubles any embedded quote, so
        // perm_admin_clients gives ref_permission = 'perm_admin_clients'.
        String wereClause = REF_PERMISSION + " = " + DatabaseUtils.sqlEscapeString(permName);
        // A missing row is logged as an error and null is returned, so callers of this method and
        // of Permission.get() must handle null.
        if ((permission = (LMBPermission) UIFront.get(LMBPermission.class, wereClause)) == null) {
            Log_Dev.vendeur.e(LMBPermission.class, "getPermissionByName", "Permission inexistante : " + permName, false);
        }
        return permission;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }


    /**
     * Maps the stored ref back to its constant; a ref that names no constant counts as not
     * BigDecimal instead of throwing.
     */
    public boolean isBigDecimal() {
        try {
            Permission perm = Permission.valueOf(getRefPermission());
            return perm.getType() == BigDecimal.class;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public String getRefPermission() {
        return getDataAsString(REF_PERMISSION);
    }

    public void setDescription(String description) {
        setData(DESCRIPTION, description);
    }

    @Override
    public String getEvtModelName() {
        return "permission";
    }

    /**
     * Returns the ref rather than the lib text, so string conversion yields the constant name.
     */
    @Override
    public String toString() {
        return getDataAsString(LMBPermission.REF_PERMISSION);
    }

    /**
     * Lists ref_permission, lib and description only; id_permission is not among them.
     */
    @Override
    public String[] getDBModel() {
        List<String> model = new ArrayList<>(
                Arrays.asList(
                        REF_PERMISSION,
                        LIB,
                        DESCRIPTION
                ));
        return model.toArray(new String[model.size()]);
    }

    /**
     * Rebuilds the model entirely through the LMBMetaModel parent constructor; CREATOR below is
     * the only caller.
     */
    private LMBPermission(Parcel in) {
        super(in);
    }

    public static final Creator<LMBPermission> CREATOR = new Creator<LMBPermission>() {
        @Override
        public LMBPermission createFromParcel(Parcel in) {
            return new LMBPermission(in);
        }

        @Override
        public LMBPermission[] newArray(int size) {
            return new LMBPermission[size];
        }
    };
}
