/*
 * Condition checks for marketing animations that test a document's lines by article, category,
 * characteristic, personalised option, promotion, internal reference, line amount or brand. Each
 * check turns a JSON condition into rows for its own condition table through getContentValues,
 * with one row per listed value and the same quantity bounds on each row. It then builds SQL that
 * yields 'ok' or 'ko' per id_am_condition for the given animation ids; the result goes to
 * CheckActiveAMProcess.endConditionCheck or is assembled by the base class from getConditionIn,
 * getRequestIn and getRequestOut. getMatchinLineIds then lists the content-line keys the condition
 * covers. In the code below, only lines with qte > 0 count, and a qte_max of 0 means no upper
 * bound, replaced by AMEffetType.MAX_NUMBER.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every condition type is a static nested class so callers refer to
 * them through this class.
 */
public class ConditionsCheckArticles {

	/**
	 * Shared base for conditions on explicit article ids kept in am_conditions_types_articles; it
	 * supplies the table and the JSON-to-row conversion, while subclasses supply the SQL check and
	 * the line matching.
	 */
	public abstract static class AMConditionsArticle extends AMConditionsCheck {
		public static final String SQL_TABLE = "am_conditions_types_articles";

		public static final String ID_ARTICLE = "id_article";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String QTE = "qte";

		@Override
		public String getSqlTable() {
			return SQL_TABLE;
		}

