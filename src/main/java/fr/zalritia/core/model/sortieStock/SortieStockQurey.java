/*
 * Loads the stock exits that use one reason, filtering stocks_sorties.id_stk_sortie_raison on that
 * reason's key through a SearchEngine where clause run as a simple select.
 */
package fr.zalritia.core.model.sortieStock;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;

import java.util.List;

public class SortieStockQurey {

	public static List<LMBSortieStock> getSortieStockForRaison(LMBSortieStockRaison raison) {
		SearchEngine searchEngine = new SearchEngine();
		searchEngine.addFilter(new ColumnFilter(LMBSortieStock.SQL_TABLE, LMBSortieStock.ID_SORTIE_STOCK_RAISON, new UniqueValuable(raison.getKeyValue())));
		String cond = searchEngine.generateWhereClause();
		return UIFront.getListOf(new LMBSimpleSelect<>(LMBSortieStock.class, cond));
	}
}
