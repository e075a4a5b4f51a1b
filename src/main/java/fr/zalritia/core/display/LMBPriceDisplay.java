/*
 * Turns BigDecimal amounts into display strings carrying a currency mark, and parses such strings
 * back into numbers. Every formatting path ends in getDisplayableSimplePrice, which rounds half-up
 * to a decimal count and hands the plain string to LMBNumberDisplay. The mark is then placed
 * before or after that string, as LMBDevise.abrevIsAfterPrice says. Overloads without an LMBDevise
 * take the current one from DeviseHolder or LMBDevise.getCurrentDevise. Overloads without a
 * decimal count take it from the currency or from DeviseHolder.getNbDeviseDecimals. Parsing goes
 * the other way: unformat strips the marks and all spaces, and LMBNumberDisplay.unformat handles
 * what remains.
 */
package fr.zalritia.core.display;

import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

public class LMBPriceDisplay {

    private static final String SPACE = " ";

    public static String getDisplayableTextDevise(){
        return getDisplayableTextDevise(DeviseHolder.getInstance().getCurrentDevise());
    }

    public static String getDisplayableTextDevise(LMBDevise currentDevise){
        // The text form is the currency's getSymbole value; getDisplayablePriceWithTextDevise
        // shows it and unformat strips it.
        return currentDevise.getSymbole();
    }

    public static String getDisplayableSymboleDevise(){
        return getDisplayableSymboleDevise(DeviseHolder.getInstance().getCurrentDevise());
    }

    public static String getDisplayableSymboleDevise(LMBDevise currentDevise){
        // The symbol form is the getAbrev value, which is the mark used by every
        // getDisplayablePriceWithDevise and getDisplayablePriceWithSymboleDevise overload.
        return currentDevise.getAbrev();
    }

    public static String getDisplayableAbrevDevise(LMBDevise currentDevise){
        // Returns getSymbole, the same value as getDisplayableTextDevise.
        return currentDevise.getSymbole();
    }

    public static String getDisplayablePriceWithTextDevise(BigDecimal price){
        return getDisplayablePriceWithTextDevise(price, DeviseHolder.getInstance().getCurrentDevise());
    }

    public static String getDisplayablePriceWithTextDevise(BigDecimal price, LMBDevise currentDevise){
        // Uses the currency's own decimal count and always puts one space between amount and text
        // mark; e.g. 12.5 with 2 decimals and a mark placed after the price gives the formatted
        // 12.50, a space, then the mark.
        String prix = getDisplayableSimplePrice(price, currentDevise.getNbDecimals());
        String symbol = getDisplayableTextDevise(currentDevise);
        if(currentDevise.abrevIsAfterPrice()){
            return prix + SPACE + symbol;
        }
        return symbol + SPACE + prix;
    }

    /**
     * Retourne le prix dans le format de la devise courante
     */
    public static String getDisplayablePrice(BigDecimal price) {
        return getDisplayableSimplePrice(price, DeviseHolder.getNbDeviseDecimals());
    }

    /**
     * With withDevise false this gives the bare number at DeviseHolder's decimal count; with true
     * it goes through the current-currency path, which uses that currency's own decimal count
     * instead.
     */
    public static String getDisplayablePrice(BigDecimal price, boolean withDevise){
        if(withDevise){
            return getDisplayablePriceWithDevise(price);
        }
        return getDisplayablePrice(price);
    }

    /**
     * Both branches honour the explicit nbDecimal; with a mark, the current DeviseHolder currency
     * decides which side the mark goes on.
     */
    public static String getDisplayablePrice(BigDecimal price, boolean withDevise, int nbDecimal){
        if(withDevise){
            return getDisplayablePriceWithDevise(price, nbDecimal);
        }
        return getDisplayableSimplePrice(price, nbDecimal);
    }

    public static String getDisplayablePriceWithDevise(BigDecimal price){
        return getDisplayablePriceWithDevise(price, DeviseHolder.getInstance().getCurrentDevise());
    }
    public static String getDisplayablePriceWithDevise(BigDecimal price, int nbDecimal){
        return getDisplayablePriceWithDevise(price, DeviseHolder.getInstance().getCurrentDevise(), nbDecimal);
    }

