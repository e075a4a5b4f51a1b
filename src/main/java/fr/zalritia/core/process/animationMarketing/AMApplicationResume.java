/*
 * Records which AMs were activated, the condition groups behind each one and an optional coupon
 * per AM. idAms keeps AM ids in first-insertion order next to amAndGroups, which maps each AM to
 * its group list and coupon; put and removeAm keep both in step, and removing an AM's last group
 * drops the AM.
 */
package fr.zalritia.core.process.animationMarketing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AMApplicationResume {
    private List<Long> idAms;
    private LinkedHashMap<Long, ActivationDetails> amAndGroups;

    public AMApplicationResume() {
        idAms = new ArrayList<>();
        amAndGroups = new LinkedHashMap<>();
    }

    public boolean isEmpty() {
        return amAndGroups.isEmpty();
    }

    /**
     * Adds a group to a known AM, keeping its coupon, or starts a one-group entry for a new AM;
     * for example, put(5,1) then put(5,2) gives AM 5 the groups [1, 2].
     */
    public void put(Long idAm, Long idCG) {
        if (amAndGroups.containsKey(idAm)) {
            amAndGroups.get(idAm).addGroup(idCG);
        } else {
            if (!idAms.contains(idAm))
                idAms.add(idAm);
            amAndGroups.put(idAm, new ActivationDetails(idCG));
        }
    }

    /**
     * The coupon overwrites any coupon already held for that AM, null included.
     */
    public void put(Long idAm, Long idCG, String coupon){
        put(idAm, idCG);
        amAndGroups.get(idAm).setCoupon(coupon);
    }

    /**
     * Replaces any existing entry for the AM, discarding its former groups and coupon; the given
     * list itself is stored, so later group changes alter it.
     */
    public void put(Long idAm, List<Long> idCG) {
        if (!idAms.contains(idAm))
            idAms.add(idAm);
        amAndGroups.put(idAm, new ActivationDetails(idCG));
    }


    public void put(Long idAm, List<Long> idCG, String coupon) {
        if (!idAms.contains(idAm))
            idAms.add(idAm);
        amAndGroups.put(idAm, new ActivationDetails(idCG, coupon));
    }

    /**
     * idAm must already be present because its details are read without a check; continuing the
     * example, remove(5,1) leaves [2] and remove(5,2) drops AM 5.
     */
    public void remove(Long idAm, Long idCG) {
        if (amAndGroups.get(idAm).removeGroupe(idCG)) //Si il ne reste plus de cg on supprime l'am
            removeAm(idAm);
    }

    public void removeAm(Long idAm) {
        idAms.remove(idAm);
        amAndGroups.remove(idAm);
    }

    public boolean contains(Long idAm) {
        return amAndGroups.containsKey(idAm);
    }

    public List<Long> getGroupes(Long idAm){
        return amAndGroups.containsKey(idAm)?amAndGroups.get(idAm).activatedGroupes:new ArrayList<Long>();
    }

    public List<Long> getIdAms(){
        return idAms;
    }

    public List<Long> getAllGroupes() {
        List<Long> allGroupes = new ArrayList<>();
        for(Long idAm : getIdAms()){
            allGroupes.addAll(getGroupes(idAm));
        }
        return allGroupes;
    }

    public String getCoupon(Long idAm){
        return amAndGroups.containsKey(idAm)?amAndGroups.get(idAm).numCoupon:null;
    }

    /**
     * Joue le role de couple
     */
    private static class ActivationDetails{
        private List<Long> activatedGroupes;
        private String numCoupon;

        ActivationDetails(Long idCG){
            activatedGroupes = new ArrayList<>();
            addGroup(idCG);
        }

        ActivationDetails(List<Long> idCG){
            activatedGroupes = idCG;
        }

        ActivationDetails(List<Long> idCG, String coupon){
            activatedGroupes = idCG;
            numCoupon = coupon;
        }

        void addGroup(Long idCG){
            activatedGroupes.add(idCG);
        }

        void setCoupon(String numCoupon){
            this.numCoupon = numCoupon;
        }

        /**
         * The long is boxed, so List.remove(Object) deletes the first equal value, not an index.
         */
        boolean removeGroupe(long idCG){
            activatedGroupes.remove(idCG);
            return activatedGroupes.isEmpty();
        }
    }
}
