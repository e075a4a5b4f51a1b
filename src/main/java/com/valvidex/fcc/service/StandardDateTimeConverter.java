package com.valvidex.fcc.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The default DateTimeConverter: reads and writes the XSD lexical forms (ISO 8601). A value
 * without a time zone is read in the device's zone; dates are written in the device's zone, and
 * date-times and times are written in UTC with a "Z".
 */
public class StandardDateTimeConverter implements DateTimeConverter {

    @Override
    public Date convertDate(String xsdDateStr) {
        return parse(xsdDateStr, "yyyy-MM-dd");
    }

    @Override
    public Date convertDateTime(String xsdDateTimeStr) {
        return parse(xsdDateTimeStr, "yyyy-MM-dd'T'HH:mm:ss");
    }

    @Override
    public Date convertTime(String xsdTimeStr) {
        return parse(xsdTimeStr, "HH:mm:ss");
    }

    @Override
    public String convertDuration(String xsdDurationStr) {
        return xsdDurationStr;
    }

    @Override
    public String getStringFromDate(Date jval) {
        if (jval == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(jval);
    }

    @Override
    public String getStringFromDateTime(Date jval) {
        return format(jval, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    @Override
    public String getStringFromTime(Date jval) {
        return format(jval, "HH:mm:ss.SSS'Z'");
    }

    @Override
    public String getStringFromDuration(String xsdDurationStr) {
        return xsdDurationStr;
    }

    private static String format(Date value, String pattern) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(value);
    }

    /**
     * Parses the base pattern, with optional fractional seconds and an optional zone ("Z",
     * "+hh:mm" or "-hh:mm") after it. Returns null for a null or blank string.
     */
    private static Date parse(String text, String basePattern) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String value = text.trim();
        TimeZone zone = TimeZone.getDefault();
        int dateLength = basePattern.startsWith("yyyy") ? 10 : 0;
        if (value.endsWith("Z")) {
            zone = TimeZone.getTimeZone("UTC");
            value = value.substring(0, value.length() - 1);
        } else {
            int sign = Math.max(value.lastIndexOf('+'), value.lastIndexOf('-'));
            if (sign >= dateLength && value.length() - sign == 6 && value.charAt(sign + 3) == ':') {
                zone = TimeZone.getTimeZone("GMT" + value.substring(sign));
                value = value.substring(0, sign);
            }
        }
        String pattern = basePattern;
        int dot = value.indexOf('.', dateLength);
        if (dot >= 0 && basePattern.endsWith("ss")) {
            String fraction = (value.substring(dot + 1) + "000").substring(0, 3);
            value = value.substring(0, dot) + "." + fraction;
            pattern = basePattern + ".SSS";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid XSD date/time value: " + text, e);
        }
    }
}
