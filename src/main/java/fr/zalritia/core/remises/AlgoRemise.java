/*
 * Computes the total discount for an amount from a list of discounts under the three combination
 * rules described below, then reports each discount's share to a listener. firstIteration walks
 * the list once: it accumulates CUMUL and CASCADE amounts, tracks the single largest MEILLEUR
 * value and the lowest cap, then picks one outcome and clamps it to the cap. secondIteration
 * shares that total back over the recorded discounts and sums their stored amounts. Cap, best
 * value and details persist on the instance, so a second execute call would start from the first
 * call's values.
 */
package fr.zalritia.core.remises;

import android.util.Pair;

import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.holder.DeviseHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  CUMUL -> LES REMISES CUMUL S'ADDITIONNENT
 *  MEILLEUR -> SEULE LA PLUS FORTE REMISE MEILLEUR EST CONSERVEE
 *  CASCADE -> REMISE CALCULEE SUR LE PRIX RESTANT
 */
class AlgoRemise{

    /**
     * Called per discount with the base used and the amount finally granted, and only when
     * doCalculs is true.
     */
    public interface AlgoRemiseListener{
        void applyRemise(Remise remise, TempMontant montant);
    }

    private BigDecimal amt;
    private List<Remise> remises;
    private BigDecimal qte;
    private BigDecimal plafond;
    /**
     * Holds each discount's base and raw amount from the first pass. Because a HashMap has no
     * order, the second pass shares out a capped total in hash order, not list order.
     */
    private HashMap<Remise, TempMontant> details = new HashMap<>();
    private AlgoRemiseListener listener;
    private Remise remiseMeilleur = null;
    private BigDecimal meilleurAmt = BigDecimal.ZERO;
    private boolean doCalculs;

    AlgoRemise(BigDecimal amt, List<Remise> remises, BigDecimal qte, boolean doCalculs, AlgoRemiseListener listener) {
        this.amt = amt;
        this.remises = remises;
        this.qte = qte;
        this.doCalculs = doCalculs;
        this.listener = listener;
        // The cap is a percentage of amt: 100 allows the whole amount, and each discount can only
        // lower it through min.
        this.plafond = new BigDecimal(100);
    }

    Pair<RemiseApplicationDetails, BigDecimal> execute(){
        return firstIteration();
    }

    private Pair<RemiseApplicationDetails, BigDecimal> firstIteration(){
        RemiseApplicationDetails retour = null;

        BigDecimal prixRestant = amt;
        BigDecimal totalRemise = BigDecimal.ZERO;
        for(Remise remise : remises){
            BigDecimal remiseAmt = BigDecimal.ZERO;
            BigDecimal baseCalcul = amt;
            if(doCalculs){
                BigDecimal remiseQte = remise.getQte();
                // For a negative line quantity the discount quantity is negated too, so the ratio
                // remiseQte/qte used in the CASCADE base stays positive.
                if(remiseQte != null && qte.compareTo(BigDecimal.ZERO)<0){
                    remiseQte = remiseQte.negate();
                }
                BigDecimal recalcBase = amt;
                if(remiseQte != null){
                    // A discount limited to part of the quantity scales its base. For example, amt
                    // 30, qte 3 and remiseQte 1 give a base of 10.
                    recalcBase = Arrondis.multiply(recalcBase, Arrondis.divide(remiseQte, qte).abs());
                }

                this.plafond = min(plafond, remise.getPlafond());

                if(remise.getRegleApplication() == Remise.RegleApplication.MEILLEUR){
                    BigDecimal value;
                    if(remise.getType() == Remise.Type.TAUX){
                        value = percent(recalcBase, remise.getValue());
                    }
                    else{
                        value = remise.getValue();
                    }
                    // The comparison on absolute values is strict, so on a tie the first MEILLEUR
                    // discount is kept. MEILLEUR entries record a zero amount in details and do
                    // not reduce prixRestant.
                    if(meilleurAmt.abs().compareTo(value.abs()) < 0){
                        meilleurAmt = value;
                        remiseMeilleur = remise;
                    }
                }
                else if(remise.getRegleApplication() == Remise.RegleApplication.CUMUL){
                    remiseAmt = Maths.getRemiseAmt(recalcBase, remise);
                }
                else if(remise.getRegleApplication() == Remise.RegleApplication.CASCADE){
                    BigDecimal base = remiseQte!=null ? Arrondis.divide(Arrondis.multiply(remiseQte, prixRestant), qte) : prixRestant;
                    remiseAmt = Maths.getRemiseAmt(base, remise);
                    // CASCADE works on what earlier CUMUL and CASCADE discounts left, so list
                    // order matters. On 100, a second cascade is computed on 100 minus the first
                    // one's amount.
                    baseCalcul = prixRestant;
                }
            }
            else{
                // Without calculation, each discount's stored TTC amount is used as is.
                remiseAmt = remise.getMontantTTC();
            }
            totalRemise = totalRemise.add(remiseAmt);
            prixRestant = prixRestant.subtract(remiseAmt);

            details.put(remise, new TempMontant(baseCalcul, remiseAmt));
        }

        boolean conserverMeilleur = false;

        // The best single MEILLEUR discount replaces the accumulated ones only when it is strictly
        // larger in absolute value.
        if(meilleurAmt.abs().compareTo(totalRemise.abs()) > 0){
            conserverMeilleur = true;
        }

        BigDecimal plafondMontant = percent(amt, plafond);

        BigDecimal total;
        // For a positive amount the cap is an upper bound: amt 200 with a 50 percent cap and 120
        // of discounts gives 100. For a zero or negative amount the cap is negative, so max limits
        // the magnitude instead: -120 against -100 gives -100.
        if(amt.compareTo(BigDecimal.ZERO)>0){
            total = min(plafondMontant, conserverMeilleur ? meilleurAmt : totalRemise).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
        }
        else{
            total = max(plafondMontant, conserverMeilleur ? meilleurAmt : totalRemise).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
        }

        // The second pass receives the capped and rounded total, not the raw sum.
        retour = secondIteration(total, conserverMeilleur);

        return new Pair<>(retour, total);
    }

