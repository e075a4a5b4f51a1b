package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBCrud;

/**
 * Classe permettant la définition d'une requète de modification des données sur la base de données
 */
public class LMBUpdate extends LMBQueryAlter {

    private boolean clearExtras;

    /**
     * clearExtras is only stored here; it is read back through hasToClearExtras.
     */
    public LMBUpdate(LMBCrud model, boolean clearExtras) {
        super(model);
        this.clearExtras = clearExtras;
    }

    public boolean hasToClearExtras() {
        return clearExtras;
    }
}
