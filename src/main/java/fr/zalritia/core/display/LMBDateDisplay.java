/*
 * Turns date strings and Date values into display text, choosing the layout from two shared
 * settings read through MappingManager on every call. ROVERCASH_DATE_DISPLAY decides between date
 * only, date and time, or time for today and date for other days, and DATE_FORMATTER picks the
 * French, US or UK date pattern. String inputs are first parsed by StringToDate with the request
 * patterns from LMBDateFormatters, and all final formatting uses formatters built there.
 */
package fr.zalritia.core.display;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LMBDateDisplay {

    public static String getDisplayableDateFormatted(String stringToFormat){
        return getDisplayableDateFormatted(stringToFormat, true);
    }

    public static String getDisplayableDateFormatted(String stringToFormat, boolean withSeconds){
        return getDisplayableDateFormatted(StringToDate(stringToFormat), withSeconds);
    }

    public static String getSimpleDayFormatted(String stringToFormat){
        Date date = StringToDate(stringToFormat);
        return LMBDateFormatters.getDateFormatter().format(date);
    }

    public static String getDisplayableDateFormatted(Date dateToFormat){
        return getDisplayableDateFormatted(dateToFormat, true);
    }

    /**
     * Reads ROVERCASH_DATE_DISPLAY each time. Under rovercash_date_or_time, a date on the current
     * calendar day shows only its time and any other day shows only its date. A setting that
     * matches none of the three names yields an empty string.
     */
    public static String getDisplayableDateFormatted(Date dateToFormat, boolean withSeconds){

        String formatter = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_DATE_DISPLAY);

        if(formatter.matches("rovercash_display_only_date")){
            return getDisplayableDate(dateToFormat);
        }else if(formatter.matches("rovercash_date_and_time")){
            return getDisplayableDateAndTime(dateToFormat, withSeconds);
        }else if(formatter.matches("rovercash_date_or_time")){
            if(isToday(dateToFormat)){
                return getDisplayableTime(dateToFormat, withSeconds);
            }else{
                return getDisplayableDate(dateToFormat);
            }
        }
        return "";

    }

    public static String getDisplayableDate(Date date){
        return getDisplayableDate(date, false);
    }

    /**
     * The seconds flag only matters under french_formatter, where true selects the two-digit-year
     * dd/MM/yy pattern and false the dd/MM/yyyy one; the US and UK branches ignore it.
     */
    public static String getDisplayableDate(Date date, boolean withSeconds){
        String formatter = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DATE_FORMATTER);
        if(formatter.matches("french_formatter")){
            if(withSeconds){
                return  LMBDateFormatters.getFrenchShortDateFormatter().format(date);
            }else {
                return  LMBDateFormatters.getFrenchDateFormatter().format(date);
            }
        }else if(formatter.matches("us_formatter")){
            return  LMBDateFormatters.getUsDateFormatter().format(date);
        }else if(formatter.matches("uk_formatter")){
            return  LMBDateFormatters.getUkDateFormatter().format(date);
        }else{
            return LMBDateFormatters.getFormatterForRequest().format(date);
        }
    }

    public static String getDisplayableDate(String dateToConvert){
        return getDisplayableDate(StringToDate(dateToConvert));
    }

    public static String getDisplayableTime(String dateToConvert){
        return getDisplayableTime(dateToConvert, true);
    }

    public static String getDisplayableTime(String dateToConvert, boolean withSeconds){
        return getDisplayableTime(StringToDate(dateToConvert), withSeconds);
    }

    public static String getDisplayableTime(Date date){
        return getDisplayableTime(date, true);
    }

    public static String getDisplayableTime(Date date, boolean withSeconds){
        if(withSeconds){
            return LMBDateFormatters.getFullTimeFormatter().format(date);
        }else{
            return LMBDateFormatters.getTimeFormatter().format(date);
        }

    }

    public static String getDisplayableDateAndTime(String dateToConvert){
        return getDisplayableDateAndTime(dateToConvert, true);
    }

    public static String getDisplayableDateAndTime(Date date){
        return getDisplayableDateAndTime(date, true);
    }

    public static String getDisplayableDateAndTime(String dateToConvert, boolean withSeconds){
        return getDisplayableDateAndTime(StringToDate(dateToConvert), withSeconds);
    }

    /**
     * The date part goes through getDisplayableDate(date), which passes false, so under
     * french_formatter it is dd/MM/yyyy; it is followed by a space and then HH:mm:ss or HH:mm.
     */
    public static String getDisplayableDateAndTime(Date date, boolean withSeconds){
        return getDisplayableDate(date) + " " + getDisplayableTime(date, withSeconds);
    }

    public static String getDisplayableDate(SimpleDateFormat simpleDateFormat, String dateToConvert){
        return simpleDateFormat.format(StringToDate(dateToConvert));
    }

    /**
     * Picks the parse pattern by length: up to 10 characters is read as yyyy-MM-dd, and anything
     * longer as yyyy-MM-dd HH:mm:ss. A string that fails to parse becomes the current date and
     * time rather than an error, and a null argument throws NullPointerException at the length
     * check.
     */
    public static Date StringToDate(String dateToConvert){
        Date date = null;
        try {
            SimpleDateFormat format;
            if(dateToConvert.length() <= 10){
                format = LMBDateFormatters.getSimpleDateRequestFormatter();
            }else{
                format = LMBDateFormatters.getFormatterForRequest();
            }
            date = format.parse(dateToConvert);
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }

    /**
     * The parts are joined as year-month-day, so with short parts the text has at most 10
     * characters and StringToDate parses it as a bare day before it is formatted with the given
     * pattern.
     */
    public static String toDisplayableDateString(String day, String month, String year, SimpleDateFormat simpleDateFormat) {
        return getDisplayableDate(simpleDateFormat, year + "-" + month + "-" + day);
    }

    /**
     * Compares both dates rendered as dd/MM/yyyy. Those strings hold only digits and slashes, so
     * matches works as equality; only the calendar day counts and the time of day is ignored.
     */
    private static boolean isToday(Date date){
        return LMBDateFormatters.getFrenchDateFormatter().format(Calendar.getInstance().getTime()).matches(LMBDateFormatters.getFrenchDateFormatter().format(date.getTime()));
    }

    public static String getDateAsStr(Date date){
        return getDateAsStr(date, true);
    }

    /**
     * Builds the weekday, day of month and month name in the locale from RoverCashLanguage, with
     * the weekday's first letter upper-cased (lundi becomes Lundi). The year is appended only when
     * withYear is true.
     */
    public static String getDateAsStr(Date date, boolean withYear){
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String dayOfWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, RoverCashLanguage.getCurrentLocale());
        dayOfWeek = dayOfWeek.substring(0,1).toUpperCase() + dayOfWeek.substring(1);
        String day = c.get(Calendar.DAY_OF_MONTH) + "";
        String monthOfYear = c.getDisplayName(Calendar.MONTH, Calendar.LONG, RoverCashLanguage.getCurrentLocale());
        String str = dayOfWeek+" "+day+" "+monthOfYear;
        if(withYear){
            str += " "+c.get(Calendar.YEAR);
        }
        return str;
    }

}
