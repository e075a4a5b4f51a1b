/*
 * Groups the counted payment movements of one currency for a cash-register check. It keeps a total
 * per payment type, a comment per payment type and one general comment. Movements come in through
 * addMove, set or fromList, and each addition recomputes the total of its own type from every
 * stored movement of that type. The JSON constructor hands the object to the base class, and
 * initDatasForVersion reads the fields for versions 0 and 1. toJson writes them back under the
 * same keys, so reader and writer must change together.
 */
package fr.zalritia.core.model.caisseControle;

import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviseDetail extends DetailObject {

	private static final String MOUVEMENTS = "mouvements";
	private static final String TOTALS = "totals";

	private Long idDevise;
	private HashMap<Long, BigDecimal> totals;
	private List<MouvementDetail> mouvs;

	private HashMap<Long, String> commentaires;
	private String comment;

	public DeviseDetail(long idDevise) {
		super();
		this.idDevise = idDevise;
		totals = new HashMap<>();
		mouvs = new ArrayList<>();
		commentaires = new HashMap<>();
		comment = "";
	}

	public DeviseDetail(JSONObject json) {
		super(json);
		// When the stored version goes to manageRetro, nothing is read, so the two comment fields
		// get empty defaults here; totals and mouvs get none.
		if (commentaires == null) {
			commentaires = new HashMap<>();
		}
		if (comment == null) {
			comment = "";
		}
	}

	@Override
	protected void initDatasForVersion(JSONObject json, int version) {
		// Versions 0 and 1 share one reader; any other version is only logged and loads no fields.
		switch (version){
			case 0:
			case 1:
				initForVersion1(json);
				break;
			default:
				manageRetro(json);
				break;
		}
	}

	private void initForVersion1(JSONObject json){
		idDevise = GetterUtil.getLong(json, "id_devise");
		comment = GetterUtil.getString(json, "commentaire");
		totals = new HashMap<>();
		JSONArray totalsJSON = GetterUtil.getJsonArray(json, TOTALS);
		JSONObject totalJSON;
		// Each entry maps id_reglement_type to montant; a malformed entry is printed and skipped
		// while the others still load.
		for (int i = 0; i < totalsJSON.length(); i++) {
			try {
				totalJSON = totalsJSON.getJSONObject(i);
				totals.put(GetterUtil.getLong(totalJSON, "id_reglement_type"), GetterUtil.getBigDecimal(totalJSON, "montant"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mouvs = new ArrayList<>();
		JSONArray mouvsJSON = GetterUtil.getJsonArray(json, MOUVEMENTS);
		// Stored totals are kept exactly as read and are not recomputed from these movements.
		for (int i = 0; i < mouvsJSON.length(); i++) {
			try {
				mouvs.add(new MouvementDetail(mouvsJSON.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		commentaires = new HashMap<>();
		// COMMENTAIRES is a compile-time constant, so using it before its declaration further down
		// is valid.
		JSONArray commentairesJSON= Utils.JSONUtils.getJSONArray(json, COMMENTAIRES);
		for(int i=0; i<commentairesJSON.length(); i++) {
			JSONObject commentaireJSON =Utils.JSONUtils.getJSONObject(commentairesJSON, i);
			long idReglementType = Utils.JSONUtils.getLong(commentaireJSON, "id_reglement_type");
			// This local shadows the comment field, which keeps the general comment read above.
			String comment = Utils.JSONUtils.getString(commentaireJSON, "commentaire");
			commentaires.put(idReglementType, comment);
		}
	}

	private void manageRetro(JSONObject json) {
		Log_Dev.general.e(getClass(), "manageRetro", json.toString());
	}

	public Long getIdDevise() {
		return idDevise;
	}

	/**
	 * Only the total of the added movement's type is recomputed; other totals stay as they were.
	 */
	public void addMove(MouvementDetail mvt) {
		mouvs.add(mvt);
		recalculerTotal(mvt.idReglementType);
	}

	/**
	 * Sums amount × quantity over the stored movements of this type, comparing Long ids by value
	 * through Objects.equals. Example: movements 20×3 and 10×2 of type 5 give 60 + 20 = 80, stored
	 * under 5. The result is stored even when it is zero.
	 */
	private void recalculerTotal(Long idMode) {
		BigDecimal newTotal = BigDecimal.ZERO;
		for (MouvementDetail currDetail : mouvs) {
			if (Objects.equals(currDetail.idReglementType, idMode)){
				BigDecimal currTotal = currDetail.getTotal();
				newTotal = newTotal.add(currTotal);
			}
		}
		totals.put(idMode, newTotal);
	}

	/**
	 * Replaces every movement and total with this single movement; totals of other types are
	 * dropped, but comments are kept.
	 */
	public void set(MouvementDetail mvt) {
		mouvs = new ArrayList<MouvementDetail>();
		totals = new HashMap<>();
		addMove(mvt);
	}

	/**
	 * Copies each movement's unit amount and quantity, in list order and for every payment type.
	 */
	public List<ControleReglementElement> getMouvsAsDetails() {
		List<ControleReglementElement> reponse = new ArrayList<>();
		for (MouvementDetail curr : mouvs) {
			reponse.add(new ControleReglementElement(curr.amt, curr.qte));
		}
		return reponse;
	}

	public BigDecimal getTotalEspeces() {
		// A payment type with no entry counts as zero through getTotal.
		return getTotal(ReglementType.getEspeceEntrantID()).add(getTotal(ReglementType.getEspeceSortantID()));
	}

	public BigDecimal getTotal(Long idReglementType) {
		if (totals.containsKey(idReglementType)) {
			return totals.get(idReglementType);
		} else {
			return BigDecimal.ZERO;
		}
	}

	public boolean isEmpty() {
		return mouvs.isEmpty();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setComment(long idTypeRegl, String comment){
		commentaires.put(idTypeRegl, comment);
	}

	public String getComment(long idTypeRegl){
		if(commentaires.containsKey(idTypeRegl)){
			return commentaires.get(idTypeRegl);
		}else{
			return "";
		}
	}

	/**
	 * Both getters return the live collections, so edits made through them skip total
	 * recalculation.
	 */
	public HashMap<Long, BigDecimal> getTotals(){
		return totals;
	}
	public List<MouvementDetail> getAllMouvs(){
		return mouvs;
	}

	public List<MouvementDetail> getEspecesMouvs(){
		return getMouvs(ReglementType.getEspeceEntrantID(), ReglementType.getEspeceSortantID());
	}

	/**
	 * Unlike getEspecesMouvs, this keeps zero and negative quantities and does not sort.
	 */
	public List<MouvementDetail> getNonEspecesMouvs(){
		List<MouvementDetail> sorted = new ArrayList<>();
		for(MouvementDetail mvt : mouvs){
			if(mvt.idReglementType.longValue() != ReglementType.getEspeceEntrantID()
					&& mvt.idReglementType.longValue() != ReglementType.getEspeceSortantID()){
				sorted.add(mvt);
			}
		}
		return sorted;
	}

	public void clearDetails(long idReglementType) {
		totals.remove(idReglementType);
		// Walking backward means a removal never shifts an element that has not been checked yet.
		for(int i = mouvs.size()-1 ; i>=0 ; i--){
			MouvementDetail curr = mouvs.get(i);
			if(curr.idReglementType==idReglementType){
				mouvs.remove(curr);
			}
		}
	}

	/**
	 * Keeps movements whose type is one of the given ids and whose quantity is positive, sorted by
	 * ascending unit amount. Example: cash movements of 50, 5 and 20 come out as 5, 20, 50.
	 */
	private List<MouvementDetail> getMouvs(Long... idReglementType) {
		List<MouvementDetail> response = new ArrayList<>();
		List<Long> ids = Arrays.asList(idReglementType);
		for (MouvementDetail currDetail : mouvs) {
			if(ids.contains(currDetail.idReglementType) && currDetail.qte>0){
				response.add(currDetail);
			}
		}

		Collections.sort(response, new Comparator<MouvementDetail>() {
			@Override
			public int compare(MouvementDetail d1, MouvementDetail d2) {
				return d1.amt.compareTo(d2.amt);
			}
		});
		return response;
	}


	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();

		try {
			json.put("id_devise", idDevise);
			json.put("commentaire", comment);
			JSONArray mouvsJSON = new JSONArray();
			for(MouvementDetail mvt : mouvs){
				// Movements with zero quantity are left out, while every key in totals is written.
				if(mvt.qte!=0) {
					mouvsJSON.put(mvt.toJson());
				}
			}
			json.put("mouvements", mouvsJSON);


			JSONArray totalsJSON = new JSONArray();
			for (Long key : totals.keySet()) {
				JSONObject currTotal = new JSONObject();
				currTotal.put("id_reglement_type", key);
				// toPlainString keeps the amount free of exponent notation, for example 1E+2
				// becomes 100.
				currTotal.put("montant", totals.get(key).toPlainString());
				totalsJSON.put(currTotal);
			}
			json.put("totals", totalsJSON);

			JSONArray commentairesJSON = new JSONArray();
			for(Long idTypeRegl : commentaires.keySet()){
				JSONObject reglJSON = new JSONObject();
				Utils.JSONUtils.put(reglJSON, "id_reglement_type", idTypeRegl);
				Utils.JSONUtils.put(reglJSON,"commentaire", commentaires.get(idTypeRegl));
				Utils.JSONUtils.put(commentairesJSON, reglJSON);
			}
			json.put(COMMENTAIRES, commentairesJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	private static final String COMMENTAIRES = "commentaires";

	/**
	 * Every element becomes an incoming cash movement, so the result holds a single total, under
	 * the incoming cash id.
	 */
	public static DeviseDetail fromList(Long currentIdDevise, List<ControleReglementElement> listBillets) {
		DeviseDetail devise = new DeviseDetail(currentIdDevise);
		for (ControleReglementElement billet : listBillets) {
			MouvementDetail calcEspeces = MouvementDetail.generateEspeceMouv(currentIdDevise, billet.getMontant(), billet.getQuantite());
			devise.addMove(calcEspeces);
		}
		return devise;
	}

	@Override
	protected int getCurrentVersion() {
		return 1;
	}
}
