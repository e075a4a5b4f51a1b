/*
 * Maps the language stored in MappingManager under CURRENT_LANGUAGE_ISO to one of three supported
 * languages, and applies a language to the app. The stored value is in Locale.toString form, so
 * lookups compare it with each enum locale's string. switchCurrentLanguage is the only method that
 * writes state. It stores the date formatter key and the ISO string, sets LMBNumberDisplay's
 * separators and updates the Android resource configuration; the init methods pick a language and
 * go through it. The enum holds the settings for each language.
 */
package fr.zalritia.core.display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RoverCashLanguage {

    public static ROVERCASH_LANGUAGES getCurrentLanguage(){
        // lang must not be null. Locale.FRANCE gives fr_FR, Locale.ENGLISH gives en and the
        // Spanish locale gives es_ES, so a stored en_GB matches nothing and falls back to FRENCH.
        String lang = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
        if(lang.equals(ROVERCASH_LANGUAGES.FRENCH.getLocale().toString())){
            return ROVERCASH_LANGUAGES.FRENCH;
        }
        if(lang.equals(ROVERCASH_LANGUAGES.ENGLISH_GP.getLocale().toString())){
            return ROVERCASH_LANGUAGES.ENGLISH_GP;
        }
        if(lang.equals(ROVERCASH_LANGUAGES.SPANISH.getLocale().toString())){
            return ROVERCASH_LANGUAGES.SPANISH;
        }
        return ROVERCASH_LANGUAGES.FRENCH;
    }

    public static Locale getCurrentLocale(){
        String lang = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
        if(lang.equals(ROVERCASH_LANGUAGES.FRENCH.getLocale().toString())){
            return ROVERCASH_LANGUAGES.FRENCH.getLocale();
        }
        if(lang.equals(ROVERCASH_LANGUAGES.ENGLISH_GP.getLocale().toString())){
            return ROVERCASH_LANGUAGES.ENGLISH_GP.getLocale();
        }
        if(lang.equals(ROVERCASH_LANGUAGES.SPANISH.getLocale().toString())){
            return ROVERCASH_LANGUAGES.SPANISH.getLocale();
        }
        // Unlike getCurrentLanguage, an unmatched value returns the device default locale rather
        // than French.
        return Locale.getDefault();
    }

    public static Locale getCurrentLocaleForDemo(){
        // English is not checked here, so a stored en also returns the French locale.
        String lang = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
        if(lang.equals(ROVERCASH_LANGUAGES.FRENCH.getLocale().toString())){
            return ROVERCASH_LANGUAGES.FRENCH.getLocale();
        }
        if(lang.equals(ROVERCASH_LANGUAGES.SPANISH.getLocale().toString())){
            return ROVERCASH_LANGUAGES.SPANISH.getLocale();
        }
        return ROVERCASH_LANGUAGES.FRENCH.getLocale();
    }

    public static void initAppForDefaultLocale(Context context){
        // Locale.equals needs language, country and variant to match exactly. A fr_FR device picks
        // FRENCH, while fr_CA or en_US fall through to ENGLISH_GP.
        Locale defaultLoc = Locale.getDefault();
        for (ROVERCASH_LANGUAGES language : ROVERCASH_LANGUAGES.values()) {
            if(language.getLocale().equals(defaultLoc)){
                initAppForNewLanguage(context, language);
                return;
            }
        }
        initAppForNewLanguage(context, ROVERCASH_LANGUAGES.ENGLISH_GP);
    }

    public static void initAppForNewLanguage(Context context, ROVERCASH_LANGUAGES language){
        switchCurrentLanguage(context, language);
    }

    public static void switchCurrentLanguage(Context context, ROVERCASH_LANGUAGES language){
        Locale locale = language.getLocale();
        MappingManager mm = MappingManager.getInstance();
        // The ISO string stored on the next line is what getCurrentLanguage, getCurrentLocale and
        // isCurrentLanguage read later, so every language choice must pass through here to be
        // remembered.
        mm.setVariableValue(RoverCashVariableInstance.DATE_FORMATTER, language.getStringFormatter());
        mm.setVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO, locale.toString());
        LMBNumberDisplay.initSeparator(language.getNumberFormat());
        initForLanguage(context, language);
    }

    private static void initForLanguage(Context context, ROVERCASH_LANGUAGES language){
        Locale locale = language.getLocale();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the locale of this Context's Resources in place, so later string lookups through
        // it use the new language; views already inflated keep their text.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, null);
    }

    public static void initForSelectedLanguage(Context context){
        String currentLocaleIso = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
        // A null or blank stored value skips the search and uses the device default instead.
        if(StringUtils.isNotBlank(currentLocaleIso)){
            for (ROVERCASH_LANGUAGES language : ROVERCASH_LANGUAGES.values()) {
                // matches treats the locale string as a regular expression that must cover the
                // whole value. These locale strings hold only letters and an underscore, so this
                // behaves as equality.
                if(currentLocaleIso.matches(language.getLocale().toString())){
                    switchCurrentLanguage(context, language);
                    return;
                }
            }
        }
        initAppForDefaultLocale(context);
    }

    public static boolean isCurrentLanguage(ROVERCASH_LANGUAGES language){
        String currentLocaleIso = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
        // Calling equals on the enum's string tolerates a null stored value, which gives false.
        return language.getLocale().toString().equals(currentLocaleIso);
    }

    public enum ROVERCASH_LANGUAGES {

        /**
         * FRENCH and SPANISH share the french_formatter date key and the french number separator;
         * ENGLISH_GP uses the uk formatter and the english separator.
         */
        FRENCH(R.string.french, Locale.FRANCE, 1, "french_formatter", LMBNumberDisplay.NUMBER_SEPARATOR.french, 77L),
        ENGLISH_GP(R.string.english, Locale.ENGLISH, 3, "uk_formatter", LMBNumberDisplay.NUMBER_SEPARATOR.english, 184L),
        SPANISH(R.string.spanish, new Locale("es","ES"), 1, "french_formatter", LMBNumberDisplay.NUMBER_SEPARATOR.french, 69L);

        private final int lib;
        private final Locale locale;
        private final long idDevise;
        private final Long idCountry;
        private final String formatter;
        private final LMBNumberDisplay.NUMBER_SEPARATOR numberFormat;

        ROVERCASH_LANGUAGES(int libId, Locale locale, long deviseId, String format_date, LMBNumberDisplay.NUMBER_SEPARATOR number_separator, Long idCountry){
            this.lib = libId;
            this.locale = locale;
            this.idDevise = deviseId;
            this.formatter = format_date;
            this.numberFormat = number_separator;
            this.idCountry = idCountry;
        }

        public String getLib(Context context){
            // Resolved through the given Context on each call, so the name follows that Context's
            // current locale.
            return context.getResources().getString(lib);
        }

        public Locale getLocale(){
            return locale;
        }

        public long getDeviseId(){
            return idDevise;
        }

        public String getStringFormatter(){
            return formatter;
        }

        public LMBNumberDisplay.NUMBER_SEPARATOR getNumberFormat(){
            return numberFormat;
        }

        public Long getIdCountry(){
            return idCountry;
        }
    }

}
