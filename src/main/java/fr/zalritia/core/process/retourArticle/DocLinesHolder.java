/*
 * Pairs a line of the original sale with its matching line in the return sale, along with the
 * quantity to return and the chosen return reason id.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.model.document.LMBDocLineVente;

import java.math.BigDecimal;

public class DocLinesHolder {

    BigDecimal qte;
    LMBDocLineVente docLineOrigine;
    LMBDocLineVente docLineRetour;
    /**
     * Stays at -1 until a reason is set.
     */
    private long idMotifRetour = -1;

    DocLinesHolder(LMBDocLineVente docLineOrigine, LMBDocLineVente docLineRetour){
        this.docLineOrigine = docLineOrigine;
        this.docLineRetour = docLineRetour;
        // The quantity starts at zero until setQte is called.
        this.qte = BigDecimal.ZERO;
    }

    public BigDecimal getQte() {
        return qte;
    }

    public void setQte(BigDecimal qte) {
        this.qte = qte;
    }

    public LMBDocLineVente getDocLineOrigine() {
        return docLineOrigine;
    }

    public LMBDocLineVente getDocLineRetour(){
        return docLineRetour;
    }

    public long getIdMotifRetour() {
        return idMotifRetour;
    }

    public void setIdMotifRetour(long idMotifRetour){
        this.idMotifRetour = idMotifRetour;
    }
}
