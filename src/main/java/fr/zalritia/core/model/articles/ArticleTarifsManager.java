/*
 * Keeps one article's prices in a two-level map, tarif id then quantity tier. loadArticleTarifs
 * refills it from articles_tarifs. get answers lookups, reloading when an id or tier is missing,
 * and getTarifByQte picks the tier that applies. save, toJSONArray and the Parcel all flatten the
 * entries; the Parcel constructor regroups them.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.json.parcelable.HashMapParcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class ArticleTarifsManager implements Parcelable {

	/**
	 * Outer key is the tarif id, inner key the quantity; a second tarif with the same id and
	 * quantity replaces the first.
	 */
	private HashMapParcelable<Long, HashMapParcelable<Integer, ArticleTarif>> articleTarifs;

	ArticleTarifsManager() {
		articleTarifs = new HashMapParcelable<>();
	}

	/**
	 * Reads nothing when idArticle is 0 or less. If no tarif is found, the previous map is
	 * restored; if that was empty too, one zero-price default is installed, so the map is never
	 * left empty.
	 */
	void loadArticleTarifs(long idArticle) {
		HashMapParcelable<Long, HashMapParcelable<Integer, ArticleTarif>> clone = articleTarifs;
		articleTarifs = new HashMapParcelable<>();
		if(idArticle > 0) {
			for (ArticleTarif at : ArticleTarif.selectFor(idArticle)) {
				put(idArticle, at);
			}
		}
		if(articleTarifs.isEmpty()){
			if(clone.isEmpty()) {
				addArticleTarif(new ArticleTarif(LMBTarifs.getDefautId(), BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<>()));
			}else{
				articleTarifs = clone;
			}
		}
	}

	private void addArticleTarif(ArticleTarif tarif){
		HashMapParcelable<Integer, ArticleTarif> tarifQte = new HashMapParcelable<>();
		if(this.articleTarifs.containsKey(tarif.getIdTarif())){
			tarifQte = this.articleTarifs.get(tarif.getIdTarif());
			if(tarifQte == null){tarifQte = new HashMapParcelable<>();}
		}
		tarifQte.put(tarif.getQte(), tarif);
		this.articleTarifs.put(tarif.getIdTarif(), tarifQte);
	}

	ArticleTarif get(long idArticle, long idTarif) {
		return get(idArticle, idTarif, 1);
	}

	/**
	 * A missing tarif id triggers a reload; a missing quantity tier triggers one more reload only
	 * if none was done yet (a quantity of 0 or less, a return, reads tier 1, as getTarifByQte does).
	 */
	ArticleTarif get(long idArticle, long idTarif, int qte) {
		boolean isCompact = false;

		// The check uses the id as passed, and a negative id is corrected only below. For example,
		// -1, unless stored as such, reloads first and then reads the default tarif id.
		if (articleTarifs == null || !articleTarifs.containsKey(idTarif)) {
			loadArticleTarifs(idArticle);
			isCompact = true;
		}
		idTarif = rectifyIdTarif(idTarif);

		HashMapParcelable<Integer, ArticleTarif> artTarifByQte = articleTarifs.get(idTarif);
		if(artTarifByQte != null) {
			// isCompact records that the reload above ran, so one call reloads at most once. If
			// this second reload loses the id, the previous tiers are put back.
			if (!isCompact && !artTarifByQte.containsKey(qte <= 0 ? 1 : qte)) {
				HashMapParcelable<Integer, ArticleTarif> previous = artTarifByQte;
				loadArticleTarifs(idArticle);
				artTarifByQte = articleTarifs.get(idTarif);
				if (artTarifByQte == null) {
					artTarifByQte = previous;
					articleTarifs.put(idTarif, previous);
				}
			}
			return getTarifByQte(artTarifByQte, qte);
		}else{
			return getArticleTarifDefault();
		}
	}

	private ArticleTarif getArticleTarifDefault() {
		return new ArticleTarif(LMBTarifs.getDefautId(), BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<>(), 1);
	}

	/**
	 * Picks the greatest tier not above qte: with tiers 1, 10 and 50, a qte of 25 gives tier 10
	 * (gap 15 against 24, and 50 is above). With only tier 10 and a qte of 5, the zero-price
	 * default is returned.
	 */
	private ArticleTarif getTarifByQte(HashMapParcelable<Integer, ArticleTarif> artTarifByQte, int qte) {
		if (qte <= 0) {
			return artTarifByQte.get(1);
		} else {
			int ecart = Integer.MAX_VALUE;
			ArticleTarif bestPrice = null;
			Iterator<Map.Entry<Integer, ArticleTarif>> iterator = artTarifByQte.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, ArticleTarif> next = iterator.next();
				if(next.getKey() == null){
					continue;
				}
				int newEcart = Math.abs(next.getKey() - qte);
				if (next.getKey() <= qte && newEcart < ecart) {
					ecart = newEcart;
					bestPrice = next.getValue();
				}
			}
			if(bestPrice == null){
				return getArticleTarifDefault();
			}else {
				return bestPrice;
			}
		}
	}

	/**
	 * Loads from the database only when the map is null; otherwise the tarif just joins the
	 * current map.
	 */
	void put(long idArticle, ArticleTarif tarif) {
		if (articleTarifs == null) {
			loadArticleTarifs(idArticle);
		}
		addArticleTarif(tarif);
	}

	public void forceTarif(ArticleTarif tarif) {
		if (articleTarifs == null) {
			articleTarifs = new HashMapParcelable<>();
		}
		addArticleTarif(tarif);
	}


	void save(long idArticle) {
		for(Map.Entry<Long,HashMapParcelable<Integer, ArticleTarif>> artTarif : articleTarifs.entrySet()){
			for(Map.Entry<Integer, ArticleTarif> artTarifByQty : artTarif.getValue().entrySet()){
				artTarifByQty.getValue().save(idArticle);
			}
		}
	}

	/**
	 * A negative id becomes the default tarif id, or 0 when that default is negative too; other
	 * ids pass unchanged.
	 */
	private long rectifyIdTarif(long idTarif) {
		if (idTarif < 0) {
			idTarif = LMBTarifs.getDefautId();
			if (idTarif < 0) {
				idTarif = 0;
			}
		}
		return idTarif;
	}

	JSONArray toJSONArray() {
		JSONArray json = new JSONArray();
		for(Map.Entry<Long,HashMapParcelable<Integer, ArticleTarif>> artTarif : articleTarifs.entrySet()){
			for(Map.Entry<Integer, ArticleTarif> artTarifByQty : artTarif.getValue().entrySet()){
				json.put(artTarifByQty.getValue().toJSON());
			}
		}


		return json;
	}



	// region Implementation Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	List<ArticleTarif> getArticleTarifs(){
		ArrayList<ArticleTarif> tarifs = new ArrayList<>();
		for(Map.Entry<Long,HashMapParcelable<Integer, ArticleTarif>> artTarifByQuantitie : articleTarifs.entrySet()){
			for(Map.Entry<Integer, ArticleTarif> artTarifByQuantities : artTarifByQuantitie.getValue().entrySet()){
				tarifs.add(artTarifByQuantities.getValue());
			}
		}

		return tarifs;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(getArticleTarifs());
	}

	/**
	 * Regroups the flat list through addArticleTarif, so the keys come from each tarif's id and
	 * quantity.
	 */
	protected ArticleTarifsManager(Parcel in) {
		List<ArticleTarif> tarifs = in.createTypedArrayList(ArticleTarif.CREATOR);
		this.articleTarifs = new HashMapParcelable<>();
		for(ArticleTarif at : tarifs){
			addArticleTarif(at);
		}
	}

	public static final Creator<ArticleTarifsManager> CREATOR = new Creator<ArticleTarifsManager>() {
		@Override
		public ArticleTarifsManager createFromParcel(Parcel source) {
			return new ArticleTarifsManager(source);
		}

		@Override
		public ArticleTarifsManager[] newArray(int size) {
			return new ArticleTarifsManager[size];
		}
	};
	// endregion
}
