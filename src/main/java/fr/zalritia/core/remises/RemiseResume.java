/*
 * Groups discounts taken from documents into one summary per discount code. generateRemiseResumes
 * skips zero-amount discounts and folds each remaining one into the list entry with the same code,
 * adding its TTC amount and counting one more occurrence; otherwise it appends a new entry. The
 * public entry points feed it either every line's discounts or every document's own discounts.
 * Their overloads take an existing list, so line and global summaries can be built into the same
 * list.
 */
package fr.zalritia.core.remises;

import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RemiseResume {
    private Remise remise;
    private BigDecimal montant;
    private int qte;

    /**
     * A summary always starts from a single discount, so qte starts at 1 and montant is that
     * discount's TTC amount.
     */
    public RemiseResume(Remise remise, BigDecimal montant) {
        this.remise = remise;
        this.montant = montant;
        this.qte = 1;
    }

    /**
     * Adds the other summary's amount but counts just one occurrence, whatever its qte; for
     * example 2.00 merged with 3.50 gives 5.50 and qte 2. The stored remise stays the first one
     * seen for the code.
     */
    public void addRemiseResume(RemiseResume remiseResume) {
        montant = montant.add(remiseResume.getMontant());
        qte++;
    }

    public Remise getRemise() {
        return remise;
    }

    public BigDecimal getMontant() {
        return montant;
    }

    public int getQte() {
        return qte;
    }

    public static List<RemiseResume> getListOfRemiseLignesResume(List<LMDocument> docs){
        return getListOfRemiseLignesResume(new ArrayList<>(), docs);
    }

    public static List<RemiseResume> getListOfRemiseLignesResume(List<RemiseResume> remiseResumes, List<LMDocument> docs){
        for (LMDocument<?> doc : docs) {
            for (LMBDocLineStandard ligne : doc.getContentList()) {
                generateRemiseResumes(remiseResumes, ligne.getRemises());
            }
        }
        return remiseResumes;
    }

    public static List<RemiseResume> getListOfRemiseGlobalesResume(List<LMDocument> docs){
        return getListOfRemiseGlobalesResume(new ArrayList<>(), docs);
    }

    public static List<RemiseResume> getListOfRemiseGlobalesResume(List<RemiseResume> remiseResumes, List<LMDocument> docs){
        for (LMDocument doc : docs) {
            generateRemiseResumes(remiseResumes, doc.getRemises());
        }
        return remiseResumes;
    }

    public static void generateRemiseResumes(List<RemiseResume> remiseResumes, List<Remise> anyRemiseResumes) {
        for (Remise remise : anyRemiseResumes) {
            // compareTo is used rather than equals, so 0 and 0.00 both count as zero and are
            // skipped.
            if(remise.getMontantTTC().compareTo(BigDecimal.ZERO) != 0) {
                RemiseResume remiseResume = new RemiseResume(remise, remise.getMontantTTC());
                boolean added = false;
                // Linear search by code: the first entry with an equal code absorbs the discount,
                // and the break stops it from being counted twice.
                for (int i = 0; i < remiseResumes.size(); i++) {
                    if(remiseResumes.get(i).getRemise().getCodeRemise().equals(remiseResume.getRemise().getCodeRemise())){
                        remiseResumes.get(i).addRemiseResume(remiseResume);
                        added = true;
                        break;
                    }
                }
                if(!added){
                    remiseResumes.add(remiseResume);
                }
            }
        }
    }
}
