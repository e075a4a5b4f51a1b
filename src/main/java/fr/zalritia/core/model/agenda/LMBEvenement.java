/*
 * Models one agenda event from its start date, a duration in minutes, a status, a title and a
 * note, and derives from them the end time, day and month labels, and day or week comparisons.
 * Overlap handling links each event to an earlier overlapping one through predecesseur and counts
 * the overlaps in coeffReduction. Changed ancestors are written back into the caller's list at
 * their idList index. An event that crosses midnight can be split into per-day copies that
 * remember the original start, and toJSON builds the request body for POST, PUT or DELETE.
 */
package fr.zalritia.core.model.agenda;

import android.app.Activity;

import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONObject;

public class LMBEvenement implements Comparable<LMBEvenement> {

    private static final String REF_CALENDAR_EVENT = "id";
    private static final String DATE_DEBUT = "date_debut";
    private static final String DUREE = "duree";
    private static final String STATUT = "statut";
    private static final String TITRE = "titre";
    private static final String NOTE = "note";

    public static final String STATUT_ANNULE = "annule";
    public static final String STATUT_VALIDE = "valide";
    public static final String STATUT_DEMANDE = "demande";
    public static final String STATUT_REFUSE = "refuse";

    /**
     * Shared by all instances: each call of the full constructor takes the next value, so ids
     * start at 1, while the empty constructor leaves idEvent at 0.
     */
    private static final AtomicInteger countEvent = new AtomicInteger(0);
    private int idEvent;

    private String ref;
    private Date date;
    private Date dateOriginale;
    private int duree;
    private String titre;
    private String note;

    /**
     * Only the empty constructor keeps this default; the full constructor overwrites it with
     * whatever it receives, including null.
     */
    private String statut = STATUT_VALIDE;

    /**
     * Starts at 1 in the full constructor and at 0 in the empty one; only the overlap methods
     * below raise it, one step per call of addCoeffReduction.
     */
    private int coeffReduction;

    private LMBEvenement predecesseur;

    //Il sert juste à savoir a quelle place etait ce rv dans sa liste de base
    private int idList;

    public LMBEvenement() {

    }

    public LMBEvenement(String ref, Date date, int duree, String statut, String titre, String note) {
        this.idEvent = countEvent.incrementAndGet();
        this.ref = ref;
        this.date = date;
        this.duree = duree;
        this.statut = statut;
        this.titre = titre;
        this.note = note;
        coeffReduction = 1;
    }


    public int getIdEvent() {
        return idEvent;
    }

    public LMBEvenement getPredecesseur() {
        return predecesseur;
    }

    private void setPredecesseur(LMBEvenement predecesseur) {
        this.predecesseur = predecesseur;
    }

    public String getRef() {
        return ref;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * End is start plus duree minutes in the default time zone; for example, 09:30 with duree 45
     * gives 10:15.
     */
    public Date getDateFin() {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, duree);
        return c.getTime();
    }

    // Durée en minutes entre le début de l'évènement et la date donnée
    public int getDureeCalculee(Date laDateFinal) {
        // Integer division truncates toward zero, so 90 seconds gives 1, and a date before the
        // start gives a negative count.
        return Long.valueOf((laDateFinal.getTime() - getDate().getTime()) / 60000).intValue();
    }

    public int getDuree() {
        return duree;
    }

    public void setDuree(int duree) {
        this.duree = duree;
    }

