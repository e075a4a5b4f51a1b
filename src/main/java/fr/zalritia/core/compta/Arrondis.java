package fr.zalritia.core.compta;

import java.math.BigDecimal;
import java.math.RoundingMode;

@SuppressWarnings("SuspiciousNameCombination")
public class Arrondis {

    /**
     * Static, non-final fields: any code can change these scales and affect every computation in
     * this class.
     */
    public static String MY_TAG_ARRONDIS = "MY_TAG_ARRONDIS";
    public static int SCALE_DIVIDE = 8;
    public static int SCALE_HIGHT = 5;

    /**
     * ************************ les operations de base
     * *******************************************
     * @param dividend un montant utilisé comme dividende.
     * @param divisor un montant utilisé comme diviseur.
     * @return le montant arrondi au bon nombre de sous-unités.
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        // Calcul du résultat final avec arrondi sur le nombre de chiffres (scale) prédéfini.
        return dividend.divide(divisor, SCALE_HIGHT, RoundingMode.HALF_UP);
    }

    /**
     * arrondi la valeur du quotient en fonction du scale de la base 
     * @param dividend un montant utilisé comme dividende.
     * @param divisor un montant utilisé comme diviseur.
     * @param scale: le nombre de decimals apres la virgule 
     * @return le montant arrondi au bon nombre de sous-unités.
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor, int scale) {
        // Calcul du résultat final avec arrondi sur le nombre de chiffres (scale) demandé.
        return dividend.divide(divisor, scale, RoundingMode.HALF_UP);
    }

    /**
     * @param multiplicand un montant utilisé comme multiplicande.
     * @param multiplier un montant utilisé comme multiplicateur.
     * @return le montant arrondi au bon nombre de sous-unités.
     */
    public static BigDecimal multiply(BigDecimal multiplicand, BigDecimal multiplier) {
        // Calcul du résultat final avec arrondi sur le nombre de chiffres (scale) prédéfini.
        return getCorrectScaledValue(multiplicand.multiply(multiplier), SCALE_HIGHT);
    }

    /**
     * Same pattern as add: exact BigDecimal subtraction, then rounding to SCALE_HIGHT decimals
     * through the double-based rounding.
     */
    public static BigDecimal substract(BigDecimal minuend, BigDecimal subtrahend) {
        // Calcul du résultat final avec arrondi sur le nombre de chiffres (scale) prédéfini.
        return getCorrectScaledValue(minuend.subtract(subtrahend), SCALE_HIGHT);
    }

    public static BigDecimal add(BigDecimal augend, BigDecimal addend) {
        // Calcul du résultat final avec arrondi sur le nombre de chiffres (scale) prédéfini.
        return getCorrectScaledValue(augend.add(addend), SCALE_HIGHT);
    }

    /**
     * ******************* tva ************************
     * Montant de la tva contenu dans un montant TTC.
     */
    public static BigDecimal tvaUnitaire(BigDecimal montant, BigDecimal tauxTva, int decimals) {
        // Montant unitaire de la tva dissocié de l'unitaire TTC, arrondi à decimals.
        BigDecimal montantUnitaireTva = getCorrectScaledValue(

                montant.subtract(
                        montant.divide((new BigDecimal(1).add(tauxTva.divide(new BigDecimal(100), SCALE_DIVIDE, RoundingMode.HALF_UP))), SCALE_DIVIDE, RoundingMode.HALF_UP)),
                decimals);
        return montantUnitaireTva;
    }

    /**
     * Identical formula to tvaUnitaire: TVA part of a TTC amount, montant - montant / (1 +
     * taux/100); e.g. 120 at 20% gives 120 - 100 = 20.
     */
    public static BigDecimal montantTva(
            BigDecimal montant,
            BigDecimal tauxTva,
            int decimals) {
        return getCorrectScaledValue(montant.subtract(
                montant.divide((new BigDecimal(1).add(tauxTva.divide(new BigDecimal(100), SCALE_DIVIDE, RoundingMode.HALF_UP))), SCALE_DIVIDE, RoundingMode.HALF_UP)),
                decimals);
    }

