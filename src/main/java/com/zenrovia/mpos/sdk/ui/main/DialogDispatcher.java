/*
 * Background loop that drains the DialogManager's intent queue while the app is in the foreground,
 * handing each intent to the UI thread, where its action picks a DialogManager call. The loop ends
 * after publishing a receipt, updating, force-update or close intent, so later queued intents wait
 * until DialogManager starts a new dispatcher. While the app is in the background, intents stay
 * queued.
 */
package com.zenrovia.mpos.sdk.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.util.ForegroundCheckTask;
import com.zenrovia.mpos.sdk.util.logs.Log;

public class DialogDispatcher extends AsyncTask<Void, Intent, Void> {
    final static String TAG = DialogDispatcher.class.getSimpleName();

    private final DialogManager dialogManager;

    /**
     * Resolved once when the dispatcher is built; dialogs instead open on the activity registered
     * at the moment they are shown.
     */
    final Activity activity = Injector.get(Activity.class);

    public DialogDispatcher(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Log.v(TAG, "@@@ start == ");
            // Polls at most one intent per pass and sleeps 1000 ms after every pass, so three
            // queued messages take about three seconds to appear.
            while (true) {
                if (isForeground()) {
                    Intent intent = dialogManager.intents.poll();
                    if (intent != null) {
                        final String action = intent.getAction();

                        Log.v(TAG, "@@@ intent received == " + action);
                        // Published before the stop check, so a terminal intent is still acted on
                        // by the UI thread before the loop ends.
                        publishProgress(intent);

                        // don't continue when any of those intents are received !
                        if (action.equals(MposUIAction.ACTION_SHOW_RECEIPT) || action.equals(MposUIAction.ACTION_UPDATING) || action.equals(MposUIAction.ACTION_ASK_FORCE_UPDATE) || action.equals(MposUIAction.ACTION_CLOSE)) {
                            Log.v(TAG, "@@@ close dispatcher == " + action);
                            break;
                        }
                    }
                }

                Thread.sleep(1000);

            }
            Log.v(TAG, "@@@ end == ");
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted !");
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Intent... progress) {
        // Runs on the UI thread, so each branch may create and show dialogs directly; actions not
        // listed below are dropped without effect.
        if (progress.length > 0) {
            final Intent intent = progress[0];
            final Activity activity = Injector.get(Activity.class);
            final String action = intent.getAction();
            final String message = intent.getStringExtra(MposUIAction.EXTRA_MESSAGE);

            switch (action) {
                case MposUIAction.ACTION_ASK_FORCE_UPDATE:
                    dialogManager.showForceUpdatePopup(activity, message);
                    break;

                case MposUIAction.ACTION_UPDATING:
                    dialogManager.showUpdating(activity, message);
                    break;

                case MposUIAction.ACTION_ERROR:
                    dialogManager.displayErrorMessage(activity, message);
                    break;

                case MposUIAction.ACTION_MESSAGE:
                case MposUIAction.ACTION_REMOVE_CARD_MESSAGE:
                    dialogManager.displayInformationMessage(activity, message);
                    break;

                case MposUIAction.ACTION_OPEN:
                    dialogManager.openInformationDialog(activity, intent);
                    break;

                case MposUIAction.ACTION_CLOSE:
                    dialogManager.closeInformationDialog(activity);
                    break;

                case MposUIAction.ACTION_SHOW_RECEIPT:
                    dialogManager.showReceiptDialog(activity, intent);
                    break;

                default:
                    break;
            }
        }
    }

    private boolean isForeground() {
        // Defaults to true, so if the foreground check throws, intents keep being dispatched
        // rather than held back.
        boolean result = true;
        try {
            result = ForegroundCheckTask.isAppOnForeground(activity);
        } catch (Exception e) {
            Log.d(TAG, "isForeground: Exception", e.getCause());
        }
        return result;
    }


}
