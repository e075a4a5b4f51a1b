/*
 * Keeps one process-wide inventory in progress behind an eagerly built singleton. Every accessor
 * is synchronized on that instance, so all threads see one current value. getCurrentInventaire
 * creates an empty inventory on demand, and callers let go of it through remove, cancel, replace
 * or requestNewInventaire.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.inventaire.LMBInventaire;

public class CurrentInventaireHolder {

    private static final CurrentInventaireHolder SINGLETON = new CurrentInventaireHolder();

    public static CurrentInventaireHolder getInstance() {
        return SINGLETON;
    }

    private CurrentInventaireHolder() {
    }

    private LMBInventaire currentInventaire;

    public synchronized LMBInventaire getCurrentInventaire() {
        if (currentInventaire == null) {
            currentInventaire = new LMBInventaire();
        }
        return currentInventaire;
    }

    /**
     * Clears the held inventory. When delete is true it is first removed from storage; otherwise
     * it stays persisted and is only forgotten here.
     */
    public synchronized void removeCurrentInventaire(boolean delete) {
        if (delete) {
            QueryExecutor.delete(currentInventaire);
        }
        currentInventaire = null;
    }

    /**
     * Swaps in the given inventory and returns the one it replaced, which may be null, so a caller
     * can put it back later.
     */
    public synchronized LMBInventaire setCurrentInventaire(LMBInventaire currentInventaire) {
        LMBInventaire tmp = this.currentInventaire;
        this.currentInventaire = currentInventaire;
        return tmp;
    }

    public synchronized LMBInventaire requestNewInventaire() {
        currentInventaire = new LMBInventaire();
        return currentInventaire;
    }

    /**
     * Requires a held inventory because it is used directly. It is marked cancelled, then saved
     * and sent, before being forgotten.
     */
    public synchronized void cancelCurrentInventaire() {
        currentInventaire.setCancel();
        currentInventaire.saveAndSend();
        currentInventaire = null;
    }
}
