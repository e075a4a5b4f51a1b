/*
 * Works with time slots written as "HH : mm": builds the slot list for a day from a start time and
 * step, reads the step in minutes from the RoverCash display setting, and combines a date with a
 * slot into a full Date.
 */
package fr.zalritia.commons.activities.historique;

import fr.zalritia.commons.graphics.materialcalendarview.CalendarDay;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RCCreneaux {

    public static final String CRENEAU_24H = "24 : 00";

    public void initTime(String heureMin){
        Calendar calendar = Calendar.getInstance();
    }

    // Builds the "HH : mm" slots from the given start time until the end of the day, one every "pas" minutes
    public static List<String> creatTimeTable (int heureBaseBoutique, int minBaseBoutique, int pas) {
        List<String> creneaux = new ArrayList<>();
        int nbHeuresDansUneJournee = 24;

        for (int heure = heureBaseBoutique; heure < nbHeuresDansUneJournee  ; heure++) {
            // The first hour starts at the step boundary at or below the given minute; for (22,
            // 40, 15) start is 30, giving 22 : 30 and 22 : 45, then 23 : 00 through 23 : 45. A
            // step of zero throws ArithmeticException.
            int start = ((minBaseBoutique / pas) * pas);
            for (int min = start; min <= 60; min +=pas) {
                // Reaching 60 ends the hour and resets the start minute so every later hour begins
                // at 00.
                if (min == 60) {
                    minBaseBoutique = 0;
                    break;
                }
                String timeSign = String.valueOf(heure).length() == 1 ? "0" + heure : heure + "";
                String heureStr = timeSign + " : " + String.format(Locale.FRANCE, "%02d", min);
                creneaux.add(heureStr);
            }
        }
        return creneaux;
    }

    public static int getCreneauxModeParConfig(){
        String createau = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_CRENEAUX_DISPLAY);
        int time = 30;
        // Setting values are matched whole; an unrecognised value keeps the 30-minute default.
        if (createau.matches("rovercash_creneaux_heure")) {
            time = 60;
        }else if (createau.matches("rovercash_creneaux_demi_heure")) {
            time = 30;
        }else if (createau.matches("rovercash_creneaux_quart")) {
            time = 15;
        }
        return time;
    }

    public static Date getDateWithCreneau(Date date, String creneau){
        CalendarDay day = CalendarDay.from(date);
        Date d = day.getDate();
        // Spaces are stripped so "09 : 30" becomes "09:30" before being appended to the formatted
        // date and parsed.
        String heureDate = LMBDateFormatters.getDateFormatter().format(d) + " " + creneau.replaceAll(" ", "");
        try {
            return LMBDateFormatters.getDateAndTimeFormatter(false).parse(heureDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
