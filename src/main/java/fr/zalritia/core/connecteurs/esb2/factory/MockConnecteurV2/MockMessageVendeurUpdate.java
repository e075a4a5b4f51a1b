/*
 * Builds mock seller-update messages, each a JSON object describing one seller with two login
 * entries and a flat set of permission flags. The static counter is seeded once from the row count
 * of the vendeurs table, so the first generated id follows the rows already stored. Each
 * getMessage call uses the current counter for the id and the numbered labels, then advances it.
 * The next call therefore describes a different seller.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageVendeurUpdate extends MockMessage {

    /**
     * Evaluated once when the class is loaded: stored row count plus one. With 4 rows the first
     * message gets id_vendeur 5, the next 6, and so on. The value is shared by every instance,
     * because the field is static.
     */
    public static long number = QueryExecutor.getCountOf("vendeurs", "") + 1;

    /**
     * Every field that embeds the counter (id_vendeur, pseudo, login, prenom, nom_complet) reads
     * the same value before the increment. The reference fields get fresh random alphanumeric
     * strings on each call.
     */
    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject message = new JSONObject();

        // This id, the pseudo, login and nom_complet all end in the same number, so one message
        // stays consistent with itself.
        message.put("id_vendeur", number);
        message.put("ref_lmb", generateRandomAlphaNumeric());
        message.put("pseudo", "Vendeur " + number);
        message.put("login", "Vendeur " + number);
        message.put("password", "c308e062399253aafaf53c33b2151a52");
        message.put("rapid_pass", "");
        message.put("actif", 1);
        message.put("login_rapide", "lmb");
        message.put("champs_externes", generateRandomAlphaNumeric());
        message.put("ref_contact_externe", generateRandomAlphaNumeric());
        // With org.json, putting a null value removes the key, so password_date_expiration is
        // absent from the produced object rather than present as null.
        message.put("password_date_expiration", null);
        // Adds the logins array between the account fields and the identity fields; key order has
        // no meaning in a JSONObject.
        manageLogins(message);
        message.put("nom", "Vendeur");
        message.put("prenom", number);
        message.put("nom_complet", "Vendeur " + number);
        message.put("id_civilite", 1);
        message.put("ref_interne", generateRandomAlphaNumeric());
        // Fills in the perm_* flags last, on the same object.
        managePermissions(message);

        // Advanced only after the whole message is built. If a put throws JSONException, the
        // counter stays put and the same id is reused on the next call.
        number++;

        return message;
    }

    /**
     * Sets every perm_* key to 1, except perm_remiser_ligne, which is "ALL", and the three
     * maximum-amount fields, which are empty strings.
     */
    private void managePermissions(JSONObject message) throws JSONException {
        message.put("perm_admin_clients", 1);
        message.put("perm_acces_terminaux_caisse", 1);
        message.put("perm_admin_articles", 1);
        message.put("perm_modifier_ligne", 1);
        message.put("perm_ajouter_commentaire_ligne", 1);
        message.put("perm_modifier_prix_ligne", 1);
        message.put("perm_modifer_tva_ligne", 1);
        message.put("perm_remiser_ligne", "ALL");
        message.put("perm_enregistrer_retour", 1);
        message.put("perm_enregistrer_retour_libre", 1);
        message.put("perm_enregistrer_retour_degrade", 1);
        message.put("perm_enregistrer_retour_hors_delai", 1);
        message.put("perm_remboursement_reglement", 1);
        message.put("perm_retour_montant_max", "");
        message.put("perm_retour_difference_montant_max", "");
        message.put("perm_depasser_montant_max_remboursement", 1);
        message.put("perm_mise_en_attente_vente", 1);
        message.put("perm_reduire_qte_ligne_vente", 1);
        message.put("perm_supprimer_ligne_vente", 1);
        message.put("perm_supprimer_ticket", 1);
        message.put("perm_edit_vendeur_ligne_vente", 1);
        message.put("perm_nostock_forcer_vente", 1);
        message.put("perm_annulation_reglement", 1);
        message.put("perm_impression_duplicata", 1);
        message.put("perm_vente_montant_max", "");
        message.put("perm_depasser_montant_max_reglement", 1);
        message.put("perm_caisse_gestion", 1);
        message.put("perm_caisse_apport_transfert_caisse", 1);
        message.put("perm_caisse_apport_retrait_bancaire", 1);
        message.put("perm_caisse_apport_externe", 1);
        message.put("perm_caisse_prelevement_transfert_caisse", 1);
        message.put("perm_caisse_prelevement_remise_bancaire", 1);
        message.put("perm_caisse_prelevement_achat", 1);
        message.put("perm_caisse_prelevement_externe", 1);
        message.put("perm_ouvrir_tiroir_caisse", 1);
        message.put("perm_visualiser_montants_caisse", 1);
        message.put("perm_consulte_historique_operation_caisse", 1);
        message.put("perm_correction_operation_caisse", 1);
        message.put("perm_statistiques_ca", 1);
        message.put("perm_statistiques_marges", 1);
        message.put("perm_acces_catalogue", 1);
        message.put("perm_acces_annuaire_clients", 1);
        message.put("perm_acces_operation_caisse", 1);
        message.put("perm_historique_ventes", 1);
        message.put("perm_acces_creances_clients", 1);
        message.put("perm_acces_etat_stocks", 1);
        message.put("perm_acces_inventaire", 1);
        message.put("perm_statistiques_ventes", 1);
        message.put("perm_acces_sauvegardes", 1);
        message.put("perm_admin_config", 1);
        message.put("perm_modification_password", 1);
        message.put("perm_modification_avatar", 1);
        message.put("perm_intervenir_superviseur", 1);
    }

    /**
     * Builds a two-element array of login descriptors, one of type nfc and one of type piste_gl.
     * Both are active and share the same identifiant.
     */
    private void manageLogins(JSONObject message) throws JSONException {
        JSONArray logins = new JSONArray();

        JSONObject login1 = new JSONObject();
        login1.put("ref_vendeur_login_type", "nfc");
        login1.put("identifiant", "lmb");
        // As with any null put in org.json, this removes the key, so each login object ends up
        // without params.
        login1.put("params", null);
        login1.put("actif", 1);

        logins.put(login1);

        JSONObject login2 = new JSONObject();
        login2.put("ref_vendeur_login_type", "piste_gl");
        login2.put("identifiant", "lmb");
        login2.put("params", null);
        login2.put("actif", 1);

        logins.put(login2);

        message.put("logins", logins);
    }

    /**
     * Type reference that pairs with the payload above; the paired message is a user update.
     */
    @Override
    public String getRefTypeMessage() {
        return "user.update";
    }
}
