/*
 * Splits the lines of a document across nbNotes bills. Each line's amount is divided by
 * Maths.dispatchNoLoses. The difference between the last and first share is then given to a note
 * chosen so that these differences tend to cancel out across lines, with running totals kept in
 * distances. Each share is turned back into a quantity, and the result is indexed by note, then by
 * line. nbNotes must be at least 1, since amounts[nbNotes - 1] is read.
 */
package fr.zalritia.core.process;

import fr.zalritia.core.compta.Maths;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class NoteSharingAlgo {

    private List<LineAndQte> docLines;
    private int nbNotes;
    /**
     * The running sum, per note, of the share differences that note has been given. It is reset on
     * each doIt call.
     */
    private BigDecimal distances[];


    public NoteSharingAlgo(List<LineAndQte> docLines, int nbNotes) {
        this.docLines = docLines;
        this.nbNotes = nbNotes;

    }


    public LineAndQte[][] doIt() {
        LineAndQte lineAndQte[][] = new LineAndQte[nbNotes][docLines.size()];
        BigDecimal maxIncidence;
        BigDecimal ZERO = BigDecimal.ZERO;

        initDistances();
        for (int i = 0; i < docLines.size(); i++) {
            BigDecimal amounts[];
            LineAndQte line = docLines.get(i);
            amounts = Maths.dispatchNoLoses(line.getAmt(), nbNotes, Math.max(2, 2));

            maxIncidence = amounts[nbNotes - 1].subtract(amounts[0]);
            if (maxIncidence.compareTo(ZERO) != 0) {
                {
                    // Prefers a note whose accumulated difference has the opposite sign. If there
                    // is none (for example at the start, when all totals are zero), it rotates
                    // with i % nbNotes.
                    int idx = getGoodIndex(maxIncidence);
                    if (idx < 0)
                        idx = i % nbNotes;
                    // The swap gives the last share to note idx, which then records the difference
                    // it took.
                    BigDecimal tmp = amounts[idx];
                    amounts[idx] = amounts[nbNotes - 1];
                    amounts[nbNotes - 1] = tmp;
                    distances[idx] = distances[idx].add(maxIncidence);
                }
            }

            for (int j = 0; j < nbNotes; j++) {
                BigDecimal newAmt = amounts[j];
                // The quantity is scaled by share/amount, to 5 significant digits. For example,
                // unit price 10 and qty 3 give an amount of 30, and a share of 10 gives qty 1. A
                // zero amount avoids division and gives share*qte.
                BigDecimal newQte = line.getAmt().compareTo(BigDecimal.ZERO) == 0 ?
                        newAmt.multiply(line.qte) : newAmt.multiply(line.qte).divide(line.getAmt(), new MathContext(5));
                lineAndQte[j][i] = new LineAndQte(newQte, line.puttc, line.ids);
            }
        }
        return lineAndQte;
    }

    private void initDistances() {
        distances = new BigDecimal[nbNotes];
        for (int i = 0; i < nbNotes; i++) {
            distances[i] = BigDecimal.ZERO;
        }

    }


    /**
     * Returns the first note where maxIncidence times its total is negative, meaning opposite
     * signs, or -1 if there is none.
     */
    private int getGoodIndex(BigDecimal maxIncidence) {
        for (int idx = 0; idx < distances.length; idx++) {
            BigDecimal mult = maxIncidence.multiply(distances[idx]);
            if (mult.compareTo(BigDecimal.ZERO) < 0) {
                return idx;
            }
        }
        return -1;
    }

    public static class LineAndQte {
        public BigDecimal qte;
        BigDecimal puttc;
        public List<Long> ids;

        public LineAndQte(BigDecimal qte, BigDecimal puttc, List<Long> ids) {
            this.qte = qte;
            this.puttc = puttc;
            this.ids = ids;
        }

        BigDecimal getAmt() {
            return puttc.multiply(qte);
        }
    }



}
