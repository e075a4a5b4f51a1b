/*
 * Keeps a count for one payment type. For each currency ID it holds lines of amount and quantity,
 * and it also keeps the individual payments added to the type. `add` merges a new count into a
 * matching line or appends a new line. `addReglement` records a payment as one unit of its amount
 * and keeps the payment itself. `setControle` replaces the lines of the given currencies. The
 * totals are recomputed from the lines on every call.
 */
package fr.zalritia.core.caisse;

import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.model.payment.ReglementType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe permettant de garder en mémoire les Devises d'un Règlements.
 */

public class ControleReglementType {

    /**
     * Lists are created on first use by `add` or `setControle`. Callers of `getControle` and `get`
     * receive this map itself.
     */
    private Map<Long, List<ControleReglementElement>> controle = new HashMap<>(); // Devise - Montant/Qté
    /**
     * Payments in insertion order, with duplicates kept.
     */
    private List<ControleReglement> reglements = new ArrayList<>();

    private long idReglementType;

    public ControleReglementType(long idReglementType){
        this.idReglementType = idReglementType;
    }

    public long getReglementTypeID() {
        return idReglementType;
    }

    public void add(long deviseID, BigDecimal montant, int quantite){
        add(deviseID, montant, quantite, null, null);
    }

    public void add(long deviseID, BigDecimal montant, int quantite, String codeBarre, String operateur){
        // Creates the currency's list first, so the currency shows up in the totals even before it
        // has any line.
        if(!controle.containsKey(deviseID)){
            controle.put(deviseID, new ArrayList<>());
        }

        List<ControleReglementElement> list = controle.get(deviseID);

        if(list != null) {
            boolean found = false;

            for (int i = 0; i < list.size(); i++) {
                ControleReglementElement element = list.get(i);

                // A line matches when amount, barcode and operator are all equal. Its quantity
                // then becomes the running sum: adding 3 × 10.00 to a line holding 2 × 10.00
                // leaves 5.
                if (RoverCashVariable.BigDecimalUtils.equals(montant, element.getMontant())
                        && StringUtils.equals(codeBarre, element.getCodeBarre())
                        && StringUtils.equals(operateur, element.getOperateur())){
                    quantite += element.getQuantite();
                    element.setQuantite(quantite);
                    found = true;
                }
            }

            if(!found){
                list.add(new ControleReglementElement(montant, quantite, codeBarre, operateur));
            }

            // When no line matched above, overwrites the quantity of the line matched on exact
            // BigDecimal equality with the accumulated value. A zero quantity leaves the lines as they are.
            if(quantite != 0 && !found) {
                ControleReglementElement.put(list, montant, quantite, codeBarre, operateur);
            }
        }
    }

    public void addReglement(String uuidReglement, long idReglement, long idReglementType, BigDecimal montant, long idDevise) throws ControleDeCaisse.NoEspecesException {
        addReglement(uuidReglement, idReglement, idReglementType, montant, idDevise, null, null);
    }

    /**
     * Cash-in and cash-out payment types are refused with `NoEspecesException`, and nothing is
     * recorded for them.
     */
    public void addReglement(String uuidReglement, long idReglement, long idReglementType, BigDecimal montant, long idDevise, String codeBarreReglement, String operateurReglement) throws ControleDeCaisse.NoEspecesException {
        if(idReglementType == ReglementType.getEspeceEntrantID() || idReglementType == ReglementType.getEspeceSortantID()){
            throw new ControleDeCaisse.NoEspecesException();
        } else {
            addReglement(new ControleReglement(uuidReglement, idReglement, idReglementType, montant, idDevise, codeBarreReglement, operateurReglement));
        }
    }

    /**
     * The payment's amount is counted once in its currency's lines before the payment is appended
     * to `reglements`.
     */
    public void addReglement(ControleReglement controleReglement){
        add(controleReglement.getDeviseID(), controleReglement.getMontant(), 1, controleReglement.getCodeBarreReglement(), controleReglement.getOperateurReglement());

        reglements.add(controleReglement);
    }

    public void addReglementList(List<ControleReglement> controleReglements){
        for (ControleReglement controleReglement : controleReglements) {
            addReglement(controleReglement);
        }
    }

    /**
     * Follows the order of `reglements` and keeps duplicate IDs.
     */
    public List<Long> getReglementsID() {
        List<Long> result = new ArrayList<>();
        for (ControleReglement controleReglement : reglements) {
            result.add(controleReglement.getIdReglement());
        }

        return result;
    }

    /**
     * Returns the live list, so changes made by callers show up here.
     */
    public List<ControleReglement> getReglements(){
        return reglements;
    }

    public Map<Long, List<ControleReglementElement>> getControle() {
        return controle;
    }

    /**
     * Each currency of the map replaces what was held for it; the other currencies are kept.
     */
    public void setControle(Map<Long, List<ControleReglementElement>> map){
        for (Map.Entry<Long, List<ControleReglementElement>> entry : map.entrySet()){
            long deviseID = entry.getKey();
            // Empties the currency's lines before refilling them from the map entry.
            controle.put(deviseID, new ArrayList<>());

            for (ControleReglementElement controleReglementElement : entry.getValue()) {
                BigDecimal montant = controleReglementElement.getMontant();
                // Unboxing a null quantity throws `NullPointerException`.
                int quantite = controleReglementElement.getQuantite();

                if(quantite > 0){
                    if(!controle.containsKey(deviseID)){
                        controle.put(deviseID, new ArrayList<>());
                    }

                    // Lines are stored without a barcode or operator. When the same amount appears
                    // twice, the later quantity wins: 10.00 × 2 followed by 10.00 × 5 leaves 5.
                    ControleReglementElement.put(controle.get(deviseID), montant, quantite);
                } else {    // Nous ne souhaitons pas garder les configs de quantité égale à 0
                    // A zero or negative quantity drops a line already set for that amount earlier
                    // in the same entry. For example, 10.00 × 2 followed by 10.00 × 0 leaves
                    // nothing.
                    if (controle.containsKey(deviseID) && ControleReglementElement.contains(controle.get(deviseID), montant)){
                        ControleReglementElement.remove(controle.get(deviseID), montant);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the totals for every currency on each call. A currency with no list returns zero.
     */
    public BigDecimal getTotalByDevise(long deviseID){
        Map<Long, BigDecimal> map = getTotalsByDevises();
        if(map.containsKey(deviseID)){
            return map.get(deviseID);
        }
        return  BigDecimal.ZERO;
    }

    public Map<Long, BigDecimal> getTotalsByDevises(){
        Map<Long, BigDecimal> map = new HashMap<>();

        for (Map.Entry<Long, List<ControleReglementElement>> entry : controle.entrySet()){
            long deviseID = entry.getKey();
            BigDecimal total = BigDecimal.ZERO;

            for (ControleReglementElement controleReglementElement : entry.getValue()) {
                int quantite = controleReglementElement.getQuantite();
                total = total.add(controleReglementElement.getMontant().multiply(new BigDecimal(quantite)));
            }

            map.put(deviseID, total);
        }

        return map;
    }

    public Map<Long, List<ControleReglementElement>> get() {
        return controle;
    }

    /**
     * For an unknown currency, a fresh empty list is returned but not stored, so adding to it
     * changes nothing here.
     */
    public List<ControleReglementElement> getControleByDevise(long deviseID){
        if(controle.containsKey(deviseID)){
            return controle.get(deviseID);
        }
        return new ArrayList<>();
    }

}
