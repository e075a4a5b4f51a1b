/*
 * Wraps stock messages as results: update fills a stock model from the JSON, and delete keys one
 * by id_stock, tagged INSERT_OR_UPDATE or DELETED. Both register StocksHolder::refreshInstance
 * through setMessageTraited.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

/**
 * Factory pour traiter les messages ESB relative aux stocks
 */

public class LMBStockFactory implements LMBFactory<LMBStock> {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        LMBStock stock = new LMBStock();
        stock.setDatas(FactoryUtils.jsonToMap(jsonObject));
        LMBMessageResult lmbMessageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, stock);
        // The refresh is passed as a method reference and is not called here.
        lmbMessageResult.setMessageTraited(StocksHolder::refreshInstance);
        return lmbMessageResult;
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        LMBStock stock = new LMBStock();
        stock.setKeyValue(GetterUtil.getLong(jsonObject, "id_stock"));
        LMBMessageResult lmbMessageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, stock);
        lmbMessageResult.setMessageTraited(StocksHolder::refreshInstance);
        return lmbMessageResult;
    }
}
