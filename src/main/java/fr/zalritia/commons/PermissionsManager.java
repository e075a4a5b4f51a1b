/*
 * Routes each protected sales action to a supervisor identification popup. The popup is given the
 * permissions the action needs, a localized message, and, when a document line is involved, detail
 * text built from that line. Several requests first check whether the current seller from
 * VendeurHolder already holds the right; if so, they call the callback at once with that seller
 * and show no popup. Every other path goes through the askSuperviseurPermissions overloads, which
 * end in IdentificationSuperviseurPopup.pop. The Permissions enum maps each action to its required
 * permission values. The singleton also keeps a map from permission to document line ids, which
 * clear() resets.
 */
package fr.zalritia.commons;

import android.app.Activity;

import fr.zalritia.commons.popup.IdentificationSuperviseurPopup;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PermissionsManager {

	/**
	 * Created on the first getInstance call and returned unchanged afterwards; the private
	 * constructor keeps other code from building a second instance.
	 */
	private static PermissionsManager INSTANCE;
	public static PermissionsManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new PermissionsManager();
		}
		return INSTANCE;
	}
	private PermissionsManager(){}


	/**
	 * Swaps in a new empty map, so every line id recorded by enablePermOnLine is forgotten.
	 */
	public void clear(){
		this.perms = new HashMap<>();
	}


	/**
	 * Receives the acceptance flag and the seller who granted it; the shortcut paths below pass
	 * true and the current seller.
	 */
	public interface OnPermissionAccepted{
		void accepted(boolean accept, LMBVendeur superviseur);
	}

	/**
	 * Variant callback that receives only the identified supervisor, with no acceptance flag.
	 */
	public interface OnSuperviseurLogged{
		void onSuperviseurLogged(LMBVendeur superviseurLogged);
	}


	/**
	 * Values are List<Long> of document line ids written by enablePermOnLine; the Object type is
	 * why hasPermOnLine casts and guards the cast.
	 */
	private HashMap<Permissions, Object> perms = new HashMap<>();

	/**
	 * Appends to the existing list or starts a new one, so the same id can appear twice; the put
	 * is what stores a newly created list in the map.
	 */
	private void enablePermOnLine(Permissions perm, Long idLigneDoc){
		List<Long> listId = null;

		if(perms.containsKey(perm)){
			listId = (List<Long>) perms.get(perm);
		}
		else{
			listId = new ArrayList<>();
		}
		listId.add(idLigneDoc);
		perms.put(perm, listId);
	}

	/**
	 * Returns false in three cases: the permission has no entry, the stored value is not a list
	 * (ClassCastException), or the value is null (NullPointerException).
	 */
	private boolean hasPermOnLine(Permissions perm, Long idLigneDoc){
		if(perms.containsKey(perm)){
			try{
				return ((List<Long>) perms.get(perm)).contains(idLigneDoc);
			}catch(ClassCastException | NullPointerException e){
				return false;
			}
		}
		return false;
	}

	/**
	 * The caller's title is kept only when it is non-null and exactly one permission is asked; for
	 * example, a list of two permissions always shows the generic authorisation title.
	 */
	public void askVendeurPermissions(final Activity activity, List<LMBPermission> permissions, String title, final OnPermissionAccepted callback){
		if(title == null || permissions.size() != 1){
			title = activity.getResources().getString(R.string.autorisation_requise_encaissemenr);
		}
		askSuperviseurPermissions(activity, permissions, title, callback);
	}

	/**
	 * EDITER_LIGNE carries four line-editing permissions; passing the line makes the popup show
	 * its label, quantity and unit price.
	 */
	public void askPermissionEditLine(final Activity activity, final LMBDocLineStandard lineDoc, OnSuperviseurLogged callback) {
		askSuperviseurPermissions(activity, Permissions.EDITER_LIGNE.get(), activity.getResources().getString(R.string.autorisation_requise_modifier_ligne), lineDoc, callback);
	}

	public void askPermissionRemiseLine(final Activity activity, final LMBDocLineStandard lineDoc, OnSuperviseurLogged callback) {
		askSuperviseurPermissions(activity, Permissions.REMISER_LIGNE.get(), activity.getResources().getString(R.string.autorisation_requise_codes_remise), lineDoc, callback);
	}

	/**
	 * Same permission and message as askPermissionRemiseLine but without a line, so the popup
	 * detail text is empty.
	 */
	public void askPermissionCodesRemise(final Activity activity, OnSuperviseurLogged callback) {
		askSuperviseurPermissions(activity, Permissions.REMISER_LIGNE.get(), activity.getResources().getString(R.string.autorisation_requise_codes_remise), callback);
	}

	public void askPermissionDeleteLine(Activity activity, final LMBDocLineStandard ligneDoc, final OnPermissionAccepted callback){
		askSuperviseurPermissions(activity, Permissions.REMOVE_LIGNE.get(), activity.getResources().getString(R.string.autorisation_requise_suppression_ligne), ligneDoc, callback);
	}

	public void askPermissionEditLineQte(final Activity activity, final LMBDocLineStandard ligneDoc, final OnPermissionAccepted callback) {
		askSuperviseurPermissions(activity, Permissions.EDIT_LINE_QTE.get(), activity.getResources().getString(R.string.autorisation_requise_reduction_quantite_ligne), ligneDoc, callback);
	}

	public void askPermAbandonnerVente(final Activity activity, OnPermissionAccepted callback) {
		// The message embeds the current document total from DocHolder, formatted with its
		// currency.
		askSuperviseurPermissions(activity, Permissions.ABANDONNER_VENTE.get(), activity.getString(R.string.autorisation_requise_abandonner_vente, LMBPriceDisplay.getDisplayablePriceWithDevise(DocHolder.getInstance().getMontant())), callback);
	}

	/**
	 * Both over-limit requests build their message through getDetailsFromReglement and differ only
	 * in the permission asked.
	 */
	public void askPermDepasserMontantMaxReglement(final Activity activity, BigDecimal montantReglement, final OnPermissionAccepted callback) {
		askSuperviseurPermissions(activity, Permissions.DEPASSER_MONTANT_REGLEMENT.get(), getDetailsFromReglement(activity, montantReglement), callback);
	}

	public void askPermDepasserMontantMaxRemboursement(final Activity activity, BigDecimal montantReglement, final OnPermissionAccepted callback) {
		askSuperviseurPermissions(activity, Permissions.DEPASSER_MONTANT_REMBOURSEMENT.get(), getDetailsFromReglement(activity, montantReglement), callback);
	}

	public void askPermAnnulerReglement(final Activity activity, Reglement reglement, final OnPermissionAccepted callback) {
		// The message names the payment's label and its amount with currency.
		askSuperviseurPermissions(activity, Permissions.ANNULER_REGLEMENT.get(), activity.getString(R.string.autorisation_requise_abandonner_reglement, reglement.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmount())), callback);
	}

	/**
	 * Builds one message with one formatted line per payment, each followed by a newline; two
	 * payments give two lines plus a trailing newline, and an empty list gives an empty message.
	 */
	public void askPermAnnulerReglement(final Activity activity, List<Reglement> reglements, final OnPermissionAccepted callback) {
		String message = "";
		for(Reglement reglement : reglements){
			message += activity.getString(R.string.autorisation_requise_abandonner_reglement, reglement.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmount()))+"\n";;
		}
		askSuperviseurPermissions(activity, Permissions.ANNULER_REGLEMENT.get(), message, callback);
	}

	/**
	 * Shortcut pattern reused below: if the current seller may already print duplicates, the
	 * callback gets true and that seller, and no supervisor is asked.
	 */
	public void askPermDuplicata(final Activity activity, final OnPermissionAccepted callback) {
		LMBVendeur vendeurZeroEvent = VendeurHolder.getCurrentVendeur();
		if(vendeurZeroEvent.canAdminImpressionDuplicata()){
			callback.accepted(true, vendeurZeroEvent);
		}else{
			askSuperviseurPermissions(activity, Permissions.DUPLICATA.get(), activity.getResources().getString(R.string.autorisation_requise_imprimer_duplicata), callback);
		}
	}

    public void askPermAssignerVendeur(final Activity activity, final OnPermissionAccepted callback) {
        LMBVendeur vendeurZeroEvent = VendeurHolder.getCurrentVendeur();
        // The right checked here is whether the seller may change the seller assigned to a
        // document line.
        if(vendeurZeroEvent.canModifierVendeurDocLine()){
            callback.accepted(true, vendeurZeroEvent);
        }else{
            askSuperviseurPermissions(activity, Permissions.ASSIGNER_VENDEUR.get(), activity.getResources().getString(R.string.autorisation_requise_assigner_vendeur), callback);
        }
    }

	public void askPermAjouterEspeces(final Activity activity, final OnPermissionAccepted callback) {
		LMBVendeur vendeurZeroEvent = VendeurHolder.getCurrentVendeur();
		if(vendeurZeroEvent.canAdminAjouterEspeces()){
			callback.accepted(true, vendeurZeroEvent);
		}else{
			askSuperviseurPermissions(activity, Permissions.AJOUTER_ESPECES.get(), activity.getResources().getString(R.string.add_fond), callback);
		}
	}

	public void askPermPreleverEspeces(final Activity activity, final OnPermissionAccepted callback) {
		LMBVendeur vendeurZeroEvent = VendeurHolder.getCurrentVendeur();
		if(vendeurZeroEvent.canAdminPreleverEspeces()){
			callback.accepted(true, vendeurZeroEvent);
		}else{
			askSuperviseurPermissions(activity, Permissions.PRELEVER_ESPECES.get(), activity.getResources().getString(R.string.autorisation_requise_prelever_especes), callback);
		}
	}

	/**
	 * A free return is checked against the seller's free-return right and, failing that, asks for
	 * RETOUR_LIGNE, whose permission is the free-return one.
	 */
	public void askPermRetourLibre(final Activity activity, final OnPermissionAccepted callback) {
		LMBVendeur vendeurZeroEvent = VendeurHolder.getCurrentVendeur();
		if(vendeurZeroEvent.canAdminEnregistrerRetourLibre()){
			callback.accepted(true, vendeurZeroEvent);
		}else{
			askSuperviseurPermissions(activity, Permissions.RETOUR_LIGNE.get(), activity.getResources().getString(R.string.autorisation_requise_retour_ligne), callback);
		}
	}

	/**
	 * Has no current-seller shortcut, so a supervisor is always asked, and the callback receives
	 * only the supervisor.
	 */
	public void askPermissionDeleteLineServed(final Activity activity, final OnSuperviseurLogged callback) {
		askSuperviseurPermissions(activity, Permissions.SUPPRIMER_LIGNE_SERVIE.get(), activity.getResources().getString(R.string.autorisation_requise_supprimer_ligne_servie), callback);
	}

	/**
	 * The fallback message reuses the string for putting a ticket on hold.
	 */
	public void askPermissionMiseEnAttente(final Activity activity, final OnPermissionAccepted callback) {
		LMBVendeur vendeurZeroEvent = VendeurHolder.getCurrentVendeur();
		if(vendeurZeroEvent.canAdminMiseEnAttenteVente()){
			callback.accepted(true, vendeurZeroEvent);
		}else{
			askSuperviseurPermissions(activity, Permissions.MISE_EN_ATTENTE.get(), activity.getResources().getString(R.string.set_ticket_waiting), callback);
		}
	}

	/**
	 * Quick client creation is gated by the general client administration right, both in the
	 * shortcut and in the supervisor request.
	 */
	public void askPermissionCreationClientRapide(final Activity activity, final OnPermissionAccepted callback){
		LMBVendeur vendeurZeroEvent = VendeurHolder.getCurrentVendeur();
		if(vendeurZeroEvent.canAdminClients()){
			callback.accepted(true, vendeurZeroEvent);
		}else{
			askSuperviseurPermissions(activity, Permissions.ADMIN_CLIENTS.get(), activity.getResources().getString(R.string.creation_client_rapide), callback);
		}
	}

	/**
	 * Two-line detail text: the line label, then the quantity in plain notation, " x ", and the
	 * unit price including tax with currency; a quantity of 2 gives a second line starting "2 x ".
	 */
	private String getDetailsFromDocLine(LMBDocLineStandard ligne){
		return ligne.getLibelle()+"\n"+ligne.getQuantity().toPlainString()+" x "+ LMBPriceDisplay.getDisplayablePriceWithDevise(ligne.getPuTtc());
	}

	/**
	 * Wraps the payment amount, formatted with currency, in the payment validation message.
	 */
	private String getDetailsFromReglement(Activity activity, BigDecimal montantReglement){
		return activity.getResources().getString(R.string.autorisation_requise_validation_encaissement, LMBPriceDisplay.getDisplayablePriceWithDevise(montantReglement));
	}

	/**
	 * These two public overloads differ only in callback type; both pass a null line, so the popup
	 * gets empty details.
	 */
	public void askSuperviseurPermissions(final Activity activity, List<LMBPermission> perms, String message, final OnPermissionAccepted callback) {
		askSuperviseurPermissions(activity, perms, message, null, callback);
	}

	public void askSuperviseurPermissions(final Activity activity, List<LMBPermission> perms, String message, final OnSuperviseurLogged callback){
		askSuperviseurPermissions(activity, perms, message, null, callback);
	}

	/**
	 * Lets the caller supply the detail text directly instead of deriving it from the line.
	 */
	public void askSuperviseurPermissionsWithDetails(final Activity activity, List<LMBPermission> listPerm, String message, String details, LMBDocLineStandard ligne, final OnSuperviseurLogged callback){
		new IdentificationSuperviseurPopup(message, details, listPerm, ligne, callback).pop(activity);
	}
	/**
	 * With a line, the details come from getDetailsFromDocLine; without one, the details are the
	 * empty string and the null line is passed on to the popup.
	 */
	private void askSuperviseurPermissions(final Activity activity, List<LMBPermission> perms, String message, LMBDocLineStandard ligne, final OnPermissionAccepted callback){
		IdentificationSuperviseurPopup popup = null;
		if(ligne != null){
			popup = new IdentificationSuperviseurPopup(message, getDetailsFromDocLine(ligne), perms, ligne, callback);
		}else{
			popup = new IdentificationSuperviseurPopup(message, "", perms, ligne, callback);
		}
		popup.pop(activity);
	}

	/**
	 * Same flow as the OnPermissionAccepted version, for callers that only need the identified
	 * supervisor.
	 */
	private void askSuperviseurPermissions(final Activity activity, List<LMBPermission> perms, String message, LMBDocLineStandard ligne, final OnSuperviseurLogged callback){
		IdentificationSuperviseurPopup popup = null;
		if(ligne != null){
			popup = new IdentificationSuperviseurPopup(message, getDetailsFromDocLine(ligne), perms, ligne, callback);
		}else{
			popup = new IdentificationSuperviseurPopup(message, "", perms, ligne, callback);
		}
		popup.pop(activity);
	}

	private void superviseurIdentification(List<LMBPermission.Permission> permissions){

	}

	/**
	 * Each constant holds the permission values a supervisor must hold for that action.
	 * VENDEUR_PERMISSIONS and REMBOURSEMENT hold none, so get() returns an empty list for them.
	 * CODE_REMISE and REMISER_LIGNE require the same permission.
	 */
	public enum Permissions{
		ADMIN_CLIENTS(new ArrayList<>(Collections.singleton(LMBPermission.Permission.perm_admin_clients))),
		MISE_EN_ATTENTE(new ArrayList<>(Collections.singleton(LMBPermission.Permission.perm_mise_en_attente_vente))),
		VENDEUR_PERMISSIONS(new ArrayList<>()),
		EDITER_LIGNE(new ArrayList<>(Arrays.asList(LMBPermission.Permission.perm_modifier_ligne, LMBPermission.Permission.perm_ajouter_commentaire_ligne, LMBPermission.Permission.perm_modifier_prix_ligne, LMBPermission.Permission.perm_modifer_tva_ligne))),
		SUPPRIMER_LIGNE_SERVIE(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_supprimer_ligne_servie))),
		REMISER_LIGNE(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_remiser_ligne))),
		CODE_REMISE(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_remiser_ligne))),
		RETOUR_TICKET(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_enregistrer_retour))),
		RETOUR_LIGNE(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_enregistrer_retour_libre))),
		REMBOURSEMENT(new ArrayList<>(Collections.emptyList())),
		REMOVE_LIGNE(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_supprimer_ligne_vente))),
		EDIT_LINE_QTE(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_reduire_qte_ligne_vente))),
		ABANDONNER_VENTE(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_supprimer_ticket))),
		DEPASSER_MONTANT_REGLEMENT(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_depasser_montant_max_reglement))),
		DEPASSER_MONTANT_REMBOURSEMENT(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_depasser_montant_max_remboursement))),
		ANNULER_REGLEMENT(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_annulation_reglement))),
		DUPLICATA(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_impression_duplicata))),
        ASSIGNER_VENDEUR(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_edit_vendeur_ligne_vente))),
		AJOUTER_ESPECES(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_caisse_apport_externe))),
		PRELEVER_ESPECES(new ArrayList<>(Collections.singletonList(LMBPermission.Permission.perm_caisse_prelevement_externe)));;


		public List<LMBPermission.Permission> permissions;
		Permissions(List<LMBPermission.Permission> permissions){
			this.permissions = permissions;
		}

		/**
		 * Builds a new list on every call, converting each enum value through its get() and
		 * keeping the declared order.
		 */
		public List<LMBPermission> get(){
			List<LMBPermission> retour = new ArrayList<>();
			for(LMBPermission.Permission perm : permissions){
				retour.add(perm.get());
			}
			return retour;
		}
	}

}