    public static String getDisplayablePriceWithDevise(BigDecimal price, LMBDevise currentDevise){
        // usePrioritaire is fixed to true here, so a space separates amount and mark.
        return getDisplayablePriceWithDevise(price, true, currentDevise);
    }
    public static String getDisplayablePriceWithDevise(BigDecimal price, LMBDevise currentDevise, int nbDecimal){
        // Same as above but keeps the caller's decimal count; usePrioritaire is again true, so a
        // space is added.
        return getDisplayablePriceWithDevise(price, true, currentDevise, nbDecimal);
    }

    public static String getDisplayablePriceWithDevise(BigDecimal price, boolean usePrioritaire){
        // Unlike the DeviseHolder overloads, this one reads the current currency from
        // LMBDevise.getCurrentDevise.
        return getDisplayablePriceWithDevise(price, LMBDevise.getCurrentDevise(), usePrioritaire);
    }

    public static String getDisplayablePriceWithDevise(BigDecimal price, LMBDevise currentDevise, boolean usePrioritaire){
        return getDisplayablePriceWithDevise(price, usePrioritaire, currentDevise);
    }

    public static String getDisplayablePriceWithDevise(BigDecimal price, boolean usePrioritaire, LMBDevise currentDevise){
        // A null price yields null rather than an exception; the String overloads below have no
        // such check.
        if(price == null){
            return null;
        }
        String prix = getDisplayableSimplePrice(price, currentDevise.getNbDecimals());
        return getDisplayablePriceWithDevise(prix, currentDevise, usePrioritaire);
    }

    public static String getDisplayablePriceWithDevise(BigDecimal price, boolean usePrioritaire, LMBDevise currentDevise, int nbDecimal){
        if(price == null){
            return null;
        }
        String prix = getDisplayableSimplePrice(price, nbDecimal);
        return getDisplayablePriceWithDevise(prix, currentDevise, usePrioritaire);
    }

    public static String getDisplayablePriceWithDevise(String prix){
        return getDisplayablePriceWithDevise(prix, LMBDevise.getCurrentDevise(), true);
    }

    /**
     * usePrioritaire only controls the separator: true gives amount, space, mark (or mark, space,
     * amount when the mark comes first), and false joins them with nothing between.
     */
    public static String getDisplayablePriceWithDevise(String prix, LMBDevise currentDevise, boolean usePrioritaire){
        String symbol = getDisplayableSymboleDevise(currentDevise);
        if(currentDevise.abrevIsAfterPrice()){
            return prix + (!usePrioritaire ? "" : SPACE) + symbol;
        }
        return symbol + (!usePrioritaire ? "" : SPACE) + prix;
    }

    public static String getDisplayablePriceWithSymboleDevise(BigDecimal price){
        return getDisplayablePriceWithSymboleDevise(price, DeviseHolder.getInstance().getCurrentDevise());
    }

    public static String getDisplayablePriceWithSymboleDevise(BigDecimal price, LMBDevise currentDevise){
        return getDisplayablePriceWithSymboleDevise(price, true, currentDevise);
    }

    public static String getDisplayablePriceWithSymboleDevise(BigDecimal price, boolean withDevise, LMBDevise currentDevise){
        return getDisplayablePriceWithSymboleDevise(price,-1, withDevise, currentDevise);
    }

    public static String getDisplayablePriceWithSymboleDevise(BigDecimal price, int nbDecimals, boolean withDevise, LMBDevise currentDevise){
        if(price == null){
            return null;
        }
        // -1 is the value passed by the three-argument overload and means DeviseHolder's decimal
        // count rather than the currency's own.
        if(nbDecimals == -1){
            nbDecimals = DeviseHolder.getNbDeviseDecimals();
        }
        String prix = getDisplayableSimplePrice(price, nbDecimals);
        String symbol = getDisplayableSymboleDevise(currentDevise);
        if(currentDevise.abrevIsAfterPrice()){
            // withDevise here only decides the space; the symbol is added even when it is false.
            return prix + (!withDevise ? "" : SPACE) + symbol;
        }
        return symbol + (!withDevise ? "" : SPACE) + prix;
    }

