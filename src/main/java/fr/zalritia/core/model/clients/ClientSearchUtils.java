/*
 * Builds client search criteria in two forms: parameter objects for SearchEngineParam, and
 * SearchEngine filters over the clients table. getClientSearchFilter splits free text into words
 * and matches each word against the name, organisation, SIRET, phone, mail, loyalty and internal
 * reference columns. It then adds an actif restriction that depends on DisponibilityParam.
 */
package fr.zalritia.core.model.clients;

import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.EqualsValuable;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientSearchUtils {
	public static final String NOM_COMPLET_RC = "nom_complet_rc";
	public static final String ACTIF = "actif";
	public static final String CLIENT_UUID_LM = "client_uuid_lm";

	/**
	 * Puts the search text under nom_complet_rc and always asks for actif "1", whatever disp
	 * holds.
	 */
	public static SearchEngineParam getClientSearchEngineParam(String key, DisponibilityParam disp){
		JSONObject params = new JSONObject();
		try {
			params.put(NOM_COMPLET_RC, key);
			params.put(ACTIF, "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new SearchEngineParam(params, 1, 500);
	}

	/**
	 * Copies each name/value pair into the parameters; on a JSONException the stack trace is
	 * printed and the parameters built so far are still returned.
	 */
	public static SearchEngineParam getClientSearchEngineParam(HashMap<String, String> filterNameValue, DisponibilityParam disp){
		JSONObject params = new JSONObject();
		try {
			for (Map.Entry<String, String> element : filterNameValue.entrySet()){
				params.put(element.getKey(), element.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new SearchEngineParam(params, 1, 500);
	}

	/**
	 * true maps to DISPO and false to NON_DISPO, so this overload never searches all clients.
	 */
	public static SearchEngine getClientSearchFilter(String filterValue, boolean actifOnly){
		return getClientSearchFilter(filterValue, actifOnly ? DisponibilityParam.DISPO : DisponibilityParam.NON_DISPO);
	}


	public static SearchEngine getClientSearchFilter(String filterValue, DisponibilityParam disp){
		SearchEngine result = new SearchEngine();

		// A null or blank filterValue adds no text filter, leaving at most the actif restriction.
		if(StringUtils.isNotBlank(filterValue)) {
			// Splits on runs of whitespace, so "dupont  0612" gives two words, each with its own
			// group of column filters.
			String[] keys = filterValue.split("\\s+");

			// every word must match at least one of the client columns
			MultiAbstractFilter mainFilter = new MultiAbstractFilter();
			mainFilter.setSqliteSeparator(SearchEngine.SqliteSeparator.AND);
			for (String key : keys) {
				MultiAbstractFilter multiAbstractFilter = new MultiAbstractFilter();

				// Accents are stripped only for the two _ascii columns, so "Hélène" is searched as
				// "Helene" there; the other columns get the word as typed.
				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "nom_complet_ascii",
								new AlikeValuable(StringUtils.stripAccents(key))));

				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "organisation_complet_ascii",
								new AlikeValuable(StringUtils.stripAccents(key))));

				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "siret",
								new AlikeValuable(key)));

				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "tel1",
								new AlikeValuable(key)));

				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "tel2",
								new AlikeValuable(key)));

				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "mail",
								new AlikeValuable(key)));

				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "num_fidelite",
								new AlikeValuable(key)));

				multiAbstractFilter.addFilter(
						new ColumnFilter("clients", "ref_interne",
								new AlikeValuable(key)));

				mainFilter.addFilter(multiAbstractFilter);
			}
			result.addFilter(mainFilter);
		}

		// ALL adds no actif filter; DISPO compares actif with both "true" and "1", and NON_DISPO
		// with "false" and "0".
		if(disp != DisponibilityParam.ALL){
			MultiAbstractFilter client_actif = new MultiAbstractFilter();
			client_actif.addFilter(
					new ColumnFilter("clients", ACTIF,
							new EqualsValuable(Boolean.valueOf(disp == DisponibilityParam.DISPO).toString())));
			client_actif.addFilter(new ColumnFilter("clients", ACTIF,
					new EqualsValuable(disp == DisponibilityParam.DISPO ? "1":"0")));
			result.addFilter(client_actif);
		}

		return result;
	}

	public enum DisponibilityParam{
		DISPO, NON_DISPO, ALL;
	}

}
