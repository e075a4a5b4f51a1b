/*
 * Seller model for the vendeurs table, built on LMBMetaModel and passed between components as a
 * Parcelable. Every rights check goes through getPermissionValue. That method reads a value set in
 * the seller's own data first; only when there is none does it read users_permissions joined to
 * permissions, which is loaded once into a cache and cleared by onSaved. isAllowedTo reads the raw
 * value by the permission's type (yes/no, amount ceiling or set of discount codes) and passes any
 * right the current licence does not cover. When the seller is inserted, getExtraInserts writes
 * the rights held in its data to users_permissions.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Vendeur (utilisateur de la caisse), table vendeurs.
 * Les droits sont rangés dans users_permissions (id_vendeur, id_permission, value) ; une valeur
 * posée dans les données du vendeur sous le nom de la permission (ex. perm_admin_clients) prime
 * sur la base, ce qui sert aux vendeurs construits en mémoire (système, admin, démo).
 */
public class LMBVendeur extends LMBMetaModel implements Parcelable {

    /**
     * Returned by getSQLTable and getKeyName for the generic persistence code.
     */
    public static final String SQL_TABLE = "vendeurs";
    public static final String PRIMARY = "id_vendeur";

    /**
     * Column names; getDBModel lists them, and the getters read them from the seller's data.
     */
    public static final String CONFIGURATIONS = "configurations";
    public static final String LOGIN = "login";
    public static final String PSEUDO = "pseudo";
    public static final String PHOTO = "photo";
    public static final String NOM_COMPLET = "nom_complet";
    public static final String ID_CIVILITE = "id_civilite";
    public static final String NOM = "nom";
    public static final String PRENOM = "prenom";
    public static final String REF_CONTACT_EXTERNE = "ref_contact_externe";
    public static final String CHAMPS_EXTERNES = "champs_externes";
    public static final String REF_ERP = "ref_erp";
    public static final String PASSWORD_DATE_EXPIRATION = "password_date_expiration";
    public static final String LOGIN_RAPIDE = "login_rapide";
    public static final String REF_INTERNE = "ref_interne";
    public static final String ACTIF = "actif";
    public static final String RAPID_PASS = "rapid_pass";
    public static final String PASSWORD = "password";

    /**
     * Valeur d'un droit de remise ouvrant tous les codes de remise.
     */
    private static final String REMISE_ALL = "ALL";

    /**
     * Vendeur administrateur créé avec un profil local (anonyme ou lite) ou quand la table
     * vendeurs est vide. Les appelants en copient les données avant de l'enregistrer.
     */
    public static final LMBVendeur ADMIN = new LMBVendeur();

    /**
     * Droits lus dans users_permissions, par ref_permission ; chargés au premier besoin.
     */
    private transient Map<String, String> permissionsFromDB;

    public LMBVendeur() {
        super();
    }

    public LMBVendeur(HashMap<String, Object> datas) {
        super(datas);
    }

    /**
     * Reached only through CREATOR; the data is restored by the parent class.
     */
    private LMBVendeur(Parcel in) {
        super(in);
    }

