/*
 * Callback contract for request results, errors, start and empty outcomes.
 */
package fr.zalritia.core.database.callback;

public interface LMBRequestCallback {

    public void callback(Object models);

    public void onError();

    public void onPreExecute();

    public void onNothingFound();
}
