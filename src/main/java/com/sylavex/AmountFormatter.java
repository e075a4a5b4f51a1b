package com.sylavex;

import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.TransactionRequest;

/**
 * Amount formatting utilities
 * Amounts must be converted to String to be readable by humans.
 */
public final class AmountFormatter
{
    /**
     * Format amount given as long integer
     * @param amount amount as a long integer which is the numeric form of compiled units (ex: 100 for 1,00Eur)
     * @param numeric_code ISO 4217 numeric code such as 978 for Europe,
     * @param fractionDigits the number of digits after the decimal separator
     * @param alpha_code ISO 4217 alphabetic code such as EUR, USD
     * @return string representing the amount
     */
    private static String formatAmount(long amount, int numeric_code, int fractionDigits, String alpha_code)
    {
        // The symbol always carries a leading space, so 150 in euro prints as "1,50 €".
        String currencySymbol;
        String pedigree = " ";
        switch (numeric_code)
        {
        case 978: // Europe
            currencySymbol = pedigree + "\u20AC"; // Euro symbol
            break;
        case 826: // Great-Britain
            currencySymbol = pedigree + "\u00A3"; // Pound symbol
            break;
        case 392: // Japan
            currencySymbol = pedigree + "\u00A5"; // Yen symbol
            break;
        case 840: // USA
            currencySymbol = pedigree + "$"; // Dollar
            break;
        case 756: // Switzerland
            currencySymbol = pedigree + "Fr"; // Franc
            break;
        default:
            // A null alpha code yields " null" here, because string concatenation prints null as
            // text.
            currencySymbol = pedigree + alpha_code; // Fallback on ISO 4217 alpha code
            break;
        }
        String amountStr = Long.toString(amount);
        String formattedAmount;
        // The amount is shorter than the fraction, so a "0," prefix and padding zeros are added.
        // For example, 5 with two digits gives "0,05 €".
        if (amountStr.length() <= fractionDigits)
        {
            formattedAmount = "0,";
            // One zero is added for each digit the amount lacks, so 5 with three digits gets two
            // zeros and gives "0,005".
            for (int k = fractionDigits ; k > amountStr.length() ; --k)
            {
                formattedAmount += "0";
            }
            formattedAmount += amount + currencySymbol;
        }
        else
        {
            // With no fraction digits there is no separator, so 150 in yen prints as "150 ¥".
            if (fractionDigits == 0)
            {
                formattedAmount = amountStr + currencySymbol;
            }
            else
            {
                // The last fractionDigits characters become the fraction. For example, 12345 with
                // two digits splits at index 3 and gives "123,45".
                int intPartEnd = amountStr.length() - fractionDigits;
                // The decimal separator is always a comma, whatever the currency.
                formattedAmount = amountStr.substring(0, intPartEnd) + "," + amountStr.substring(intPartEnd, amountStr.length()) + currencySymbol;
            }
        }
        return formattedAmount;
    }

    /**
     * Get readable amount from amount and currency
     * @param amount amount in minor units
     * @param currency currency of the amount, euro when null
     * @return string representing the amount
     */
    public static String formatCurrencyAmount(long amount, Currency currency)
    {
        if (currency != null)
        {
            return formatAmount(amount, currency.getNumericalCode(), currency.getFraction(), currency.getAlphaCode());
        }
        else
        {
            // A null currency is formatted as euro with two fraction digits.
            return formatAmount(amount, 978, 2, "EUR");
        }
    }

    /**
     * Format amount from request if transaction
     * @param request transaction or management request
     * @return string representing the amount or empty string
     */
    private static String formatRequestAmount(SylavexRequest request)
    {
        // Requests that are not transactions yield an empty string and never null.
        String formattedAmount = "";
        if (request instanceof TransactionRequest)
        {
            final TransactionRequest transaction = (TransactionRequest) request;
            formattedAmount = formatCurrencyAmount(transaction.getAmount(), transaction.getCurrency());
        }
        return formattedAmount;
    }
}