    /**
     * Required by Parcelable to rebuild the seller on the receiving side.
     */
    public static final Creator<LMBVendeur> CREATOR = new Creator<LMBVendeur>() {
        @Override
        public LMBVendeur createFromParcel(Parcel source) {
            return new LMBVendeur(source);
        }

        @Override
        public LMBVendeur[] newArray(int size) {
            return new LMBVendeur[size];
        }
    };

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * The key column is not in this list; getKeyName supplies it.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                CONFIGURATIONS,
                LOGIN,
                PSEUDO,
                PHOTO,
                NOM_COMPLET,
                ID_CIVILITE,
                NOM,
                PRENOM,
                REF_CONTACT_EXTERNE,
                CHAMPS_EXTERNES,
                REF_ERP,
                PASSWORD_DATE_EXPIRATION,
                LOGIN_RAPIDE,
                REF_INTERNE,
                ACTIF,
                RAPID_PASS,
                PASSWORD
        };
    }

    @Override
    public String getEvtModelName() {
        return "user";
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String toString() {
        return getPseudo();
    }

    //region Admin

    /**
     * Remplit ce vendeur comme administrateur actif ayant tous les droits, et le renvoie.
     */
    public LMBVendeur initForAdmin() {
        // Values are written to this instance's data only; nothing is stored until the seller is
        // saved.
        setData(LOGIN, "admin");
        setData(PSEUDO, "Admin");
        setData(NOM, "Admin");
        setData(PRENOM, "");
        setData(NOM_COMPLET, "Admin");
        setData(ACTIF, 1);
        // The rights land in the data, so through getPermissionValue they override any
        // users_permissions rows.
        giveAllPermission();
        return this;
    }

    /**
     * Donne en mémoire tous les droits à leur valeur par défaut : oui pour les droits
     * oui/non, tous les codes pour la remise, aucun plafond pour les montants.
     */
    public void giveAllPermission() {
        // The enum constant's name is the data key, which is the same key getPermissionValue and
        // getExtraInserts use.
        for (LMBPermission.Permission permission : LMBPermission.Permission.values()) {
            setData(permission.name(), permission.getDefaultValue());
        }
    }

    /**
     * À la création du vendeur, les droits posés dans ses données sont écrits dans
     * users_permissions ; id_vendeur y est remplacé par l'id obtenu à l'insertion.
     */
    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        // Only the rights present in the data get a row; a right never set here gets no row.
        List<LMBExtraInsert> extras = new ArrayList<>();
        for (LMBPermission.Permission permission : LMBPermission.Permission.values()) {
            if (!hasData(permission.name())) {
                continue;
            }
            LMBPermission dbPermission = permission.get();
            // Without a matching LMBPermission there is no id_permission to link the row to, so
            // the right is skipped.
            if (dbPermission == null) {
                continue;
            }
            ContentValues cv = new ContentValues();
            cv.put(LMBUserPermission.ID_VENDEUR, getKeyValue());
            cv.put(LMBUserPermission.ID_PERMISSION, dbPermission.getKeyValue());
            // The value is stored as text, with an empty default, so isTrue and
            // getAllowedCodesRemise can read it back.
            cv.put(LMBUserPermission.VALUE, GetterUtil.getString(getData(permission.name()), ""));
            extras.add(new LMBExtraInsert(LMBUserPermission.SQL_TABLE, cv));
        }
        return extras;
    }

    @Override
    public void onSaved(long id) {
        super.onSaved(id);
        // Clears the cache so the next check re-reads the rows that were just written.
        permissionsFromDB = null;
    }

    //endregion

    //region Getters

    public String getPseudo() {
        return getDataAsString(PSEUDO);
    }

    public String getLogin() {
        return getDataAsString(LOGIN);
    }

    public String getNom() {
        return getDataAsString(NOM);
    }

    public String getPrenom() {
        return getDataAsString(PRENOM);
    }

    public String getNomComplet() {
        return getDataAsString(NOM_COMPLET);
    }

    public long getIdCivilite() {
        return getDataAsLong(ID_CIVILITE);
    }

    public String getRefInterne() {
        return getDataAsString(REF_INTERNE);
    }

    public String getRefContactExterne() {
        return getDataAsString(REF_CONTACT_EXTERNE);
    }

    public void setPassword(String passwordMD5) {
        setData(PASSWORD, passwordMD5);
    }

    /**
     * Jamais null : sans date d'expiration (ou avec une date illisible), le mot de passe
     * n'expire pas et la date renvoyée est la plus lointaine possible.
     */
    public Date getDateExpirationPassword() {
        String value = getDataAsString(PASSWORD_DATE_EXPIRATION);
        if (StringUtils.isNotBlank(value)) {
            // parse reads from the start of the string and ignores trailing text, so the longest
            // pattern has to come first; with the date-only pattern first, a value carrying a time
            // would lose it.
            String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
            for (String pattern : patterns) {
                try {
                    return new SimpleDateFormat(pattern, Locale.FRANCE).parse(value);
                } catch (ParseException e) {
                    // format suivant
                }
            }
            Log_Dev.vendeur.w(getClass(), "getDateExpirationPassword", "Date d'expiration illisible : " + value);
        }
        // Later than any real date, so a comparison against the current time never finds the
        // password expired.
        return new Date(Long.MAX_VALUE);
    }

    public void setDateExpirationPassword(Date date) {
        // A null date clears the field instead of storing a formatted value.
        setData(PASSWORD_DATE_EXPIRATION, date == null ? null : LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public String getLoginNFC() {
        return LMBVendeurLogin.getLoginNFC(this);
    }

    public boolean hasLoginNFC() {
        return StringUtils.isNotBlank(getLoginNFC());
    }

    /**
     * Enregistre le badge NFC du vendeur dans vendeurs_logins ; une chaîne vide le retire.
     */
    public void setLoginNFC(String nfcCode) {
        // Null is turned into an empty string. Writing both vendeurs_logins and LOGIN_RAPIDE keeps
        // the two in step.
        String code = nfcCode == null ? "" : nfcCode;
        LMBVendeurLogin.setLogin(getKeyValue(), LMBVendeurLogin.RefType.nfc, code);
        setData(LOGIN_RAPIDE, code);
    }

    //endregion

    //region Permissions

    private Map<String, String> getPermissionsFromDB() {
        // Loaded once per instance. For a seller not yet stored (id not above 0) or with no
        // database open, an empty map is cached, so no database rights are seen until onSaved
        // clears the cache. A failed query is logged and whatever rows were read stay cached.
        if (permissionsFromDB == null) {
            Map<String, String> values = new HashMap<>();
            long id = getKeyValue();
            SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
            if (id > 0 && db != null) {
                Cursor cursor = null;
                try {
                    // The join turns id_permission into ref_permission, the enum names used as
                    // data keys. The seller id is bound as a parameter. If two rows share a ref,
                    // the one read last wins.
                    cursor = db.rawQuery("SELECT p." + LMBPermission.REF_PERMISSION + ", up." + LMBUserPermission.VALUE
                            + " FROM " + LMBUserPermission.SQL_TABLE + " AS up"
                            + " JOIN " + LMBPermission.SQL_TABLE + " AS p ON p." + LMBPermission.PRIMARY + " = up." + LMBUserPermission.ID_PERMISSION
                            + " WHERE up." + LMBUserPermission.ID_VENDEUR + " = ?", new String[]{String.valueOf(id)});
                    while (cursor.moveToNext()) {
                        values.put(cursor.getString(0), cursor.getString(1));
                    }
                } catch (Exception e) {
                    Log_Dev.vendeur.e(getClass(), "getPermissionsFromDB", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            permissionsFromDB = values;
        }
        return permissionsFromDB;
    }

    /**
     * Valeur brute du droit : d'abord les données du vendeur, ensuite users_permissions ; null
     * quand le droit n'est défini nulle part.
     */
    private String getPermissionValue(String refPermission) {
        // A key present with a null value returns null without falling back to the database, so an
        // explicit null in the data withholds the right.
        if (hasData(refPermission)) {
            Object value = getData(refPermission);
            return value == null ? null : value.toString();
        }
        return getPermissionsFromDB().get(refPermission);
    }

    /**
     * Only "1" or "true" (any case, trimmed) grant the right; "0", "yes", blank and null do not.
     */
    private static boolean isTrue(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    /**
     * Un droit dont la licence courante ne porte pas la gestion n'est pas contrôlé. Sinon : oui/non
     * pour les droits booléens, au moins un code pour la remise ; un plafond de montant n'interdit
     * rien en soi (voir getMontantPermission).
     */
    public boolean isAllowedTo(LMBPermission.Permission permission) {
        if (permission == null) {
            return false;
        }
        // A right outside the licence is not checked, so it is granted.
        if (!permission.isLicenceSuffisante()) {
            return true;
        }
        String value = getPermissionValue(permission.name());
        Class type = permission.getType();
        // An amount right is always granted here; the limit itself is applied by the check methods
        // through getMontantPermission.
        if (BigDecimal.class.equals(type)) {
            return true;
        }
        if (VenteCodeRemise.class.equals(type)) {
            // A non-null set means at least one code is allowed; an empty set means all codes.
            return getAllowedCodesRemise(value) != null;
        }
        return isTrue(value);
    }

    /**
     * Droit d'une ligne de la table permissions ; une ref hors de l'énumération est lue telle
     * quelle comme un droit oui/non.
     */
    public boolean isAllowedTo(LMBPermission permission) {
        if (permission == null) {
            return false;
        }
        String ref = permission.getRefPermission();
        try {
            // valueOf throws IllegalArgumentException for a ref not in the enum. That case falls
            // back to a plain yes/no reading and skips the licence check.
            return isAllowedTo(LMBPermission.Permission.valueOf(ref));
        } catch (IllegalArgumentException e) {
            return isTrue(getPermissionValue(ref));
        }
    }

    /**
     * Vrai quand tous les droits de la liste sont accordés.
     */
    public boolean isAllowedTo(List<LMBPermission> permissions) {
        // An empty list grants access.
        for (LMBPermission permission : permissions) {
            if (!isAllowedTo(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Vrai quand ce vendeur a au moins un des droits de la liste que l'autre n'a pas : un droit
     * accordé, un plafond plus haut (ou aucun plafond), ou des codes de remise en plus.
     */
    public boolean hasAtLeastOneMoreAllowedThan(LMBVendeur other, List<LMBPermission> permissions) {
        // A null other counts as having nothing: ceiling zero, no discount codes and no yes/no
        // rights.
        for (LMBPermission permission : permissions) {
            if (permission == null) {
                continue;
            }
            LMBPermission.Permission perm;
            try {
                perm = LMBPermission.Permission.valueOf(permission.getRefPermission());
            } catch (IllegalArgumentException e) {
                if (isAllowedTo(permission) && (other == null || !other.isAllowedTo(permission))) {
                    return true;
                }
                continue;
            }
            // Null means no ceiling. Mine 500 and theirs 200 gives true; mine null and theirs 200
            // gives true; theirs null (no ceiling) never gives true.
            if (BigDecimal.class.equals(perm.getType())) {
                BigDecimal mine = getMontantPermission(perm);
                BigDecimal theirs = other == null ? BigDecimal.ZERO : other.getMontantPermission(perm);
                if (theirs != null && (mine == null || mine.compareTo(theirs) > 0)) {
                    return true;
                }
            } else if (VenteCodeRemise.class.equals(perm.getType())) {
                Set<Long> mine = getAllowedCodesRemise(getPermissionValue(perm.name()));
                Set<Long> theirs = other == null ? null : getAllowedCodesRemise(other.getPermissionValue(perm.name()));
                // Ensemble vide : tous les codes ; null : aucun.
                if (mine != null) {
                    boolean theirsAll = theirs != null && theirs.isEmpty();
                    if (theirs == null || (mine.isEmpty() && !theirsAll) || (!theirsAll && !theirs.containsAll(mine))) {
                        return true;
                    }
                }
            } else if (isAllowedTo(perm) && (other == null || !other.isAllowedTo(perm))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plafond d'un droit de montant ; null quand il n'y a pas de plafond (valeur vide).
     */
    public BigDecimal getMontantPermission(LMBPermission.Permission permission) {
        // Blank or the literal text "null" means no ceiling. An unparseable value also returns
        // null, so it is treated as no ceiling too.
        String value = getPermissionValue(permission.name());
        if (StringUtils.isBlank(value) || "null".equalsIgnoreCase(value.trim())) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public BigDecimal getMontantVenteMax() {
        return getMontantPermission(LMBPermission.Permission.perm_vente_montant_max);
    }

    public BigDecimal getMontantRetourMax() {
        return getMontantPermission(LMBPermission.Permission.perm_retour_montant_max);
    }

    /**
     * Plafond du montant rendu au client quand le retour dépasse les achats.
     */
    public BigDecimal getMontantRemboursementMax() {
        return getMontantPermission(LMBPermission.Permission.perm_retour_difference_montant_max);
    }

    /**
     * Compares absolute values, so a return of -150 against a ceiling of 100 fails (150 > 100),
     * and an amount equal to the ceiling passes. A missing amount or a missing ceiling passes.
     */
    private static boolean isUnderMax(BigDecimal montant, BigDecimal max) {
        return max == null || montant == null || montant.abs().compareTo(max.abs()) <= 0;
    }

    public boolean checkMontantVenteMax(LMBVente vente) {
        // When the licence does not cover the right, the check passes whatever the amount.
        return !LMBPermission.Permission.perm_vente_montant_max.isLicenceSuffisante() || isUnderMax(vente.getMontantTTC(), getMontantVenteMax());
    }

    public boolean checkMontantVenteMax(LMBCommande commande) {
        return !LMBPermission.Permission.perm_vente_montant_max.isLicenceSuffisante() || isUnderMax(commande.getMontantTTC(), getMontantVenteMax());
    }

    public boolean checkMontantRetourMax(LMBVente vente) {
        return !LMBPermission.Permission.perm_retour_montant_max.isLicenceSuffisante() || isUnderMax(vente.getMontantTTC(), getMontantRetourMax());
    }

    /**
     * Le droit de dépasser le plafond de remboursement lève le contrôle.
     */
    public boolean checkMontantRembourserMax(LMBVente vente) {
        // There is no licence test here, but isAllowedTo returns true for a right outside the
        // licence, so in that case this check also passes.
        return canDepasserMontantMaxRemboursement() || isUnderMax(vente.getMontantTTC(), getMontantRemboursementMax());
    }

    public boolean checkMontantRembourserMax(LMBCommande commande) {
        return canDepasserMontantMaxRemboursement() || isUnderMax(commande.getMontantTTC(), getMontantRemboursementMax());
    }

    private boolean canDepasserMontantMaxRemboursement() {
        return isAllowedTo(LMBPermission.Permission.perm_depasser_montant_max_remboursement);
    }

    /**
     * Ids des codes de remise ouverts par la valeur du droit : ensemble vide pour tous les codes
     * ("ALL", ou 1 des anciennes bases), null pour aucun. Sinon la valeur est un tableau JSON
     * d'ids, ou une liste d'ids séparés par des virgules.
     */
    private static Set<Long> getAllowedCodesRemise(String value) {
        // Examples: "ALL" or "1" gives the empty set (all codes); "0" or blank gives null; "[2,
        // 7]" gives {2, 7}. Text that is not a JSON array, such as "2, 7", throws JSONException
        // and is split on commas instead. Ids that are not positive are dropped.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        String v = value.trim();
        if (REMISE_ALL.equalsIgnoreCase(v) || "1".equals(v)) {
            return Collections.emptySet();
        }
        if ("0".equals(v)) {
            return null;
        }
        Set<Long> ids = new HashSet<>();
        try {
            JSONArray array = new JSONArray(v);
            for (int i = 0; i < array.length(); i++) {
                // "ALL" anywhere in the array opens every code, whatever the other elements are.
                if (REMISE_ALL.equalsIgnoreCase(array.optString(i))) {
                    return Collections.emptySet();
                }
                long id = GetterUtil.getLong(array.opt(i), -1L);
                if (id > 0) {
                    ids.add(id);
                }
            }
        } catch (JSONException e) {
            for (String part : v.split(",")) {
                long id = GetterUtil.getLong(part.trim(), -1L);
                if (id > 0) {
                    ids.add(id);
                }
            }
        }
        // An empty set always means all codes, so a value whose ids were all dropped returns null
        // (none) rather than the empty set.
        return ids.isEmpty() ? null : ids;
    }

    private List<VenteCodeRemise> filterCodesRemise(List<VenteCodeRemise> codes) {
        List<VenteCodeRemise> res = new ArrayList<>();
        // Outside the licence every code is offered; the result is always a new list, never the
        // argument itself.
        if (!LMBPermission.Permission.perm_remiser_ligne.isLicenceSuffisante()) {
            res.addAll(codes);
            return res;
        }
        Set<Long> allowed = getAllowedCodesRemise(getPermissionValue(LMBPermission.Permission.perm_remiser_ligne.name()));
        // Null gives an empty list; an empty set keeps every code.
        if (allowed == null) {
            return res;
        }
        for (VenteCodeRemise code : codes) {
            if (allowed.isEmpty() || allowed.contains(code.getKeyValue())) {
                res.add(code);
            }
        }
        return res;
    }

    /**
     * Codes de remise globale (sur tout le document) que ce vendeur peut appliquer.
     */
    public List<VenteCodeRemise> getRemisesGlobalesAvailable() {
        return filterCodesRemise(VenteCodeRemise.getAll(true));
    }

    /**
     * Codes de remise de ligne que ce vendeur peut appliquer à la ligne.
     */
    public List<VenteCodeRemise> getRemiseAvailable(LMBDocLineStandard line) {
        return getRemiseAvailable(Collections.singletonList(line.getKeyValue()));
    }

    /**
     * Codes de remise de ligne que ce vendeur peut appliquer à ces lignes.
     */
    public List<VenteCodeRemise> getRemiseAvailable(List<Long> lineIds) {
        return filterCodesRemise(VenteCodeRemise.getAll(false));
    }

    /**
     * Each can… method below is a named shortcut for isAllowedTo, so the licence rule and the
     * data-over-database rule apply to all of them.
     */
    public boolean canAdminClients() {
        return isAllowedTo(LMBPermission.Permission.perm_admin_clients);
    }

    public boolean canAdminModifierLibelleLigne() {
        return isAllowedTo(LMBPermission.Permission.perm_modifier_ligne);
    }

    public boolean canAdminModifierCommentaireLigne() {
        return isAllowedTo(LMBPermission.Permission.perm_ajouter_commentaire_ligne);
    }

    public boolean canAdminModifierPrixLigne() {
        return isAllowedTo(LMBPermission.Permission.perm_modifier_prix_ligne);
    }

    public boolean canAdminModifierTvaLigne() {
        return isAllowedTo(LMBPermission.Permission.perm_modifer_tva_ligne);
    }

    public boolean canAdminEnregistrerRetourTicket() {
        return isAllowedTo(LMBPermission.Permission.perm_enregistrer_retour);
    }

    public boolean canAdminEnregistrerRetourLibre() {
        return isAllowedTo(LMBPermission.Permission.perm_enregistrer_retour_libre);
    }

    public boolean canAdminEnregistrerRetourDegrade() {
        return isAllowedTo(LMBPermission.Permission.perm_enregistrer_retour_degrade);
    }

    public boolean canAdminEnregistrerRetourHorsDelai() {
        return isAllowedTo(LMBPermission.Permission.perm_enregistrer_retour_hors_delai);
    }

    public boolean canAdminDoRefund() {
        return isAllowedTo(LMBPermission.Permission.perm_remboursement_reglement);
    }

    public boolean canAdminMiseEnAttenteVente() {
        return isAllowedTo(LMBPermission.Permission.perm_mise_en_attente_vente);
    }

    public boolean canAdminReduireQteLigneVente() {
        return isAllowedTo(LMBPermission.Permission.perm_reduire_qte_ligne_vente);
    }

    public boolean canAdminSupprimerLigneVente() {
        return isAllowedTo(LMBPermission.Permission.perm_supprimer_ligne_vente);
    }

    public boolean canAdminDeleteTicket() {
        return isAllowedTo(LMBPermission.Permission.perm_supprimer_ticket);
    }

    public boolean canModifierVendeurDocLine() {
        return isAllowedTo(LMBPermission.Permission.perm_edit_vendeur_ligne_vente);
    }

    public boolean canForceVenteWhenNoStock() {
        return isAllowedTo(LMBPermission.Permission.perm_nostock_forcer_vente);
    }

    public boolean canAdminAnnulationReglement() {
        return isAllowedTo(LMBPermission.Permission.perm_annulation_reglement);
    }

    public boolean canAdminImpressionDuplicata() {
        return isAllowedTo(LMBPermission.Permission.perm_impression_duplicata);
    }

    public boolean canAdminEnregistrerCommandeClient() {
        return isAllowedTo(LMBPermission.Permission.perm_entregistrer_commande_client);
    }

    public boolean canAdminEnregistrerDevisClient() {
        return isAllowedTo(LMBPermission.Permission.perm_entregistrer_devis_client);
    }

    public boolean canAdminCaisseGestion() {
        return isAllowedTo(LMBPermission.Permission.perm_caisse_gestion);
    }

    public boolean canAdminOuvrirTiroirCaisse() {
        return isAllowedTo(LMBPermission.Permission.perm_ouvrir_tiroir_caisse);
    }

    public boolean canVisualiserMontantsCaisse() {
        return isAllowedTo(LMBPermission.Permission.perm_visualiser_montants_caisse);
    }

    public boolean canConsulterOperationCaisseHistorique() {
        return isAllowedTo(LMBPermission.Permission.perm_consulte_historique_operation_caisse);
    }

    public boolean canCorrectOperation() {
        return isAllowedTo(LMBPermission.Permission.perm_correction_operation_caisse);
    }

    public boolean canAdminAjouterEspeces() {
        return isAllowedTo(LMBPermission.Permission.perm_caisse_apport_externe);
    }

    public boolean canAdminPreleverEspeces() {
        return isAllowedTo(LMBPermission.Permission.perm_caisse_prelevement_externe);
    }

    public boolean canAdminCatalogue() {
        return isAllowedTo(LMBPermission.Permission.perm_acces_catalogue);
    }

    public boolean canAdminAnnuaireClients() {
        return isAllowedTo(LMBPermission.Permission.perm_acces_annuaire_clients);
    }

    public boolean canAdminOperationsCaisse() {
        return isAllowedTo(LMBPermission.Permission.perm_acces_operation_caisse);
    }

    public boolean canAdminHistorique() {
        return isAllowedTo(LMBPermission.Permission.perm_historique_ventes);
    }

    public boolean canAdminCreancesClients() {
        return isAllowedTo(LMBPermission.Permission.perm_acces_creances_clients);
    }

    public boolean canAdminEtatStocks() {
        return isAllowedTo(LMBPermission.Permission.perm_acces_etat_stocks);
    }

    public boolean canAdminStatistiques() {
        return isAllowedTo(LMBPermission.Permission.perm_statistiques_ventes);
    }

    public boolean canAdminSauvegardes() {
        return isAllowedTo(LMBPermission.Permission.perm_acces_sauvegardes);
    }

    public boolean canAdminConfig() {
        return isAllowedTo(LMBPermission.Permission.perm_admin_config);
    }

    public boolean canUserAvoirsDegrade() {
        return isAllowedTo(LMBPermission.Permission.perm_degrade_use_avoir_client);
    }

    public boolean canAdminPassword() {
        return isAllowedTo(LMBPermission.Permission.perm_modification_password);
    }

    /**
     * Like the methods above, passes when the licence does not cover the right.
     */
    public boolean canAdminAvatar() {
        return isAllowedTo(LMBPermission.Permission.perm_modification_avatar);
    }

    //endregion
}