		/**
		 * Builds one row per element of the JSON "id_article" array, each with the same qte_min
		 * and qte_max; for example {"id_article":[5,9],"qte_min":2,"qte_max":0} gives rows (5, 2,
		 * MAX_NUMBER) and (9, 2, MAX_NUMBER).
		 */
		@Override
		List<ContentValues> getContentValues(long idCondition, JSONObject jsonCondition){
			List<ContentValues> list = new ArrayList<>();

			JSONArray products = GetterUtil.getJsonArray(jsonCondition, ID_ARTICLE);
			// -1 is passed as the default, so a missing or negative qte_min can be told apart from
			// an explicit 0.
			int qte_min = GetterUtil.getInt(jsonCondition, QTE_MIN, -1);
			int qte_max = GetterUtil.getInt(jsonCondition, QTE_MAX, AMEffetType.MAX_NUMBER);

			// When qte_min is negative, the "qte" key is used instead, and 0 is used if that key
			// is also absent.
			if(qte_min < 0){
				qte_min = GetterUtil.getInt(jsonCondition, QTE, 0);
			}
			// A stored maximum of 0 is turned into MAX_NUMBER, which matches the CASE WHEN qte_max
			// = 0 rule used by the SQL checks.
			if(qte_max == 0){
				qte_max = AMEffetType.MAX_NUMBER;
			}

			// Each element is converted on its own; if one element throws JSONException, it is
			// printed and skipped, and the rest still yield rows.
			for(int i = 0; i < products.length(); i++){
				try {
					ContentValues values = new ContentValues();
					// Links the row to its parent condition; every check query joins on this
					// column.
					values.put("id_am_condition", idCondition);
					values.put(ID_ARTICLE, GetterUtil.getLong(products.get(i)));
					values.put(QTE_MIN, qte_min);
					values.put(QTE_MAX, qte_max);

					list.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

	}

	/**
	 * Passes when the total quantity, summed over all positive document lines, of the articles
	 * listed in the condition lies within the condition's bounds.
	 */
	public static class ConditionArticle extends AMConditionsArticle implements IConditions.effectOnLines {

		/**
		 * Two queries are run. The first reads the summed quantity per article from the document,
		 * and those sums are inlined as literals into a CASE chain so that the second query,
		 * grouped per condition, adds up the quantities of the condition's articles. Example: the
		 * document has article 5 with qty 3 and article 9 with qty 1, and the condition lists 5
		 * and 7 with qte_min 2. The row for 5 adds 3 and the row for 7 adds 0, so the sum is 3,
		 * which lies between 2 and MAX_NUMBER, giving 'ok'.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vContent, String version, List<Long> idsAM) {
			String request_sum = "select id_article, SUM(qte) as sum FROM "+vContent.getContentTableName();
			request_sum+=" WHERE "+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request_sum+=" AND qte > 0";
			request_sum+=" GROUP BY id_article";

			List<HashMap<String, Object>> res_sum = QueryExecutor.rawSelect(request_sum);
			// Starting at 0 keeps the SQL valid when the document has no positive lines; every
			// condition then sums to 0 and passes only if its qte_min allows 0.
			String cases = " SUM ( 0 ";
			if( !res_sum.isEmpty() ){

				for(HashMap res : res_sum){
					// A document article contributes its quantity only on the amcta row carrying
					// the same id_article, so articles outside the condition add nothing.
					cases+=" + ( CASE amcta.id_article WHEN "+GetterUtil.getLong(res, ID_ARTICLE)+" THEN "+GetterUtil.getInt(res, "sum")+" ELSE 0 END ) ";
				}
			}
			cases+=" ) ";

			// The maximum of 0 is mapped to MAX_NUMBER inside SQL as well, so rows stored with 0
			// still behave as unbounded.
			String condition_in = " ( "+cases+" BETWEEN amcta.qte_min AND CASE WHEN amcta.qte_max = 0 THEN "+ AMEffetType.MAX_NUMBER+" ELSE amcta.qte_max END)";

			// The result column holds the quoted literal 'ok' or 'ko', built with
			// DatabaseUtils.sqlEscapeString.
			String request_in = "SELECT CASE WHEN "+condition_in+" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_in+=" FROM am_conditions amc";
			// Restricts evaluation to conditions whose type reference equals the version string
			// passed in.
			request_in+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_in+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_in+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_in+=" JOIN am_conditions_types_articles amcta ON amc.id_am_condition = amcta.id_am_condition";
			// List.toString gives text such as "[1, 2]", which becomes "(1, 2)" for the IN clause.
			request_in+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");
			// Grouping gives one result row per condition and makes the SUM run over that
			// condition's article rows.
			request_in+=" GROUP BY amc.id_am_condition";

			return CheckActiveAMProcess.endConditionCheck(request_in);
		}

		/**
		 * Recomputes in Java what writeCondition checks. If the summed quantity of the condition's
		 * articles is within bounds, it returns the keys of all positive lines for those articles;
		 * otherwise it returns an empty list, so no line is matched.
		 */
		@Override
		public List<Long> getMatchinLineIds(LMDocument vContent, long id_am_condition) {

			String request_sum = "SELECT SUM(cc.qte) FROM "+vContent.getContentTableName()+" cc";
			request_sum+=" JOIN am_conditions_types_articles amcta ON cc.id_article = amcta.id_article";
			request_sum+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request_sum+=" AND cc.qte > 0";
			request_sum+=" AND amcta.id_am_condition = "+id_am_condition;

			int sum = GetterUtil.getInt(QueryExecutor.rawSelectValue(request_sum));

			//Récupération des valeurs min et max de la condition
			int qte_min = GetterUtil.getInt(QueryExecutor.rawSelectFloat("SELECT amcta.qte_min FROM "+SQL_TABLE+" amcta "+" WHERE  amcta.id_am_condition = "+id_am_condition+" LIMIT 1"));
			// Both bounds come from the first row of the condition only (LIMIT 1), which assumes
			// every row carries the same bounds, as getContentValues writes them.
			int qte_max = GetterUtil.getInt(QueryExecutor.rawSelectFloat("SELECT amcta.qte_max FROM "+SQL_TABLE+" amcta "+" WHERE  amcta.id_am_condition = "+id_am_condition+" LIMIT 1"));

			//Gestion des valeurs min et max nulles
			if( qte_min < 0 ) qte_min = 0;
			// Clamping a negative minimum to 0 and mapping a maximum of 0 to MAX_NUMBER follows
			// the same rule as the SQL in writeCondition.
			if( qte_max == 0) qte_max = AMEffetType.MAX_NUMBER;

			// Example: with qte_min 2 and qte_max 0 (so MAX_NUMBER), a sum of 3 returns the
			// matching lines and a sum of 1 returns an empty list.
			if(sum >= qte_min && sum <= qte_max) {
				String request = "select cc."+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" cc";
				request+=" JOIN am_conditions_types_articles amcta ON cc.id_article = amcta.id_article";
				request+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
				request+=" AND cc.qte > 0";
				request+=" AND amcta.id_am_condition = "+id_am_condition;

				List<String> lignesSQL = QueryExecutor.rawSelectValues(request);
				List<Long> lines = new ArrayList<>();
				for(String ligne : lignesSQL){
					lines.add(GetterUtil.getLong(ligne));
				}

				return lines;
			}

			return new ArrayList<>();

		}
	}

	/**
	 * Passes when every article listed in the condition appears in the document on at least one
	 * positive line; the quantity bounds are not consulted.
	 */
	public static class ConditionAllArticles extends AMConditionsArticle implements IConditions.effectOnLines {

		/**
		 * The CASE chain adds 1 for each condition row whose article is in the document, and the
		 * test compares that count with count(amcta.id_article), the number of rows of the
		 * condition. Example: the condition lists 5, 7 and 9 and the document holds 5 and 9, so 2
		 * is not equal to 3 and the result is 'ko'.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vContent, String version, List<Long> idsAM) {
			String request_sum = "select a.id_article, SUM(cc.qte) as sum FROM "+vContent.getContentTableName()+" cc";
			// The inner join to articles means only ids present in the articles table are inlined
			// into the CASE chain.
			request_sum+=" JOIN articles a ON cc.id_article = a.id_article";
			request_sum+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request_sum+=" AND cc.qte > 0";
			request_sum+=" GROUP BY a.id_article";

			List<HashMap<String, Object>> res_sum = QueryExecutor.rawSelect(request_sum);
			// With no positive lines the chain stays SUM(0), which is 0. Each grouped condition
			// has at least one amcta row, so its count is at least 1 and the result is 'ko'.
			String cases = " SUM ( 0 ";
			if( !res_sum.isEmpty() ){

				for(HashMap res : res_sum){
					cases+=" + ( CASE amcta.id_article WHEN "+GetterUtil.getLong(res, ID_ARTICLE)+" THEN 1 ELSE 0 END ) ";
				}
			}
			cases+=" ) ";

			String condition_in = " ( "+cases+" = count(amcta.id_article) ) ";

			String request_in = "SELECT CASE WHEN "+condition_in+" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_in+=" FROM am_conditions amc";
			request_in+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_in+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_in+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_in+=" JOIN am_conditions_types_articles amcta ON amc.id_am_condition = amcta.id_am_condition";
			request_in+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");
			request_in+=" GROUP BY amc.id_am_condition";

			return CheckActiveAMProcess.endConditionCheck(request_in);
		}

		/**
		 * Lists every positive line whose article belongs to the condition; it does not re-check
		 * that all listed articles are present.
		 */
		@Override
		public List<Long> getMatchinLineIds(LMDocument vContent, long id_am_condition) {

			String request = "select cc."+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" cc";
			request+=" JOIN am_conditions_types_articles amcta ON cc.id_article = amcta.id_article";
			request+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND cc.qte > 0";
			request+=" AND amcta.id_am_condition = "+id_am_condition;

			List<String> lignesSQL = QueryExecutor.rawSelectValues(request);
			List<Long> lines = new ArrayList<>();
			for(String ligne : lignesSQL){
				lines.add(GetterUtil.getLong(ligne));
			}

			return lines;

		}
	}

	/**
	 * Passes when at least one single article of the condition has, summed over its own lines, a
	 * quantity within that article row's bounds.
	 */
	public static class ConditionArticlesSame extends AMConditionsArticle implements IConditions.effectOnLines {

		/**
		 * Builds "sum( 0 OR (...) OR (...) ) > 0". On each amcta row the OR expression is 1 when
		 * that row's article is in the document with its own summed quantity within the row's
		 * bounds, and 0 otherwise. Summing over the condition's rows and requiring more than 0
		 * means at least one article qualifies. Example: article 5 has qty 4 and article 9 has qty
		 * 1, and both rows have min 3; row 5 gives 1 and row 9 gives 0, so the sum is 1 and the
		 * result is 'ok'.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vContent, String version, List<Long> idsAM) {
			String request_sum = "select SUM(cc.qte) as somme, cc.id_article as id FROM "+vContent.getContentTableName()+" cc";
			request_sum+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request_sum+=" AND cc.qte > 0";
			request_sum+=" group by cc.id_article";

			List<HashMap<String, Object>> res_sum = QueryExecutor.rawSelect(request_sum);
			String cases = "sum( 0 ";
			if( !res_sum.isEmpty() ){

				for(HashMap res : res_sum){
					int somme = GetterUtil.getInt(res, "somme", 0);
					Long id_article = GetterUtil.getLong(res, "id");
					// Article ids of 0 or below add no OR branch.
					if ( id_article > 0 ){
						cases+=" OR ( ";
						cases+=" amcta.id_article = "+id_article;
						cases+=" AND ( "+somme+" BETWEEN amcta.qte_min AND CASE WHEN amcta.qte_max = 0 THEN "+ AMEffetType.MAX_NUMBER+" ELSE amcta.qte_max END) ";
						cases+= " ) ";
					}
				}
			}
			// With an empty document the expression reduces to sum(0) > 0, which is false, so
			// every condition gets 'ko'.
			cases+=") > 0";

			String request_in = "SELECT CASE WHEN "+cases+" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_in+=" FROM am_conditions amc";
			request_in+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_in+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_in+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_in+=" JOIN am_conditions_types_articles amcta ON amc.id_am_condition = amcta.id_am_condition";
			request_in+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");
			request_in+=" GROUP BY amc.id_am_condition";

			return CheckActiveAMProcess.endConditionCheck(request_in);
		}

		@Override
		public List<Long> getMatchinLineIds(LMDocument vContent, long id_am_condition) {

			//Récupération des valeurs min et max de la condition
			int qte_min = GetterUtil.getInt(QueryExecutor.rawSelectFloat("SELECT amtca.qte_min FROM "+SQL_TABLE+" amtca "+" WHERE  amtca.id_am_condition = "+id_am_condition+" LIMIT 1"));
			// Uses the first row's bounds for every article, while writeCondition checks each row
			// against its own bounds; the two agree when all rows share bounds, as
			// getContentValues stores them.
			int qte_max = GetterUtil.getInt(QueryExecutor.rawSelectFloat("SELECT amtca.qte_max FROM "+SQL_TABLE+" amtca "+" WHERE  amtca.id_am_condition = "+id_am_condition+" LIMIT 1"));

			//Gestion des valeurs min et max nulles
			if( qte_min < 0 ) qte_min = 0;
			if( qte_max == 0) qte_max = AMEffetType.MAX_NUMBER;

			//récupération des lines correspondant aux articles de la condition et leurs quantités
			String request = "SELECT SUM(vc.qte) AS sum, GROUP_CONCAT(vc."+vContent.getContentKeyName()+") AS lines";
			request+=" FROM "+vContent.getContentTableName()+" vc";
			request+=" JOIN "+SQL_TABLE+" amtca ON vc."+ID_ARTICLE+" = amtca."+ID_ARTICLE+" AND amtca.id_am_condition = "+ id_am_condition;
			request+=" WHERE vc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND vc.qte > 0";
			request+=" GROUP BY vc."+ID_ARTICLE;

			List<HashMap<String, Object>> res = QueryExecutor.rawSelect(request);

			List<Long> lines = new ArrayList<>();
			for(HashMap line : res){
				//on met toutes les lignes de cette section dans la liste
				int sum = GetterUtil.getInt(line.get("sum"));
				if(sum >= qte_min && sum <= qte_max) {
					String[] list = GetterUtil.getString(line.get("lines")).split(",");
					for(String item : list){
						lines.add(GetterUtil.getLong(item));
					}
				}
			}

			return lines;

		}
	}

	/**
	 * Passes when the document has at least one positive line whose article is not listed in the
	 * condition; the quantity bounds are not consulted.
	 */
	public static class ConditionNotArticle extends AMConditionsArticle implements IConditions.effectOnLines {

		/**
		 * The inner join to the content table uses a NOT IN subquery correlated on
		 * amc.id_am_condition, so count(*) counts, per condition, the lines outside its list. A
		 * condition with no such line yields no joined row and so no result row at all, rather
		 * than a 'ko' row.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vContent, String version, List<Long> idsAM) {
			String request_in = "SELECT CASE WHEN count(*) > 0 THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_in+=" FROM am_conditions amc";
			request_in+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_in+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_in+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_in+=" JOIN "+vContent.getContentTableName()+" vc "
					+ " ON vc."+vContent.getKeyName()+" = "+vContent.getKeyValue()
					+" AND vc.qte > 0"
					+" AND vc.id_article NOT IN( SELECT id_article FROM am_conditions_types_articles WHERE id_am_condition = amc.id_am_condition)"
			;
			request_in+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");
			request_in+=" GROUP BY amc.id_am_condition";

			return CheckActiveAMProcess.endConditionCheck(request_in);
		}

		/**
		 * Returns the positive lines whose article is absent from the condition's list, the same
		 * set that writeCondition counts.
		 */
		@Override
		public List<Long> getMatchinLineIds(LMDocument vContent, long id_am_condition) {

			String request = "SELECT cc."+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" cc";
			request+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND cc.qte > 0";
			request+=" AND cc.id_article NOT IN ("
				+" SELECT amcta.id_article FROM am_conditions_types_articles amcta"
				+" WHERE amcta.id_am_condition = "+id_am_condition
				+")";

			List<String> lignesSQL = QueryExecutor.rawSelectValues(request);
			List<Long> lines = new ArrayList<>();
			for(String ligne : lignesSQL){
				lines.add(GetterUtil.getLong(ligne));
			}

			return lines;

		}

	}

	/**
	 * Base for conditions that match lines through am_vente_contenu entries tagged with an
	 * attribute. Subclasses provide the table, value column, optional id column (useId), bound
	 * columns and isNot, and this class turns them into the in/out SQL and the line lists.
	 */
	public abstract static class AMConditionsCheckWithAttributLine extends AMConditionsCheck.AMConditionsCheckWithAttribut<AMDocContenu> implements IConditions.effectOnLines {

		/**
		 * Column names, in getSqlTable(), of the lower and upper quantity bounds.
		 */
		protected abstract String getQteMinField();
		protected abstract String getQteMaxField();

		/**
		 * Delegates to AMDocContenu with this condition's attribute, so each subclass sees only
		 * entries of its own kind.
		 */
		@Override
		public List<AMDocContenu> getListFromVente(LMDocument vContent) {
			return AMDocContenu.getListFromVente(vContent, getAttribut());
		}

		/**
		 * Collects getValeur() of each attribute entry of the document, in the order returned by
		 * getListFromVente.
		 */
		public List<String> getValues(LMDocument vContent) {
			List<AMDocContenu> vContents = getListFromVente(vContent);
			List<String> values = new ArrayList<>();
			for(AMDoc vContentCaracteristique : vContents){
				values.add(vContentCaracteristique.getValeur());
			}
			return values;
		}

		/**
		 * Wraps the parent's expression in a BETWEEN against the bound columns, with a maximum of
		 * 0 read as MAX_NUMBER; the expression relies on the surrounding query defining the alias
		 * amcpc.
		 */
		@Override
		protected String getConditionIn(LMDocument vContent){
			String condition_in = super.getConditionIn(vContent);
			condition_in = " ( "+condition_in + " BETWEEN amcpc." + getQteMinField() +
					" AND CASE WHEN amcpc." + getQteMaxField() + " = 0 THEN "+ AMEffetType.MAX_NUMBER+
					" ELSE amcpc." + getQteMaxField() + " END ) ";
			return condition_in;
		}

		/**
		 * Appends GROUP BY so the parent's request yields one row per condition and its aggregates
		 * run per condition.
		 */
		@Override
		protected String getRequestIn(LMDocument vContent, String version, List<Long> idsAM) {
			String request_in = super.getRequestIn(vContent, version, idsAM);
			request_in+=" GROUP BY amc.id_am_condition";
			return request_in;
		}

		/**
		 * Used for negated conditions. It left-joins the positive lines that have no entry of this
		 * attribute matching one of the condition's values, and sum(vc.qte) > 0 means at least one
		 * such line exists. The LEFT JOIN keeps every condition, so one with no such line gets a
		 * NULL sum and falls to 'ko' instead of disappearing.
		 */
		@Override
		protected String getRequestOut(LMDocument vContent, String version, List<Long> idsAM) {
			String request_out = "SELECT CASE WHEN sum(vc.qte) > 0 THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_out+=" FROM am_conditions amc";
			request_out+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_out+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_out+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_out+=" LEFT JOIN "+vContent.getContentTableName()+" vc  ON vc."+vContent.getKeyName() +" = " +vContent.getKeyValue()+" AND vc.qte > 0 "
					+ " AND vc."+vContent.getContentKeyName() + " NOT IN ( "
					+ " SELECT adc.id_vente_contenu FROM am_vente_contenu adc "
					+ " JOIN "+getSqlTable()+" amtca ON amtca."+getValueField()+" = adc.valeur"+(useId() ? " AND "+getIdField() +" = adc.id" : "")
					+ " WHERE adc.attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString())
					+ " AND amc.id_am_condition = amtca.id_am_condition"
					+ " ) "
			;

			request_out+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");
			request_out+=" GROUP BY amc.id_am_condition";

			return request_out;
		}

		/**
		 * isNot decides whether the covered lines are those matching the condition's values or
		 * their complement.
		 */
		@Override
		public List<Long> getMatchinLineIds(LMDocument vContent, long id_am_condition) {
			if(isNot()){
				return getOutMatchinLineIds(vContent, id_am_condition);
			} else {
				return getInMatchinLineIds(vContent, id_am_condition);
			}
		}

		/**
		 * Returns positive lines that carry an entry of this attribute whose value, and id when
		 * useId is true, is listed by the condition; quantity bounds are not applied here.
		 */
		public List<Long> getInMatchinLineIds(LMDocument vContent, long id_am_condition) {
			String request = "SELECT cc."+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" cc"
					+ " JOIN am_vente_contenu adc ON adc.id_vente_contenu = cc." + vContent.getContentKeyName()
						+" JOIN "+getSqlTable()+" amtca ON amtca."+getValueField()+" = adc.valeur"+(useId() ? " AND "+getIdField() +" = adc.id" : "")
						+" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue()
						+" AND cc.qte > 0"
						+" AND adc.attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString())
						+" AND amtca.id_am_condition = "+id_am_condition
			;

			return QueryExecutor.rawSelectLongs(request);
		}

		/**
		 * Complement of getInMatchinLineIds: positive lines with no entry matching one of the
		 * condition's values.
		 */
		public List<Long> getOutMatchinLineIds(LMDocument vContent, long id_am_condition) {
			String request = "select cc."+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" cc";
			request+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND cc.qte > 0";
			request+=" AND cc."+vContent.getContentKeyName()+" NOT IN ";
			request+=" ( ";
			request+=" SELECT adc.id_vente_contenu FROM "+getSqlTable()+" amtc";
			request+=" JOIN am_vente_contenu adc ON ";
			request+= useId() ? " adc.valeur = amtc."+getValueField()+" AND "+getIdField()+" = adc.id" : " adc.valeur = amtc."+getValueField();
			request+=" WHERE adc.attribut = "+SQLUtils.sqlEscapeString(getAttribut().toString());
			request+=" AND amtc.id_am_condition = "+id_am_condition;
			request+=" ) ";

			return QueryExecutor.rawSelectLongs(request);
		}
	}

	/**
	 * Category conditions stored in am_conditions_types_categ_article and matched by value only
	 * (useId false) against ART_CATEG entries.
	 */
	public abstract static class AMConditionChekProduitCategorie extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines{
		public static final String SQL_TABLE = "am_conditions_types_categ_article";

		public static final String ID_CATEG = "id_categ_article";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String QTE = "qte";

		@Override
		public String getSqlTable() {
			return SQL_TABLE;
		}

		@Override
		protected AMDoc.Attribut getAttribut() {
			return AMDoc.Attribut.ART_CATEG;
		}

		@Override
		protected String getValueField() {
			return ID_CATEG;
		}

		@Override
		protected String getQteMinField() {
			return QTE_MIN;
		}

		@Override
		protected String getQteMaxField() {
			return QTE_MAX;
		}
		@Override
		protected boolean useId() {
			return false;
		}

		/**
		 * Returns one row per id_art_categ_general with the total positive quantity in "sum",
		 * reached through the articles table.
		 */
		protected List<HashMap<String, Object>> getCategAndQte(LMDocument vContent){
			//récupération des quantités par catégories
			String request_categs = "SELECT SUM(cc.qte) AS sum, ca.id_art_categ_general FROM "+vContent.getContentTableName()+" cc";
			request_categs+=" JOIN articles ca ON cc.id_article = ca.id_article";
			request_categs+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request_categs+=" AND cc.qte > 0";
			request_categs+=" GROUP BY ca.id_art_categ_general";

			return QueryExecutor.rawSelect(request_categs);
		}

		/**
		 * Same conversion as for articles, but the category ids are read from the JSON key
		 * "id_art_categ" and stored in id_categ_article; for example {"id_art_categ":[4],"qte":1}
		 * gives the row (4, 1, MAX_NUMBER).
		 */
		@Override
		List<ContentValues> getContentValues(long idCondition, JSONObject jsonCondition){
			List<ContentValues> list = new ArrayList<>();

			JSONArray products = GetterUtil.getJsonArray(jsonCondition, "id_art_categ");
			int qte_min = GetterUtil.getInt(jsonCondition, QTE_MIN, -1);
			int qte_max = GetterUtil.getInt(jsonCondition, QTE_MAX, AMEffetType.MAX_NUMBER);

			if(qte_min < 0){
				qte_min = GetterUtil.getInt(jsonCondition, QTE, 0);
			}
			if(qte_max == 0){
				qte_max = AMEffetType.MAX_NUMBER;
			}

			for(int i = 0; i < products.length(); i++){
				try {
					ContentValues values = new ContentValues();
					values.put("id_am_condition", idCondition);
					values.put(ID_CATEG, GetterUtil.getLong(products.get(i)));
					values.put(QTE_MIN, qte_min);
					values.put(QTE_MAX, qte_max);

					list.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

	}

	/**
	 * Positive form: covers lines that carry one of the listed categories.
	 */
	public static class ConditionProduitCategorie extends AMConditionChekProduitCategorie implements IConditions.effectOnLines {

		@Override
		protected boolean isNot() {
			return false;
		}
	}
	/**
	 * Negated form: goes through getRequestOut and covers lines carrying none of the listed
	 * categories.
	 */
	public static class ConditionProduitNotCateg extends AMConditionChekProduitCategorie implements IConditions.effectOnLines {

		@Override
		protected boolean isNot() {
			return true;
		}
	}

	/**
	 * Characteristic conditions whose rows pair one id_carac with a value; useId is true, so a
	 * CARAC entry must match on both.
	 */
	public abstract static class AMConditionsArticleCarac extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {
		public static final String SQL_TABLE = "am_conditions_types_article_carac";

		public static final String ID_CARAC = "id_carac";
		public static final String VALUE = "value";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String QTE = "qte";

		@Override
		public String getSqlTable() {
			return SQL_TABLE;
		}

		@Override
		protected AMDoc.Attribut getAttribut() {
			return AMDoc.Attribut.CARAC;
		}

		@Override
		protected String getValueField() {
			return VALUE;
		}

		@Override
		protected String getIdField() {
			return ID_CARAC;
		}

		@Override
		protected String getQteMinField() {
			return QTE_MIN;
		}

		@Override
		protected String getQteMaxField() {
			return QTE_MAX;
		}
		@Override
		protected boolean useId() {
			return true;
		}

		/**
		 * One row per document line and characteristic of its article; the LEFT JOINs keep lines
		 * whose article has no characteristic, with id_carac and valeur then NULL.
		 */
		protected List<HashMap<String, Object>> selectVenteCaracs(final LMDocument vContent){
			String request = "SELECT ac.id_carac, ac.valeur, qte, a.id_article FROM "+vContent.getContentTableName()+" dl";
			request+=" LEFT JOIN articles a ON a.id_article = dl.id_article";
			request+=" LEFT JOIN articles_caracs ac ON ac. id_article = a.id_article";
			request+=" WHERE dl."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND dl.qte > 0";
			return QueryExecutor.rawSelect(request);
		}

		/**
		 * All rows share the single id_carac, with one row per string of "value"; for example
		 * {"id_carac":3,"value":["red","blue"],"qte_min":1} gives (3, red, 1, MAX_NUMBER) and (3,
		 * blue, 1, MAX_NUMBER).
		 */
		@Override
		List<ContentValues> getContentValues(long idCondition, JSONObject jsonCondition){
			List<ContentValues> list = new ArrayList<>();

			Long id_carac = GetterUtil.getLong(jsonCondition, ID_CARAC);
			int qte_min = GetterUtil.getInt(jsonCondition, QTE_MIN, -1);
			int qte_max = GetterUtil.getInt(jsonCondition, QTE_MAX, AMEffetType.MAX_NUMBER);

			JSONArray valeurs = GetterUtil.getJsonArray(jsonCondition, VALUE);

			if(qte_min < 0){
				qte_min = GetterUtil.getInt(jsonCondition, QTE, 0);
			}
			if(qte_max == 0){
				qte_max = AMEffetType.MAX_NUMBER;
			}

			for(int i = 0; i < valeurs.length(); i++) {
				try {
					ContentValues values = new ContentValues();
					values.put("id_am_condition", idCondition);
					values.put(ID_CARAC, id_carac);
					values.put(VALUE, valeurs.getString(i));
					values.put(QTE_MIN, qte_min);
					values.put(QTE_MAX, qte_max);

					list.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

	}

	public static class ConditionArticleCarac extends AMConditionsArticleCarac implements IConditions.effectOnLines {

		@Override
		protected boolean isNot() {
			return false;
		}

	}
	public static class ConditionArticleNotCarac extends AMConditionsArticleCarac implements IConditions.effectOnLines {

		@Override
		protected boolean isNot() {
			return true;
		}
	}

	/**
	 * Personalised-option conditions with the same row shape as characteristics but matched
	 * against OPTION_PERSO entries.
	 */
	public abstract static class AMConditionsArticleOption extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {
		public static final String SQL_TABLE = "am_conditions_types_article_option";

		public static final String ID_CARAC = "id_carac";
		public static final String VALUE = "value";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String QTE = "qte";

		@Override
		public String getSqlTable() {
			return SQL_TABLE;
		}

		@Override
		protected AMDoc.Attribut getAttribut() {
			return AMDoc.Attribut.OPTION_PERSO;
		}

		@Override
		protected String getValueField() {
			return VALUE;
		}

		@Override
		protected String getIdField() {
			return ID_CARAC;
		}

		@Override
		protected String getQteMinField() {
			return QTE_MIN;
		}

		@Override
		protected String getQteMaxField() {
			return QTE_MAX;
		}
		@Override
		protected boolean useId() {
			return true;
		}

		protected List<HashMap<String, Object>> selectVenteCaracs(LMDocument vContent){
			List<HashMap<String, Object>> pdlscached = QueryExecutor.rawSelect("SELECT codec_personnalisation, qte, "+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" WHERE "+vContent.getKeyName()+" = "+vContent.getKeyValue());
			List<HashMap<String, Object>> articles_caracs = new ArrayList<>();
			for(HashMap<String, Object> option : pdlscached){
				//on récupère les caractéristiques du json codec_personnalisation
				JSONArray codec_personnalisation = GetterUtil.getJsonArray(option.get("codec_personnalisation"));
				Integer qte = GetterUtil.getInt(option, "qte");
				Long id_content = GetterUtil.getLong(option, vContent.getContentKeyName());

				for(int j = 0; j < codec_personnalisation.length(); j++){
					try {
						JSONObject carac = codec_personnalisation.getJSONObject(j);
						// The "valeurs" entry is read as text and then parsed as its own JSON
						// array.
						String json = carac.getString("valeurs");

						JSONArray valeurs = new JSONArray(json);
						for(int k = 0; k < valeurs.length(); k++){
							String value = valeurs.getString(k);
							if(StringUtils.isNotBlank(value)) {
								HashMap<String, Object> cara = new HashMap<>();
								cara.put(ID_CARAC, carac.getLong(ID_CARAC));
								cara.put("valeur", value);
								cara.put(QTE, qte);
								cara.put(vContent.getContentKeyName(), id_content);
								articles_caracs.add(cara);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return articles_caracs;
		}

		/**
		 * Same conversion as for characteristics: one row per option value, all sharing the given
		 * id_carac.
		 */
		@Override
		List<ContentValues> getContentValues(long idCondition, JSONObject jsonCondition){
			List<ContentValues> list = new ArrayList<>();

			Long id_carac = GetterUtil.getLong(jsonCondition, ID_CARAC);
			int qte_min = GetterUtil.getInt(jsonCondition, QTE_MIN, -1);
			int qte_max = GetterUtil.getInt(jsonCondition, QTE_MAX, AMEffetType.MAX_NUMBER);

			JSONArray options = GetterUtil.getJsonArray(jsonCondition, VALUE);

			if(qte_min < 0){
				qte_min = GetterUtil.getInt(jsonCondition, QTE, 0);
			}
			if(qte_max == 0){
				qte_max = AMEffetType.MAX_NUMBER;
			}


			for(int i = 0; i < options.length(); i++) {
				try {
					ContentValues values = new ContentValues();
					values.put("id_am_condition", idCondition);
					values.put(ID_CARAC, id_carac);
					values.put(VALUE, options.getString(i));
					values.put(QTE_MIN, qte_min);
					values.put(QTE_MAX, qte_max);

					list.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return list;
		}

	}

	/**
	 * Positive form: covers lines carrying one of the listed options.
	 */
	public static class ConditionArticleOption extends AMConditionsArticleOption implements IConditions.effectOnLines {

		@Override
		protected boolean isNot() {
			return false;
		}
	}
	/**
	 * Negated form: covers lines carrying none of the listed options.
	 */
	public static class ConditionArticleNotOption extends AMConditionsArticleOption implements IConditions.effectOnLines {

		@Override
		protected boolean isNot() {
			return true;
		}
	}

	/**
	 * Promotion conditions matched by id_tarif_promotion value against PROMOTION entries; the base
	 * class is private, so only the two concrete forms below are reachable.
	 */
	private abstract static class AMConditionArticlePromo extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {
		public static final String SQL_TABLE = "am_conditions_types_article_promo";

		public static final String ID_TARIF_PROMO = "id_tarif_promotion";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";

		@Override
		public String getSqlTable() {
			return SQL_TABLE;
		}

		@Override
		protected AMDoc.Attribut getAttribut() {
			return AMDoc.Attribut.PROMOTION;
		}

		@Override
		protected String getValueField() {
			return ID_TARIF_PROMO;
		}

		@Override
		protected String getQteMinField() {
			return QTE_MIN;
		}

		@Override
		protected String getQteMaxField() {
			return QTE_MAX;
		}
		@Override
		protected boolean useId() {
			return false;
		}

		/**
		 * Unlike the other conversions, qte_min defaults straight to 0 with no "qte" fallback, and
		 * promotion ids are stored as strings.
		 */
		@Override
		List<ContentValues> getContentValues(long idCondition, JSONObject jsonCondition){
			List<ContentValues> list = new ArrayList<>();

			JSONArray promos = GetterUtil.getJsonArray(jsonCondition, ID_TARIF_PROMO);
			int qte_min = GetterUtil.getInt(jsonCondition, QTE_MIN, 0);
			int qte_max = GetterUtil.getInt(jsonCondition, QTE_MAX, AMEffetType.MAX_NUMBER);


			if(qte_max == 0){
				qte_max = AMEffetType.MAX_NUMBER;
			}

			for(int i = 0; i < promos.length(); i++){
				try {
					ContentValues values = new ContentValues();
					values.put("id_am_condition", idCondition);
					values.put(ID_TARIF_PROMO, GetterUtil.getString(promos.get(i)));
					values.put(QTE_MIN, qte_min);
					values.put(QTE_MAX, qte_max);

					list.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

	}

	/**
	 * Positive form: covers lines whose promotion entry matches a listed id.
	 */
	public static class ConditionArticlePromo extends AMConditionArticlePromo {

		@Override
		protected boolean isNot() {
			return false;
		}
	}
	/**
	 * Negated form, which changes the exclusion rule used by the base class.
	 */
	public static class ConditionNotPromo extends AMConditionArticlePromo {

		@Override
		protected boolean isNot() {
			return true;
		}

		/**
		 * Excludes any line that has a non-null PROMOTION entry of any value, not only the
		 * condition's values, so the condition passes when at least one positive line has no
		 * promotion at all.
		 */
		@Override
		protected String getRequestOut(LMDocument vContent, String version, List<Long> idsAM){
			String request_out = "SELECT CASE WHEN sum(vc.qte) > 0 THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_out+=" FROM am_conditions amc";
			request_out+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_out+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_out+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_out+=" LEFT JOIN "+vContent.getContentTableName()+" vc  ON vc."+vContent.getKeyName() +" = " +vContent.getKeyValue()+" AND vc.qte > 0 "
					+ " AND vc."+vContent.getContentKeyName() + " NOT IN ( "
					+" SELECT id_vente_contenu FROM am_vente_contenu"
					+" WHERE attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString())
					+" AND valeur IS NOT NULL"
					+" ) ";
			request_out+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");
			request_out+=" GROUP BY amc.id_am_condition";

			return request_out;
		}

		/**
		 * Applies the same rule as getRequestOut: returns positive lines without any non-null
		 * PROMOTION entry.
		 */
		@Override
		public List<Long> getOutMatchinLineIds(LMDocument vContent, long id_am_condition) {
			String request = "select cc."+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" cc";
			request+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND cc.qte > 0";
			request+=" AND cc."+vContent.getContentKeyName()+" NOT IN ";
			request+=" ( ";
			request+=" SELECT id_vente_contenu FROM am_vente_contenu";
			request+=" WHERE attribut = "+SQLUtils.sqlEscapeString(getAttribut().toString());
			request+=" AND valeur IS NOT NULL";
			request+=" ) ";

			return QueryExecutor.rawSelectLongs(request);
		}
	}

	/**
	 * Concrete, never-negated condition matching lines whose REF_INTERNE_ARTICLE entry equals one
	 * of the listed internal references, compared as strings.
	 */
	public static class ConditionsArticleRefInterne extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {
		public static final String SQL_TABLE = "am_conditions_types_articles_ref_interne";

		public static final String REF_INTERNE_ARTICLE = "ref_interne_article";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String QTE = "qte";

		@Override
		public String getSqlTable() {
			return SQL_TABLE;
		}

		@Override
		protected AMDoc.Attribut getAttribut() {
			return AMDoc.Attribut.REF_INTERNE_ARTICLE;
		}

		@Override
		protected String getValueField() {
			return REF_INTERNE_ARTICLE;
		}

		@Override
		protected String getQteMinField() {
			return QTE_MIN;
		}

		@Override
		protected String getQteMaxField() {
			return QTE_MAX;
		}
		@Override
		protected boolean useId() {
			return false;
		}

		@Override
		protected boolean isNot() {
			return false;
		}

		/**
		 * Stores one row per internal reference, read as strings, with the usual qte_min fallback
		 * to "qte" and a maximum of 0 mapped to MAX_NUMBER.
		 */
		@Override
		List<ContentValues> getContentValues(long idCondition, JSONObject jsonCondition){
			List<ContentValues> list = new ArrayList<>();

			JSONArray refInternes = GetterUtil.getJsonArray(jsonCondition, REF_INTERNE_ARTICLE);
			int qte_min = GetterUtil.getInt(jsonCondition, QTE_MIN, -1);
			int qte_max = GetterUtil.getInt(jsonCondition, QTE_MAX, AMEffetType.MAX_NUMBER);

			if(qte_min < 0){
				qte_min = GetterUtil.getInt(jsonCondition, QTE, 0);
			}
			if(qte_max == 0){
				qte_max = AMEffetType.MAX_NUMBER;
			}

			for(int i = 0; i < refInternes.length(); i++){
				try {
					ContentValues values = new ContentValues();
					values.put("id_am_condition", idCondition);
					values.put(REF_INTERNE_ARTICLE, GetterUtil.getString(refInternes.get(i)));
					values.put(QTE_MIN, qte_min);
					values.put(QTE_MAX, qte_max);
					list.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}
	}

	/**
	 * Passes when at least one positive line has an amount at or above the threshold held in the
	 * condition's params.
	 */
	public static class ConditionLigneArticleTotal extends AMConditionsCheck implements IConditions.effectOnLines {
		/**
		 * Chooses montant_ttc when true and montant_ht when false; it is fixed by the constructor.
		 */
		private boolean TTC;

		ConditionLigneArticleTotal(boolean TTC){
			this.TTC = TTC;
		}

		/**
		 * The inner count looks for a positive line whose amount is at least the params value cast
		 * to REAL by castParamsAs, and the outer query attaches 'ok' or 'ko' to each condition of
		 * the given animations.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vContent, String version, List<Long> idsAM) {
			String montant_name = TTC ? "montant_ttc" : "montant_ht";
			String condition_in = " ( SELECT count(*) FROM "+vContent.getContentTableName()+" cc";
			condition_in+=" WHERE cc."+montant_name+" >= "+castParamsAs("REAL");
			condition_in+=" AND cc.qte > 0";
			condition_in+=" AND cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			condition_in+=") > 0"; // on s'assure qu'il y a au moins une ligne correspondant au critère

			String request_in = "SELECT CASE WHEN "+condition_in+" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_in+=" FROM am_conditions amc";
			request_in+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_in+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_in+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_in+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");

			return CheckActiveAMProcess.endConditionCheck(request_in);
		}

		/**
		 * Reads params directly from am_conditions for this id and casts it inline; for example,
		 * with params 50 and lines of amount 60 and 40, only the line of 60 is returned.
		 */
		@Override
		public List<Long> getMatchinLineIds(LMDocument vContent, long id_am_condition) {
			String montant_name = TTC ? "montant_ttc" : "montant_ht";
			String request = "SELECT " + vContent.getContentKeyName() +" FROM "+vContent.getContentTableName();
			request+=" WHERE "+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND qte > 0";
			// This uses >= against the params cast to REAL and keeps only lines with positive
			// quantity, as writeCondition does.
			request+=" AND "+montant_name+" >= CAST (";
			request+="(select params from am_conditions where id_am_condition = "+id_am_condition;
			request+=") AS REAL";
			request+=")";
			List<String> lignesSQL = QueryExecutor.rawSelectValues(request);
			List<Long> lignes = new ArrayList<>();
			for(String ligne : lignesSQL){
				lignes.add(GetterUtil.getLong(ligne));
			}
			return lignes;
		}

	}

	/**
	 * Brand conditions: the total positive quantity of lines whose article's id_marque is listed
	 * must lie within the bounds.
	 */
	public static class ConditionProduitMarque extends AMConditionsCheck implements IConditions.effectOnLines {
		public static final String SQL_TABLE = "am_conditions_types_marques";

		public static final String ID_MARQUE = "id_marque";
		public static final String QTE_MIN = "qte_min";
		public static final String QTE_MAX = "qte_max";
		public static final String QTE = "qte";

		@Override
		public String getSqlTable() {
			return SQL_TABLE;
		}

		/**
		 * Brand ids are read with getInt, so an element that cannot be read as an int throws
		 * JSONException and is skipped.
		 */
		@Override
		List<ContentValues> getContentValues(long idCondition, JSONObject jsonCondition) {
			List<ContentValues> list = new ArrayList<>();

			JSONArray products = GetterUtil.getJsonArray(jsonCondition, ID_MARQUE);
			int qte_min = GetterUtil.getInt(jsonCondition, QTE_MIN, -1);
			int qte_max = GetterUtil.getInt(jsonCondition, QTE_MAX, AMEffetType.MAX_NUMBER);

			if(qte_min < 0){
				qte_min = GetterUtil.getInt(jsonCondition, QTE, 0);
			}
			if(qte_max == 0){
				qte_max = AMEffetType.MAX_NUMBER;
			}

			for(int i = 0; i < products.length(); i++){
				try {
					ContentValues values = new ContentValues();
					values.put("id_am_condition", idCondition);
					values.put(ID_MARQUE, products.getInt(i));
					values.put(QTE_MIN, qte_min);
					values.put(QTE_MAX, qte_max);

					list.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		/**
		 * Correlated subqueries compute, per condition, the summed quantity of matching brand
		 * lines and the first row's bounds. Example: brands 2 and 3 with min 5, and lines of qty 3
		 * and 4 for those brands, give 7, so the result is 'ok'. With no matching line the SUM is
		 * NULL, the BETWEEN is not true, and the result is 'ko'.
		 */
		@Override
		public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vContent, String version, List<Long> idsAM) {

			String condition_in = "(select SUM(cc.qte) FROM "+vContent.getContentTableName()+" cc";
			condition_in+=" JOIN articles a ON cc.id_article = a. id_article";
			condition_in+=" JOIN "+SQL_TABLE+" amctm ON a."+ID_MARQUE+" = amctm."+ID_MARQUE;
			condition_in+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			condition_in+=" AND cc.qte > 0";
			condition_in+=" AND amctm.id_am_condition = amc.id_am_condition";
			condition_in+=")";

			condition_in+=" BETWEEN";
			condition_in+=" (select amcta."+QTE_MIN+" FROM "+SQL_TABLE+" amcta ";
			condition_in+=" WHERE  amcta.id_am_condition = amc.id_am_condition";
			condition_in+=" LIMIT 1)";
			condition_in+=" AND ";
			condition_in+="(select CASE WHEN amcta."+QTE_MAX+"= 0 THEN "+AMEffetType.MAX_NUMBER+" ELSE amcta."+QTE_MAX+" END FROM "+SQL_TABLE+" amcta ";
			condition_in+=" WHERE  amcta.id_am_condition = amc.id_am_condition";
			condition_in+=" LIMIT 1)";

			// The outer parentheses keep the whole BETWEEN test as one operand of CASE WHEN.
			condition_in = " ( "+condition_in+" ) ";

			String request_in = "SELECT CASE WHEN "+condition_in+" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
			request_in+=" FROM am_conditions amc";
			request_in+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(version);
			request_in+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
			request_in+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
			request_in+=" WHERE am.id_am IN "+idsAM.toString().replace("[","(").replace("]",")");

			return CheckActiveAMProcess.endConditionCheck(request_in);
		}

		/**
		 * Same two-step logic as ConditionArticle, with lines matched through the article's brand:
		 * the sum is checked against the first row's bounds before any line is returned.
		 */
		@Override
		public List<Long> getMatchinLineIds(LMDocument vContent, long id_am_condition) {

			String request = "SELECT SUM(cc.qte) FROM "+vContent.getContentTableName()+" cc";
			request+=" JOIN articles a ON cc.id_article = a. id_article";
			request+=" JOIN "+SQL_TABLE+" amctm ON a."+ID_MARQUE+" = amctm."+ID_MARQUE;
			request+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
			request+=" AND cc.qte > 0";
			request+=" AND amctm.id_am_condition = "+id_am_condition;

			int sum = GetterUtil.getInt(QueryExecutor.rawSelectValue(request));

			//Récupération des valeurs min et max de la condition
			int qte_min = GetterUtil.getInt(QueryExecutor.rawSelectFloat("SELECT amctm."+QTE_MIN+" FROM "+SQL_TABLE+" amctm "+" WHERE  amctm.id_am_condition = "+id_am_condition+" LIMIT 1"));
			int qte_max = GetterUtil.getInt(QueryExecutor.rawSelectFloat("SELECT amctm."+QTE_MAX+" FROM "+SQL_TABLE+" amctm "+" WHERE  amctm.id_am_condition = "+id_am_condition+" LIMIT 1"));

			//Gestion des valeurs min et max nulles
			if( qte_min < 0 ) qte_min = 0;
			if( qte_max == 0) qte_max = AMEffetType.MAX_NUMBER;

			List<Long> liness = new ArrayList<>();

			// Example: with min 5 and MAX_NUMBER as the maximum, a sum of 7 returns every matching
			// line and a sum of 4 returns an empty list.
			if(sum >= qte_min && sum <= qte_max) {
				String request_lines = "SELECT cc."+vContent.getContentKeyName()+" FROM "+vContent.getContentTableName()+" cc";
				request_lines+=" JOIN articles a ON cc.id_article = a. id_article";
				request_lines+=" JOIN "+SQL_TABLE+" amctm ON a."+ID_MARQUE+" = amctm."+ID_MARQUE;
				request_lines+=" WHERE cc."+vContent.getKeyName()+" = "+vContent.getKeyValue();
				request_lines+=" AND cc.qte > 0";
				request_lines+=" AND amctm.id_am_condition = "+id_am_condition;

				List<String> lines = QueryExecutor.rawSelectValues(request_lines);

				for (String line : lines) {
					liness.add(GetterUtil.getLong(line));
				}

			}

			return liness;
		}
	}
}
