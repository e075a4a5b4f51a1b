package fr.zalritia.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import fr.zalritia.core.model.articles.LMBArticle;

/**
 * A scanned code read as an EAN. EAN-13 codes of the in-store range (first digit 2) with a valid
 * check digit are "formatted": they carry the article reference in their first seven digits
 * (prefix and five-digit code) and an amount in cents in the next five, as weighing scales print
 * them. The quantity sold is then that amount divided by the unit price of the article.
 */
public class CodeBarreEAN {

    /**
     * The barcode formats a search function can be set to recognise.
     */
    public enum CodeBarreType {
        ean13, ean8, none
    }

    private static final int REF_LENGTH = 7;
    private static final int VALUE_LENGTH = 5;

    private final String code;
    private final CodeBarreType type;
    private final boolean formatted;

    private CodeBarreEAN(String code) {
        this.code = code == null ? "" : code.trim();
        boolean digits = this.code.matches("\\d+");
        if (digits && this.code.length() == 13) {
            type = CodeBarreType.ean13;
        } else if (digits && this.code.length() == 8) {
            type = CodeBarreType.ean8;
        } else {
            type = CodeBarreType.none;
        }
        formatted = type == CodeBarreType.ean13 && this.code.charAt(0) == '2' && hasValidCheckDigit(this.code);
    }

    public static CodeBarreEAN get(String code) {
        return new CodeBarreEAN(code);
    }

    /**
     * EAN check digit: the digits are weighted 1 and 3 alternately from the right (the check digit
     * excluded), and the check digit brings the sum to a multiple of ten.
     */
    private static boolean hasValidCheckDigit(String code) {
        int sum = 0;
        int length = code.length() - 1;
        for (int i = 0; i < length; i++) {
            int digit = code.charAt(i) - '0';
            sum += ((length - i) % 2 == 1) ? digit * 3 : digit;
        }
        int check = (10 - sum % 10) % 10;
        return check == code.charAt(length) - '0';
    }

    public boolean isEan13() {
        return type == CodeBarreType.ean13;
    }

    public boolean isFormatted() {
        return formatted;
    }

    /**
     * The article reference of a formatted code, else the whole code.
     */
    public String getCodeBarreRef() {
        return formatted ? code.substring(0, REF_LENGTH) : code;
    }

    /**
     * The amount in euros carried by a formatted code, else null.
     */
    public BigDecimal getValue() {
        if (!formatted) return null;
        return new BigDecimal(code.substring(REF_LENGTH, REF_LENGTH + VALUE_LENGTH)).movePointLeft(2);
    }

    /**
     * The quantity to add for this article: one for a plain code; for a formatted code the amount
     * it carries divided by the unit price (three decimals), or one when the article has no price.
     */
    public BigDecimal execute(LMBArticle article) {
        if (!formatted || article == null) return BigDecimal.ONE;
        BigDecimal price = article.getPuTTC();
        if (price == null || price.compareTo(BigDecimal.ZERO) == 0) return BigDecimal.ONE;
        return getValue().divide(price, 3, RoundingMode.HALF_UP);
    }
}
