/*
 * Represents a stock quantity change for one article in one stock, kept in its own fields instead
 * of the data map. It has no table and no columns, so it only provides event parameters under the
 * "update_stock" event name.
 */
package fr.zalritia.core.model.articles;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class LMBUpdateStock extends LMBMetaModel {

    public final static String EVT_MODEL_NAME = "update_stock";

    public final static String ID_ARTICLE = "id_article";
    public final static String ID_STOCK = "id_stock";
    public final static String QTE = "qte";



    private LMBArticle article;
    private long id_stock;
    private float qte;

    public LMBUpdateStock(long id_stock, LMBArticle article, float qte){
        this.id_stock = id_stock;
        this.article = article;
        this.qte = qte;
    }


    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>(3);

        // article must not be null. Its key value is sent, and the quantity is sent as text
        // formatted by DisplayUtils.formatFloat.
        params.put(ID_ARTICLE, article.getKeyValue());
        params.put(ID_STOCK, id_stock);
        params.put(QTE, DisplayUtils.formatFloat(qte));


        return params;
    }

    @Override
    public String getSQLTable() {
        return null;
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }

}