    public static String unformat(String price) {
        return unformat(price, DeviseHolder.getInstance().getCurrentDevise());
    }
    public static String unformat(String price, LMBDevise currentDevise){
        // The text mark comes from the current DeviseHolder currency and the symbol from
        // currentDevise. Both are removed, then every space, before LMBNumberDisplay.unformat
        // runs. price must be non-null, since replace is called on it.
        String symbolText = getDisplayableTextDevise();
        String symbolAbrev = getDisplayableSymboleDevise(currentDevise);

        price = (symbolText != null ? price.replace(symbolText, "") : price);
        price = price.replace(symbolAbrev, "");
        price = price.replace(" ", "");
        return LMBNumberDisplay.unformat(price);
    }

    public static BigDecimal getPriceValueFrom(String price) {
        return getPriceValueFrom(price, DeviseHolder.getInstance().getCurrentDevise());
    }
    public static BigDecimal getPriceValueFrom(String price, LMBDevise currentDevise){
        // Null, empty or whitespace-only input gives zero without parsing. An unparsable remainder
        // after unformat also gives zero, so the result cannot tell bad input from a real zero.
        if (StringUtils.isBlank(price)){
            return new BigDecimal(0);
        }
        String unformattedPrice = unformat(price, currentDevise);
        try{
            return new BigDecimal(unformattedPrice);
        }catch(NumberFormatException e){
            return BigDecimal.ZERO;
        }
    }

    public static String getDisplayablePriceFrom(String price) {
        return getDisplayablePriceFrom(price, true);
    }

    public static String getDisplayablePriceFrom(String price, boolean withDevise) {
        return getDisplayablePriceFrom(price, withDevise, DeviseHolder.getInstance().getCurrentDevise());
    }

    public static String getDisplayablePriceFrom(String price, boolean withDevise, LMBDevise currentDevice) {
        String unformattedLaPrice = unformat(price, currentDevice);
        // A blank result after stripping is read as 0, so a string holding only a currency mark
        // reformats as a zero amount; GetterUtil.getBigDecimal does the conversion.
        BigDecimal laPrice = GetterUtil.getBigDecimal(StringUtils.isBlank(unformattedLaPrice) ? "0" : unformattedLaPrice);
        if(withDevise){
            return getDisplayablePriceWithDevise(laPrice, currentDevice);
        }
        return getDisplayableSimplePrice(laPrice, currentDevice.getNbDecimals());
    }

    public static String getDisplayableSimplePrice(BigDecimal price) {
        return getDisplayableSimplePrice(price, DeviseHolder.getNbDeviseDecimals());
    }
    public static String getDisplayableSimplePrice(BigDecimal price, int nbDecimals) {
        // Rounds half-up before formatting, e.g. 2.345 at 2 decimals becomes 2.35 and 7 becomes
        // 7.00. toPlainString keeps small values such as 0.0000001 from turning into 1E-7. price
        // must be non-null.
        return LMBNumberDisplay.getDisplayableNumber(price.setScale(nbDecimals, RoundingMode.HALF_UP).toPlainString(), nbDecimals);
    }
    public static String getDisplayableSimplePrice(BigDecimal price, LMBDevise currentDevise) {
        // Same as the overload above, but the decimal count comes from the given currency.
        int nbDecimal = currentDevise.getNbDecimals();
        return LMBNumberDisplay.getDisplayableNumber(price.setScale(nbDecimal, RoundingMode.HALF_UP).toPlainString(), nbDecimal);
    }
    
    public static int getScaleIntValue(){
        // Decimal count of the current DeviseHolder currency, for callers that set BigDecimal
        // scales themselves.
        return DeviseHolder.getInstance().getCurrentDevise().getNbDecimals();
    }

    public static String getMontantDevise(LMBDevise devise, BigDecimal montant, BigDecimal montantDefaut){
        if(devise == null){
            devise = LMBDevise.getCurrentDevise();
        }
        // A null or zero amount is replaced by montantDefaut, or by zero when that is null too.
        // compareTo is used, so 0.00 also counts as zero. The result always carries the mark with
        // a space.
        if (montant == null || montant.compareTo(BigDecimal.ZERO) == 0) {
            if (montantDefaut != null) {
                montant = montantDefaut;
            } else {
                montant = BigDecimal.ZERO;
            }
        }
        return getDisplayablePriceWithDevise(montant, devise);
    }
}
