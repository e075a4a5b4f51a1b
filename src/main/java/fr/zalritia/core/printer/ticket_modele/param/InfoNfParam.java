/*
 * Carries the ticket's NF information and a duplicate flag to a ticket model, plus the first line
 * number recorded for each kind of ticket line.
 */
package fr.zalritia.core.printer.ticket_modele.param;

import fr.zalritia.core.nf525.object.TicketInfosNF;

import java.util.HashMap;

public class InfoNfParam extends LMBModelParam{
    private TicketInfosNF ticketInfosNF;
    private boolean isDuplicata = false;
    /**
     * Maps each line type to a line number; in this class only addinfoArticle fills it.
     */
    protected HashMap<TypeLine, Integer> numLinesArticles;

    public boolean isDuplicata() {
        return isDuplicata;
    }

    public void setDuplicata(boolean duplicata) {
        isDuplicata = duplicata;
    }

    public InfoNfParam(TicketInfosNF ticketInfosNF, boolean isDuplicata){
        this.ticketInfosNF = ticketInfosNF;
        this.isDuplicata = isDuplicata;
        numLinesArticles = new HashMap<>();
    }


    public TicketInfosNF getTicketInfosNF() {
        return ticketInfosNF;
    }

    public HashMap<TypeLine, Integer> getNumLinesArticles() {
        return numLinesArticles;
    }

    /**
     * Keeps the first number given for a type, so after ARTICLE,3 and then ARTICLE,5 the map still
     * holds 3.
     */
    public void addinfoArticle(TypeLine typeArticle, Integer num) {
        if (!numLinesArticles.containsKey(typeArticle)){
            numLinesArticles.put(typeArticle, num);
        }
    }

    public enum TypeLine{
        ARTICLE, CLIENT, TOTAL_TVA, MONTANT_TOTAL;
    }
}
