// Stand-in for nfc.NFC, the NFC badge reader helper library the app uses (closed, not served by any registry).
// No tag is read from hardware: availability is asked of Android's NfcAdapter, a started reader registers its
// activity listener on the activity (the app's own ActivityListener is one: it implements NFC.ActivityListener), and readTag(id) hands a badge id to every running reader, as a tag held to
// the device would. A reader set to stop after a read stops after handing on one id.
package nfc;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NFC {

    /** Receives the id (hexadecimal) of each badge read. */
    public abstract static class OnReceivedID {
        protected abstract void run(String id);
    }

    /** A listener of the activity's events that a reader registers while it runs. */
    public interface ActivityListener {
    }

    /** An activity that readers can register their listener on. */
    public interface ActivityListenable {
        void addActivityListener(ActivityListener listener);

        void removeActivityListener(ActivityListener listener);

        Activity getActivity();
    }

    private static final List<NFC> running = new CopyOnWriteArrayList<>();
    private static String messageOnCannotLaunchEnableNFC;

    private final ActivityListenable listenable;
    private final ActivityListener activityListener;
    private final OnReceivedID onReceivedID;
    private boolean stopAfterRead = true;

    private NFC(ActivityListenable listenable, ActivityListener activityListener, OnReceivedID onReceivedID) {
        this.listenable = listenable;
        this.activityListener = activityListener;
        this.onReceivedID = onReceivedID;
    }

    public static boolean isAvailable(Context context) {
        return context != null && NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static void setMessageOnCannotLaunchEnableNFC(String message) {
        messageOnCannotLaunchEnableNFC = message;
    }

    public static NFC start(ActivityListenable listenable, ActivityListener activityListener, OnReceivedID onReceivedID) {
        NFC nfc = new NFC(listenable, activityListener, onReceivedID);
        Activity activity = listenable != null ? listenable.getActivity() : null;
        if (activity != null) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
            if (adapter != null && !adapter.isEnabled() && messageOnCannotLaunchEnableNFC != null) {
                Toast.makeText(activity, messageOnCannotLaunchEnableNFC, Toast.LENGTH_LONG).show();
            }
        }
        if (listenable != null && activityListener != null) {
            listenable.addActivityListener(activityListener);
        }
        running.add(nfc);
        return nfc;
    }

    /** Hands a badge id to every running reader, as a badge held to the device would. */
    public static void readTag(String id) {
        for (NFC nfc : running) {
            if (nfc.onReceivedID != null) {
                nfc.onReceivedID.run(id);
            }
            if (nfc.stopAfterRead) {
                nfc.stop();
            }
        }
    }

    public void setStopAfterRead(boolean stopAfterRead) {
        this.stopAfterRead = stopAfterRead;
    }

    public void stop() {
        if (running.remove(this) && listenable != null && activityListener != null) {
            listenable.removeActivityListener(activityListener);
        }
    }
}
