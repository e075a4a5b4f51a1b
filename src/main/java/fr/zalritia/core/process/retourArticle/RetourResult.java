/*
 * Holds the outcome flags of a return, filled step by step by RetourCreateProcess; success is set
 * only after the return sale is saved.
 */
package fr.zalritia.core.process.retourArticle;

public class RetourResult {
    public boolean venteSourceNotFound = false;
    public boolean isHorsDelai = false;

    public boolean motifRetourEmpty = false;

    public boolean aucunArticleRetour = false;

    public boolean success = false;
    public ControleExterne.ResultControleExterne controleExterne = null;

    public boolean clientDifferent = false;
    public RetourCreateProcess.ClientSource newClient = null;
}
