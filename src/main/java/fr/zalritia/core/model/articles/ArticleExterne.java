/*
 * Builds an article from a map of remote data. The map goes to LMBArticle first. Its liste_tarifs
 * array then becomes ArticleTarif entries and its promotions array becomes LMBPromo objects. The
 * raw tarif and caracs entries are removed, and the category field is parsed into JSON that
 * getCategJson walks.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBArticleFactory;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleExterne extends LMBArticle implements Parcelable {

	private static final String LISTE_TARIFS = "liste_tarifs";
	/**
	 * Filled lazily by loadPromos and reused by later getPromo calls; an instance read from a
	 * Parcel starts with it null and fills it at its first getPromo.
	 */
	private List<LMBPromo> promoList;
	private static final String CATALOGUE_CATEGORIE ="catalogue_categorie";
	private static final String LIB_CATALOGUE_CATEGORIE ="lib_catalogue_categorie";


	public ArticleExterne() {
	}

	public ArticleExterne(long idArticle) {
		super(idArticle);
	}

	public ArticleExterne(HashMap<String, Object> articleDatas) {
		super(articleDatas);
		manageTarifs(articleDatas);
		loadPromos(articleDatas);
		// Called before the removals below, so liste_tarifs and caracs are still in the data map
		// when it runs.
		LMBArticleFactory.loadArticleDeclinaisonsAndCaracsFromParams(this);
		getAllDatas().remove(LISTE_TARIFS);
		getAllDatas().remove("caracs");
		try {
			// Replaces the stored category string with parsed JSON for getCategJson; on malformed
			// JSON the original value stays and the trace is printed.
			getAllDatas().put(CATALOGUE_CATEGORIE,new JSONObjectParcelable(GetterUtil.getString(getAllDatas().get(CATALOGUE_CATEGORIE))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Among promos for this tarif that have started and have no end or end later, keeps the one
	 * created last. For example, two running promos created on days 1 and 5 give the day-5 one;
	 * none gives null.
	 */
	@Override
	public LMBPromo getPromo(long idTarif){
		loadPromos(getAllDatas());

		Date now = Calendar.getInstance().getTime();
		LMBPromo bestPromo = null;

		for(LMBPromo promo : promoList){
			Date dDebut = promo.getDateDebut();
			Date dFin = promo.getDateFin();
			boolean isInTime = dDebut.before(now) && (dFin == null || dFin.after(now));
			if(isInTime && promo.getIdTarif() == idTarif){
				if(bestPromo == null || bestPromo.getDateCreation().before(promo.getDateCreation())){
					bestPromo = promo;
				}
			}
		}

		return bestPromo;
	}

	@Override
	public boolean hasPromo(long idTarif) {
		return getPromo(idTarif) != null;
	}

	private void loadPromos(Map<String, Object> datas){
		if(promoList == null){
			promoList = getPromos(datas);
		}
	}

	private List<LMBPromo> getPromos(Map<String, Object> datas){
		List<LMBPromo> list = new ArrayList<>();
		JSONArray valElement = GetterUtil.getJsonArray(datas.get("promotions"));

		for (int j = 0; j < valElement.length(); j++) {
			try {
				list.add(LMBPromo.fromJson(valElement.getJSONObject(j)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void setDatas(HashMap<String, Object> newDatas) {

		Iterator<Map.Entry<String, Object>> it = newDatas.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();

			String val = GetterUtil.getString(entry.getValue());
			if(StringUtils.isBlank(val) || val.equals("null") || val.equals("[]")){
				it.remove();
			}
		}

		newDatas.remove("id_catalogue_categories");

		super.setDatas(newDatas);
	}

	/**
	 * Each liste_tarifs element that parses becomes an ArticleTarif stored with putArticleTarif; a
	 * failing element is skipped.
	 */
	private void manageTarifs(Map<String, Object> datas) {
		JSONArray valElement = GetterUtil.getJsonArray(datas.get(LISTE_TARIFS));

		for (int j = 0; j < valElement.length(); j++) {
			try {
				JSONObject jsonObject = valElement.getJSONObject(j);
				putArticleTarif(new ArticleTarif(jsonObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public JSONObject getCategJson() {
		JSONObject categ = GetterUtil.getJson(getData(CATALOGUE_CATEGORIE));
		JSONObject categorie = new JSONObject();
		getJson(categ,categorie);
		return categorie;
	}

	@Override
	public String getLibCateg() {
		return getDataAsString(LIB_CATALOGUE_CATEGORIE);
	}

	@Override
	public String getStrCategorie() {
		return getLibCateg();
	}

	/**
	 * Splits ref_interne on underscores, e.g. "2_ABC" puts ABC under the key LMBCategArticle gives
	 * for level 2, then recurses into parent. org.json throws when parent is absent, and the catch
	 * ends the walk with the entries already put. A ref_interne without an underscore stops it the
	 * same way.
	 */
	private void getJson(JSONObject jsonObj, JSONObject categorie) {
		try {
			String[] strings = StringUtils.split(jsonObj.getString("ref_interne"), "_");
			categorie.put(LMBCategArticle.getGLCategKey(GetterUtil.getInt(strings[0])), GetterUtil.getString(strings[1]));
			JSONObject parentJson = jsonObj.getJSONObject("parent");
			if(parentJson!=null){
				getJson(parentJson,categorie);
			}
		}catch (JSONException | IndexOutOfBoundsException j){ j.printStackTrace();}
	}

	public static final Parcelable.Creator<ArticleExterne> CREATOR = new Parcelable.Creator<ArticleExterne>() {
		public ArticleExterne createFromParcel(Parcel in) {
			return new ArticleExterne(in);
		}

		public ArticleExterne[] newArray(int size) {
			return new ArticleExterne[size];
		}
	};

	public ArticleExterne(Parcel in) {
		super(in);
	}


}
