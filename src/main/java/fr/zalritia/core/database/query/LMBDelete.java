package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBCrud;

/**
 * Classe permettant la définition d'une requète de DELETE sur la base de données
 */
public class LMBDelete extends LMBQueryAlter {


    /**
     * Only stores the model; the key-based where clause is built by the parent constructor, so the
     * model must be non-null.
     */
    public LMBDelete(LMBCrud model) {
        super(model);
    }
}