    /**
     * calul le prix Hors Taxe
     */
    public static BigDecimal puHTSansRemise(BigDecimal montant,
            BigDecimal tauxTva,
            int decimals,
            int decimalsTva) {
        // HT is derived by subtracting the rounded TVA from the TTC amount, so HT + TVA equals the
        // input up to the final rounding to decimals.
        return getCorrectScaledValue(montant.subtract(montantTva(montant, tauxTva, decimalsTva)), decimals);
    }

    /**
     * prix TTC avant remise
     */
    public static BigDecimal puTTCSansRemise(
            BigDecimal montant,
            BigDecimal tauxTva,
            int decimals) {

        // Montant unitaire TTC calculé depuis l'unitaire HT, arrondi à decimals.
        BigDecimal montantUnitaire = getCorrectScaledValue(montant.multiply(
                (new BigDecimal(1).add(tauxTva.divide(new BigDecimal(100), SCALE_DIVIDE, RoundingMode.HALF_UP)))), decimals);

        return montantUnitaire;
    }

    /**
     * Calcule le montant de la remise, avec plus de décimales pour les petits montants.
     * @return montant de la remise
     */
    public static BigDecimal getRemiseValue(BigDecimal montant,
            BigDecimal taux,
            int decimales) {

        // The loop scales the amount by 10 until it rounds above zero, adding one decimal per
        // step, up to ten; e.g. 0.004 needs three steps, so the remise keeps decimales + 3 digits.
        double montantRemise = montant.doubleValue();
        for (int i = 0; i < 10; i++) {
            double arrondi = Math.round(montantRemise);
            if (arrondi > 0) {
                return getCorrectScaledValue(montant.multiply(taux).divide(new BigDecimal(100), SCALE_DIVIDE, RoundingMode.HALF_DOWN), decimales + i);
            }
            montantRemise *= 10;
        }

        // cas de non concordance.
        return getCorrectScaledValue(montant.multiply(taux).divide(new BigDecimal(100), SCALE_DIVIDE, RoundingMode.HALF_DOWN), decimales);

    }

    /**
     * Retourne le montant TTC.
     */
    public static BigDecimal montantTTCSansRemise(BigDecimal montant,
            BigDecimal coeff,
            int decimals
    ) {
        // coeff is applied as is; no division by 100 happens here, so it must already be a
        // multiplier such as 1.2.
        return getCorrectScaledValue(montant
                .multiply(coeff), decimals);
    }

    /**
     * When islaPercent is false, the fixed remise is scaled by coefficient, which is converted
     * from float and may carry float error.
     */
    public static BigDecimal amtAfterRemise(BigDecimal montant, BigDecimal valeur, float coefficient, boolean islaPercent, int decimals) {
        // The int 4 passed as rounding mode is HALF_DOWN in BigDecimal's legacy constants.
        BigDecimal remise = islaPercent ? montant.multiply(valeur.divide(new BigDecimal(100), SCALE_DIVIDE, 4)) : new BigDecimal(coefficient).multiply(valeur);
        BigDecimal result = montant.subtract(remise);
        return getCorrectScaledValue(result, decimals);
    }

    /**
     * Arrondit une valeur numérique afin que des opérations ultérieures ne
     * génèrent pas d'approximations dans les calculs des autres méthodes.
     *
     * @param valeurAArrondir la valeur nécessitant un arrondi.
     * @param subdivision le nombre de décimales à conserver.
     * @return le montant arrondi au bon nombre de décimales.
     */
    public static BigDecimal getCorrectScaledValue(final double valeurAArrondir, final int subdivision) {
        // Création d'un BigDecimal depuis l'écriture décimale du double (2.675 reste 2.675),
        // puis arrondi au demi supérieur, symétrique autour de zéro.
        BigDecimal resultatFinal = BigDecimal.valueOf(valeurAArrondir);
        // Mise à l'échelle d'arrondi.
        resultatFinal = resultatFinal.setScale(subdivision, RoundingMode.HALF_UP);
        return resultatFinal;
    }

    /**
     * The BigDecimal goes through doubleValue, so digits beyond double precision are lost before
     * rounding.
     */
    public static BigDecimal getCorrectScaledValue(BigDecimal montant, int decimals) {
        return getCorrectScaledValue(montant.doubleValue(), decimals);
    }

}
