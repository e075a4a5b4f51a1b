package fr.zalritia.core.nf525;

import android.content.Context;

import fr.zalritia.core.model.document.LMBCommande;

import org.json.JSONObject;

/**
 * Définit les comportement liés à la norme NF525
 */
public interface NormeNFBehavior {

    /**
     * Initialise les données necessaire à l'inscription dans la base sécurisée en provocant une erreur si un problème est rencontré
     * Si l'erreur ne doit pas être causer par la fontions d'initialisation, il faut SURCHARGER cette fonction pour différer ce comportement
     */
    public void initNormeNFDatas(Context context);

    /**
     * Verifie que les données positionnée correspondent à la norme
     * Si l'erreur ne doit pas être lever par la fonctions de verification, il faut SURCHARGER cette fonction pour différer ce comportement
     */
    public void validateNFDatas();

    /**
     * Retourne un nom de fichier (unique)  d'archive pour le document
     */
    public String getNomFichier();

    /**
     * The commande linked to the document, if any.
     */
    public LMBCommande getCommande();
    public String getNumDoc();

    public boolean hasNumNote();

    /**
     * Permet de savoir quelle doit être le comportement en fonction du document
     * Normalement il s'agit des ventes et des règlements clients
     */
    public boolean ticketForNF();

    /**
     * Permet de definir si la norme doit appliquer les régles de gestions de duplicata ou pas
     * Comprendre geré un systme de trame d'impression de la norme
     */
    public boolean hasDuplicataManagement();
    /**
     * Permet de savoir un ticket doit être imprimer en duplicata
     */
    public int getNbImprestion();

    /**
     * Defaults to doing nothing, so documents without a norm note need no override.
     */
    public default void generateNoteNF(Context context){
    }

    /**
     * Defaults keep documents untraced and ignore setTraced, so LegislationFR marking a ticket
     * traced has no effect unless both methods are overridden.
     */
    public default boolean isTraced() {
        return false;
    }
    public default void setTraced(boolean tracage) {
    }

    /**
     * The norm data as JSON, as filled by the initialisation step.
     */
    public JSONObject getNorme();

}
