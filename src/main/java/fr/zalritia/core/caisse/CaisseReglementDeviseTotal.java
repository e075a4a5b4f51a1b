/*
 * Adds up cash-operation moves into one running total per pair of currency ID and payment type ID,
 * kept in a plain list. Two entries are equal when both IDs match, whatever their totals, so `put`
 * can probe the list with `contains` and then fetch the matching entry with `getElementInList` to
 * add to it.
 */
package fr.zalritia.core.caisse;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class CaisseReglementDeviseTotal {

    // ATTRIBUTES :
    private long idDevise;
    private long idTypeReglement;
    /**
     * Running sum for the pair, changed in place through `setTotal`.
     */
    private BigDecimal total;


    // CONSTRUCTEUR :
    public CaisseReglementDeviseTotal(long idDevise, long idTypeReglement) {
        // A new pair starts from zero.
        this(idDevise, idTypeReglement, BigDecimal.ZERO);
    }

    public CaisseReglementDeviseTotal(long idDevise, long idTypeReglement, BigDecimal total) {
        this.idDevise = idDevise;
        this.idTypeReglement = idTypeReglement;
        this.total = total;
    }


    // METHODES :

    /**
     *  Ajoutes les informations d'un Reglement d'une opération de caisse à une liste.
     */
    public static void put(List<CaisseReglementDeviseTotal> controle, OperationsDeCaisse.Move move) {
        // The probe's total plays no part in the match, because `equals` compares only the two
        // IDs.
        if (controle.contains(new CaisseReglementDeviseTotal(move.devise.getKeyValue(), move.type.getKeyValue()))) {
            // `put` calls this only after `contains` matched, so here the loop always finds the
            // stored entry.
            CaisseReglementDeviseTotal ctrldevisetotal = getElementInList(controle, move.devise.getKeyValue(), move.type.getKeyValue());
            // Example: the list holds (devise 1, type 2, 10) and the move is devise 1, type 2,
            // value 5, so that entry becomes 15. A move for devise 1, type 3 adds a new entry
            // instead.
            ctrldevisetotal.setTotal(ctrldevisetotal.getTotal().add(move.value));
        } else {
            controle.add(new CaisseReglementDeviseTotal(move.devise.getKeyValue() ,move.type.getKeyValue(), move.value));
        }
    }


    // GETTERS / SETTERS :
    public long getIdDevise() {
        return idDevise;
    }

    public long getIdTypeReglement() {
        return idTypeReglement;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }


    // EQUALS / HASHCODE :
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaisseReglementDeviseTotal that = (CaisseReglementDeviseTotal) o;
        // Leaves the total out so one entry stands for each pair of IDs.
        return idDevise == that.idDevise && idTypeReglement == that.idTypeReglement;
    }

    @Override
    public int hashCode() {
        return Objects.hash(idDevise, idTypeReglement);
    }

    // UTILS :

    /**
     * Retourne un élement de la liste cherché par son id_devise et son id_reglement_type.
     */
    public static CaisseReglementDeviseTotal getElementInList(List<CaisseReglementDeviseTotal> list, long idDevise, long idReglementType){
        for (CaisseReglementDeviseTotal deviseTotal : list) {
            if (deviseTotal.getIdDevise() == idDevise && deviseTotal.idTypeReglement == idReglementType) return deviseTotal;
        }
        // The zero entry returned when nothing matches is not added to the list.
        return new CaisseReglementDeviseTotal(idDevise, idReglementType, BigDecimal.ZERO);
    }
}
