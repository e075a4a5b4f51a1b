/*
 * Turns article-list messages into results. create and update have the same body, both copying the
 * JSON fields into a list model tagged INSERT_OR_UPDATE. delete returns a model keyed by
 * id_liste_article, tagged DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.LMBListeArticles;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

/**
 * Factory pour traiter les messages ESB relative aux listes d'articles
 */

public class ListeArticleFactory implements LMBFactory<LMBListeArticles>{

    @Override
    public LMBMessageResult create(JSONObject jsonObject){
        // create uses the INSERT_OR_UPDATE tag, the same one update returns, rather than a
        // separate insert type.
        LMBListeArticles listeArticles = new LMBListeArticles();
        listeArticles.setDatas(FactoryUtils.jsonToMap(jsonObject));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, listeArticles);
    }

    @Override
    public LMBMessageResult update(JSONObject jsonObject){
        LMBListeArticles listeArticles = new LMBListeArticles();
        listeArticles.setDatas(FactoryUtils.jsonToMap(jsonObject));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, listeArticles);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject){

        LMBListeArticles listeArticles = new LMBListeArticles();
        // The id_liste_article value becomes the model key, and the rest of the message is
        // ignored.
        listeArticles.setKeyValue(GetterUtil.getLong(jsonObject, "id_liste_article"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, listeArticles);
    }
}
