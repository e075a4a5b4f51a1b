/*
 * Formats numbers as text with the local thousands and decimal separators, and reads such text
 * back. initSeparator writes both separators into MappingManager, where unformat and getValueOf
 * read them, and getDisplayableNumber groups digits and pads or truncates decimals. The displayQte
 * methods render a quantity with at most five decimals and no trailing zeros, and
 * getDisplayableNumber then reformats that text.
 */
package fr.zalritia.core.display;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class LMBNumberDisplay {

    public enum NUMBER_SEPARATOR {
        french, english
    }

    /**
     * french sets a space for thousands and a comma for decimals; any other value, including
     * english, sets a comma and a point.
     */
    public static void initSeparator(NUMBER_SEPARATOR separator){
        MappingManager mappingManager = MappingManager.getInstance();
        if(separator == NUMBER_SEPARATOR.french){
            mappingManager.setVariableValue(RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR, " ");
            mappingManager.setVariableValue(RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR, ",");
        }else{
            mappingManager.setVariableValue(RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR, ",");
            mappingManager.setVariableValue(RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR, ".");
        }
    }
    /**
     * Retourne str formaté avec les séparateurs locaux
     */
    public static String getDisplayableNumber(String str){
        return getDisplayableNumber(str, -1);
    }

    /**
     * Removes the thousands separator, then turns the decimal separator into a point, so text
     * formatted with French settings, such as 1 234,5, becomes 1234.5.
     */
    public static String unformat(String s){
        return s.replace(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR), "")
                .replace(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR), ".");
    }

    public static String getDisplayableNumber(BigDecimal brut){
        return getDisplayableNumber(displayQte(brut), -1);
    }

    public static String getDisplayableNumber(BigDecimal brut, int precision){
        return getDisplayableNumber(displayQte(brut, precision), precision);
    }

    /**
     * Worked example with French settings and precision 2: -1234567.891 loses its sign and splits
     * into 1234567 and 891. The decimals are cut to 89 without rounding, grouping gives 1 234 567,
     * and the result is -1 234 567,89. With precision 0 or less the decimal part is dropped
     * entirely.
     */
    public static String getDisplayableNumber(String str, int precision){
        if(StringUtils.isBlank(str)){
            if(precision > 0){
                str = "0.0";
            }else{
                str = "0";
            }
        }
        boolean isNegative = str.startsWith("-");
        // Every hyphen is removed, not only the leading one, and the sign is put back at the end.
        str = isNegative ? str.replace("-", "") : str;

        str = unformat(str);

        String[] splits = str.split("\\.");
        boolean addPoint = false;
        if(str.contains(".")){
            addPoint = true;
        }
        // Only a lone point splits into no parts, and it returns the fixed text 0,00.
        if(splits.length == 0){
            return "0,00";
        }
        String partieEntiere = splits[0];
        String partieDecimal = "";
        if(splits.length > 1){
            partieDecimal = splits[1];
        }
        if(precision > 0) {
            if (partieDecimal.length() > precision) {
                partieDecimal = partieDecimal.substring(0, precision);
            } else {
                int nbZero = precision - partieDecimal.length();
                for (int i = 0; i < nbZero; i++) {
                    partieDecimal = partieDecimal + "0";
                }
            }
        }
        //Pour la partie entière
        int nbTimes3 = partieEntiere.length() / 3;
        // position starts at the length of the leftmost group. Each pass inserts a separator there
        // and moves 4 ahead, past the inserted character and three digits. For 123456, position is
        // 0, so the first pass only moves it to 3 and no leading separator appears.
        int position = partieEntiere.length() - (nbTimes3 * 3);
        String sep = RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR.get();
        for(int i = 0; i<nbTimes3; i++){
            if(position > 0){
                partieEntiere = partieEntiere.substring(0,position) + sep + partieEntiere.substring(position);
                position += 4;
            }else{
                position += 3;
            }
        }
        // Leading zeros are removed after grouping, so 0123 becomes 0 123, then a space followed
        // by 123, and the next loop drops the space to leave 123.
        while(partieEntiere.startsWith("0") && partieEntiere.length() > 1){
            partieEntiere = partieEntiere.substring(1);
        }

        while(partieEntiere.startsWith(" ") && partieEntiere.length() > 1){
            partieEntiere = partieEntiere.substring(1);
        }
        if(StringUtils.isBlank(partieEntiere)){
            partieEntiere = "0";
        }

        String res = partieEntiere;
        try{
            if(precision > 0)
                if(StringUtils.isNotBlank(partieDecimal) || addPoint)
                    res = res+RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR.get()+partieDecimal;
        }catch (Exception e){
            if(precision > 0)
                if(StringUtils.isNotBlank(partieDecimal) || addPoint)
                    res = res+RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR.get()+partieDecimal;
        }

        return isNegative ? "-"+res : res;
    }

    /**
     * Blank text gives zero. Otherwise the decimal separator is turned into a point and the
     * thousands separator removed before GetterUtil converts the text.
     */
    public static BigDecimal getValueOf(String formatedNumber){
        if(StringUtils.isBlank(formatedNumber)){
            return new BigDecimal(0);
        }
        String nb = formatedNumber.replace(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR), ".");
        nb = nb.replace(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR), "");
        return GetterUtil.getBigDecimal(nb);
    }

    public static String displayQte(float f){
        return displayQte(f, 5);
    }

    public static String displayQte(BigDecimal decimal){
        return decimal == null ? displayQte(GetterUtil.getFloat(decimal), 5) : displayQte(decimal, 5);
    }

    public static String displayQte(float f, int max){
        // A whole float such as 3.0 prints as 3 through an int cast; other values go through
        // BigDecimal.
        boolean entier = (f % 1) == 0;
        if (entier) {
            return String.valueOf((int) f);
        } else {
            return displayQte(GetterUtil.getBigDecimal(f), max);
        }
    }

    /**
     * Rounds half up to max decimals, then trims trailing zeros and a bare trailing point. For
     * example, 2.5 with max 5 becomes 2.50000, then 2.5; 1.999996 becomes 2.00000, then 2.
     */
    public static String displayQte(BigDecimal f, int max){
        BigDecimal bg = f.setScale(max, BigDecimal.ROUND_HALF_UP);
        String res = bg.toPlainString();
        while(res.endsWith("0") && (res.contains(",") || res.contains("."))){
            res = res.substring(0, res.length()-1);
        }
        if(res.endsWith(",") || res.endsWith(".")){
            res = res.substring(0, res.length()-1);
        }
        return res;
    }

}
