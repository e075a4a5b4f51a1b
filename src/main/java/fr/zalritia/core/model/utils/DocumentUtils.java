/*
 * Static helpers for sales documents: filling a freshly loaded document with its client, seller,
 * dates, discounts, line infos and payments, and turning quotes into orders or sales and orders
 * into delivery notes or sales while recording the links between them. Other helpers query the
 * sale-to-sale link table used for returns, build payment labels, check the return deadline, set
 * seller attribution and start cancellations. Conversions persist through doSaveOrUpdate or
 * MetaFront and emit LMBEvent notifications. The quote accept and refuse paths send their UPDATE
 * event only when the LMB profile is active.
 */
package fr.zalritia.core.model.utils;

import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.DocLiaisons;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.VenteLineDetailVendeur;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.process.document.DocCancellationProcess;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentUtils {

	public static final String SELECTED_DOC_IDS = "selected_doc_ids";
	public static final String SELECTED_DOC_ID = "selected_doc_id";
	public static final String SELECTED_DOC_TYPE = "selected_doc_type";

	/***
	 * Méthode a appelé à chaque récuperration d'un document depuis la database.<br>
	 * VERSION LMB<br>
	 *
	 * @param document le document chargé depuis la database.
	 */
	public static void onDocumentLoadedFromDatabase(LMDocument document) {
		// Callers can set the skip_load_client data key to keep whatever client the document
		// already holds.
		if(!document.hasData("skip_load_client")){
			document.setClient(ClientUtils.loadFromDoc(document));
		}
		// A seller id of -1, or one with no matching row, falls back to VENDEUR_SYSTEM, so the
		// document always ends with a non-null seller.
		long idVendeur = document.getDataAsLong("id_vendeur");
		if (idVendeur != -1) {
			LMBVendeur vendeur = (LMBVendeur) UIFront.getById(LMBVendeur.class, idVendeur);
			if (vendeur != null) {
				document.setVendeur(vendeur);
			} else {
				document.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
			}
		} else {
			document.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
		}

		document.updateCreationDate();
		// A malformed codec_remise_globale value is logged and the document keeps its previous
		// discount object, but the line infos below are still loaded.
		try {
			JSONObject remisesObj = GetterUtil.getJson(document.getDataAsString("codec_remise_globale"));
			document.setRemisesInstanceObject(RemisesInstanceObject.Doc.fromJSON(document, remisesObj));
		} catch (Exception e) {
			Log_Dev.general.e(DocumentUtils.class, "onDocumentLoadedFromDatabase", e);
		}
		List<LMBDocLineInfo> docLineInfos = selectDocLinesWithInfo(document);
		document.setDocLineInfos(docLineInfos);
	}

	/***
	 * Méthode a appelé à chaque récuperration d'un document depuis la database.<br>
	 * VERSION LM<br>
	 *
	 * @param document le document chargé depuis la database.
	 */
	public static void refreshDocumentWithParams(LMDocument document) {
		// Same client and seller resolution as onDocumentLoadedFromDatabase, except that the
		// seller comes from the in-memory MetaModelCache instead of UIFront. This method also
		// parses date_saisie and rebuilds the payments instead of loading discounts and line
		// infos.
		if(!document.hasData("skip_load_client")){
			document.setClient(ClientUtils.loadFromDoc(document));
		}
		long idVendeur = document.getDataAsLong("id_vendeur");
		if (idVendeur != -1) {
			LMBVendeur vendeur = (LMBVendeur) LMBMetaModel.MetaModelCache.getByID(LMBVendeur.class, idVendeur);
			if (vendeur != null) {
				document.setVendeur(vendeur);
			} else {
				document.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
			}
		} else {
			document.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
		}

		// If date_saisie does not match the request formatter, the error is logged and the
		// creation date is left unchanged.
		try {
			document.setCreationDate(LMBDateFormatters.getFormatterForRequest().parse(document.getDataAsString("date_saisie")));
		} catch (ParseException e) {
			Log_Dev.general.e(DocumentUtils.class, "refreshDocumentWithParams", e);
		}

		String reglementDetail = document.getDataAsString("detail_reglements");

		document.setPayments(Reglements.fromJSON(document, reglementDetail));

	}

	public static void sendTicket(Context context, LMDocument document) {
		// The mail is only sent when mails_eticket holds at least one readable address; a blank or
		// empty value sends nothing.
		List<String> mailsToSend = new ArrayList<>();
		addMailsToList(mailsToSend, document.getDataAsString("mails_eticket"));
		if (!mailsToSend.isEmpty()) {
			LMBResendMail.resendMail(context, document.getFinalDocumentToPrint(), mailsToSend);
		}
	}

	/**
	 * Appends to the given list in place and returns that same list. Array entries that getString
	 * cannot read are skipped one by one without aborting the loop.
	 */
	private static List<String> addMailsToList(List<String> mails, String addrs) {
		if (StringUtils.isBlank(addrs)) return mails;
		JSONArray addrsAsJson = GetterUtil.getJsonArray(addrs);
		for (int i = 0; i < addrsAsJson.length(); i++) {
			try {
				mails.add(addrsAsJson.getString(i));
			} catch (Exception e) {
			}
		}
		return mails;
	}

	/**
	 * Instance generifiée d'un document.
	 * 
	 * @param cls La classe du document.
	 * @param <T> Le type du document.
	 * @return instance de l'objet.
	 */
	@SuppressWarnings("ConstantConditions")
	protected static <T extends LMDocument> T instantiate(Class<T> cls) {
		// Requires an accessible no-argument constructor; any failure is logged and null is
		// returned, so callers must handle null.
		try {
			return cls.newInstance();
		} catch (Exception e) {
			Log_Dev.general.e(DocumentUtils.class, "instantiate", e);
		}
		return null;
	}

	private static List<LMBDocLineInfo> selectDocLinesWithInfo(LMDocument doc) {
		// Rows are matched on both the document type string and its key, since ids of different
		// document types can overlap in doc_lines_infos.
		List<HashMap<String, Object>> res = QueryExecutor.rawSelect("select doc_lines_infos.* from doc_lines_infos"
				+ " where type_doc='" + doc.getDocTypeString() + "' AND id_doc=" + doc.getKeyValue());
		return loadDocLinesWithInfos(doc, res);
	}


	private static List<LMBDocLineInfo> loadDocLinesWithInfos(LMDocument document, List<HashMap<String, Object>> res) {
		final int size = res.size();
		List<LMBDocLineInfo> docLines = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> docLineInfoData = res.get(i);
			// String.valueOf turns a null or missing column into the text "null" rather than a
			// null reference.
			String info = String.valueOf(docLineInfoData.get("info"));
			String comment = String.valueOf(docLineInfoData.get("commentaire"));

			LMBDocLineInfo docLine = new LMBDocLineInfo(document, info, comment);
			// A norme value that fails to parse leaves the line without a norme, but the line is
			// still added to the result.
			if (docLineInfoData.containsKey("norme")) {
				try {
					docLine.setNorme(new JSONObjectParcelable(GetterUtil.getJson(docLineInfoData.get("norme")).toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Without an id_doc_line_info column the line keeps its default key.
			if (docLineInfoData.containsKey("id_doc_line_info")) {
				docLine.setKeyValue(GetterUtil.getLong(docLineInfoData.get("id_doc_line_info")));
			}

			docLines.add(docLine);
		}
		return docLines;
	}

	public static LMDocument docTypeToBlankDocument(String docType) {
		// Only blc, cdc and dev get their own class. Any other enum name, or a string that is not
		// an enum name at all (caught below), yields a blank LMBVente.
		try {
			switch (LMDocument.DocTypes.valueOf(docType)) {
				case blc:
					return new LMBBlc();
				case cdc:
					return new LMBCommande();
				case dev:
					return new LMBDevis();
				default:
					return new LMBVente();
			}
		} catch (IllegalArgumentException illegal) {
			return new LMBVente();
		}
	}

	public static LMBBlc deliverCommande(LMBCommande commande) {
		// The order is marked as in progress and saved only on its first delivery, so repeated
		// calls do not re-save it.
		if (!commande.isEnCours()) {
			commande.setEnCours();
			commande.doSaveOrUpdate();
		}

		// An existing delivery note is reused (the first one returned), so calling this twice does
		// not create a second note.
		List<LMBBlc> li = commande.getRelatedBlcs();
		if (!li.isEmpty()) {
			return li.get(0);
		} else {
			return LMBBlc.createBlcFrom(commande);
		}
	}

	public static LMBVente validateCommandeAndCreateVente(LMBCommande com, boolean updateStock, boolean validate) {
		// Split orders return null without being validated or turned into a sale.
		if (com.isDivision()) {
			return null;
		}

		if (validate) {
			com.setValidated();
		}

		// An order that already has a related sale returns it instead of creating a duplicate;
		// validation above still applies.
		LMBVente vente = com.getRelatedVente();
		if (vente == null) {
			vente = createVenteFromCommande(com, updateStock);
		}
		return vente;
	}

	public static LMBVente createVenteFromCommande(LMBCommande com, boolean updateStock){
		LMBVente vente = LMBVente.createVenteFrom(com, true);
		// The sale is saved before the order-sale link is created and before validation.
		vente.doSaveOrUpdate();
		DocLiaisons.CommandeVente.createCommandeVenteLiaisonBetween(com, vente);
		// The stock flag is cleared before validate() is called, so that validation runs without
		// updating stock.
		if (!updateStock) {
			vente.disableUpdateStockOnValidation();
		}

		vente.validate();

		com.saveAndSend();

		// The order id and uuid are stored on the sale only after the order has been saved and
		// sent. Saving is then re-enabled on the sale before its CREATE event goes out.
		vente.setData("id_commande", com.getKeyValue());
		vente.setData("uuid_commande", com.getLmUuid());
		vente.enableSave(true);
		vente.send(LMBEvent.Type.CREATE);
		return vente;
	}

	public static boolean checkRetourDate(LMBVente vente) {
		// The maximum return delay, in days, is read from the value field of a JSON configuration
		// variable.
		JSONObject variableConfig = GetterUtil.getJson(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.VENTE_RETOUR_DELAI_MAX));
		int delaiMaxRetour = GetterUtil.getInt(variableConfig, "value");
		// A delay of zero or less disables the check and every sale is accepted.
		if (delaiMaxRetour > 0) {
			Date venteParResponsableDate = vente.getCreationDate();
			long today = System.currentTimeMillis();
			long oneDay = (long) (24 * 60 * 60 * 1000);
			// Truncates the current time to midnight UTC. With a delay of 30 days, a sale passes
			// only if it was created strictly after that midnight minus 30 days, so the current
			// partial day is not counted.
			today -= today % oneDay;
			return venteParResponsableDate.after(new Date(today - (delaiMaxRetour * oneDay)));
		}
		return true;
	}

	public static void acceptDevis(LMBDevis dev){
		dev.setAccepted();
		// The update is queued whatever the profile; only the UPDATE event depends on the LMB
		// profile.
		MetaFront.queueUpdateOperation(dev, false);
		if (ProfileHolder.isActiveProfileLMB()) {
			dev.send(LMBEvent.Type.UPDATE);
		}
	}

	public static LMBCommande acceptDevisAndDoCDC(LMBDevis dev){
		dev.setAccepted();
		MetaFront.queueUpdateOperation(dev, false);
		//On valide la modification du devis.
		if (ProfileHolder.isActiveProfileLMB()) {
			dev.send(LMBEvent.Type.UPDATE);
		}

		//Création de la commande
		LMBCommande newCdc = LMBCommande.createCommandeFrom(dev);
		DocLiaisons.DevisCommande.createDevCDCLiaisonBetween(dev, newCdc);
		newCdc.send(LMBEvent.Type.CREATE);
		return newCdc;
	}

	public static LMBVente acceptDevisAndDoVente(LMBDevis devis){
		devis.setAccepted();
		MetaFront.queueUpdateOperation(devis, false);
		//On valide la modification du devis.
		if (ProfileHolder.isActiveProfileLMB()) {
			devis.send(LMBEvent.Type.UPDATE);
		}

		//Création de la vente
		LMBVente newVente = LMBVente.createVenteFrom(devis);
		DocLiaisons.DevisVente.createDevVenteLiaisonBetween(devis, newVente);
		return newVente;
	}



	private static void refuseDevis(LMBDevis dev){
		dev.setRejected();
		MetaFront.queueUpdateOperation(dev, false);
		if (ProfileHolder.isActiveProfileLMB()) {
			dev.send(LMBEvent.Type.UPDATE);
		}
	}



	public static void setDetailsModeAttribution(LMDocument document, VenteLineDetailVendeur.Mode_attribution mode_attribution){
		// Attribution modes are changed only for LMBDocLineVente lines of a sale. Every document,
		// whatever its type, is still switched to non-global and saved.
		if(document instanceof LMBVente){
			List<LMBDocLine> lignesVente = document.getContentList();
			for(int i=0, size = lignesVente.size(); i<size; i++){
				LMBDocLine ligne = lignesVente.get(i);
				if(ligne instanceof LMBDocLineVente){
					VenteLineDetailVendeur.setModeAttribution(((LMBDocLineVente)ligne).getDetailVendeur(), mode_attribution);
				}
			}
		}
		document.setGlobal(false);
		document.doSaveOrUpdate();
	}

	/**
	 * Scans every line without stopping early, so when several lines use the article the last one
	 * wins. It returns null when none match.
	 */
	public static LMBDocLineStandard getDocLineVenteWithNumLine(LMDocument document, LMBArticle article){
		LMBDocLineStandard res = null;
		for(LMBDocLine docLine : (List<LMBDocLine>) document.getDocLines()){
			if(docLine instanceof LMBDocLineStandard){
				LMBDocLineStandard detailLigne = (LMBDocLineStandard)docLine;
				if(detailLigne.getArticle().getKeyValue() == article.getKeyValue()){
					res = detailLigne;
				}
			}
		}
		return res;
	}

	public static VenteLineDetailVendeur getBasicDetailsForDocument(LMDocument document, LMBDocLineVente ligne){
		// The detail always uses the current seller and the article's TTC unit price, not the
		// line's price. A global document uses the constructor without a mode, while any other
		// document gets the DETAIL mode explicitly.
		long idVendeur = VendeurHolder.getCurrentId();
		VenteLineDetailVendeur newDetail;
		if(document.isGlobal()){
			newDetail = new VenteLineDetailVendeur(ligne.getKeyValue(),
					idVendeur, ligne.getArticle().getPuTTC(), ligne.getQuantity());
		}else{
			newDetail = new VenteLineDetailVendeur(ligne.getKeyValue(),
					idVendeur, VenteLineDetailVendeur.Mode_attribution.DETAIL, ligne.getArticle().getPuTTC(), ligne.getQuantity());
		}
		return newDetail;
	}

	/**
	 * Cette classe permet de lancer une vérification des réglements avant de tenter de lancer une action comme chargement etc.
	 */
	public static class CheckReglementProcess{

		private LMDocument document;
		private ICheckReglement listener;

		public CheckReglementProcess(LMDocument document, ICheckReglement listener){
			this.listener = listener;
			this.document = document;
		}

		/**
		 * Exactly one listener callback runs, synchronously, based on the payments present when
		 * start is called. An empty payment list means the action can go ahead.
		 */
		public void start(){
			if(document.getReglements().isEmpty()){
				listener.onOkToGo();
			}else{
				listener.onReglementPresent();
			}
		}

		public interface ICheckReglement{
			void onOkToGo();
			void onReglementPresent();
		}
	}

    /**
     * Accumulator for one payment row: the count starts at 0 and the amount at ZERO, so totals can
     * be added without null checks.
     */
    public static class ReglementsLine{
        public LMBDevise devise;
        public ReglementType reglementType;
        public String libelle;
        public int nbReglements = 0;
        public BigDecimal montant = BigDecimal.ZERO;
    }

	public static String getEncaissementLabel(Context context, boolean isAvoir, boolean isVCA, boolean haveRegRestant, boolean needGiveBackMontant){
		return getEncaissementLabel(context, isAvoir, isVCA, haveRegRestant, needGiveBackMontant, false);
	}

	public static String getEncaissementLabel(Context context, boolean isAvoir, boolean isVCA, boolean haveRegRestant, boolean needGiveBackMontant, boolean forTicket){
		// Priority order: a completed document (isVCA) wins, then an amount still to pay, then a
		// credit note or an amount to give back, which shows the refund label. forTicket only
		// selects the short strings of the first two cases; isAvoir is ignored whenever either
		// earlier flag is true.
		return (isVCA ? (forTicket ? CommonsCore.getResourceString(context, R.string.string_completed_short) : CommonsCore.getResourceString(context, R.string.string_completed)) :
				(haveRegRestant ?
						(forTicket ? CommonsCore.getResourceString(context, R.string.string_to_pay_short) : CommonsCore.getResourceString(context, R.string.string_to_pay)) :
						(isAvoir || needGiveBackMontant ? CommonsCore.getResourceString(context, R.string.string_remboursment) : CommonsCore.getResourceString(context, R.string.string_to_give_back))));
	}

	public static long getIdVenteSourceFromIdVenteRetour(long idVenteRetour){
		// Looks up the link whose target is the return sale and converts the single selected value
		// to a long.
		String req = SQLiteQueryBuilder.buildQueryString(false, "liaisons_ventes_ventes", new String[]{"id_vente_source"},
				"id_vente_cible = " + idVenteRetour, "", "", "", "");
		return GetterUtil.getLong(QueryExecutor.rawSelectValue(req));
	}

	public static long getIdLiaisonFromVenteContenu(long idVenteContenu){
		// Same single-value lookup, keyed by the content sale instead of the target.
		String req = SQLiteQueryBuilder.buildQueryString(false, "liaisons_ventes_ventes", new String[]{"id_liaison"},
				"id_vente_contenu = " + idVenteContenu, "", "", "", "");
		return GetterUtil.getLong(QueryExecutor.rawSelectValue(req));
	}

	public static List<Long> getIdsVenteRetour(long idVenteSource, long[] idsVenteContenu){
		String req = SQLiteQueryBuilder.buildQueryString(false, "liaisons_ventes_ventes", new String[]{"id_vente_cible"},
				"id_vente_source = " + idVenteSource, "", "", "", "");
		String cond = " AND id_vente_contenu IN (";

		for(long itemContenu : idsVenteContenu){
			// Each id is added to an IN list on the same column, so a row matching any of the
			// ids is kept. With an empty array only the source sale
			// filters the rows.
			req += cond+itemContenu;
			cond = ", ";
		}
		// The closing parenthesis is added only when the loop opened the IN list. For example, the
		// ids {4, 7} give "id_vente_source = X AND id_vente_contenu IN (4, 7)".
		if(idsVenteContenu.length > 0){
			req += ")";
		}

		List<Long> idsVenteRetour = new ArrayList<>();
		List<String> lignesLiaisons = QueryExecutor.rawSelectValues(req);
		// One entry is added per returned row, so duplicate target ids are kept.
		for(String line : lignesLiaisons){
			idsVenteRetour.add(GetterUtil.getLong(line));
		}
		return idsVenteRetour;
	}

	/**
	 * boolean signifiant si une vente retour est en attente ou non<br>
	 * @return boolean : toujours false
	 */
	public static boolean hasVenteRetourEnAttente(LMBVente vente){
		return false;
	}

	/***
	 * Lance l'abandon du document, sauf s'il est nul ou s'il s'agit d'un devis.
	 */
	public static void venteAbandon(Context context, LMDocument document, final DocCancellationProcess.CancellationListener listener){
		// A null document or a quote returns without starting anything, and the listener is never
		// called.
		if(document == null || document instanceof LMBDevis){
			return;
		}
		DocCancellationProcess process = new DocCancellationProcess(document, listener);
		process.start(context);
	}

	public static List<ReglementMode> getReglementsModeGL(LMDocument document){
		List<ReglementMode> res = new ArrayList<>();
		// One mode is added per matching payment, so a mode used by several payments appears
		// several times.
		for(Reglement reglement : document.getReglements().getList()){
			ReglementMode reglementMode = reglement.getReglementMode();
			if(reglementMode.getReglementTypes().isReglementationGL()){
				res.add(reglementMode);
			}
		}
		return res;
	}




	/***
	 * Lance l'abandon de la vente avec un motif de transfert.
	 */
	public static void venteAbandonForTransfert(Context context, LMDocument document, final DocCancellationProcess.CancellationListener listener){
		// Only sales can be abandoned for transfer; other documents return without notifying the
		// listener.
		if(!(document instanceof LMBVente)){
			return;
		}

		// Unlike venteAbandon, the process is given the transfer reason id so the cancellation
		// records that motive.
		DocCancellationProcess process = new DocCancellationProcess(document, LMBVentesMotifsAbandon.getIdMotifTransfert(), listener);
		process.start(context);

		return;
	}

}
