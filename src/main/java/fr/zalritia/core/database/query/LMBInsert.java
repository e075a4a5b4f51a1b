package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBCrud;

/**
 * Classe permettant la définition d'une requète d'ajout sur la base de données
 */
public class LMBInsert extends LMBQueryAlter {

    /**
     * Only stores the model; the parent constructor builds the key-based where clause, so the
     * model must be non-null.
     */
    public LMBInsert(LMBCrud model) {
        super(model);
    }
}
