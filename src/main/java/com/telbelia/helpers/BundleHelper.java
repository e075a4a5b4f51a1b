package com.telbelia.helpers;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.payment.AeviRequestDataMissingException;

import java.math.BigDecimal;

/**
 * Reads and writes the values of a BundleWrapper, each kept under the name of its option.
 * Amounts are kept as their plain decimal text, enums by name.
 */
public final class BundleHelper {

    private BundleHelper() {
    }

    /**
     * @return the bundle put in the intent under key
     * @throws AeviRequestDataMissingException when the intent carries no such bundle
     */
    public static Bundle bundleFromIntent(Intent intent, String key) throws AeviRequestDataMissingException {
        Bundle bundle = intent != null ? intent.getBundleExtra(key) : null;
        if (bundle == null) {
            throw new AeviRequestDataMissingException("The intent does not contain the data of " + key);
        }
        return bundle;
    }

    public static boolean contains(Bundle bundle, Enum<?> option) {
        return bundle.containsKey(option.toString());
    }

    public static void putString(Bundle bundle, Enum<?> option, String value) {
        bundle.putString(option.toString(), value);
    }

    public static String getString(Bundle bundle, Enum<?> option) {
        return bundle.getString(option.toString());
    }

    public static String getString(Bundle bundle, Enum<?> option, String defaultValue) {
        return bundle.getString(option.toString(), defaultValue);
    }

    /**
     * @return the string array stored under the option, an empty one when there is none
     */
    public static String[] getStringArray(Bundle bundle, Enum<?> option) {
        String[] values = bundle.getStringArray(option.toString());
        return values != null ? values : new String[0];
    }

    public static void putAmount(Bundle bundle, Enum<?> option, BigDecimal amount) {
        bundle.putString(option.toString(), amount.toPlainString());
    }

    /**
     * @return the amount stored under the option, zero when there is none
     */
    public static BigDecimal getAmount(Bundle bundle, Enum<?> option) {
        String value = bundle.getString(option.toString());
        if (StringUtils.isBlank(value)) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value);
    }

    public static void put(Bundle bundle, Enum<?> option, Enum<?> value) {
        bundle.putString(option.toString(), value != null ? value.name() : null);
    }

    /**
     * @return the enum constant stored under the option, defaultValue when there is none or it is unknown
     */
    public static <T extends Enum<T>> T get(Bundle bundle, Enum<?> option, Class<T> type, T defaultValue) {
        String value = bundle.getString(option.toString());
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
