/*
 * Builds an LMBSortieStock from a create message and returns it as an insert-or-update result,
 * with its lines parsed from the same payload.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.sortieStock.LMBSortieStock;

import org.json.JSONObject;

public class LMBSortieStockFactory implements LMBFactory<LMBSortieStock> {

    @Override
    public LMBMessageResult create(JSONObject variablesJson) {
        LMBSortieStock stock = new LMBSortieStock();
        stock.setDatas(FactoryUtils.jsonToMap(variablesJson));
        // The lines are parsed after setDatas, and the stock object itself is passed to the parser
        // along with the JSON.
        stock.setSortieStockLines(FactoryUtils.SortieStockUtils.parseSortieStockLines(stock, variablesJson));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, stock);
    }
}
