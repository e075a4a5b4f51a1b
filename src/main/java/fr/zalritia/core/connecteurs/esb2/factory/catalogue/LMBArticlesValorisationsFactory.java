/*
 * Maps valorisation messages to results. update fills an LMBArticlesValorisations from the whole
 * message and returns INSERT_OR_UPDATE. delete returns DELETED for an object holding only
 * id_valorisation. Both clear the static LMBArticlesValorisations.Liste.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONObject;

public class LMBArticlesValorisationsFactory implements LMBFactory<LMBArticle> {

    private LMBArticlesValorisations get(JSONObject data) {
        LMBArticlesValorisations valorisation = new LMBArticlesValorisations();
        valorisation.setDatas(JsonUtils.jsonToMap(data));
        // An unrecognised groupe is only logged; the valorisation is still returned and processed.
        if (valorisation.getGroupe() == LMBArticlesValorisations.Groupe.None) {
            Log_Dev.article.w(LMBArticlesValorisationsFactory.class, "create/update", "error groupe " + valorisation.getDataAsString("groupe"));
        }
        // The shared static list is cleared whenever a valorisation changes, so it does not hold
        // an older set.
        LMBArticlesValorisations.Liste.clear();
        return valorisation;
    }

    @Override
    public LMBMessageResult update(JSONObject data) {
        LMBArticlesValorisations valorisation = get(data);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, valorisation);
    }

    @Override
    public LMBMessageResult delete(JSONObject data) {
        LMBArticlesValorisations valorisation = new LMBArticlesValorisations();

        valorisation.setKeyValue(GetterUtil.getLong(data, "id_valorisation"));
        LMBArticlesValorisations.Liste.clear();
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, valorisation);
    }
}
