package fr.zalritia.core.printer;

import org.json.JSONObject;

/**
 * Implementation a passer au tiroir caisse pour enregistrer la transaction liée à l'ouverture du tiroir
 */
public interface TransactionOuvertureCaisse {
    /**
     * @return les détails de la transaction au format JSON
     */
    JSONObject getDetails();
}
