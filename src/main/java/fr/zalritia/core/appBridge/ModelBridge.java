/*
 * Holds the model bridge that AppBridge.init stores through setInstance, so getInstance gives null
 * until then. It also builds model objects: the article, order and category factories pass the
 * class named by the matching abstract getter to LMBMetaModel.instantiate and cast the result,
 * while the sale and catalogue-mode factories create the core classes directly.
 */
package fr.zalritia.core.appBridge;

import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;

/**
 * Donne au core les classes de modèles propres à l'application (article, client, commande,
 * catégorie) et fabrique leurs instances. L'instance est fournie au démarrage par AppBridge.init.
 */
public abstract class ModelBridge {

    private static ModelBridge INSTANCE;

    static void setInstance(ModelBridge bridge) {
        INSTANCE = bridge;
    }

    public static ModelBridge getInstance() {
        return INSTANCE;
    }

    public abstract Class<? extends LMBMetaModel> getArticle();

    public abstract Class<? extends LMBMetaModel> getClient();

    public abstract Class<? extends LMBMetaModel> getCommande();

    public abstract Class<? extends LMBMetaModel> getCategArticle();

    /**
     * The cast needs getArticle to name an LMBArticle subclass; any other class makes it throw
     * ClassCastException, and the same rule holds for newCommande and newCategArticle.
     */
    public LMBArticle newArticle() {
        return (LMBArticle) LMBMetaModel.instantiate(getArticle());
    }

    public LMBCommande newCommande() {
        return (LMBCommande) LMBMetaModel.instantiate(getCommande());
    }

    /**
     * Unless a subclass overrides it, this builds the core LMBVente, not an application class.
     */
    public LMBVente newVente() {
        return new LMBVente();
    }

    public LMBCategArticle newCategArticle() {
        return (LMBCategArticle) LMBMetaModel.instantiate(getCategArticle());
    }

    public CatalogueMode newCatalogueMode() {
        return new CatalogueMode();
    }
}
