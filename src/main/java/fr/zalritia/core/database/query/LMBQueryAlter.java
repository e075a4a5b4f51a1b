package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBCrud;

/**
 * Classe permettant la definition d'une requete permettant de modifier des element sur la base (ex: Delete, Update, Insert)
 */
public abstract class LMBQueryAlter extends LMBQuery {

    private LMBCrud model;
    private String where;

    /**
     * The model's table, key name and key value are read here, so the model must be fully set up
     * before the query is built.
     */
    public LMBQueryAlter(LMBCrud model) {
        this.model = model;
        // The key value is concatenated as is, with no quoting, e.g. table "article", key "id",
        // value 5 gives "article.id=5".
        this.where = model.getSQLTable() + "." + model.getKeyName() + "=" + model.getKeyValue();
    }

    public LMBCrud getModel() {
        return model;
    }

}
