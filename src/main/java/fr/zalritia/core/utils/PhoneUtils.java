package fr.zalritia.core.utils;

/**
 * Helper utilisé pur reconnaître le type des téléphones.
 *
 */
public class PhoneUtils {

    public static final int PHONE_TYPE_UNKNOWN = -1;
    public static final int PHONE_TYPE_STRANGER = 0;
    public static final int PHONE_TYPE_MOBILE = 1;
    public static final int PHONE_TYPE_FIXE = 2;


    /**
     * Détérminer si la liste de numéro est un mobile ou non.
     *
     * @return  PHONE_TYPE_FIXE, PHONE_TYPE_MOBILE, PHONE_TYPE_STRANGER, PHONE_TYPE_UNKNOWN
     */
    public static int getType(String country, String phone){

        // Only "FR" and "FRA" are treated as French, in any letter case. matches takes a regex,
        // but these patterns have no special characters.
        if(country.toUpperCase().matches("FRA") || country.toUpperCase().matches("FR")){
            // Numbers under 10 characters are UNKNOWN, so "0612" is not reported as a mobile.
            if(phone.length() < 10) return PHONE_TYPE_UNKNOWN;

            if(phone.startsWith("+336") || phone.startsWith("+337") || phone.startsWith("06") || phone.startsWith("07")){
                return PHONE_TYPE_MOBILE;
            }
            else{
                // Any French number of 10 or more characters without a mobile prefix counts as a
                // landline, including a badly formed one.
                return PHONE_TYPE_FIXE;
            }
        }
        else{
            /**
             * Pour les étrangers, on ne peut pas les identifier ;)
             */
            return PHONE_TYPE_STRANGER;
        }
    }

}
