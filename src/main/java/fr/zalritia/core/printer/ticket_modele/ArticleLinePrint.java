/*
 * Groups document lines that print as one article row, keeping a running quantity and the unit
 * price taken from the main line. Each added line raises the quantity by its own quantity, and
 * getTotalAmt sums the TTC amount of every grouped line, the main line included.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ArticleLinePrint {

    public List<LMBDocLineStandard> lines = new ArrayList<>();
    public LMBDocLineStandard mainLine;
    public BigDecimal qteTotal;
    /**
     * Set once from the main line; lines added later never change it.
     */
    public BigDecimal pu;

    public ArticleLinePrint(LMBDocLineStandard mainLine, BigDecimal qteTotal){
        this.mainLine = mainLine;
        lines.add(mainLine);
        this.qteTotal = qteTotal;
        this.pu = mainLine.getPu();
    }

    public ArticleLinePrint(LMBDocLineStandard line){
        this(line, line.getQuantity());
    }

    public void add(LMBDocLineStandard nextLine) {
        lines.add(nextLine);
        qteTotal = qteTotal.add(nextLine.getQuantity());
    }

    /**
     * Replaces the accumulated total outright; a later add still adds onto this new value.
     */
    public void setQte(BigDecimal qte) {
        qteTotal = qte;
    }

    public BigDecimal getTotalAmt() {
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (LMBDocLineStandard line : lines) {
            totalAmt = totalAmt.add(line.getMontantTtc());
        }
        return totalAmt;
    }

}
