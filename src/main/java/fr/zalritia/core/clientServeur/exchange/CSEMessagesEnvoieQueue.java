/*
 * Keeps a local table of outgoing exchange events. insert records each event's runtime class name,
 * its body, state 0 and a creation timestamp, and returns the row id from QueryExecutor.rawInsert.
 * setTraited later uses that id to move the same row to state 1 and stamp its send time, so
 * callers must keep the id between the two calls.
 */
package fr.zalritia.core.clientServeur.exchange;

import android.content.ContentValues;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;

import java.util.Calendar;

public class CSEMessagesEnvoieQueue {

    /**
     * Column names shared by insert and setTraited; PRIMARY is only used to target the row in the
     * update.
     */
    public static final String SQL_TABLE = "cse_messages_envoie_queue";
    public static final String PRIMARY = "id";
    public static final String CLASS_PATH = "class_path";
    public static final String DATE_CREATION = "date_create";
    public static final String DATE_ENVOI = "date_envoi";
    public static final String ETAT = "etat";
    public static final String BODY = "body";

    public static long insert(ClientServerExchange.Event event)
    {
        ContentValues ctv = new ContentValues();
        // Stores the concrete subclass name of the event, not the declared Event type.
        ctv.put(CLASS_PATH, event.getClass().getName());
        ctv.put(BODY, event.getBody());
        ctv.put(ETAT, 0);
        // Both timestamps use the same request formatter, so creation and send dates share one
        // text format.
        ctv.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        return QueryExecutor.rawInsert(SQL_TABLE, ctv);
    }

    public static void setTraited(ClientServerExchange.Event event, Long id)
    {
        // Only a positive id updates a row; zero or a negative id leaves the table untouched and
        // logs an error naming the event class instead.
        if(id > 0)
        {
            ContentValues values = new ContentValues();
            values.put(ETAT, 1);
            values.put(DATE_ENVOI, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            QueryExecutor.rawUpdate(SQL_TABLE,values, PRIMARY + " = " + id);
        }
        else
        {
            Log_Dev.pad.e(CSEMessagesEnvoieQueue.class, "setTraited", "Echec: pas d'identifiant pour le CSE " + event.getClass().getName());
        }
    }
}
