/*
 * Decides whether marketing-animation conditions built from "sets" hold for a sales document. A
 * set takes a fixed number of units from each of several groups of brands, categories or articles.
 * The abstract classes turn a condition's JSON into one table row per group item. At check time,
 * each concrete writeCondition first requires every group to reach its quantity in total, then
 * counts how many complete sets the document's lines can form, and keeps a condition only if that
 * count lies between qte_min and qte_max. EnsembleFormater expands lines into price-sorted unit
 * lists, EnsembleManager cuts successive sets from them, and the manager is cached per condition
 * id for getManagedEnsemble.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionsCheckEnsembles {

	/**
	 * Holds the units of one group for one condition: each document line is repeated once per unit
	 * it contains, and getNextLiness hands them out qte at a time.
	 */
	public static class EnsembleFormater {
		/**
		 * One entry per unit, not per line: a line of 3 units appears 3 times as the same
		 * DocLineSoft object, so counting entries counts units.
		 */
		private List<DocLineSoft> docLineList;
		private long idGroupe;
		/**
		 * Number of units this group contributes to each set.
		 */
		private int qte;
		/**
		 * Position of the first unit not yet handed out by getNextLiness; only getNextLiness
		 * advances it.
		 */
		private Integer index;

		/**
		 * Seeds the list with qteTot copies of the first line of the group; later lines of the
		 * same group arrive through addDocLine. Example: qteTot 3 and pu 10 give [10, 10, 10].
		 */
		EnsembleFormater(long idGroupe, int qte, long idDocument, BigDecimal pu, int qteTot){
			index = 0;
			this.idGroupe = idGroupe;
			this.qte = qte;
			docLineList = new ArrayList<>();
			DocLineSoft docLineSoft = new DocLineSoft(idDocument, pu);
			for(int i=0; i<qteTot; i++){
				docLineList.add(docLineSoft);
			}
		}

		public List<DocLineSoft> getDocLineList() {
			return docLineList;
		}

		public long getIdGroupe() {
			return idGroupe;
		}



		/**
		 * Appends qte copies of one line so that each unit can be taken separately by a set; a qte
		 * of zero or less appends nothing.
		 */
		public void addDocLine(long longValue, BigDecimal bigDecimal, int qte) {
			DocLineSoft docLineSoft = new DocLineSoft(longValue, bigDecimal);
			for(int i=0; i<qte; i++){
				docLineList.add(docLineSoft);
			}
		}

		/**
		 * Returns the next slice of exactly qte units and moves index past it, or an empty list
		 * once fewer than qte units remain. Example: 5 units and qte 2 give slices [0,2) and
		 * [2,4), then an empty list, and the fifth unit is left over. With qte 0 the slice is
		 * empty at once.
		 */
		public List<DocLineSoft> getNextLiness(){
			if(index + qte > docLineList.size()){
				return new ArrayList<>();
			} else {
				// subList returns a view backed by docLineList, not a copy, and index moves only
				// after the slice has been taken.
				List<DocLineSoft> res = docLineList.subList(index, index +qte);
				index = index + qte;
				return res;
			}
		}

		/**
		 * Sorts the whole unit list in place by unit price, highest first when decroissant is
		 * true, then returns a view of its first taille entries. taille must not exceed the unit
		 * count, or subList throws.
		 */
		public List<DocLineSoft> getListLines(int taille, boolean decroissant){
			Collections.sort(docLineList, new Comparator<DocLineSoft>() {
				@Override
				public int compare(DocLineSoft docLineSoft, DocLineSoft t1) {
					if(decroissant){
						return t1.pu.compareTo(docLineSoft.pu);
					} else {
						return docLineSoft.pu.compareTo(t1.pu);
					}
				}
			});
			return docLineList.subList(0, taille);
		}

		/**
		 * Groups are matched by id alone; getEnsembleList relies on this to merge all lines of one
		 * group into a single formater.
		 */
		public boolean isSameIdGroupeThan(EnsembleFormater ensembleFormater) {
			return idGroupe == ensembleFormater.getIdGroupe();
		}

		/**
		 * Descending by default, so the most expensive units come first in every group.
		 */
		public static List<EnsembleFormater> sort(List<EnsembleFormater> list) {
			return sort(list, true);
		}

		/**
		 * Sorts each formater's units by unit price, then the formaters themselves by unit count;
		 * both sorts are in place, and the same list object is returned.
		 */
		public static List<EnsembleFormater> sort(List<EnsembleFormater> list, boolean decroissant) {
			for(EnsembleFormater ensembleFormater : list){
				Collections.sort(ensembleFormater.getDocLineList(), new Comparator<DocLineSoft>() {
					@Override
					public int compare(DocLineSoft docLineSoft, DocLineSoft t1) {
						if(decroissant){
							return t1.pu.compareTo(docLineSoft.pu);
						} else {
							return docLineSoft.pu.compareTo(t1.pu);
						}
					}
				});
			}
			// The order between formaters only decides the order in which init visits the groups.
			Collections.sort(list, new Comparator<EnsembleFormater>() {
				@Override
				public int compare(EnsembleFormater ensembleFormater, EnsembleFormater t1) {
					return EnsembleFormater.compare(ensembleFormater, t1);
				}
			});
			return list;
		}

		/**
		 * Orders formaters by unit count with the larger first, since the arguments are swapped.
		 * Example: sizes 4 and 7 give a positive result, so the 7-unit formater goes first.
		 */
		public static int compare(EnsembleFormater ensembleFormater, EnsembleFormater t1) {
			return Integer.compare(t1.getDocLineList().size(), ensembleFormater.getDocLineList().size());
		}


		/**
		 * One unit of a document line: the line id plus its unit price, which is used both for
		 * sorting and for the amount checks.
		 */
		public class DocLineSoft {
			public long idDocLine;
			public BigDecimal pu;

			public DocLineSoft(long idDocLine, BigDecimal pu){
				this.idDocLine = idDocLine;
				this.pu = pu;
			}

		}
	}

	/**
	 * Builds sets from a list of formaters and records what each set is made of, so that callers
	 * can count sets and find out which lines and prices went into them.
	 */
	public static class EnsembleManager {
		List<EnsembleFormater> ensembleFormaterList = new ArrayList<>();
		/**
		 * Minimum total unit-price sum that a set must reach to count.
		 */
		BigDecimal amtMin;

		// index de l'ensemble -> id groupe -> id ligne -> (qté pour ce groupe, pu)
		HashMap<Integer, LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>>> ensemblesManagedList = new HashMap<>();
		/**
		 * Builds sets round by round: each round takes the next qte units of every group, and the
		 * set is kept only if every group filled its slice and the summed prices reach amtMin. It
		 * stops at the first round that fails. Example: group 1 needs 2 of [10,10,10,5], group 2
		 * needs 1 of [8,4], amtMin 20. Round 1 gives 20+8=28, so the set is kept. Round 2 gives
		 * 15+4=19, so it stops with 1 set.
		 */
		public void init(List<EnsembleFormater> ensembleFormaterList, BigDecimal amtMin) {

			this.ensembleFormaterList = ensembleFormaterList;
			this.amtMin = amtMin;

			boolean stop = false;
			// Because units are sorted highest price first, each later round sums to no more than
			// the one before, so stopping at the first total below amtMin cannot miss a valid set
			// further on.
			while (!stop){
				BigDecimal montantEnsemb = BigDecimal.ZERO;
				List<Pair<Long, List<EnsembleFormater.DocLineSoft>>> resEnsemble = new ArrayList<>();
				for(EnsembleFormater ensembleFormater : ensembleFormaterList){
					// Every call advances that formater's index, so the rounds consume units and
					// no unit is shared between two sets.
					List<EnsembleFormater.DocLineSoft> docLiness = ensembleFormater.getNextLiness();
					Long groupe = ensembleFormater.getIdGroupe();
					resEnsemble.add(new Pair<Long, List<EnsembleFormater.DocLineSoft>>(groupe, docLiness));
					BigDecimal montantGroupe = getPriceListArticle(docLiness);
					// One group short of units ends the whole search, even if the other groups
					// still have units left.
					if(docLiness.isEmpty()){
						stop = true; // on ne peut plus créer d'ensemble de cette taille.
						break;
					} else {
						montantEnsemb = montantEnsemb.add(montantGroupe);
					}
				}
				// A round that breaks early or stays below amtMin is discarded and never stored.
				if(stop || montantEnsemb.compareTo(amtMin)<0){
					stop = true; // l'ensemble n'est pas complet ou pas valide
					break;
				} else {
					// Only complete rounds that reach amtMin are recorded, each under the next
					// index.
					addEnsembleManaged(resEnsemble);
				}
			}

		}

		/**
		 * Prend un ensemble formé et stocke ce qui compose l'ensemble
		 */
		private void addEnsembleManaged(List<Pair<Long, List<EnsembleFormater.DocLineSoft>>> resEnsemble) {
			// Turns one round into group id -> line id -> (units of that line in this set, unit
			// price). Repeated units of the same line fold into one count. Example: slice [A@10,
			// A@10, B@8] gives A -> (2, 10) and B -> (1, 8).
			LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> ensembleManaged = new LongSparseArray<>();
			for(Pair<Long, List<EnsembleFormater.DocLineSoft>> ensemble : resEnsemble){
				LongSparseArray<Pair<Integer, BigDecimal>> groupeManaged = new LongSparseArray<>();
				for(EnsembleFormater.DocLineSoft docLineSoft : ensemble.second){
					Pair<Integer, BigDecimal> pair = groupeManaged.get(docLineSoft.idDocLine);

					// A line seen for the first time starts at zero; a null count is also treated
					// as zero.
					Integer nbr = 0;
					if(pair!=null){
						nbr = pair.first;
						if(nbr==null) nbr = 0;
					}
					// Pair is immutable, so the count is raised by storing a new pair.
					groupeManaged.put(docLineSoft.idDocLine, new Pair<>(nbr+1, docLineSoft.pu));
				}
				ensembleManaged.put(ensemble.first, groupeManaged);
			}
			// Using the current size as the key numbers sets 0, 1, 2… in creation order, so the
			// highest key is the last, and cheapest, set built.
			ensemblesManagedList.put(ensemblesManagedList.size(), ensembleManaged);
		}

		/**
		 * Sums unit prices without weighting; each unit is already its own entry, so duplicates
		 * carry the quantity. An empty slice sums to zero.
		 */
		private BigDecimal getPriceListArticle(List<EnsembleFormater.DocLineSoft> docLiness) {
			BigDecimal result = BigDecimal.ZERO;
			for(EnsembleFormater.DocLineSoft docLine : docLiness){
				result = result.add(docLine.pu);
			}
			return result;
		}

		public HashMap<Integer, LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>>> getEnsemblesManagedList() {
			return ensemblesManagedList;
		}

		/**
		 * Number of sets recorded by init, which writeCondition checks against qte_min and
		 * qte_max.
		 */
		public Integer getNbrEnsembleOk() {
			return ensemblesManagedList.size();
		}

		/**
		 * Récupère la quantité d'élement concerné par des ensembles validés
		 */
		public LongSparseArray<Integer> getAllMatchingsLinesForElement(Integer nbrEnsembleOk) {
			// Line id -> total units used across the last nbrEnsembleOk sets, with all groups
			// together.
			LongSparseArray<Integer> elementNbrCorres = new LongSparseArray<>();
			int taillemanaged = ensemblesManagedList.size();
			// The count is capped at the number of stored sets, and a negative count reads no set.
			for(int i=0; i<Math.min(taillemanaged, nbrEnsembleOk); i++){
				// Reads from the newest index downward, so the sets built last, and therefore the
				// lowest-priced, are chosen first. Example: 3 sets and nbrEnsembleOk 2 read sets 2
				// and 1.
				LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> befEnsemble = ensemblesManagedList.get(taillemanaged - 1 - i);
				if(befEnsemble!=null){
					for(int j=0; j<befEnsemble.size(); j++){
						LongSparseArray<Pair<Integer, BigDecimal>> groupe = befEnsemble.valueAt(j);
						if(groupe!=null){
							for(int k=0; k<groupe.size(); k++){
								// Counts for the same line add up over sets and groups; an entry
								// with a null count is skipped.
								Integer qte = elementNbrCorres.get(groupe.keyAt(k));
								if(qte==null) qte = 0;
								Pair<Integer, BigDecimal> pair = groupe.valueAt(k);
								if(pair!=null){
									Integer nbr = pair.first;
									if(nbr!=null) {
										elementNbrCorres.put(groupe.keyAt(k), qte + nbr);
									}
								}
							}
						}
					}
				}
			}
			return elementNbrCorres;
		}

		/**
		 * Pour chaque ensemble retenu, compte la ligne au pu le plus haut (isBest) ou le plus bas
		 */
		public LongSparseArray<Integer> getOneMatchingsLinesForElement(int nbrEnsembleOk, boolean isBest) {
			// Same as the three-argument form with no group filter, so lines from every group
			// compete.
			return getOneMatchingsLinesForElement(nbrEnsembleOk, isBest, null);
		}

		/**
		 * For each of the last nbrEnsembleOk sets, newest first, picks a single line: the highest
		 * unit price when isBest is true, the lowest otherwise. It then adds one to that line's
		 * count. Example: a set holding A@10 and B@8 counts A when isBest is true and B when it is
		 * false.
		 */
		public LongSparseArray<Integer> getOneMatchingsLinesForElement(int nbrEnsembleOk, boolean isBest, Long idGroupe) {
			//idLigne, qté dans ensemble
			LongSparseArray<Integer> elementNbrCorres = new LongSparseArray<>();
			int taillemanaged = ensemblesManagedList.size();
			for(int i=0; i<Math.min(taillemanaged, nbrEnsembleOk); i++){
				LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> befEnsemble = ensemblesManagedList.get(taillemanaged - 1 - i);
				if(befEnsemble!=null){
					BigDecimal montantEnsembleSelected = null;
					Long idLigneSelected = null;
					for(int j=0; j<befEnsemble.size(); j++){
						// A non-null idGroupe limits the choice to that group's lines; a set with
						// no line in that group adds nothing.
						if (idGroupe==null || (idGroupe.equals(befEnsemble.keyAt(j)))) {
							LongSparseArray<Pair<Integer, BigDecimal>> groupe = befEnsemble.valueAt(j);
							if (groupe != null) {
								for (int k = 0; k < groupe.size(); k++) {
									Pair<Integer, BigDecimal> pair = groupe.valueAt(k);
									BigDecimal montantChoisi = pair.second;
									if (montantChoisi != null) {
										// The first priced line seeds the choice. The strict
										// comparisons that follow keep the earliest line on equal
										// prices.
										if (montantEnsembleSelected == null) {
											idLigneSelected = groupe.keyAt(k);
											montantEnsembleSelected = montantChoisi;
										}
										// The choice runs across all the set's groups that pass
										// the filter, not one choice per group.
										if (isBest) {
											if (montantChoisi.compareTo(montantEnsembleSelected) > 0) {
												idLigneSelected = groupe.keyAt(k);
												montantEnsembleSelected = montantChoisi;
											}
										} else {
											if (montantChoisi.compareTo(montantEnsembleSelected) < 0) {
												idLigneSelected = groupe.keyAt(k);
												montantEnsembleSelected = montantChoisi;
											}
										}
									}
								}
							}
						}
					}
					// A set counts at most once, for its chosen line, whatever number of units
					// that line has in the set.
					if(idLigneSelected!=null){
						Integer qte = elementNbrCorres.get(idLigneSelected);
						if(qte==null) qte = 0;
						elementNbrCorres.put(idLigneSelected, qte +1);
					}
				}
			}
			return elementNbrCorres;
		}

		/**
		 * Total value of one set as the sum of unit price times unit count, over all groups and
		 * lines; an unknown set index gives zero. Example: A -> (2, 10) and B -> (1, 8) give 28.
		 */
		public BigDecimal getPriceOfEnsemble(Integer idEnsemble) {
			BigDecimal result = BigDecimal.ZERO;
			LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> ensemble = this.ensemblesManagedList.get(idEnsemble);
			if(ensemble!=null){
				for (int j=0; j<ensemble.size(); j++){
					LongSparseArray<Pair<Integer, BigDecimal>> groupe = ensemble.valueAt(j);
					if(groupe!=null){
						for(int k=0; k<groupe.size(); k++){
							Pair<Integer, BigDecimal> pair = groupe.valueAt(k);
							// Expects every stored pair to hold both a count and a price, as
							// addEnsembleManaged always stores.
							result = result.add(pair.second.multiply(new BigDecimal(pair.first)));
						}
					}
				}
			}
			return result;
		}
	}


	public static class ConditionArticleMontant extends AMConditionsCheck.ConditionAlwaysTrue {
	}

	/**
	 * Stores and checks set conditions whose groups are lists of brand ids; the concrete check is
	 * in ConditionEnsembleMarque.
	 */
	public abstract static class AMConditionsEnsembleMarque extends AMConditionsCheck {

		/**
		 * JSON keys read from the condition, several of which are also column names of SQL_TABLE.
		 */
		public static final String ID_MARQUES = "id_marques";
		public static final String ID_GROUPE = "id_groupe";
		public static final String MARQUE_LISTE = "marque_liste";
		public static final String ID_MARQUE = "id_marque";
		public static final String QTE = "qte";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String AMT_MIN = "amt_min";

		@Override
		public String getSqlTable() { return SQL_TABLE; }
		public static final String SQL_TABLE = "am_conditions_types_ensemble_marques";

		/**
		 * Writes one row per brand id in each group. Each row repeats the condition-wide qte_min,
		 * qte_max and amt_min, plus its group's id and units-per-set. This repetition is what lets
		 * the checks later read these values from any single row of the condition. Example: two
		 * groups of 3 and 2 brands give 5 rows.
		 */
		@Override
		List<ContentValues> getContentValues(long id_condition, JSONObject conditionJson) {
			List<ContentValues> valuesList = new ArrayList<>();
			// -1 is passed as the default so that a negative value can be detected just below and
			// replaced by the older qte key.
			int nbrTaille = GetterUtil.getInt(conditionJson, QTE_MIN, -1);
			int nbrTailleMax = GetterUtil.getInt(conditionJson, QTE_MAX, AMEffetType.MAX_NUMBER);
			int montantTaille = GetterUtil.getInt(conditionJson, AMT_MIN, 0);
			JSONArray ensembleMons = GetterUtil.getJsonArray(conditionJson, MARQUE_LISTE);
			if(nbrTaille<0){
				nbrTaille = GetterUtil.getInt(conditionJson, QTE, 0);
			}
			// A qte_max of 0 means no upper bound and is replaced by AMEffetType.MAX_NUMBER; the
			// same rule is applied again when the value is read back.
			if(nbrTailleMax==0){
				nbrTailleMax = AMEffetType.MAX_NUMBER;
			}

			for(int i=0; i<ensembleMons.length(); i++){
				try {
					JSONObject ens = ensembleMons.getJSONObject(i);
					// A group without its own qte contributes one unit per set.
					int naturaliseQte = GetterUtil.getInt(ens, QTE, 1);
					Long groupeId = GetterUtil.getLong(ens, ID_GROUPE);
					JSONArray marques = GetterUtil.getJsonArray(ens, ID_MARQUES);
					for(int j=0; j<marques.length(); j++){
						long item = marques.getLong(j);
						ContentValues cv = new ContentValues();
						cv.put("id_am_condition", id_condition);
						cv.put(QTE_MIN, nbrTaille);
						cv.put(QTE_MAX, nbrTailleMax);
						cv.put(AMT_MIN, montantTaille);
						cv.put(ID_GROUPE, groupeId);
						cv.put(QTE, naturaliseQte);
						cv.put(ID_MARQUE, item);
						valuesList.add(cv);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return valuesList;
		}
	}

	/**
	 * Checks brand-set conditions against a document and keeps the EnsembleManager built for each
	 * condition that it checked.
	 */
	public static class ConditionEnsembleMarque extends AMConditionsEnsembleMarque implements IConditions.manageEffetEnsembles{

		/**
		 * Cache of condition id -> manager, filled by getNbrEnsembleOk and read by
		 * getManagedEnsemble; a later build for the same id replaces the earlier one.
		 */
		LongSparseArray<EnsembleManager> ensembleManagerLongSparseArray = new LongSparseArray<>();

		/**
		 * Runs in three steps: a per-group quantity test, an all-groups-pass test per condition,
		 * and then a count of sets held against qte_min and qte_max. Only conditions passing all
		 * three stay in ok.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String table_condition, List<Long> listIdAM) {

			StringBuilder queryBuilder = new StringBuilder();
			// For each condition and group, isOk is 1 when the units of document lines whose
			// article has one of the group's brands reach the group's qte; qte is the same on
			// every row of a group, as getContentValues writes it.
			queryBuilder.append("SELECT amc.id_am_condition, amctem." + ID_GROUPE + ", (sum(cc.qte) >= amctem." + QTE + ") as isOk ");
			queryBuilder.append(" FROM am_conditions amc");
			queryBuilder.append(" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type");
			queryBuilder.append(" AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(table_condition));
			queryBuilder.append(" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe");
			queryBuilder.append(" JOIN animations_marketing am ON amcg.id_am = am.id_am");
			queryBuilder.append(" JOIN " + AMConditionsEnsembleMarque.SQL_TABLE + " amctem ON amc.id_am_condition = amctem.id_am_condition");
			queryBuilder.append(" JOIN articles a ON amctem." + ID_MARQUE + " = a.id_marque");
			// Only lines of this document with a positive quantity join, so a group with no such
			// line yields no row at all.
			queryBuilder.append(" JOIN " + document.getContentTableName() + " cc ON cc.id_article = a.id_article AND cc." + document.getKeyName() + " = " + document.getKeyValue() + " AND cc.qte > 0");
			queryBuilder.append(" WHERE am.id_am IN " + SQLUtils.format(listIdAM));
			queryBuilder.append(" GROUP BY amc.id_am_condition, amctem." + ID_GROUPE);

			List<HashMap<String, Object>> res = QueryExecutor.rawSelect(queryBuilder.toString());

			// Builds an SQL expression that is 1 on a condition row when some result above matches
			// its condition id, its group and has isOk 1, and 0 otherwise. Grouped by condition,
			// MIN(...) == 1 therefore demands that every group pass. Example: groups 1 and 2 with
			// isOk 1 and 0 give MIN 0, which is ko.
			StringBuilder min = new StringBuilder("MIN ( 0 ");
			// With no result at all the expression is MIN(0) == 1, which is false, so every
			// condition comes out ko.
			if(!res.isEmpty()){
				for(HashMap<String, Object> item : res){
					min.append(" OR ( ").append(GetterUtil.getLong(item, "id_am_condition")).append(" = amctem.id_am_condition AND ").append(GetterUtil.getLong(item, ID_GROUPE)).append(" = amctem." + ID_GROUPE + " AND ").append(GetterUtil.getInt(item, "isOk")).append("  ) ");
				}
			}
			min.append(" ) == 1 ");

			queryBuilder = new StringBuilder();
			// Yields 'ok' or 'ko' per condition id; endConditionCheck turns these rows into the ok
			// and ko lists.
			queryBuilder.append("SELECT CASE WHEN (" + min.toString() + ") THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition");
			queryBuilder.append(" FROM am_conditions amc");
			queryBuilder.append(" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type");
			queryBuilder.append(" AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(table_condition));
			queryBuilder.append(" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe");
			queryBuilder.append(" JOIN animations_marketing am ON amcg.id_am = am.id_am");
			queryBuilder.append(" JOIN " + AMConditionsEnsembleMarque.SQL_TABLE + " amctem ON amc.id_am_condition = amctem.id_am_condition");
			queryBuilder.append(" WHERE am.id_am IN " + SQLUtils.format(listIdAM));
			queryBuilder.append(" GROUP BY amc.id_am_condition");

			CheckActiveAMProcess.ConditionResult conditionResult = CheckActiveAMProcess.endConditionCheck(queryBuilder.toString());

			// listKO is the same list object as conditionResult.ko, so rejected ids are added to
			// it directly; ok is replaced by the filtered list.
			if(conditionResult!=null){
				List<Long> listOK = conditionResult.ok;
				List<Long> goodoptions = new ArrayList<>();
				List<Long> listKO = conditionResult.ko;
				for(Long idCondition : listOK){
					String queryList = "SELECT amctec." + QTE_MIN + ", amctec." + QTE_MAX + " FROM " + AMConditionsEnsembleMarque.SQL_TABLE + " amctec " +
							"WHERE " + idCondition + " = amctec.id_am_condition";
					// res still holds rows here and is then replaced by the bounds row; when it is
					// empty, the condition goes to ko without its sets being counted.
					if(res.size()>0){
						res = QueryExecutor.rawSelect(queryList + " LIMIT 1");
						// Any row of the condition holds the same qte_min and qte_max, so LIMIT 1
						// is enough; a stored 0 for the maximum again means MAX_NUMBER.
						int nbrTaille = GetterUtil.getInt(GetterUtil.getFloat(res.get(0), QTE_MIN, 0.0F));
						int nbrTailleMAx = GetterUtil.getInt(GetterUtil.getFloat(res.get(0), QTE_MAX, 0.0F));
						if(nbrTailleMAx==0){
							nbrTailleMAx = AMEffetType.MAX_NUMBER;
						}

						// This call also builds and caches the condition's manager as a side
						// effect.
						Integer nbrEns = getNbrEnsembleOk(document, idCondition);

						// Both bounds are inclusive. Example: qte_min 2 and qte_max 3 accept 2 or
						// 3 sets, and reject 1 or 4.
						if(nbrEns>= nbrTaille && nbrEns<=nbrTailleMAx){
							goodoptions.add(idCondition);
						} else {
							listKO.add(idCondition);
						}
					} else {
						listKO.add(idCondition);
					}

				}
				conditionResult.ko = listKO;
				conditionResult.ok = goodoptions;
			}

			return conditionResult;
		}

		/**
		 * Counts complete sets for one condition from the document's matching lines and caches the
		 * manager that formed them; it returns 0 and caches nothing when no line matches.
		 */
		private Integer getNbrEnsembleOk(LMDocument document, Long id_AMCondition) {

			// sur un seul article on peux avoir plusieures lignes de détail
			//donc sur l'id vente_contenu à plusieures qté
			StringBuilder queryBuilder = new StringBuilder();
			// sumQte adds the positive quantities of all detail rows sharing this content key in
			// the document, so one content line with several detail rows counts all its units.
			queryBuilder.append("SELECT cc." + document.getContentKeyName() + ", cc.pu_ttc, (SELECT sum(c2.qte) FROM " + document.getContentTableName() + " c2 WHERE c2." + document.getContentKeyName() + " = cc." + document.getContentKeyName() + " AND c2." + document.getKeyName() + " = " + document.getKeyValue() + " AND c2.qte > 0) as sumQte, amctem." + ID_GROUPE +", amctem." + QTE + ", amctem." + AMT_MIN);
			queryBuilder.append(" FROM " + document.getContentTableName() + " as cc ");
			queryBuilder.append(" JOIN " + AMConditionsEnsembleMarque.SQL_TABLE + " amctem ON " + id_AMCondition + " = amctem.id_am_condition");
			queryBuilder.append(" JOIN articles a ON amctem." + ID_MARQUE + " = a.id_marque");
			queryBuilder.append(" WHERE cc." + document.getKeyName() + " = " + document.getKeyValue() + " AND cc.qte > 0");
			queryBuilder.append(" AND a.id_article = cc.id_article");
			// Grouping by content key leaves one row per content line, so each line is placed in a
			// single group even if its brand appears in several.
			queryBuilder.append(" GROUP BY cc." + document.getContentKeyName()); // important pour que ça fonctionne
			// Rows come grouped and highest price first, although getEnsembleList re-sorts the
			// units anyway.
			queryBuilder.append(" ORDER BY amctem." + ID_GROUPE + ", cc.pu_ttc DESC");

			List<HashMap<String, Object>> res = QueryExecutor.rawSelect(queryBuilder.toString());
			if(res.size()>0){
				List<EnsembleFormater> ensembleFormaterList = getEnsembleList(res, document);
				// amt_min is the same on every row of a condition, so the first row supplies it.
				BigDecimal montantTaille = GetterUtil.getBigDecimal(res.get(0), AMT_MIN, BigDecimal.ZERO);
				EnsembleManager ensembleManager = new EnsembleManager();
				ensembleManager.init(ensembleFormaterList, montantTaille);
				// Cached before returning so getManagedEnsemble can reuse this manager without
				// querying again.
				ensembleManagerLongSparseArray.put(id_AMCondition, ensembleManager);
				return ensembleManager.getNbrEnsembleOk();
			} else {
				return 0;
			}
		}

		private List<EnsembleFormater> getEnsembleList(List<HashMap<String, Object>> res, LMDocument document) {

			List<EnsembleFormater> ensembleFormaterList = new ArrayList<>();
			if (res.size() > 0) {

				// composition
				for (HashMap<String, Object> ligne : res) {
					Long groupe = GetterUtil.getLong(ligne, ID_GROUPE);
					int qte = GetterUtil.getInt(GetterUtil.getFloat(ligne, QTE, 0.0F));
					long idVenteContent = GetterUtil.getLong(ligne, document.getContentKeyName());
					BigDecimal pu = GetterUtil.getBigDecimal(ligne, "pu_ttc", BigDecimal.ZERO);
					int qteVenteContent = GetterUtil.getInt(ligne, "sumQte");

					// A formater is built for every row; when the group already exists it is
					// dropped and only its line is merged.
					EnsembleFormater ensembleFormater = new EnsembleFormater(groupe, qte, idVenteContent, pu, qteVenteContent);
					boolean found = false;
					// Linear scan over the groups seen so far; the group's qte is taken from its
					// first row.
					for (EnsembleFormater oldFormater : ensembleFormaterList) {
						if (ensembleFormater.isSameIdGroupeThan(oldFormater)) {
							oldFormater.addDocLine(idVenteContent, pu, qteVenteContent);
							found = true;
							break;
						}
					}
					if (!found) {
						ensembleFormaterList.add(ensembleFormater);
					}


				}
				// tri du plus grand au plus petit
				ensembleFormaterList = EnsembleFormater.sort(ensembleFormaterList);
			}
			return ensembleFormaterList;
		}

		/**
		 * Returns the cached manager for the condition, building it from the document if it is
		 * missing; the result can still be null when no document line matches.
		 */
		@Override
		public EnsembleManager getManagedEnsemble(LMDocument document, Long id_AMCondition) {

			// Managers built earlier, for example during writeCondition, are reused even for a
			// different document passed in.
			EnsembleManager ensembleManager = ensembleManagerLongSparseArray.get(id_AMCondition);
			if(ensembleManager==null){
				getNbrEnsembleOk(document, id_AMCondition);
			}

			return ensembleManagerLongSparseArray.get(id_AMCondition);
		}
	}



	//AMConditionsEnsembleCategorie
	public abstract static class AMConditionsEnsembleCategorie extends AMConditionsCheck {

		/**
		 * Same keys as the brand variant, but with category ids in place of brand ids.
		 */
		public static final String ID_CATEGORIES = "id_categories";
		public static final String ID_GROUPE = "id_groupe";
		public static final String CATEGORIE_LISTE = "categorie_liste";
		public static final String ID_CATEGORIE = "id_categorie";
		public static final String QTE = "qte";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String AMT_MIN = "amt_min";

		@Override
		public String getSqlTable() { return SQL_TABLE; }
		public static final String SQL_TABLE = "am_conditions_types_ensemble_categories";

		/**
		 * Same row layout and defaults as the brand variant: one row per category id in each
		 * group, with the condition-wide bounds and amt_min repeated on every row.
		 */
		@Override
		List<ContentValues> getContentValues(long id_condition, JSONObject conditionJson) {
			List<ContentValues> valuesList = new ArrayList<>();
			int nbrTaille = GetterUtil.getInt(conditionJson, QTE_MIN, -1);
			int nbrTailleMax = GetterUtil.getInt(conditionJson, QTE_MAX, AMEffetType.MAX_NUMBER);
			int montantTaille = GetterUtil.getInt(conditionJson, AMT_MIN, 0);

			JSONArray ensembleCaegs = GetterUtil.getJsonArray(conditionJson, CATEGORIE_LISTE);
			if(nbrTaille<0){
				nbrTaille = GetterUtil.getInt(conditionJson, QTE, 0);
			}
			if(nbrTailleMax==0){
				nbrTailleMax = AMEffetType.MAX_NUMBER;
			}

			for(int i=0; i<ensembleCaegs.length(); i++){
				try {
					JSONObject ens = ensembleCaegs.getJSONObject(i);
					int naturaliseQte = GetterUtil.getInt(ens, QTE, 1);
					Long idgroupe = GetterUtil.getLong(ens, ID_GROUPE);
					JSONArray categ = GetterUtil.getJsonArray(ens, ID_CATEGORIES);
					for(int j=0; j<categ.length(); j++){
						long item = categ.getLong(j);
						ContentValues cv = new ContentValues();
						cv.put("id_am_condition", id_condition);
						cv.put(QTE_MIN, nbrTaille);
						cv.put(QTE_MAX, nbrTailleMax);
						cv.put(AMT_MIN, montantTaille);
						cv.put(ID_GROUPE, idgroupe);
						cv.put(QTE, naturaliseQte);
						cv.put(ID_CATEGORIE, item);
						valuesList.add(cv);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return valuesList;
		}

	}

	/**
	 * Category version of the set check: document lines match through their recorded
	 * article-category attribute in am_vente_contenu.
	 */
	public static class ConditionEnsembleCategorie extends AMConditionsEnsembleCategorie implements IConditions.manageEffetEnsembles{

		/**
		 * Cache of condition id -> manager, filled by getNbrEnsembleOk and read by
		 * getManagedEnsemble.
		 */
		LongSparseArray<EnsembleManager> ensembleManagerLongSparseArray = new LongSparseArray<>();
		/**
		 * Follows the same three steps as the brand variant, but the bounds are read for every ok
		 * condition without first testing the earlier result.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String table_condition, List<Long> listIdAM) {

			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT amc.id_am_condition, amctec." + ID_GROUPE + ", (sum(cc.qte) >= amctec." + QTE + ") as isOk ");
			queryBuilder.append(" FROM am_conditions amc");
			queryBuilder.append(" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type");
			queryBuilder.append(" AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(table_condition));
			queryBuilder.append(" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe");
			queryBuilder.append(" JOIN animations_marketing am ON amcg.id_am = am.id_am");
			queryBuilder.append(" JOIN " + AMConditionsEnsembleCategorie.SQL_TABLE + " amctec ON amc.id_am_condition = amctec.id_am_condition");
			queryBuilder.append(" JOIN " + document.getContentTableName() + " cc ON cc." + document.getKeyName() + " = " + document.getKeyValue() + " AND cc.qte > 0");
			// A line belongs to a category group when am_vente_contenu stores an ART_CATEG
			// attribute for it whose value equals the group's category id.
			queryBuilder.append(" JOIN am_vente_contenu amdc ON amctec." + ID_CATEGORIE + " = amdc.valeur AND amdc.attribut = " + SQLUtils.sqlEscapeString(AMDoc.Attribut.ART_CATEG.toString()) + " AND amdc.id_vente_contenu = cc." + document.getContentKeyName());
			queryBuilder.append(" WHERE am.id_am IN " + SQLUtils.format(listIdAM));
			queryBuilder.append(" GROUP BY amc.id_am_condition, amctec." + ID_GROUPE);

			List<HashMap<String, Object>> res = QueryExecutor.rawSelect(queryBuilder.toString());

			StringBuilder min = new StringBuilder("MIN ( 0 ");
			if(!res.isEmpty()){
				for(HashMap<String, Object> item : res){
					min.append(" OR ( ").append(GetterUtil.getLong(item, "id_am_condition")).append(" = amctec.id_am_condition AND ").append(GetterUtil.getLong(item, ID_GROUPE)).append(" = amctec." + ID_GROUPE + " AND ").append(GetterUtil.getInt(item, "isOk")).append("  ) ");
				}
			}
			min.append(" ) == 1 ");

			queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT CASE WHEN (" + min.toString() + ") THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition");
			queryBuilder.append(" FROM am_conditions amc");
			queryBuilder.append(" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type");
			queryBuilder.append(" AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(table_condition));
			queryBuilder.append(" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe");
			queryBuilder.append(" JOIN animations_marketing am ON amcg.id_am = am.id_am");
			queryBuilder.append(" JOIN " + AMConditionsEnsembleCategorie.SQL_TABLE + " amctec ON amc.id_am_condition = amctec.id_am_condition");
			queryBuilder.append(" WHERE am.id_am IN " + SQLUtils.format(listIdAM));
			queryBuilder.append(" GROUP BY amc.id_am_condition");

			CheckActiveAMProcess.ConditionResult conditionResult = CheckActiveAMProcess.endConditionCheck(queryBuilder.toString());

			if(conditionResult!=null){
				List<Long> listOK = conditionResult.ok;
				List<Long> goodoptions = new ArrayList<>();
				List<Long> listKO = conditionResult.ko;
				for(Long idCondition : listOK){
					String queryList = "SELECT amctec." + QTE_MIN + ", amctec." + QTE_MAX + " FROM " + AMConditionsEnsembleCategorie.SQL_TABLE + " amctec " +
							"WHERE " + idCondition + " = amctec.id_am_condition";
					// res.get(0) expects every ok condition to have at least one row in the
					// category table.
					res = QueryExecutor.rawSelect(queryList + " LIMIT 1");
					int nbrTaille = GetterUtil.getInt(GetterUtil.getFloat(res.get(0), QTE_MIN, 0.0F));
					int nbrTailleMAx = GetterUtil.getInt(GetterUtil.getFloat(res.get(0), QTE_MAX, 0.0F));
					if(nbrTailleMAx==0){
						nbrTailleMAx = AMEffetType.MAX_NUMBER;
					}

					Integer nbrEns = getNbrEnsembleOk(document, idCondition);
					if(nbrEns>= nbrTaille && nbrEns<=nbrTailleMAx){
						goodoptions.add(idCondition);
					} else {
						listKO.add(idCondition);
					}
				}
				conditionResult.ko = listKO;
				conditionResult.ok = goodoptions;
			}
			return conditionResult;

		}

		/**
		 * Same counting as the brand variant, with category matching through am_vente_contenu; it
		 * returns 0 and caches nothing when no line matches.
		 */
		private Integer getNbrEnsembleOk(LMDocument document, Long id_AMCondition) {

			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT cc." + document.getContentKeyName() + ", cc.pu_ttc, (SELECT sum(c2.qte) FROM " + document.getContentTableName() + " c2 WHERE c2." + document.getContentKeyName() + " = cc." + document.getContentKeyName() + " AND c2." + document.getKeyName() + " = " + document.getKeyValue() + " AND c2.qte > 0) as sumQte, amctec." + ID_GROUPE +", amctec." + QTE +", amctec." + QTE_MIN +", amctec." + QTE_MAX +", amctec." + AMT_MIN );
			queryBuilder.append(" FROM " + document.getContentTableName() + " as cc ");
			queryBuilder.append(" JOIN " + AMConditionsEnsembleCategorie.SQL_TABLE + " amctec ON " + id_AMCondition + " = amctec.id_am_condition");
			queryBuilder.append(" JOIN am_vente_contenu amdc ON amctec." + ID_CATEGORIE + " = amdc.valeur AND amdc.attribut = " + SQLUtils.sqlEscapeString(AMDoc.Attribut.ART_CATEG.toString()) + " AND amdc.id_vente_contenu = cc." + document.getContentKeyName());
			queryBuilder.append(" WHERE cc." + document.getKeyName() + " = " + document.getKeyValue() + " AND cc.qte > 0");
			// One row per content line, so a line matching categories in several groups is placed
			// in a single group.
			queryBuilder.append(" GROUP BY cc." + document.getContentKeyName());
			queryBuilder.append(" ORDER BY amctec." + ID_GROUPE + ", cc.pu_ttc DESC");

			List<HashMap<String, Object>> res = QueryExecutor.rawSelect(queryBuilder.toString());
			if(res.size()>0){
				List<EnsembleFormater> ensembleFormaterList = getEnsembleList(res, document);
				BigDecimal montantTaille = GetterUtil.getBigDecimal(res.get(0), AMT_MIN, BigDecimal.ZERO);
				EnsembleManager ensembleManager = new EnsembleManager();
				ensembleManager.init(ensembleFormaterList, montantTaille);
				ensembleManagerLongSparseArray.put(id_AMCondition, ensembleManager);
				return ensembleManager.getNbrEnsembleOk();
			} else {
				return 0;
			}
		}

		/**
		 * Same grouping and sorting as the brand variant: one formater per group, units highest
		 * price first, formaters largest first.
		 */
		private List<EnsembleFormater> getEnsembleList(List<HashMap<String, Object>> res, LMDocument document) {
			List<EnsembleFormater> ensembleFormaterList = new ArrayList<>();
			if(res.size()>0){

				// composition
				for(HashMap<String, Object> ligne : res){
					Long groupe = GetterUtil.getLong(ligne, ID_GROUPE);
					int qte = GetterUtil.getInt(GetterUtil.getFloat(ligne, QTE, 0.0F));
					long idVenteContent = GetterUtil.getLong(ligne, document.getContentKeyName());
					BigDecimal pu = GetterUtil.getBigDecimal(ligne, "pu_ttc", BigDecimal.ZERO);
					int qteVenteContent = GetterUtil.getInt(ligne, "sumQte");

					EnsembleFormater ensembleFormater = new EnsembleFormater(groupe, qte, idVenteContent, pu, qteVenteContent);
					boolean found = false;
					for(EnsembleFormater oldFormater : ensembleFormaterList){
						if(ensembleFormater.isSameIdGroupeThan(oldFormater)){
							oldFormater.addDocLine(idVenteContent, pu, qteVenteContent);
							found = true;
							break;
						}
					}
					if(!found ){
						ensembleFormaterList.add(ensembleFormater);
					}
				}
				// tri du plus grand au plus petit
				ensembleFormaterList = EnsembleFormater.sort(ensembleFormaterList);
			}
			return ensembleFormaterList;
		}

		/**
		 * Returns the cached manager or builds it; null when the document has no matching line.
		 */
		@Override
		public EnsembleManager getManagedEnsemble(LMDocument document, Long id_AMCondition) {
			EnsembleManager ensembleManager = ensembleManagerLongSparseArray.get(id_AMCondition);
			if(ensembleManager==null){
				getNbrEnsembleOk(document, id_AMCondition);
			}
			return ensembleManagerLongSparseArray.get(id_AMCondition);
		}

	}


	/**
	 * Stores set conditions whose groups are lists of article ids, matched directly against the
	 * document lines' id_article.
	 */
	public abstract static class AMConditionsEnsembleArticle extends AMConditionsCheck {

		public static final String ID_ARTICLES = "id_articles";
		public static final String ID_GROUPE = "id_groupe";
		public static final String ARTICLE_LISTE = "article_liste";
		public static final String ID_ARTICLE = "id_article";
		public static final String QTE = "qte";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String AMT_MIN = "amt_min";

		@Override
		public String getSqlTable() { return SQL_TABLE; }
		public static final String SQL_TABLE = "am_conditions_types_ensemble_articles";

		/**
		 * Same row layout and defaults as the other variants: one row per article id in each
		 * group.
		 */
		@Override
		List<ContentValues> getContentValues(long id_condition, JSONObject conditionJson) {
			List<ContentValues> valuesList = new ArrayList<>();
			int nbrTaille = GetterUtil.getInt(conditionJson, QTE_MIN, -1);
			int nbrTailleMax = GetterUtil.getInt(conditionJson, QTE_MAX, AMEffetType.MAX_NUMBER);
			int montantTaille = GetterUtil.getInt(conditionJson, AMT_MIN, 0);
			JSONArray ensembles = GetterUtil.getJsonArray(conditionJson, ARTICLE_LISTE);
			if(nbrTaille<0){
				nbrTaille = GetterUtil.getInt(conditionJson, QTE, 0);
			}
			if(nbrTailleMax==0){
				nbrTailleMax = AMEffetType.MAX_NUMBER;
			}

			for(int i=0; i<ensembles.length(); i++){
				try {
					JSONObject ens = ensembles.getJSONObject(i);
					int naturaliseQte = GetterUtil.getInt(ens, QTE, 1);
					Long groupeId = GetterUtil.getLong(ens, ID_GROUPE);
					JSONArray articles = GetterUtil.getJsonArray(ens, ID_ARTICLES);
					for(int j=0; j<articles.length(); j++){
						long item = articles.getLong(j);
						ContentValues cv = new ContentValues();
						cv.put("id_am_condition", id_condition);
						cv.put(QTE_MIN, nbrTaille);
						cv.put(QTE_MAX, nbrTailleMax);
						cv.put(AMT_MIN, montantTaille);
						cv.put(ID_GROUPE, groupeId);
						cv.put(QTE, naturaliseQte);
						cv.put(ID_ARTICLE, item);
						valuesList.add(cv);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return valuesList;
		}
	}

	// Condition sur les qte de plusieurs articles
	public static class ConditionEnsembleArticle extends AMConditionsEnsembleArticle implements IConditions.manageEffetEnsembles{

		/**
		 * Cache of condition id -> manager; unlike the other variants, entries of rejected
		 * conditions are removed.
		 */
		LongSparseArray<EnsembleManager> ensembleManagerLongSparseArray = new LongSparseArray<>();
		/**
		 * Same three steps as the other variants, with document lines joined straight on their
		 * article id.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String table_condition, List<Long> listIdAM) {

			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT amc.id_am_condition, amctea." + ID_GROUPE + ", (sum(cc.qte) >= amctea." + QTE + ") as isOk ");
			queryBuilder.append(" FROM am_conditions amc");
			queryBuilder.append(" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type");
			queryBuilder.append(" AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(table_condition));
			queryBuilder.append(" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe");
			queryBuilder.append(" JOIN animations_marketing am ON amcg.id_am = am.id_am");
			queryBuilder.append(" JOIN " + document.getContentTableName() + " cc ON cc." + document.getKeyName() + " = " + document.getKeyValue() + " AND cc.qte > 0");
			// An article listed in several groups joins once per group, so its units are counted
			// in each of those groups' isOk tests.
			queryBuilder.append(" JOIN " + AMConditionsEnsembleArticle.SQL_TABLE + " amctea ON amc.id_am_condition = amctea.id_am_condition AND amctea." + ID_ARTICLE + " = " + "cc.id_article");
			queryBuilder.append(" WHERE am.id_am IN " + SQLUtils.format(listIdAM));
			queryBuilder.append(" GROUP BY amc.id_am_condition, amctea." + ID_GROUPE);

			List<HashMap<String, Object>> res = QueryExecutor.rawSelect(queryBuilder.toString());

			StringBuilder min = new StringBuilder("MIN ( 0 ");
			if(!res.isEmpty()){
				for(HashMap<String, Object> item : res){
					min.append(" OR ( ").append(GetterUtil.getLong(item, "id_am_condition")).append(" = amctea.id_am_condition AND ").append(GetterUtil.getLong(item, ID_GROUPE)).append(" = amctea." + ID_GROUPE + " AND ").append(GetterUtil.getInt(item, "isOk")).append("  ) ");
				}
			}
			min.append(" ) == 1 ");

			queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT CASE WHEN (" + min.toString() + ") THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition");
			queryBuilder.append(" FROM am_conditions amc");
			queryBuilder.append(" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type");
			queryBuilder.append(" AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(table_condition));
			queryBuilder.append(" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe");
			queryBuilder.append(" JOIN animations_marketing am ON amcg.id_am = am.id_am");
			queryBuilder.append(" JOIN " + AMConditionsEnsembleArticle.SQL_TABLE + " amctea ON amc.id_am_condition = amctea.id_am_condition");
			queryBuilder.append(" WHERE am.id_am IN " + SQLUtils.format(listIdAM));
			queryBuilder.append(" GROUP BY amc.id_am_condition");

			CheckActiveAMProcess.ConditionResult conditionResult = CheckActiveAMProcess.endConditionCheck(queryBuilder.toString());

			if(conditionResult!=null){
				List<Long> listOK = conditionResult.ok;
				List<Long> goodoptions = new ArrayList<>();
				List<Long> listKO = conditionResult.ko;
				for(Long idCondition : listOK){
					String queryList = "SELECT amctec." + QTE_MIN + ", amctec." + QTE_MAX + " FROM " + AMConditionsEnsembleArticle.SQL_TABLE + " amctec " +
							"WHERE " + idCondition + " = amctec.id_am_condition";
					// res.get(0) expects every ok condition to have at least one row in the
					// article table.
					res = QueryExecutor.rawSelect(queryList + " LIMIT 1");
					int nbrTaille = GetterUtil.getInt(GetterUtil.getFloat(res.get(0), QTE_MIN, 0.0F));
					int nbrTailleMAx = GetterUtil.getInt(GetterUtil.getFloat(res.get(0), QTE_MAX, 0.0F));
					if(nbrTailleMAx==0){
						nbrTailleMAx = AMEffetType.MAX_NUMBER;
					}

					// Builds and caches the condition's manager before the bounds are tested.
					int nbrEns = getNbrEnsembleOk(document, idCondition);
					if(nbrEns>= nbrTaille && nbrEns<=nbrTailleMAx){
						goodoptions.add(idCondition);
					} else {
						listKO.add(idCondition);
						// Dropping the manager of a rejected condition means a later
						// getManagedEnsemble rebuilds it from the document it is given.
						ensembleManagerLongSparseArray.remove(idCondition);
					}
				}
				conditionResult.ko = listKO;
				conditionResult.ok = goodoptions;
			}
			return conditionResult;

		}

		/**
		 * Same counting as the other variants, matching lines whose id_article is listed for the
		 * condition; it returns 0 and caches nothing when no line matches.
		 */
		private int getNbrEnsembleOk(LMDocument document, Long id_AMCondition) {

			// sur un seul article on peux avoir plusieures lignes de détail
			//donc sur l'id vente_contenu à plusieures qté
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT cc." + document.getContentKeyName() + ", cc.pu_ttc, (SELECT sum(c2.qte) FROM " + document.getContentTableName() + " c2 WHERE c2." + document.getContentKeyName() + " = cc." + document.getContentKeyName() + " AND c2." + document.getKeyName() + " = " + document.getKeyValue() + " AND c2.qte > 0) as sumQte, amctea." + ID_GROUPE +", amctea." + QTE + ", amctea." + AMT_MIN);
			queryBuilder.append(" FROM " + document.getContentTableName() + " as cc ");
			// Joining on both the condition id and the article id keeps only lines of articles
			// listed in this condition's groups.
			queryBuilder.append(" JOIN " + AMConditionsEnsembleArticle.SQL_TABLE + " amctea ON " + id_AMCondition + " = amctea.id_am_condition AND amctea." + ID_ARTICLE + " = " + "cc.id_article");
			queryBuilder.append(" WHERE cc." + document.getKeyName() + " = " + document.getKeyValue() + " AND cc.qte > 0");
			queryBuilder.append(" GROUP BY cc." + document.getContentKeyName());
			queryBuilder.append(" ORDER BY amctea." + ID_GROUPE + ", cc.pu_ttc DESC");

			List<HashMap<String, Object>> res = QueryExecutor.rawSelect(queryBuilder.toString());
			if(res.size()>0){
				List<EnsembleFormater> ensembleFormaterList = getEnsembleList(res, document);
				BigDecimal montantTaille = GetterUtil.getBigDecimal(res.get(0), AMT_MIN, BigDecimal.ZERO);
				EnsembleManager ensembleManager = new EnsembleManager();
				ensembleManager.init(ensembleFormaterList, montantTaille);
				ensembleManagerLongSparseArray.put(id_AMCondition, ensembleManager);
				return ensembleManager.getNbrEnsembleOk();
			} else {
				return 0;
			}
		}

		/**
		 * Same grouping and sorting as the other variants: one formater per group, units highest
		 * price first, formaters largest first.
		 */
		private List<EnsembleFormater> getEnsembleList(List<HashMap<String, Object>> res, LMDocument document) {
			List<EnsembleFormater> ensembleFormaterList = new ArrayList<>();
			if(res.size()>0){

				// composition
				for(HashMap<String, Object> ligne : res){
					Long groupe = GetterUtil.getLong(ligne, ID_GROUPE);
					int qte = GetterUtil.getInt(GetterUtil.getFloat(ligne, QTE, 0.0F));
					long idVenteContent = GetterUtil.getLong(ligne, document.getContentKeyName());
					BigDecimal pu = GetterUtil.getBigDecimal(ligne, "pu_ttc", BigDecimal.ZERO);
					int qteVenteContent = GetterUtil.getInt(ligne, "sumQte");

					EnsembleFormater ensembleFormater = new EnsembleFormater(groupe, qte, idVenteContent, pu, qteVenteContent);
					boolean found = false;
					for(EnsembleFormater oldFormater : ensembleFormaterList){
						if(ensembleFormater.isSameIdGroupeThan(oldFormater)){
							oldFormater.addDocLine(idVenteContent, pu, qteVenteContent);
							found = true;
							break;
						}
					}
					if(!found ){
						ensembleFormaterList.add(ensembleFormater);
					}
				}
				// tri du plus grand au plus petit
				ensembleFormaterList = EnsembleFormater.sort(ensembleFormaterList);
			}
			return ensembleFormaterList;
		}

		/**
		 * Returns the cached manager, rebuilding it when writeCondition removed it or never built
		 * it; null when no document line matches.
		 */
		@Override
		public EnsembleManager getManagedEnsemble(LMDocument document, Long id_AMCondition) {
			EnsembleManager ensembleManager = ensembleManagerLongSparseArray.get(id_AMCondition);
			if(ensembleManager==null){
				getNbrEnsembleOk(document, id_AMCondition);
			}
			return ensembleManagerLongSparseArray.get(id_AMCondition);
		}
	}

}
