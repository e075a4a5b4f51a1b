/*
 * Deletes rows older than 10 days from the two ESB queue tables, in batches of at most 150 rows.
 * execute starts a task at the last index of list, so RECU is purged before ENVOI. Each task
 * deletes one batch in the background, then counts the old rows left. If any remain it runs the
 * same table again; otherwise it moves to the previous index, and it stops after index 0 is empty.
 */
package fr.zalritia.core.connecteurs.esb2;

import android.os.AsyncTask;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;

import java.util.Calendar;

public class ClearMessagesProcess {
    private static final int DAYS_BEFORE_PURGE = 10;
    /**
     * Walked from the last entry to the first, so this order sets the purge order.
     */
    private static MessagesTables[] list = new MessagesTables[]{MessagesTables.ENVOI, MessagesTables.RECU};

    public static void execute() {
        // With two tables this starts at index 1, RECU.
        ClearMsgTask task = new ClearMsgTask(list.length - 1);
        task.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    private enum MessagesTables {
        RECU("esb_reception_queue", "date_traitement"),
        ENVOI("esb_emission_queue", "date_envoi");


        String date;
        String table;

        /**
         * Arguments are table then date column, the order the constants use.
         */
        MessagesTables(String table, String date) {
            this.table = table;
            this.date = date;
        }
    }

    private static class ClearMsgTask extends AsyncTask<Void, Void, Void> {

        int index;
        /**
         * Built in doInBackground and reused in onPostExecute, so the count uses the same cutoff
         * as the delete.
         */
        String dateReqsuest;

        ClearMsgTask(int index) {
            this.index = index;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Calendar cal = Calendar.getInstance();
            // Cutoff is now minus 10 days: a run on day 20 at 14:00 removes rows dated up to day
            // 10 at 14:00.
            cal.add(Calendar.DAY_OF_YEAR, DAYS_BEFORE_PURGE * -1);
            // Rows whose date column is an empty string are left in place; Datetime() is applied
            // to both sides before comparing.
            dateReqsuest = "( "+ list[index].date + " != '' AND Datetime(" + list[index].date + ") <= Datetime('" + LMBDateFormatters.getFormatterForRequest().format(cal.getTime()) + "') )";
            // The subquery limit keeps each DELETE to 150 rows; the remainder is handled by
            // follow-up tasks.
            String requete = "DELETE FROM " + list[index].table + " WHERE id in ( SELECT id FROM " + list[index].table + " WHERE "+dateReqsuest+" limit 150)";
            QueryExecutor.rawQuery(requete);

            Log_Dev.init.i(ClearMsgTask.class, "doInBackgroud", list[index].table + " purge depuis la date : " + LMBDateDisplay.getDisplayableDateAndTime(cal.getTime(),true));
            Log_Dev.init.d(ClearMsgTask.class, "doInBackgroud", list[index].table + " requete : " + requete);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            String countReqsuest = "SELECT count(*) FROM " + list[index].table + " WHERE "+dateReqsuest;
            long count = QueryExecutor.rawSelectLong(countReqsuest);
            Log_Dev.init.i(ClearMsgTask.class, "doInBackgroud", list[index].table + ", il reste " + count + " elements a supprimer");
            Log_Dev.init.d(ClearMsgTask.class, "doInBackgroud", list[index].table + " requete : " + countReqsuest);

            int i;

            // With 400 old RECU rows: 150 go and 250 remain, so index 1 runs again; after about
            // three batches the count is 0 and index 0 follows; once it is empty, i is -1 and the
            // chain ends.
            if (count <= 0) {
                i = index - 1;
            } else {
                i = index;
            }

            if (i >= 0) {
                new ClearMsgTask(i).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
            }

        }
    }

}
