/*
 * Hands out date patterns for parsing and display: fixed request, file-name, log and time
 * patterns, French, US and UK variants, and two methods that choose among those by the shared
 * DATE_FORMATTER setting. Each SimpleDateFormat method builds a new instance per call, so a caller
 * can change its time zone or leniency without affecting other callers. The DateTimeFormatter
 * methods give java.time counterparts of the request patterns.
 */
package fr.zalritia.core.display;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LMBDateFormatters {

    @Deprecated
    public static SimpleDateFormat getFormatterForRequest(){
        return getFormatterForRequest(true);
    }

    public static DateTimeFormatter getDateTimeFormatterForRequest(){
        return getDateTimeFormatterForRequest(true);
    }

    /**
     * withSeconds picks yyyy-MM-dd HH:mm:ss or yyyy-MM-dd HH:mm; getDateTimeFormatterForRequest
     * mirrors the same pair.
     */
    @Deprecated
    public static SimpleDateFormat getFormatterForRequest(boolean withSeconds){
        if(withSeconds){
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        }else{
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);
        }
    }

    /**
     * DateTimeFormatter is immutable and thread-safe, so unlike the SimpleDateFormat results these
     * could be shared; they format java.time values rather than Date.
     */
    public static DateTimeFormatter getDateTimeFormatterForRequest(boolean withSeconds){
        if(withSeconds){
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        }else{
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.FRANCE);
        }
    }

    @Deprecated
    public static SimpleDateFormat getDateTimeFormatterForLog(){
        // Pattern letter Z writes the zone offset in RFC 822 form, such as +0100, using the JVM
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE);
    }
    @Deprecated
    public static SimpleDateFormat getDateTimeFormatterForLogDisplay(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getSimpleDateRequestFormatter(){
        return new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getFullDateForFileNameFormatter(){
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getSimpleDateForFileNameFormatter(){
        return new SimpleDateFormat("yyyy_MM_dd", Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getFullTimeFormatter(){
        return new SimpleDateFormat("HH:mm:ss" ,Locale.FRANCE);
    }
    @Deprecated
    public static SimpleDateFormat getFullTimeMillisFormatter(){
        return new SimpleDateFormat("HH:mm:ss.SSS" ,Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getTimeFormatter(){
        return new SimpleDateFormat("HH:mm", Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getFrenchDateFormatter(){
        return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
    }

    /**
     * Two-digit year: when parsing, SimpleDateFormat places the year within 80 years before and 20
     * years after the moment the formatter was created.
     */
    @Deprecated
    public static SimpleDateFormat getFrenchShortDateFormatter(){
        return new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getCheckDateFormatter(){
        return new SimpleDateFormat("yyMMddHHmm", Locale.FRANCE);
    }

    @Deprecated
    public static SimpleDateFormat getFrenchDateAndTimeFormatter(){
        return getFrenchDateAndTimeFormatter(true);
    }

    @Deprecated
    public static SimpleDateFormat getFrenchDateAndTimeFormatter(boolean withSeconds){
        if(withSeconds){
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
        }else{
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
        }
    }

    /**
     * US order is month-day-year, with a two-digit year and hyphens.
     */
    @Deprecated
    public static SimpleDateFormat getUsDateFormatter(){
        return new SimpleDateFormat("MM-dd-yy", Locale.US);
    }

    @Deprecated
    public static SimpleDateFormat getUsDateAndTimeFormatter(boolean withSeconds){
        if(withSeconds){
            return new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
        }else{
            return new SimpleDateFormat("MM-dd-yy HH:mm", Locale.US);
        }
    }

    /**
     * The UK variant uses the same yyyy-MM-dd pattern as getSimpleDateRequestFormatter, only with
     * the UK locale.
     */
    @Deprecated
    public static SimpleDateFormat getUkDateFormatter(){
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
    }

    @Deprecated
    public static SimpleDateFormat getUkDateAndTimeFormatter(boolean withSeconds){
        if(withSeconds){
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        }else{
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK);
        }
    }

    @Deprecated
    public static SimpleDateFormat getDateAndTimeFormatter(){
        return getDateAndTimeFormatter(true);
    }

    /**
     * Chooses by the DATE_FORMATTER setting, read on each call; the names are plain text, so
     * matches acts as equality. The fallback returns the request pattern, which includes the time
     * like the other branches.
     */
    @Deprecated
    public static SimpleDateFormat getDateAndTimeFormatter(boolean withSeconds){

        String formatter = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DATE_FORMATTER);

        if(formatter.matches("french_formatter")){
            return getFrenchDateAndTimeFormatter(withSeconds);
        }else if(formatter.matches("us_formatter")){
            return getUsDateAndTimeFormatter(withSeconds);
        }else if(formatter.matches("uk_formatter")){
            return getUkDateAndTimeFormatter(withSeconds);
        }else{
            return LMBDateFormatters.getFormatterForRequest(withSeconds);
        }

    }

    @Deprecated
    public static SimpleDateFormat getDateFormatter(){

        String formatter = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DATE_FORMATTER);

        if(formatter.matches("french_formatter")){
            return getFrenchDateFormatter();
        }else if(formatter.matches("us_formatter")){
            return getUsDateFormatter();
        }else if(formatter.matches("uk_formatter")){
            return getUkDateFormatter();
        }else{
            // The fallback uses the request date pattern, giving a date only like the other branches.
            return LMBDateFormatters.getSimpleDateRequestFormatter();
        }
    }

    /**
     * Parses with the given formatter. On failure it prints the stack trace and returns null, so
     * callers must check the result.
     */
    @Deprecated
    public static Date getDate(SimpleDateFormat formatter, String stringToFormat){
        try {
            return formatter.parse(stringToFormat);
        }catch (ParseException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getDate, but a parse failure returns the current date and time, so a bad string
     * cannot be told apart from a real present-moment value.
     */
    @Deprecated
    public static Date getDateNotNull(SimpleDateFormat formatter, String stringToFormat){
        try {
            return formatter.parse(stringToFormat);
        }catch (ParseException e){
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Sets UTC on the formatter so that the literal 'Z' at the end matches the actual zone: a Date
     * is written in UTC and text is read as UTC, whatever the JVM default zone is.
     */
    public static SimpleDateFormat getDateAndTimeFormatterISO8601(){
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.FRANCE);
        simpleDateFormat.setTimeZone(utc);
        return simpleDateFormat;
    }

}