    private RemiseApplicationDetails secondIteration(BigDecimal totalRemise, boolean conserverMeilleur){
        RemiseApplicationDetails retour = new RemiseApplicationDetails(amt);

        for (Map.Entry<Remise, TempMontant> entries : details.entrySet()) {
            Remise remise = entries.getKey();
            TempMontant tmp = entries.getValue();

            BigDecimal remiseMontant = tmp.remiseAmt.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);

            if(doCalculs) {
                TempMontant montantApplique;
                // The kept MEILLEUR discount receives the capped total, on the full amount as its
                // base.
                if (conserverMeilleur && remise == remiseMeilleur) {
                    montantApplique = new TempMontant(amt, amt.compareTo(BigDecimal.ZERO)>0 ? min(meilleurAmt, totalRemise) : max(meilleurAmt, totalRemise));
                    listener.applyRemise(remise, montantApplique);
                }
                else if(!conserverMeilleur && remise.getRegleApplication() != Remise.RegleApplication.MEILLEUR && totalRemise.abs().compareTo(BigDecimal.ZERO)>0){
                    if(totalRemise.abs().compareTo(remiseMontant.abs())>=0){
                        montantApplique = new TempMontant(tmp.montantApplique, remiseMontant);
                        totalRemise = totalRemise.subtract(remiseMontant);
                    }
                    else{
                        montantApplique = new TempMontant(tmp.montantApplique, totalRemise);
                        totalRemise = BigDecimal.ZERO;
                    }
                    listener.applyRemise(remise, montantApplique);
                }
                else{
                    // Losing MEILLEUR discounts, and every discount once the budget is spent or
                    // the best one is kept, are reported with zero on the full amount.
                    montantApplique = new TempMontant(amt, BigDecimal.ZERO);
                    listener.applyRemise(remise, montantApplique);
                }
            }
            // These totals are read from each discount after the listener call for it, and they
            // are summed whether or not doCalculs is set.
            retour.montantHT = retour.montantHT.add(remise.getMontantHT());
            retour.montantTTC = retour.montantTTC.add(remise.getMontantTTC());

            retour.montantUnitaireTTC = retour.montantUnitaireTTC.add(remise.getMontantUnitaireTTC());
            retour.montantUnitaireHT = retour.montantUnitaireHT.add(remise.getMontantUnitaireHT());
        }

        return retour;
    }

    private static BigDecimal percent(BigDecimal a, BigDecimal b){
        // Rounds to the currency's decimal count with HALF_UP, whereas the totals use HALF_DOWN.
        // For example, 19.99 at 15 gives 2.9985, which becomes 3.00 at two decimals.
        return a.multiply(b).divide(new BigDecimal(100), DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    private static BigDecimal min(BigDecimal a, BigDecimal b){
        // On a tie b is returned; compareTo ignores scale, so 1.0 and 1.00 count as equal here.
        return a.compareTo(b)>=0 ? b : a;
    }

    private static BigDecimal max(BigDecimal a, BigDecimal b){
        return a.compareTo(b)<=0 ? b : a;
    }
}
