/*
 * Holds the display texts and source document for one row of a history list. The row's date string
 * is turned into a Date, a day label and a time label when the row is built. getHeader builds a
 * title row with column captions for each search type.
 */
package fr.zalritia.commons.activities.historique;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.document.LMDocument;

import java.util.Date;

public class HistoLine {

    public Date date;
    public String time;
    public String day;
    public String mid;
    public String midLeftTxt;
    public String midRightTxt;
    public String leftTxt;
    public String rightTxt;
    public HistoQueryManager.SearchType searchType;
    public LMDocument doc;
    public long idDoc;
    private Context context;

    /**
     * All three date fields are derived through LMBDateDisplay from the one string passed in.
     */
    public HistoLine(Context context, HistoQueryManager.SearchType searchType, String leftTxt, String midLeftTxt, String mid, String midRightTxt, String rightTxt, LMDocument doc, long idDoc, String date){
        this.context    = context;
        this.searchType = searchType;
        this.leftTxt    = leftTxt;
        this.midLeftTxt = midLeftTxt;
        this.mid        = mid;
        this.midRightTxt= midRightTxt;
        this.rightTxt   = rightTxt;
        this.doc        = doc;
        this.idDoc      = idDoc;
        this.date       = LMBDateDisplay.StringToDate(date);
        this.day        = LMBDateDisplay.getSimpleDayFormatted(date);
        this.time       = LMBDateDisplay.getDisplayableTime(date, false);
    }

    /**
     * Four-text form: mid is left null, whereas getHeader passes an empty string when mid is
     * unused.
     */
    public HistoLine(Context context, HistoQueryManager.SearchType searchType, String leftTxt, String midLeftTxt, String midRightTxt, String rightTxt, LMDocument doc, long idDoc, String date){
        this(context, searchType, leftTxt, midLeftTxt, null, midRightTxt, rightTxt, doc, idDoc, date);
    }


    public Date getDate(){
        return date;
    }

    /**
     * Header rows carry no document, an id of -1 and an empty date string, which sets them apart
     * from document rows. Only REGLEMENTS fills mid. TVA leaves midLeftTxt empty, and any type not
     * listed falls back to the same captions as the default branch.
     */
    public static HistoLine getHeader(Context context, HistoQueryManager.SearchType searchType) {
        String leftTxt, midLeftTxt, mid = "", midRightTxt, rightTxt;
        switch (searchType){
            case ARTICLES:
                leftTxt     = context.getString(R.string.utilisateur);
                midLeftTxt  = context.getString(R.string.quantite);
                midRightTxt = context.getString(R.string.article);
                rightTxt    = context.getString(R.string.amount);
                break;
            case REGLEMENTS:
                leftTxt     = context.getString(R.string.utilisateur);
                midLeftTxt  = context.getString(R.string.ref);
                mid         = context.getString(R.string.tiroir_caisse);
                midRightTxt = context.getString(R.string.mode_reglement);
                rightTxt    = context.getString(R.string.amount);
                break;
            case TVA:
                leftTxt     = context.getString(R.string.taux_tva);
                midLeftTxt  = "";
                midRightTxt = context.getString(R.string.base_ht);
                rightTxt    = context.getString(R.string.tva_line_amt_tva);
                break;
            default:
                leftTxt     = context.getString(R.string.utilisateur);
                midLeftTxt  = context.getString(R.string.ref);
                midRightTxt = context.getString(R.string.client);
                rightTxt    = context.getString(R.string.amount);
                break;
        }
        return new HistoLine(context, searchType, leftTxt, midLeftTxt, mid, midRightTxt, rightTxt, null, -1, "");
    }
}
