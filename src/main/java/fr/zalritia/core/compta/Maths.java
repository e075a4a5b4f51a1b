/*
 * Gathers static money helpers that round to the current currency's decimal count from
 * DeviseHolder: splitting a TTC amount into HT and tax, discount amounts, suggested amounts to
 * tender for a payment, loss-free splitting of an amount, and per-tax summaries. The tax summaries
 * come from TVAResume for each document and are merged by tax reference, either for a given list
 * of sales or for sales loaded by validation date. The tax contained in a TTC amount is computed
 * through Arrondis, which holds intermediate values to five decimals before the result is rounded
 * to the currency scale.
 */
package fr.zalritia.core.compta;

import com.google.common.collect.Lists;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Maths {

    private static final int NO_SCALE = 0;

    /**
     * Rounds to two decimals and removes the decimal point, so 12.5 becomes "12.50" and then
     * "1250", and -3.4 becomes "-340".
     */
    public static String formatForOperation(BigDecimal value) {
        String resultat = "";

        resultat = value.setScale(2, RoundingMode.HALF_UP).toPlainString();

        return resultat.replace(".", "");
    }

    public static BigDecimal getAmtAfterRemise(BigDecimal amt, BigDecimal value, float coef, boolean percent) {
        return Arrondis.amtAfterRemise(amt, value, coef, percent, DeviseHolder.getNbDeviseDecimals());
    }

    /**
     * A rate discount is ttc times value over 100, rounded HALF_DOWN to the currency decimals; for
     * example 25.00 at 10 gives 2.50. Any other type returns the discount value itself, rescaled
     * the same way.
     */
    public static BigDecimal getRemiseAmt(BigDecimal ttcInit, Remise remise){
        if(remise.getType() == Remise.Type.TAUX) {
            BigDecimal remiseVal = remise.getValue();
            return ttcInit.multiply(remiseVal).divide(new BigDecimal(100), DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
        }
        return remise.getValue().setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
    }

    /**
     * Each tax in the list is removed in turn from the result of the previous one. A null list
     * falls back to the default tax, while an empty list leaves the amount unchanged apart from
     * the final HALF_UP rescale.
     */
    public static BigDecimal getHTOf(BigDecimal ttc, List<LMBTaxe> tvas) {
        if (tvas == null) {
            tvas = new ArrayList<>();
            tvas.add(TvaUtils.getDefaultTva());
        }
        for (LMBTaxe tva : tvas) {
            ttc = getHTOf(ttc, tva);
        }

        return ttc.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    /**
     * For example, with two currency decimals, 12 at 20 gives 12 - 2.00000 = 10.00000, then 10.00
     * after the HALF_DOWN rescale.
     */
    public static BigDecimal getHTOf(BigDecimal ttc, LMBTaxe tva) {
        return ttc.subtract(getMontantTVABaseTTC(ttc, tva)).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
    }

    /**
     * Computes ttc * (rate / 100) / ((100 + rate) / 100). With 12 at 20 this is 2.40000 / 1.20000
     * = 2.00000. Dividing the rate by 100 never needs rounding, and each Arrondis step keeps five
     * decimals.
     */
    public static BigDecimal getMontantTVABaseTTC(BigDecimal ttc, LMBTaxe tva) {
        if (tva == null) {
            return ttc;
        }
        BigDecimal cent = new BigDecimal(100);
        return Arrondis.divide(
                Arrondis.multiply(
                        ttc,
                        tva.getTvaValue().divide(cent)
                ),
                Arrondis.divide(
                        Arrondis
                                .add(cent, tva
                                        .getTvaValue()),
                        cent
                )
        );
    }

    public static List<TVAResume> getTvaResume(LMDocument lmDocument) {
        return TVAResume.getListOfTvaResume(lmDocument);
    }

    /**
     * Keys are tax references in the order the summaries were produced; if two summaries share a
     * reference, the later one replaces the earlier.
     */
    public static LinkedHashMap<String, TVAResume> getTvAResumeMap(LMDocument v) {
        List<TVAResume> tvaResume = getTvaResume(v);
        LinkedHashMap<String, TVAResume> result = new LinkedHashMap<>();
        for (TVAResume tvaResume1 : tvaResume) {
            result.put(tvaResume1.getTva().getRefTaxe(), tvaResume1);
        }
        return result;
    }

    public static BigDecimal getTTCOf(BigDecimal ht, LMBTaxe tva) {
        if (tva == null) {
            return ht;
        }
        // The single-argument divide keeps the scale of the product and rounds with mode 4, the
        // legacy HALF_UP code. For example, 10.00 at 20.0 gives 200.000 / 100 = 2.000 and a result
        // of 12.000.
        return ht.add(ht.multiply(tva.getTvaValue()).divide(new BigDecimal(100), 4));
    }

    public static BigDecimal getPromoPercentOf(BigDecimal baseHT, BigDecimal priceHT) {
        // Computed in double, then converted exactly; for example, base 50 and price 40 give 80. A
        // zero base gives an infinite or NaN double, which the BigDecimal constructor rejects with
        // NumberFormatException.
        return new BigDecimal((priceHT.doubleValue() / baseHT.doubleValue()) * 100.0d);
    }

    public static BigDecimal getPromoAmtOf(BigDecimal priceHT, BigDecimal percent) {
        // The percent is first rounded to three decimals (12.5 becomes 0.125), so price 20 gives
        // 2.500.
        return priceHT.multiply(percent.divide(new BigDecimal(100), 3, RoundingMode.HALF_UP));
    }

    public static List<BigDecimal> getUsefullPaymentAmountsFor(BigDecimal amt) {
        return getUsefullPaymentAmountsFor(amt, LMBDevise.getCurrentDevise());
    }

    public static List<BigDecimal> getUsefullPaymentAmountsFor(BigDecimal amt, LMBDevise devise) {

        List<BigDecimal> paperCoins = new ArrayList<>();
        List<BigDecimal> result = new ArrayList<>();

        // Indexing below needs at least two notes when the note list is non-empty, and at least
        // three entries in the fallback list otherwise.
        List<BigDecimal> billets = Lists.reverse(devise.getBillets());
        List<BigDecimal> pieces = devise.getPieces();

        if (billets.isEmpty() && pieces.isEmpty()) {
            return result;
        }

        // An amount at or above the second entry of the reversed note list starts with a unit step
        // of 1; smaller amounts start from the first three coins instead, with the third rescaled
        // to one decimal.
        if (!billets.isEmpty() && amt.compareTo(billets.get(1)) != -1) {
            paperCoins.add(new BigDecimal(1));
        } else {
            if (pieces.isEmpty()) {
                pieces = billets;
            }
            paperCoins.add(pieces.get(2).setScale(1, RoundingMode.HALF_UP));
            paperCoins.add(pieces.get(1));
            paperCoins.add(pieces.get(0));
        }
        paperCoins.addAll(billets);

        // The exact amount always comes first. Then each denomination adds the next multiple of
        // that denomination above the amount. For example, with steps 1, 5, 10, 20 and two
        // currency decimals, 23.40 gives 23.40, 24, 25, 30, 40.
        result.add(goodScale(amt));
        for (int i = 0; i < paperCoins.size(); i++) {
            BigDecimal coin = paperCoins.get(i);
            // Montant superieur au prix le plus proche de la pièce.
            final BigDecimal first = amt.divideToIntegralValue(coin).multiply(coin);
            BigDecimal montant = first.add(coin);
            // A candidate is kept only if it is above the last kept value and the amount is not
            // already a multiple of the denomination.
            if (montant.compareTo(result.get(result.size() - 1)) == 1 && !moduloIsZero(amt, paperCoins.get(i))) {
                result.add(goodScale(montant));
            }
        }

        return result;
    }

    private static boolean moduloIsZero(BigDecimal montant, BigDecimal billet) {
        // Uses the double remainder, so 20 against 5 counts as a multiple.
        return montant.doubleValue() % billet.doubleValue() == 0;
    }

    /**
     * True when the value has a non-zero fraction at the currency scale: 23.4 rounds to 23 versus
     * 23.40, but 24.00 equals 24.
     */
    private static boolean needScale(BigDecimal val) {
        BigDecimal scaletZero = val.setScale(NO_SCALE, RoundingMode.HALF_UP);
        BigDecimal scaleNormal = val.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
        return scaletZero.compareTo(scaleNormal) != 0;
    }

    private static BigDecimal goodScale(BigDecimal val) {
        if (!needScale(val)) {
            return val.setScale(NO_SCALE, RoundingMode.HALF_UP);
        }
        return val.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    public static LinkedHashMap<String, TVAResume> getTvaResumeForPeriode(Date dateDebut, Date dateFin) {

        // Selects sales whose ventes.date_validation falls within the two dates, then merges their
        // tax summaries.
        String dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin).generateSqlitePart();
        List<LMBVente> lesVentes = UIFront.getListOf(new LMBSimpleSelect(LMBVente.class, dateFilter));

        return getTvaResumeForListVente(lesVentes);

    }

    /**
     * Returns null for an empty list. The first sale's map becomes the accumulator, so its
     * TVAResume objects are modified in place by the later sums.
     */
    public static LinkedHashMap<String, TVAResume> getTvaResumeForListVente(List<LMBVente> lesVentes) {
        LinkedHashMap<String, TVAResume> result = null;

        for (LMBVente vente : lesVentes) {
            LinkedHashMap<String, TVAResume> resumeVente = getTvAResumeMap(vente);

            if (result == null) {
                result = resumeVente;
            } else {
                ajouterTvas(result, resumeVente);
            }
        }

        return result;
    }

    public static BigDecimal getTotalTTCForListVente(List<LMBVente> lesVentes) {
        BigDecimal result = BigDecimal.ZERO;

        for (LMBVente vente : lesVentes) {
            // Sums payment amounts from each sale, not its line totals.
            result = result.add(vente.getMontantReglementsFromPayments());
        }

        return result;
    }

    /**
     * Matching keys are added into the existing summary; new keys take the other sale's summary
     * object itself.
     */
    private static void ajouterTvas(LinkedHashMap<String, TVAResume> result, LinkedHashMap<String, TVAResume> resumeVente) {
        for (String key : resumeVente.keySet()) {
            TVAResume tvaResumeToAdd = resumeVente.get(key);
            TVAResume tvaResume = result.get(key);
            if (result.containsKey(key)) {
                tvaResume.addTvaResume(tvaResumeToAdd);
            } else {
                result.put(key, tvaResumeToAdd);
            }
        }
    }

    /**
     * For example, 10 in three parts at scale 2 with two currency decimals gives 3.33 and 3.33,
     * then a last part of 10 - 6.66 = 3.34, so the parts add back to the input. nbSplit must be
     * positive, because dividing by zero throws ArithmeticException.
     */
    public static BigDecimal[] dispatchNoLoses(BigDecimal aDispatcher, int nbSplit, int scaleFinal) {

        BigDecimal[] splitArray = new BigDecimal[nbSplit];

        BigDecimal amtPartiel = aDispatcher.divide(new BigDecimal(nbSplit), scaleFinal, RoundingMode.HALF_DOWN);
        BigDecimal totalAlocated = BigDecimal.ZERO;
        for (int i = 0; i < nbSplit - 1; i++) {
            splitArray[i] = amtPartiel;
            totalAlocated = totalAlocated.add(amtPartiel.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.FLOOR));
        }

        // La dernière part reçoit le reste pour ne rien perdre à l'arrondi.
        splitArray[nbSplit - 1] = aDispatcher.subtract(totalAlocated).setScale(scaleFinal, RoundingMode.FLOOR);
        return splitArray;
    }

    /**
     * A null element fails on unboxing with NullPointerException.
     */
    public static Float getSumFloat(List<Float> sousTotalHtFloat) {
        Float result = 0f;
        for (Float aFloat : sousTotalHtFloat) {
            result += aFloat;
        }
        return result;
    }

    public static Integer getSumInt(List<Integer> sousTotalHtFloat) {
        Integer result = 0;
        for (Integer aFloat : sousTotalHtFloat) {
            result += aFloat;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<LMBTaxe, BigDecimal> getTVARatios(LMDocument documentVersement) {
        HashMap<LMBTaxe, BigDecimal> amtTvas = new HashMap<>();
        HashMap<LMBTaxe, BigDecimal> result = new HashMap<>();

        List lines = documentVersement.getContentList();
        BigDecimal totalTicket = BigDecimal.ZERO;
        if(lines != null) {
            for (LMBDocLineStandard line : (List<LMBDocLineStandard>) lines) {
                LMBTaxe tva = line.getTva();
                BigDecimal bigDecimal = BigDecimal.ZERO;
                if (amtTvas.containsKey(tva)) {
                    bigDecimal = amtTvas.get(tva);
                }
                bigDecimal = bigDecimal.add(line.getMontantTtc());
                totalTicket = totalTicket.add(line.getMontantTtc());
                amtTvas.put(tva, bigDecimal);
            }
        }

        for (Map.Entry<LMBTaxe, BigDecimal> entry : amtTvas.entrySet()){
            BigDecimal amtTva = entry.getValue();
            if(amtTva.compareTo(BigDecimal.ZERO) != 0) {
                result.put(entry.getKey(), totalTicket.divide(amtTva, BigDecimal.ROUND_HALF_DOWN));
            }
        }

        return result;
    }
}
