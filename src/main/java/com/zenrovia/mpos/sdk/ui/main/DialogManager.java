/*
 * Owns the queue of UI intents and the dialogs they open: producers post intents, and a
 * DialogDispatcher drains the queue and calls the show and close methods on the UI thread. The
 * single InformationDialog lives in the Injector, so opening creates it only when none is
 * registered, and closing dismisses and unregisters it. A dispatcher stops after a receipt,
 * updating, force-update or close intent. This class starts a fresh one when the receipt closes,
 * when the force-update popup is left, when the update wait ends, or when a receipt cannot be
 * shown.
 */
package com.zenrovia.mpos.sdk.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.zenrovia.mpos.sdk.MTransaction;
import com.zenrovia.mpos.sdk.MposSDK;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.ui.main.dialog.CloseReceiptCallback;
import com.zenrovia.mpos.sdk.ui.main.dialog.InformationDialog;
import com.zenrovia.mpos.sdk.ui.main.dialog.ReceiptDialog;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DialogManager implements CloseReceiptCallback {
    public static final String MPOS_DIALOG = "mpos_dialog";
    public static final String MPOS_RECEIPT = "mpos_receipt";
    private static final String MPOS_ERROR = "mpos_error";
    public static final String MPOS_CODE_SUPERVISOR = "mpos_code_supervisor";

    final static String TAG = DialogManager.class.getSimpleName();

    /**
     * Read and drained directly by DialogDispatcher; because it is a concurrent queue, posting
     * from other threads while the dispatcher polls needs no locking.
     */
    Queue<Intent> intents = new ConcurrentLinkedQueue<>();
    /**
     * Holds only the most recently started dispatcher; starting a new one does not cancel an
     * earlier task.
     */
    AsyncTask<Void, Intent, Void> dispatcher;

    /**
     * Set while the error popup is shown and read by hasDialogOpen.
     */
    private boolean isDialogErrorOpen = false;
    /**
     * True from a successful receipt show until onClosedReceipt; hasDialogOpen does not count it.
     */
    private boolean isDialogReceiptOpen = false;

    public void showReceiptDialog(Activity activity, Intent intent) {
        Log.v(TAG, "@@@ showReceiptDialog == " + intent);
        closeInformationDialog(activity);
        openReceipt(intent, activity);
    }

    private void openReceipt(Intent intent, Activity activity) {
        Log.v(TAG, "@@@ openReceipt == " + intent);
        // Once the receipt is shown, no dispatcher runs until onClosedReceipt. If the activity is
        // finishing or showing fails, the dispatcher restarts at once so queued intents are not
        // stuck behind a receipt that never appeared.
        if (!activity.isFinishing()) {
            ReceiptDialog receiptDialog = new ReceiptDialog();
            receiptDialog.setOnCloseReceiptCallback(this);
            receiptDialog.setArguments(intent.getExtras());
            FragmentManager fm = activity.getFragmentManager();
            try {
                receiptDialog.show(fm, MPOS_RECEIPT);
                isDialogReceiptOpen = true;
            } catch (Exception e) {
                Log.e(TAG, "openReceipt: error on show dialog, cannot show ReceiptDialog");
                startDispatcher();
            }
        } else {
            startDispatcher();
        }
    }

    public DialogManager() {
        startDispatcher();
    }


    /**
     * Called when the receipt closes: reopens an empty information dialog, clears the receipt flag
     * and restarts the dispatcher that stopped on the receipt intent.
     */
    @Override
    public void onClosedReceipt() {
        Log.v(TAG, "@@@ onClosedReceipt == relaunch dispatcher");
        final Activity activity = Injector.get(Activity.class);
        Intent intent = new Intent();
        intent.putExtra(MposUIAction.EXTRA_MESSAGE, "");
        openInformationDialog(activity, intent);
        isDialogReceiptOpen = false;
        startDispatcher();
    }

    /**
     * A new task is created on each call because an AsyncTask instance can run only once; the
     * thread pool executor keeps it from queuing behind other AsyncTasks on the serial executor.
     */
    private void startDispatcher() {
        dispatcher = new DialogDispatcher(this);
        dispatcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void displayInformationMessage(Activity activity, String information) {
        Log.d(TAG, "@@@ displayInformationMessage == " + information);
        // Updates the text only on a dialog that is already registered; when getOrNull returns
        // null, the message is dropped.
        InformationDialog dialog = Injector.getOrNull(InformationDialog.class);
        if (dialog != null) {
            dialog.setMessage(information);
        }
    }

    public void displayErrorMessage(Activity activity, String information) {
        Log.w(TAG, "@@@ displayErrorMessage == " + information);
        // The flag is raised before the popup is built, so hasDialogOpen reports true right away.
        isDialogErrorOpen = true;
        closeInformationDialog(activity);
        showErrorPopup(activity, information);
    }


    private void showErrorPopup(Activity activity, String information) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(information)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        isDialogErrorOpen = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        isDialogErrorOpen = false;
                    }
                });

        AlertDialog alertDialog = builder.create();

        // Closing the popup, with its button or with Back, clears the error flag.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Reached after the dispatcher stopped on a force-update intent; the positive button also
     * invalidates the card reader after restarting dispatch.
     */
    public void showForceUpdatePopup(Activity activity, String information) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(information)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Either button, or Back, restarts the dispatcher that stopped on the
                        // force-update action.
                        startDispatcher();
                    }
                })
                .setPositiveButton(R.string.pay_restart_needed_bt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        startDispatcher();
                        MposSDK.invalidateCardReader();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        startDispatcher();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Reached after the dispatcher stopped on an updating intent: shows the message in an
     * information dialog, then resumes dispatch after a fixed wait.
     */
    public void showUpdating(Activity activity, String information) {
        Intent inetn = new Intent();
        inetn.putExtra(MposUIAction.EXTRA_MESSAGE, "");
        // Opened with an empty message and then filled in, so a dialog that is already open also
        // gets the new text.
        openInformationDialog(activity, inetn);
        displayInformationMessage(activity, information);

        // Runs 60000 ms with 30000 ms ticks: onTick logs at the start and about 30 s in, and
        // onFinish restarts the dispatcher at 60 s.
        new CountDownTimer(60000, 30000) {
            public void onTick(long millisUntilFinished) {
                Log.v(TAG, "@@@ wait showUpdating == ");
            }

            public void onFinish() {
                Log.v(TAG, "@@@  showUpdating ok == ");
                startDispatcher();
            }
        }.start();
    }

    // todo use android data binding
    public void openInformationDialog(Activity activity, Intent intent) {
        Log.v(TAG, "@@@ openInformationDialog == ");
        InformationDialog dialog = Injector.getOrNull(InformationDialog.class);
        String message = intent.getStringExtra(MposUIAction.EXTRA_MESSAGE);
        // A dialog is created only when none is registered; if one is already open, this intent's
        // message and mode are ignored.
        if (dialog == null && !activity.isFinishing()) {
            dialog = new InformationDialog();
            dialog.setMessage(message);


            String transactionMode = intent.getStringExtra(MposUIAction.TRANSACTION_MODE);
            // Mode is compared case-insensitively, so the test-mode value in any letter case marks
            // the dialog as a test transaction.
            if (transactionMode != null && transactionMode.equalsIgnoreCase(MTransaction.MODE_TEST)) {
                dialog.isTestTransaction(true);
            }
            // Registered before show, so later message updates and closes find it even if show
            // throws.
            Injector.add(dialog, InformationDialog.class);
            final FragmentManager fm = activity.getFragmentManager();
            try {
                dialog.show(fm, MPOS_DIALOG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeInformationDialog(Activity activity) {
        Log.v(TAG, "@@@ closeInformationDialog == ");
        final InformationDialog dialog = Injector.getOrNull(InformationDialog.class);
        // Dismissal and back-stack pop are guarded separately, so a failure in either one still
        // reaches the Injector removal that lets the next open build a fresh dialog.
        if (dialog != null && !activity.isFinishing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.w(TAG, "error while closing informationDialog " + e);
            }
            final FragmentManager fm = activity.getFragmentManager();
            try {
                fm.popBackStack();
            } catch (Exception e) {
                Log.w(TAG, "error while closing dialog : " + e);
            }
            Injector.remove(InformationDialog.class);
        }
    }


    /**
     * Only enqueues; the intent is acted on when a running dispatcher polls it while the app is in
     * the foreground.
     */
    public void post(Intent intent) {
        Log.v(TAG, "@@@ post == " + intent);
        this.intents.add(intent);
    }

    public void removeAllIntent() {
        Log.v(TAG, "@@@ removeAllIntent ");
        // Removing the queue's own elements empties it.
        this.intents.removeAll(intents);
    }


    /**
     * True while intents are waiting or the error popup is up; an open information or receipt
     * dialog on its own does not count.
     */
    public boolean hasDialogOpen() {
        return (intents != null && intents.size() > 0) || isDialogErrorOpen;
    }

    public boolean isDialogReceiptOpen() {
        return isDialogReceiptOpen;
    }

    public void removeRemoveCardIntent() {
        // The concurrent queue's iterator allows removal during the loop without throwing
        // ConcurrentModificationException.
        for (Intent intent : intents) {
            if (intent.getAction().equals(MposUIAction.ACTION_REMOVE_CARD_MESSAGE)) {
                intents.remove(intent);
            }
        }
    }
}
