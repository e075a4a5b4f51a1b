/*
 * Holds one line of a count: a unit amount, a quantity, and an optional barcode and operator. The
 * static helpers treat a `List` of these lines as a set keyed by amount, barcode and operator.
 * `get` looks a line up, `put` sets a line's quantity or appends the line, `remove` drops it, and
 * `contains` tests for it by `equals`. `getTotal` values a line as quantity times amount.
 */
package fr.zalritia.core.caisse;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ControleReglementElement {

    // ATTRIBUTES :
    private BigDecimal montant;
    private Integer quantite;
    private String codeBarre;
    private String operateur;

    // CONSTRUCTEUR :
    public ControleReglementElement(){}

    public ControleReglementElement(BigDecimal montant, Integer quantite) {
        this(montant, quantite, null, null);
    }

    public ControleReglementElement(BigDecimal montant, Integer quantite, String codeBarre, String operateur) {
        this.montant = montant;
        this.quantite = quantite;
        this.codeBarre = codeBarre;
        this.operateur = operateur;
    }

    // UTILS :
    public static ControleReglementElement get(List<ControleReglementElement> list, BigDecimal montant) {
        return get(list, montant, null);
    }

    /**
     * Matches on amount and operator only, and returns the first line that fits whatever its
     * barcode. It returns null when nothing matches.
     */
    public static ControleReglementElement get(List<ControleReglementElement> list, BigDecimal montant, String operateur){
        for (ControleReglementElement controleReglementElement : list) {
            // Every line in the list must have a non-null amount, or this call throws.
            // `BigDecimal.equals` also compares scale, so 5.0 and 5.00 are different lines here.
            if (controleReglementElement.montant.equals(montant) && Objects.equals(controleReglementElement.operateur, operateur)){
                return controleReglementElement;
            }
        }
        return null;
    }

    public static void put(List<ControleReglementElement> list, BigDecimal montant, int quantite) {
        put(list, montant, quantite, null, null);
    }

    /**
     * The quantity of a matching line is replaced, not added to. Example: a line holding 10.00 × 2
     * given 10.00 × 5 ends at 5.
     */
    public static void put(List<ControleReglementElement> list, BigDecimal montant, int quantite, String codeBarre, String operateur) {
        for (ControleReglementElement controleReglementElement : list) {
            if (controleReglementElement.montant.equals(montant) && Objects.equals(controleReglementElement.operateur, operateur) && Objects.equals(controleReglementElement.codeBarre, codeBarre)) {
                controleReglementElement.setQuantite(quantite);
                return;
            }
        }
        list.add(new ControleReglementElement(montant, quantite, codeBarre, operateur));
    }

    public static void remove(List<ControleReglementElement> list, BigDecimal montant) {
        remove(list, montant, null, null);
    }

    /**
     * Removes at most one line, the first that matches amount, operator and barcode.
     */
    public static void remove(List<ControleReglementElement> list, BigDecimal montant, String codeBarre, String operateur) {
        Iterator<ControleReglementElement> iterator = list.iterator();
        while (iterator.hasNext()) {
            ControleReglementElement controleReglementElement = iterator.next();
            if (controleReglementElement.montant.equals(montant) && Objects.equals(controleReglementElement.operateur, operateur) && Objects.equals(controleReglementElement.codeBarre, codeBarre)) {
                iterator.remove();
                return;
            }
        }
    }

    public static boolean contains(List<ControleReglementElement> list, BigDecimal montant){
        // The probe's quantity of 0 does not affect the result, because `equals` leaves the
        // quantity out. The probe matches only lines with a null barcode and operator.
        return list.contains(new ControleReglementElement(montant, 0));
    }

    public static boolean contains(List<ControleReglementElement> list, BigDecimal montant, String codeBarre, String operateur){
        return list.contains(new ControleReglementElement(montant, 0, codeBarre, operateur));
    }

    // GETTERS / SETTERS :
    public BigDecimal getMontant() {
        return montant;
    }

    public void setMontant(BigDecimal montant) {
        this.montant = montant;
    }

    public Integer getQuantite() {
        return quantite;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }

    public String getOperateur() {
        return operateur;
    }

    public String getCodeBarre() {
        return codeBarre;
    }

    public void setOperateur(String operateur) {
        this.operateur = operateur;
    }

    public BigDecimal getTotal() {
        // The quantity must be non-null. Example: a quantity of 3 at 2.50 gives 7.50.
        return new BigDecimal(quantite).multiply(montant);
    }

    public boolean isEmpty() {
        // The barcode is not checked.
        return montant == null && quantite == null && operateur == null;
    }

    // EQUALS / HASHCODE :
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ControleReglementElement controle = (ControleReglementElement) o;
        // Amounts are compared with `BigDecimal.equals`, so their scale matters.
        return Objects.equals(montant, controle.montant) && Objects.equals(codeBarre, controle.codeBarre) && Objects.equals(operateur, controle.operateur);
    }

    @Override
    public int hashCode() {
        return Objects.hash(montant, quantite, codeBarre, operateur);
    }
}
