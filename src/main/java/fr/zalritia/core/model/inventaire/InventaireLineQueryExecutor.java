/*
 * Syncs an inventory's lines, off the UI thread, with the stock-managed articles of a single brand
 * or category. If that brand or category is selected, its matching articles are added; if not,
 * they are removed. A brand takes precedence over a category, and with neither the inventory is
 * returned unchanged. Multi-zone inventories get one line per article per zone, while others use
 * zone -1. The listener is called before the background work starts and again with the changed
 * inventory once it finishes.
 */
package fr.zalritia.core.model.inventaire;

import android.os.AsyncTask;

import java.util.List;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.UnlikeValuable;

public class InventaireLineQueryExecutor extends AsyncTask<Void, Void, LMBInventaire> {

	private LMBInventaire inventaire;
	private LMBCategArticle categ;
	private OnInventaireLoading onInventaireLoading;
	private LMBConstructeur brand;

	public InventaireLineQueryExecutor(LMBInventaire inventaire, LMBCategArticle categ, OnInventaireLoading onlistCompteurLoading) {
		this.inventaire = inventaire;
		this.categ = categ;
		this.onInventaireLoading = onlistCompteurLoading;
	}
	/**
	 * Each constructor sets only one of categ or brand and leaves the other null.
	 */
	public InventaireLineQueryExecutor(LMBInventaire inventaire, LMBConstructeur brand, OnInventaireLoading onlistCompteurLoading) {
		this.inventaire = inventaire;
		this.brand = brand;
		this.onInventaireLoading = onlistCompteurLoading;
	}

	@Override
	protected void onPreExecute() {
		onInventaireLoading.onPreExecute();
	}

	@Override
	protected LMBInventaire doInBackground(Void... params) {

		// The sort stays empty for brands, so only category queries are ordered by
		// catalogue_categories.ordre_general.
		String sort = "";
		boolean selected = false;
		SearchEngine sql = new SearchEngine();
		if(brand!=null) {
			selected = brand.isSelected();
			sql.addFilter( new ColumnFilter("articles", "id_marque", new UniqueValuable(brand.getKeyValue())));
		}
		else if(categ != null) {
            sort = "catalogue_categories.ordre_general";
            selected = categ.isSelected();
			sql.addFilter( new ColumnFilter("catalogue_categories", "id_catalogue_categorie", new UniqueValuable(categ.getKeyValue())));
		}
		else{
			return inventaire;
		}
		// Only stock-managed articles, excluding master declinations
		sql.addFilter(new ColumnFilter("articles", "gestion_stock", new UniqueValuable("1")));
		sql.addFilter(new ColumnFilter("articles", "statut_declinaison", new UnlikeValuable(2L)));

		String qWhere = sql.generateWhereClause();
		List<LMBArticle> articles = UIFront.getListOf(new LMBSimpleSelect<>(LMBArticle.class, qWhere, -1, sort));
		for (LMBArticle art : articles){
			if(inventaire.isMultiZone()){
				for(LMBZone zone : inventaire.getZones()){
					addOrRemoveLine(art, zone.getKeyValue(), selected);
				}
			}
			else{
				addOrRemoveLine(art, -1, selected);
			}
		}
		return inventaire;
	}

	private void addOrRemoveLine(LMBArticle article, long idZone, boolean selected){
		// Adding only when the line is absent keeps one line per article and zone, so a repeated
		// selection creates no duplicates; deselection removes the line without checking.
		if (selected && !inventaire.contains(article, idZone)) {
			inventaire.addInventaireLine(article, idZone);
		} else if (!selected) {
			inventaire.removeInventaireLine(article, idZone);
		}

	}

    @Override
    protected void onPostExecute(LMBInventaire result) {
        // Passes the inventaire field rather than result; they are the same object because
        // doInBackground always returns it.
        onInventaireLoading.onListLoaded(inventaire);
    }

    public interface OnInventaireLoading{
        void onListLoaded(LMBInventaire i);
        void onPreExecute();
    }


}
