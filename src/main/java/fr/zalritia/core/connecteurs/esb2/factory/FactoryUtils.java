/*
 * Converts between org.json values and maps, and turns incoming JSON messages into document,
 * stock-exit and inventory objects. jsonToMap and mapToJSON move data between a document's map and
 * JSON, with convertAllValuesToJSON turning nested JSON text into structured values on the way
 * out. DocumentUtils.parseDoc builds a document, fills its data map, then attaches client,
 * characteristics, payments, lines and discounts in that order. Most JSONExceptions are caught and
 * either skipped, logged or turned into empty results, so callers usually receive partial data
 * rather than an exception.
 */
package fr.zalritia.core.connecteurs.esb2.factory;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.caracteristique.VenteCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.DocLineComposition;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.sortieStock.LMBSortieStock;
import fr.zalritia.core.model.sortieStock.LMBSortieStockLine;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryUtils {


	/**
	 * Shallow copy: nested objects and arrays stay as JSONObject or JSONArray values. A key whose
	 * get throws is skipped, and the map is presized to the key count.
	 */
	public static HashMap<String, Object> jsonToMap(final JSONObject json){
		HashMap<String, Object> retMap = new HashMap<>(json.length());

		String k;
		for (Iterator keys = json.keys(); keys.hasNext();) {
			k = keys.next().toString();
			try {
				retMap.put(k, json.get(k));
			} catch (JSONException e) { }
		}
		return retMap;
	}


	/**
	 * Deep-converts a value by parsing its text, first as an array and then as an object. Example:
	 * the String "[1,{\"a\":2}]" becomes a JSONArray whose second element is a JSONObject. A
	 * String holding JSON text is therefore turned into structure, while 5 or "abc" fail both
	 * parses and come back unchanged. A null input fails both toString calls inside the try blocks
	 * and is returned as null.
	 */
	public static Object convertAllValuesToJSON(Object object) {
		JSONArray array;
		Object result;
		try {
            result = array = new JSONArray(object.toString());
            try {
            	for (int i = 0; i<array.length(); i++) {
					array.put(i, convertAllValuesToJSON(array.get(i)));
                }
				return result;
			}catch (Exception ignored) {
                // Keeps the parsed array as the value to return if an element conversion throws,
                // since the object branch below cannot parse array text.
                object = result;
            }
        } catch (Exception e) {
        }
		// Not a usable array: try to read the value as a JSON object
		try {
			JSONObject jsonObject;
			result = jsonObject = new JSONObject(object.toString());
			try {
				String k;
				for (Iterator keys = jsonObject.keys(); keys.hasNext(); ) {
					k = keys.next().toString();
					jsonObject.put(k, convertAllValuesToJSON(jsonObject.get(k)));
				}
			}catch (Exception ignored2){
			}
		} catch (Exception e2) {
			// Input that is not JSON object text is returned as it was.
			return object;
		}
		return result;
	}

	/**
	 * Each value is deep-converted before it is stored, so JSON text held in the map becomes
	 * nested JSON here; a pair whose put throws is left out.
	 */
	public static JSONObject mapToJSON(HashMap<String, Object> datas) {
		JSONObject resp = new JSONObject();
		for(Map.Entry<String, Object>entry: datas.entrySet()){
			String col = entry.getKey();
			Object val = convertAllValuesToJSON(entry.getValue());
            try {
				resp.put(col, val);
			} catch (JSONException e) {
			}
		}
		return resp;
	}


	public static class DocumentUtils {

		/**
		 * P must be a concrete LMDocument class with an accessible no-arg constructor; otherwise
		 * newInstance throws and the exception propagates. The data map is filled first, because
		 * the client lookup and the ref_lmb data entry read from it.
		 */
		public static LMDocument parseDoc(Class P, JSONObject json) throws InstantiationException, IllegalAccessException {
			LMDocument doc = (LMDocument) P.newInstance();
			doc.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
			doc.setDatas(jsonToMap(json));
			// The "ref_lmb" data entry is copied from "ref_commande", while the JSON's own
			// "ref_lmb" is set separately through setRefLmb further down.
			doc.setData("ref_lmb", doc.getDataAsString("ref_commande"));
			// With no id_client the client is cleared without a lookup; otherwise it is loaded by
			// id through UIFront.
			if(doc.getData("id_client")==null){
				doc.setClient(null);
			}else {
				doc.setClient((Client) UIFront.getById(LMBClient.class, doc.getDataAsLong("id_client")));

			}

			if(doc instanceof HasCarac) {
				JSONArray arrayCaracs = GetterUtil.getJsonArray(json, "caracs");
				((HasCarac) doc).setListCaracs(jsonCaracsToList(doc, arrayCaracs));
			}

			doc.setPayments(parsePaymentsFrom(doc, json));
			doc.setDocLines(parseDocLines(doc, json));
			doc.setRefLmb(GetterUtil.getString(json, "ref_lmb"));

			JSONObject remiseInstanceJson = GetterUtil.getJson(json, "codec_remise_globale");
			// Runs last, so the discount instance is built from a document that already has its
			// payments and lines.
			doc.setRemisesInstanceObject(RemisesInstanceObject.Doc.fromJSON(doc, remiseInstanceJson));

			return doc;
		}

		/**
		 * Only LMBVente and LMBCommande documents produce entries; any other document type gets an
		 * empty list. Malformed entries are skipped.
		 */
		public static List<ModelCarac> jsonCaracsToList(LMDocument document, JSONArray json){
			List<ModelCarac> caracs = new ArrayList<>();
			for(int i = 0; i<json.length(); i++){
				try {
					JSONObject jsonCarac = json.getJSONObject(i);
					int idCarac = GetterUtil.getInt(jsonCarac, "id_carac");
					String libelle = GetterUtil.getString(jsonCarac, "libelle");
					String valeur = GetterUtil.getString(jsonCarac, "valeur");
					if(document instanceof LMBVente){
						caracs.add(new VenteCarac(idCarac, libelle, valeur));
					}else if(document instanceof LMBCommande){
						caracs.add(new CommandeCarac(idCarac, libelle, valeur));
					}
				} catch (JSONException e) {
				}
			}
			return caracs;
		}
		/**
		 * A missing or non-array "detail_reglements" is logged, and an empty Reglements bound to
		 * the document is returned instead.
		 */
		public static Reglements parsePaymentsFrom(LMDocument document, JSONObject json) {
			try {
				JSONArray detail_reglements = json.getJSONArray("detail_reglements");
				return Reglements.fromJSON(document, detail_reglements.toString());
			} catch (JSONException e) {
				Log_Dev.general.e(DocumentUtils.class, "parsePaymentsFrom", e);
				return new Reglements(document);
			}
		}

		/**
		 * A missing "contenu" yields an empty list without logging, while a non-array value is
		 * logged. Lines are dispatched case-insensitively on "type_of_line": "information" and
		 * "article" are kept and other types are ignored. A line lacking that key is logged and
		 * skipped without stopping the rest.
		 */
		public static List<LMBDocLine> parseDocLines(LMBAbstractDocument doc, JSONObject json) {

			List<LMBDocLine> lignes = new ArrayList<>(0);

			JSONArray jsonArray = new JSONArray();
			try {
				if(json.has("contenu")){
					jsonArray = json.getJSONArray("contenu");
				}
			} catch (JSONException e) {
				Log_Dev.general.e(DocumentUtils.class, "parseDocLines", e);
				return new ArrayList<>(0);
			}

			for (int i = 0, size = jsonArray.length(); i < size; i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String typeInConnector = jsonObject.getString("type_of_line");
					if (StringUtils.equalsIgnoreCase(typeInConnector, "information")) {
						LMBDocLineInfo docLine = new LMBDocLineInfo(doc, jsonObject);
						lignes.add(docLine);
					} else if (StringUtils.equalsIgnoreCase(typeInConnector, "article")) {
						LMBDocLine docLine = LMDocument.fromJson(doc, jsonObject);
						if(docLine!=null) {
							lignes.add(docLine);
						}
					}
				} catch (JSONException e) {
					Log_Dev.general.e(DocumentUtils.class, "parseDocLines", e);
				}
			}

			return lignes;
		}




		/**
		 * Missing lib, commentaire, price fields or detail_taxes make the method log and return
		 * null. A price string that is not a number throws NumberFormatException, which is not
		 * caught here.
		 */
		public static LMBDocLineVente parseDocLineVente(long idDocument, JSONObject jsonDocLine, long articleId, LMDocument.SourceAddArticle source) {
			try {
				JSONObject jsonDetailRemise = GetterUtil.getJson(jsonDocLine, "detail_remises");

				String articleLib = jsonDocLine.getString("lib");
				BigDecimal qte = GetterUtil.getBigDecimal(jsonDocLine, "qte");
				String commentaire = jsonDocLine.getString("commentaire");
				BigDecimal montant_achat_ht = new BigDecimal(jsonDocLine.getString("montant_achat_ht"));
				BigDecimal montant_achat_ttc = new BigDecimal(jsonDocLine.getString("montant_achat_ttc"));
				BigDecimal pu_ht = new BigDecimal(jsonDocLine.getString("pu_ht"));
				BigDecimal pu_ttc = new BigDecimal(jsonDocLine.getString("pu_ttc"));
				// Defaults to 1 when absent; the value is read through its text, so both 3 and "3"
				// parse.
				int numero_ligne = 1;
				try {
					numero_ligne = Integer.parseInt(String.valueOf(jsonDocLine.get("numero_ligne")));
				}catch (JSONException e){}

				String list_taxes = jsonDocLine.getJSONArray("detail_taxes").toString();
				long tarif_id = GetterUtil.getLong(jsonDocLine, "id_tarif");

				LMDocument.MODE_CALCUL mode_calcul;
				try{
					mode_calcul = LMDocument.MODE_CALCUL.valueOf(GetterUtil.getString(jsonDocLine, "mode"));
				}catch (IllegalArgumentException iae){
					// An unknown mode name falls back to TTC.
					mode_calcul = LMDocument.MODE_CALCUL.TTC; //par défaut
				}

				// compareTo ignores scale, so "0.00" also counts as zero and avoids a division by
				// zero below.
				boolean qteIsZero = qte.compareTo(BigDecimal.ZERO) == 0;

				LMBArticle articleTarif = new LMBArticle();
				articleTarif.setKeyValue(articleId);
				articleTarif.setLibelle(articleLib);
				// Unit purchase price is total divided by quantity. The HT value keeps the total's
				// scale, so "10" / 3 gives 3 but "10.0" / 3 gives 3.3; the TTC value is fixed at 2
				// decimals, so 10 / 3 gives 3.33.
				articleTarif.setData("pa_fournisseur_ht", qteIsZero?BigDecimal.ZERO:montant_achat_ht.divide(qte, RoundingMode.HALF_UP));
				articleTarif.setData("pa_fournisseur_ttc", qteIsZero?BigDecimal.ZERO:montant_achat_ttc.divide(qte, 2, RoundingMode.HALF_UP));
				articleTarif.putArticleTarif(new ArticleTarif(LMBTarifs.getDefautId(), pu_ttc, pu_ht, LMBTaxe.fromString(list_taxes)));
				articleTarif.setPriceNbDecimales(GetterUtil.getInt(jsonDocLine, "price_nb_decimales", 0));
				articleTarif.setQteNbDecimales(GetterUtil.getInt(jsonDocLine, "qte_nb_decimales", 0));

				DetailPuObject detailPuObject = DetailPuObject.fromJSON(GetterUtil.getJson(jsonDocLine, "details_pu"));
				LMBDocLineVente docLineVente = new LMBDocLineVente(idDocument, mode_calcul, source, articleTarif, pu_ttc, detailPuObject, qte, commentaire, articleTarif.getTaxes(), numero_ligne, tarif_id);
				// Built after the line exists, because the discount instance is created from the
				// line itself.
				RemisesInstanceObject.Ligne remisesInstance = RemisesInstanceObject.Ligne.fromJSON(docLineVente, jsonDetailRemise);
				docLineVente.setRemisesInstanceObject(remisesInstance);
				docLineVente.setDocLineCaracs(DocLineCarac.fromStr(GetterUtil.getString(jsonDocLine, "codec_personnalisation")));
				docLineVente.setDocLineCompositions(DocLineComposition.fromString(GetterUtil.getString(jsonDocLine, "composition")));
				// Decimal counts default to 0 and are set on both the article and the line.
				docLineVente.setQteNbDecimales(GetterUtil.getInt(jsonDocLine, "qte_nb_decimales", 0));
				return docLineVente;
			} catch (JSONException e) {
				Log_Dev.general.e(DocumentUtils.class, "parseDocLineVente", e);
			}

			return null;
		}

	}

	public static class SortieStockUtils {
		/**
		 * Without "contenu" this returns an empty list; an entry that throws JSONException is
		 * printed and skipped.
		 */
		public static List<LMBSortieStockLine> parseSortieStockLines(LMBSortieStock sortieStock, JSONObject json) {
			List<LMBSortieStockLine> docLines = new ArrayList<>();
			JSONArray jsonDocLines;

			try {
				jsonDocLines = json.getJSONArray("contenu");
			} catch (JSONException e) {
				return new ArrayList<>(0);
			}


			for (int i = 0, size = jsonDocLines.length(); i < size; i++) {
				try {
					JSONObject jsonDocLine = (JSONObject) (jsonDocLines.get(i));
					LMBSortieStockLine docLine = new LMBSortieStockLine(jsonDocLine);
					docLines.add(docLine);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return docLines;
		}
	}

	public static class InventaireUtils{
		/**
		 * Same pattern as the stock-exit parser, except that a missing "contenu" also prints the
		 * stack trace; non-object entries throw JSONException in getJSONObject and are skipped.
		 */
		public static List<LMBInventaireLine> parseInvLines(LMBInventaire inventaire, JSONObject json) {
			List<LMBInventaireLine> docLines = new ArrayList<>();
			JSONArray jsonDocLines;

			try {
				jsonDocLines = json.getJSONArray("contenu");
			} catch (JSONException e) {
				e.printStackTrace();
				return docLines;
			}


			for (int i = 0, size = jsonDocLines.length(); i < size; i++) {
				try {
					JSONObject jsonDocLine = jsonDocLines.getJSONObject(i);
					LMBInventaireLine docLine = new LMBInventaireLine(jsonDocLine);
					docLines.add(docLine);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return docLines;
		}
	}
}