    public String getStatut() {
        return statut;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Uses getStringStatut, so it fails the same way when the status is null.
     */
    public String getDetail(Activity pActivity) {
        return getTitre() + " (" + getStringStatut(pActivity) + ")";
    }

    public int getCoeffReduction() {
        return coeffReduction;
    }

    private void addCoeffReduction() {
        coeffReduction++;
    }

    /**
     * Compares only the other event's end with this start, not its start with this end. Overlap
     * holds when both start at the same instant or the other ends strictly after this start. For
     * example, with this event at 10:00, an event at 09:30 lasting 45 minutes ends at 10:15 and
     * overlaps, but one lasting 30 minutes ends exactly at 10:00 and does not.
     */
    private boolean isMemePlageHoraire(LMBEvenement laComparaison) {
        return (DateUtils.isSameInstant(getDate(), laComparaison.getDate())) || (laComparaison.getDateFin().after(getDate()) && !DateUtils.isSameInstant(getDate(), laComparaison.getDateFin()));
    }

    /**
     * @param originaleOrNot est un boolean qui nous permet de dire si on appel initialement la méthode (un rdv qui a un 'vrai' predecesseur) ou si c'est un appel circulaire
     */
    public void gestionPredecesseur(List<LMBEvenement> listEvent, LMBEvenement rvAComparer, boolean originaleOrNot) {
        // On overlap, rvAComparer becomes this event's predecessor. Otherwise the search climbs
        // rvAComparer's predecessor chain with originaleOrNot false, until an overlapping ancestor
        // is found or the chain ends. Only the first call, with originaleOrNot true, pushes counts
        // up to ancestors. A later overlapping ancestor found with false replaces the predecessor
        // and adds one more to the counter.
        if (isMemePlageHoraire(rvAComparer)) {
            //si il a une plage horaire similaire j'incrémente le Coeff de réduction du rdv Appelant. je pourrai me servir de cette info pour savoir laquelle des deux doit etre adapter visiblement.
            //Note: un rv ne doit avoir que une reduction à la fois.
            setPredecesseur(rvAComparer);
            addCoeffReduction();

            //Je dois checker si le parent a encore un parent avant mon noeud. pour décaler la reduction de ce noeud là.
            if (originaleOrNot) {
                addCoeffUntilLastParent(this, listEvent);

                //Je dois mtn si le parent de mon parent
                if (rvAComparer.getPredecesseur() != null && !isMemePlageHoraire(rvAComparer.getPredecesseur())) {
                    //comme le coeff reduction a été incrmenter tout à l'heure, le rvAComparer devient le "new rv" à comparer
                    gestionPredecesseur(listEvent, rvAComparer.getPredecesseur(), false);
                }
            }
        } else {
            //Si je ne peux pas etablir une relation de parent à enfant, j'ai voir plus haut dans l'aborescence.
            if (rvAComparer.getPredecesseur() != null) {
                // Recursion ends at an event with no predecessor, leaving this event's predecessor
                // and counter untouched.
                gestionPredecesseur(listEvent, rvAComparer.getPredecesseur(), false);
            }
        }
    }

    /**
     * Climbs from this event's predecessor while each next ancestor still overlaps rvAComparer,
     * the event the walk started from. Each visited parent gains one, and rvAComparer gains one
     * for each parent that has its own predecessor. Every parent is stored back at listEvent index
     * getIdList(), so that index must be valid or set throws IndexOutOfBoundsException.
     */
    private void addCoeffUntilLastParent(LMBEvenement rvAComparer, List<LMBEvenement> listEvent){
        //Old place dans la list si c'est la premiere de sa branche.
        if(getPredecesseur() != null) {
            LMBEvenement parent = getPredecesseur();
            // A parent with no predecessor is counted and ends the walk; a parent whose
            // predecessor no longer overlaps rvAComparer stops it uncounted. Example: B at 09:30
            // for 60 minutes is linked to A, 09:00 to 11:00, which leaves both at 2. C at 10:00 is
            // then linked to B and rises to 2. It gains one more because it overlaps B's
            // predecessor A, and B and A gain one each, so all three end at 3.
            if(parent.getPredecesseur() == null || rvAComparer.isMemePlageHoraire(parent.getPredecesseur())){
                if(parent.getPredecesseur() != null){
                    rvAComparer.addCoeffReduction();
                }
                parent.addCoeffReduction();
                listEvent.set(parent.getIdList(), parent);
                parent.addCoeffUntilLastParent(rvAComparer, listEvent);
            }
        }
    }

    /**
     * Same calendar day in the default time zone, comparing year and day of year; the time of day
     * is ignored.
     */
    public boolean isMemeJour(LMBEvenement newEvenement) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date);
        c2.setTime(newEvenement.date);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Weekday name comes from the string resources; every DAY_OF_WEEK value has a case, so the
     * empty initial string is not returned.
     */
    public String getJourDeLaSemaine(Activity pActivity) {
        String str = "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                str = pActivity.getResources().getString(R.string.day_lundi);
                break;
            case Calendar.TUESDAY:
                str = pActivity.getResources().getString(R.string.day_mardi);
                break;
            case Calendar.WEDNESDAY:
                str = pActivity.getResources().getString(R.string.day_mercredi);
                break;
            case Calendar.THURSDAY:
                str = pActivity.getResources().getString(R.string.day_jeudi);
                break;
            case Calendar.FRIDAY:
                str = pActivity.getResources().getString(R.string.day_vendredi);
                break;
            case Calendar.SATURDAY:
                str = pActivity.getResources().getString(R.string.day_samedi);
                break;
            case Calendar.SUNDAY:
                str = pActivity.getResources().getString(R.string.day_dimanche);
        }
        return str;
    }

    /**
     * Index counted from Monday, 0 to 6, so Sunday gives 6 whatever the locale's first day of week
     * is.
     */
    public int getValeurJourDeLaSemaine() {
        int dayIndex = -1;
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                dayIndex = 0;
                break;
            case Calendar.TUESDAY:
                dayIndex = 1;
                break;
            case Calendar.WEDNESDAY:
                dayIndex = 2;
                break;
            case Calendar.THURSDAY:
                dayIndex = 3;
                break;
            case Calendar.FRIDAY:
                dayIndex = 4;
                break;
            case Calendar.SATURDAY:
                dayIndex = 5;
                break;
            case Calendar.SUNDAY:
                dayIndex = 6;
        }
        return dayIndex;
    }

    public static String getMois(Activity pActivity, Date pDate) {
        String str = "";
        Calendar c = Calendar.getInstance();
        c.setTime(pDate);

        switch (c.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                str = pActivity.getResources().getString(R.string.month_janvier);
                break;
            case Calendar.FEBRUARY:
                str = pActivity.getResources().getString(R.string.month_fevrier);
                break;
            case Calendar.MARCH:
                str = pActivity.getResources().getString(R.string.month_mars);
                break;
            case Calendar.APRIL:
                str = pActivity.getResources().getString(R.string.month_avril);
                break;
            case Calendar.MAY:
                str = pActivity.getResources().getString(R.string.month_mai);
                break;
            case Calendar.JUNE:
                str = pActivity.getResources().getString(R.string.month_juin);
                break;
            case Calendar.JULY:
                str = pActivity.getResources().getString(R.string.month_juillet);
                break;
            case Calendar.AUGUST:
                str = pActivity.getResources().getString(R.string.month_aout);
                break;
            case Calendar.SEPTEMBER:
                str = pActivity.getResources().getString(R.string.month_septembre);
                break;
            case Calendar.OCTOBER:
                str = pActivity.getResources().getString(R.string.month_octobre);
                break;
            case Calendar.NOVEMBER:
                str = pActivity.getResources().getString(R.string.month_novembre);
                break;
            case Calendar.DECEMBER:
                str = pActivity.getResources().getString(R.string.month_decembre);
        }
        return str;
    }

    /**
     * Maps the four known status codes to localized labels and returns any other code unchanged; a
     * null status throws NullPointerException, since a switch on a String calls hashCode.
     */
    public String getStringStatut(Activity pActivity) {
        switch (getStatut()) {
            case STATUT_ANNULE:
                return pActivity.getResources().getString(R.string.demande_annulee);
            case STATUT_REFUSE:
                return pActivity.getResources().getString(R.string.refuse);
            case STATUT_VALIDE:
                return pActivity.getResources().getString(R.string.valide);
            case STATUT_DEMANDE:
                return pActivity.getResources().getString(R.string.demande);
            default:
                return getStatut();
        }
    }

    public int getIdList() {
        return idList;
    }

    /**
     * Index of this event in the list given to gestionPredecesseur; addCoeffUntilLastParent writes
     * the event back at this index.
     */
    public void setIdList(int idList) {
        this.idList = idList;
    }

    /**
     * Needs a predecessor, or the first call throws NullPointerException; true when the
     * predecessor's predecessor ends strictly after this start.
     */
    public boolean isArrierePredecesseurAussiPredecesseur() {
        if (getPredecesseur().getPredecesseur() != null) {
            return getPredecesseur().getPredecesseur().getDateFin().after(getDate());
        }
        return false;
    }

    /**
     * Moves each date back to the first day of its week for the default locale, then compares
     * those days. With Monday first (2), a Wednesday (4) moves back (4-2+7)%7 = 2 days, and a
     * Sunday (1) moves back 6 days, to the Monday before it.
     */
    public static boolean isSameWeek(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date1);
        c2.setTime(date2);
        c1.add(Calendar.DAY_OF_YEAR, -((c1.get(Calendar.DAY_OF_WEEK) - c1.getFirstDayOfWeek() + 7) % 7));
        c2.add(Calendar.DAY_OF_YEAR, -((c2.get(Calendar.DAY_OF_WEEK) - c2.getFirstDayOfWeek() + 7) % 7));
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the end falls on a later day or year; an event at 22:00 lasting 120 minutes ends
     * at 00:00 and counts as spanning two days.
     */
    public boolean isOnMoreThanOneDay(){
        Calendar dateDebut = Calendar.getInstance();
        Calendar dateFin = Calendar.getInstance();
        dateDebut.setTime(getDate());
        dateFin.setTime(getDateFin());
        return (dateFin.get(Calendar.YEAR) > dateDebut.get(Calendar.YEAR) || dateFin.get(Calendar.DAY_OF_YEAR) > dateDebut.get(Calendar.DAY_OF_YEAR));
    }

    public Date getDateOriginale() {
        return dateOriginale;
    }

    public void setDateOriginale(Date dateOriginale) {
        this.dateOriginale = dateOriginale;
    }

    @Override
    public int compareTo(LMBEvenement rv) {
        // Orders by start only, so events that start together compare as 0 whatever their
        // duration.
        return getDate().compareTo(rv.getDate());
    }

    /**
     * Returns at most nbreJourInLoop copies, one for each later day the event reaches, and leaves
     * this event unchanged. Each copy starts at the next midnight and lasts the minutes left to
     * the original end. It gets a new idEvent and records this start as dateOriginale. Example: an
     * event at 22:00 lasting 180 minutes gives one copy at 00:00 lasting 180 - 120 = 60, and then
     * start and end days match.
     */
    public List<LMBEvenement> generateEventsForNextDays(int nbreJourInLoop) {
        List<LMBEvenement> listToReturn = new ArrayList<>();
        Calendar dateFin = Calendar.getInstance();
        Calendar dateDebut = Calendar.getInstance();
        dateDebut.setTime(getDate());
        dateFin.setTime(getDateFin());

        int i = 0;
        while (dateFin.get(Calendar.YEAR) >= dateDebut.get(Calendar.YEAR) && dateFin.get(Calendar.DAY_OF_YEAR) > dateDebut.get(Calendar.DAY_OF_YEAR) && i < nbreJourInLoop) {
            dateDebut.add(Calendar.DAY_OF_YEAR, 1);
            dateDebut.set(Calendar.HOUR_OF_DAY, 0);
            dateDebut.set(Calendar.MINUTE, 0);
            dateDebut.set(Calendar.SECOND, 0);

            LMBEvenement newEvent = new LMBEvenement(this.getRef(), dateDebut.getTime(), getDuree() - getDureeCalculee(dateDebut.getTime()), getStatut(), titre, note);
            newEvent.setDateOriginale(this.getDate());
            listToReturn.add(newEvent);

            i++;
        }


        return listToReturn;
    }

    /**
     * POST sends every field except the id, PUT adds the id, DELETE sends only the id, and any
     * other method gives null. Start dates use the request formatter.
     */
    public JSONObject toJSON(HttpMethods.OkMethod method){

        if(method.equals(HttpMethods.POST))
            return JSONObjectParcelable.create(
                    DATE_DEBUT, LMBDateFormatters.getFormatterForRequest().format(getDate()),
                    DUREE, getDuree(),
                    STATUT, getStatut(),
                    TITRE, getTitre(),
                    NOTE, getNote()
            );

        if(method.equals(HttpMethods.PUT))
            return JSONObjectParcelable.create(
                    REF_CALENDAR_EVENT, getRef(),
                    DATE_DEBUT, LMBDateFormatters.getFormatterForRequest().format(getDate()),
                    DUREE, getDuree(),
                    STATUT, getStatut(),
                    TITRE, getTitre(),
                    NOTE, getNote()
            );

        if(method.equals(HttpMethods.DELETE))
            return JSONObjectParcelable.create(
                    REF_CALENDAR_EVENT, getRef()
            );

        return null;
    }
}
