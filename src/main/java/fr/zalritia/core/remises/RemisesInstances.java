/*
 * Holds the discounts of one application level together with the totals set for that level by the
 * last refresh. addRemise replaces an entry that isSameAs the new one, while addRemises appends
 * blindly. Removal works by match, by origin or by keeping only RemiseAM instances. The list is
 * serialized to a JSON array in its stored order.
 */
package fr.zalritia.core.remises;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class RemisesInstances {


    /**
     * Zero until setRemiseApplicationDetails is called.
     */
    private RemiseApplicationDetails details = new RemiseApplicationDetails(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
    private List<Remise> remises;

    /**
     * Keeps the caller's list rather than a copy.
     */
    RemisesInstances(List<Remise> remises) {
        this.remises = remises;
    }

    RemisesInstances(JSONArray jsonArray, int version){
        this.remises = Remise.fromStr(jsonArray, version);
    }

    RemisesInstances(){
        this.remises = new ArrayList<>();
    }

    public BigDecimal getMontantApplique(){
        return details.getMontantApplique();
    }

    public BigDecimal getMontantTTC(){
        return details.getMontantTTC();
    }

    public BigDecimal getMontantHT(){
        return details.getMontantHT();
    }

    public BigDecimal getMontantUnitaireTTC(){
        return details.getMontantUnitaireTTC();
    }

    /**
     * Returns the live list, not a copy.
     */
    List<Remise> getRemises() {
        return remises;
    }

    List<Remise> getRemises(Remise.Origine origine) {
        List<Remise> reponse = new ArrayList<>();
        for (Remise remise : remises) {
            if (remise.getRaison() == origine) {
                reponse.add(remise);
            }
        }
        return reponse;
    }

    /**
     * Only the first isSameAs match is removed. The break right after remove is what prevents a
     * ConcurrentModificationException from the for-each loop.
     */
    public void removeRemise(Remise remise) {
        for (Remise r : this.remises) {
            if (r.isSameAs(remise)) {
                remises.remove(r);
                break;
            }
        }
    }

    public void removeRemises(Remise.Origine origine){
        // iterator.remove allows every matching discount to be dropped during the same pass.
        for (Iterator<Remise> iterator = remises.iterator(); iterator.hasNext();) {
            Remise r = iterator.next();
            if (r.getRaison() == origine) {
                iterator.remove();
            }
        }
    }

    public void removeNonAMRemises() {
        for (Iterator<Remise> iterator = remises.iterator(); iterator.hasNext();) {
            Remise r = iterator.next();
            if (!(r instanceof Remise.RemiseAM)) {
                iterator.remove();
            }
        }
    }

    List<Remise> duplicate() {
        return new ArrayList<>(remises);
    }

    /**
     * Replacing in place keeps the discount's position, which also sets its order in the JSON
     * output.
     */
    void addRemise(Remise remise) {
        for (int i = 0; i < remises.size(); i++) {
            if(remises.get(i).isSameAs(remise)){
                remises.set(i, remise);
                return;
            }
        }
        remises.add(remise);
    }

    /**
     * A null or empty list is ignored; entries are not checked for duplicates.
     */
    void addRemises(List<Remise> remises){

        if (remises != null && !remises.isEmpty()) {
            this.remises.addAll(remises);
        }
    }

    boolean hasSameRemises(List<Remise> remises){
        return hasSameRemises(remises, false);
    }

    /**
     * The sizes must be equal. In strict mode, each stored discount needs an isSameAs(…, true)
     * match in the given list; otherwise containsAll is used with equals. Counts are not compared,
     * so with stored [a, b], the list [a, a] still matches in non-strict mode.
     */
    boolean hasSameRemises(List<Remise> remises, boolean SameId){
        if (remises.size() == this.remises.size()) {
            if(SameId){
                for (Remise remise1 : this.remises) {
                    boolean stillResult = false;
                    for (Remise remise2 : remises) {
                        if(remise1.isSameAs(remise2, true)){
                            stillResult = true;
                            break;
                        }
                    }
                    if(!stillResult){
                        return false;
                    }
                }
                return true;
            } else {
                return this.remises.containsAll(remises);
            }
        }
        return false;
    }

    boolean isEmpty(){
        return this.remises.isEmpty();
    }

    public void setRemiseApplicationDetails(RemiseApplicationDetails result) {
        this.details = result;
    }

    JSONArray toJSONArray() {
        JSONArray jArray = new JSONArray();
        for (Remise remise : remises) {
            jArray.put(remise.toJson());
        }
        return jArray;
    }
}
