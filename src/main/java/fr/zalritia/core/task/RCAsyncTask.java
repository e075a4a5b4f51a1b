/*
 * AsyncTask base that writes a debug log line with the task's name when it starts and when it
 * finishes. Subclasses that override onPreExecute or onPostExecute must call super to keep these
 * lines.
 */
package fr.zalritia.core.task;

import android.os.AsyncTask;

import fr.zalritia.core.logger.Log_Dev;

public abstract class RCAsyncTask<X, Y, Z> extends AsyncTask<X, Y, Z> {

    private String name;

    public RCAsyncTask(String name) {
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        Log_Dev.general.d(RCAsyncTask.class, "onPreExecute", name + " - DEBUT");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Z aVoid) {
        Log_Dev.general.d(RCAsyncTask.class, "onPostExecute", name + " - FIN");
        super.onPostExecute(aVoid);
    }

    /**
     * The cancel hooks add no logging, and onPostExecute doesn't run after a cancel, so a
     * cancelled task logs only its start.
     */
    @Override
    protected void onCancelled(Z aVoid) {
        super.onCancelled(aVoid);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
