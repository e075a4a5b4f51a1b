/*
 * Date and layout helpers for a Monday-to-Saturday week view of the agenda. They list the six
 * displayed days around a given date, count the days left in its week, and compute the left offset
 * of an event's column from its day value.
 */
package fr.zalritia.rovercash.tablet.ui.activity.agenda;

import android.content.Context;

import fr.zalritia.core.model.agenda.LMBEvenement;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class AgendaUtilSemaineDisplay {

    /**
     * Six columns, Monday to Saturday.
     */
    static final int NUMBER_DAYS_DISPLAYED = 6;

    /**
     * Steps back from the date to that week's Monday, then builds six entries. Each entry pairs a
     * short day name with its day of month and its date, and keeps the time of day of the input.
     */
    static List<JourSemaine> getListJoursSemaine(Context context, Date dateDisplayed){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateDisplayed);

        List<String> listJoursSemaine = new ArrayList<>();
        listJoursSemaine.add(context.getResources().getString(R.string.day_lundi_abrev));
        listJoursSemaine.add(context.getResources().getString(R.string.day_mardi_abrev));
        listJoursSemaine.add(context.getResources().getString(R.string.day_mercredi_abrev));
        listJoursSemaine.add(context.getResources().getString(R.string.day_jeudi_abrev));
        listJoursSemaine.add(context.getResources().getString(R.string.day_vendredi_abrev));
        listJoursSemaine.add(context.getResources().getString(R.string.day_samedi_abrev));

        List<JourSemaine> listJours = new ArrayList<>();

        // shift to the Monday (Calendar.MONDAY == 2)
        int jourActuelDansSemaine = calendar.get(Calendar.DAY_OF_WEEK);
        // On a Sunday DAY_OF_WEEK is 1, so the shift is +1 and the list starts on the following
        // Monday. On a Wednesday (4) the shift is -2.
        calendar.add(Calendar.DATE, -jourActuelDansSemaine+2);

        for (int i = 0; i < NUMBER_DAYS_DISPLAYED ; i++) {
            listJours.add(new AgendaUtilSemaineDisplay.JourSemaine(listJoursSemaine.get(i), calendar.get(Calendar.DATE), calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }

        return listJours;
    }

    /**
     * Returns 7 minus DAY_OF_WEEK, where Sunday is 1. A Wednesday gives 3, a Saturday 0 and a
     * Sunday 6.
     */
    static int getNbJoursRestantsInWeek(Date dateDisplayed){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateDisplayed);
        int jourActuelDansSemaine = calendar.get(Calendar.DAY_OF_WEEK);
        return 7-jourActuelDansSemaine;
    }

    /**
     * Column width is the available width divided by six, plus one pixel, times the day value.
     * With 600 pixels and a value of 2 this gives (100 + 1) * 2 = 202. Values of six or more give
     * 0.
     */
    static int calculLeftMarginDependingOnDayOfTheWeek(LMBEvenement lmbEvenement, int widthAvailableInPixels){
        int numeroJourSemaine = lmbEvenement.getValeurJourDeLaSemaine();
        return numeroJourSemaine<NUMBER_DAYS_DISPLAYED ? (widthAvailableInPixels/NUMBER_DAYS_DISPLAYED + 1) * (numeroJourSemaine) : 0;
    }

    /**
     * One displayed day: its short name, its day of month and its full date.
     */
    static class JourSemaine {
        private String nom;
        private int number;
        private Date date;

        JourSemaine(String nom, int number, Date date){
            this.nom = nom;
            this.number = number;
            this.date = date;
        }

        public String getNom() { return nom; }

        public int getNumber() { return number; }

        public Date getDate() { return date; }

    }

}
