/*
 * Static text helpers for the app: resolving the application label, formatting amounts and lines
 * for NF output, wrapping text into fixed-width centred lines, padding, prefix and substring
 * tests, capitalization, and two ways of stripping accents. The methods keep no state and do not
 * call one another. Several rely on commons-lang StringUtils for blank checks and accent
 * stripping.
 */
package fr.zalritia.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class StringsUtils {

    /**
     * Uses the plain nonLocalizedLabel when labelRes is 0. Otherwise it resolves the string
     * resource, so the label follows the current locale.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Shifts two decimal places and floors to a whole number. For example, 12.345 becomes 1234.5
     * and then "1234", while -1.234 becomes -123.4 and then "-124", because FLOOR rounds toward
     * negative infinity.
     */
    public static String formatBigDecimalToStringNF(BigDecimal value) {
        return value.multiply(new BigDecimal(100)).setScale(0, RoundingMode.FLOOR).toPlainString();
    }

    /**
     * Drops every CR and LF and then appends exactly one "\n", so "a\r\nb" becomes "ab\n".
     */
    public static String formatStringNF(String value) {
        return value.replaceAll("[\n\r]", "").concat("\n");
    }

    public static String removeSigns(String input) {
        return input.replaceAll("-", "").replaceAll("_", "").replaceAll(" ", "").replaceAll(":", "").replaceAll("\'+\'", "").replaceAll("\'*\'", "").replaceAll("\'/\'", "").replaceAll("\'\'", "");
    }

    /**
     * number must be above zero, or the loop can never shorten the input. Full chunks are
     * accent-stripped and end with a newline, but the centred remainder is left as it is. For
     * example, ("abcdefg", 5) gives "abcde\n" and then "fg" with margin 3, one space on the left
     * and two on the right: "abcde\n fg  ".
     */
    public static String centerText(String input, int number) {
        String temp;
        String finalString = "";
        while (input.length() > number) {
            temp = StringUtils.stripAccents(input.substring(0, number));
            finalString += temp + "\n";
            input = input.substring(number);
        }
        // An empty remainder, including empty input, returns the chunks without padding.
        if (!(input.length() > 0)) {
            return finalString;
        }
        int marge = number - input.length();
        int nombreEspaceFinal = marge / 2;
        for (int i = 0; i < nombreEspaceFinal; i++) {
            finalString += " ";
        }
        finalString += input;
        // The right side takes the leftover space when the margin is odd.
        marge = number - input.length() - nombreEspaceFinal;
        for (int i = 0; i < marge; i++) {
            finalString += " ";
        }
        return finalString;
    }

    /**
     * Case-insensitive "contains" test; either argument null gives false.
     */
    public static boolean isLike(String str1, String str2) {
        if (str1 != null && str2 != null) {
            // str2 is quoted before insertion, so characters like '.' or '(' in it match
            // literally.
            return str1.toLowerCase().matches("(.*)" + Pattern.quote(str2.toLowerCase()) + "(.*)");
        }
        return false;
    }

    /**
     * null obj pads as "". The filler is repeated (numberChar - length) times whatever its own
     * length, so fill(7, "ab", 3, true) gives "abab7". Longer input is never cut.
     */
    public static String fill(Object obj, String txtTocomplet, int numberChar, boolean fillStart) {
        String caractere = "";
        if (obj == null)
            obj = "";
        for (int j = 0; j < numberChar - obj.toString().length(); j++) {
            caractere += txtTocomplet;
        }
        if (fillStart) {
            return caractere + obj.toString();
        } else {
            return obj.toString() + caractere;
        }

    }

    /**
     * Blank str gives false, and null entries in locks are skipped.
     */
    public static boolean startsWith(String str, String... locks) {
        if(StringUtils.isBlank(str)){
            return false;
        }
        for (String arg : locks) {
            if (arg != null && str.startsWith(arg)) {
                return true;
            }
        }
        return false;
    }

    public static String doubleQuoteEncapsulate(String in) {
        return "\"" + in + "\"";
    }

    /**
     * Leaves null or empty input unchanged, whereas capitalize returns "" for any blank,
     * whitespace-only included.
     */
    public static String capitalizeFirstLetter(String in) {
        if (in == null || in.length() == 0) {
            return in;
        }
        String first = in.substring(0, 1).toUpperCase();
        String sub = in.substring(1);

        return first + sub;
    }

    /**
     * Retourne true si str n'est pas vide et n'équivaut pas au String "null".
     */
    public static boolean isStr(String str) {
        return StringUtils.isNotBlank(str) && !StringUtils.equalsIgnoreCase("null", str);
    }

    public static String capitalize(String word) {
        if (StringUtils.isBlank(word)) return "";
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and removing all
     * non-ASCII then keeps "e" from "é". Symbols such as "€" vanish entirely.
     */
    public static String removeAccents(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * The "null" check here is case-sensitive, unlike isStr. Returns null if no value qualifies.
     */
    public static String getFirstNotBlank(String... values){
        for (String v : values) {
            if(StringUtils.isNotBlank(v) && !v.equals("null")){
                return v;
            }
        }
        return null;
    }

    /**
     * Maps code points 192 to 383 through the table at index (code - 192), so the table must hold
     * at least 192 characters. Other characters pass through unchanged, and "€" is then expanded.
     */
    public static class RemoveAccents {
        private static final String tab00c0 = "AAAAAAACEEEEIIIIDNOOOOO×ØUUUUYIßaaaaaaaceeeeiiiið" +
                "nooooo÷øuuuuyþyAaAaAaCcCcCcCcDdDdEeEeEeEeEeGgGgGgGgHhHhIiIiIiIiIiJjJjKkkLlLlLlLl" +
                "LlNnNnNnnNnOoOoOoOoRrRrRrSsSsSsSsTtTtTtUuUuUuUuUuUuWwYyYZzZzZzF";

        public static String start(String txt) {
            //On appelle juste start pour récupérer la totalité du char on le récup direct dans une list
            //pour s'économiser des nouvelle variable
            char[] in = new char[txt.length()];

            for (int i = 0; i < txt.length(); i++) {
                int value = (int) txt.charAt(i);
                if (value >= 192 && value <= 383) {
                    value -= 192;
                    value = tab00c0.charAt(value);
                }
                in[i] = (char) value;
            }

            String s = new String(in);
            return s.replaceAll("€", "EUR");
        }
    }

    public static class VerificationProcess {


        public static void start(Context ctx) {
            FileUtils.moveFileTo(ctx.getClass().getResourceAsStream("values/strings.xml"), AppFileStorage.getAppExternalFolderPath() + "/TEST.txt");

            FileUtils.getFileContent(new File(AppFileStorage.getAppExternalFolderPath(), "/DOC.txt"));

        }
    }
}
