// Stand-in for jpos.MSR of HP's closed JavaPOS for Android. No reader is attached: swipes are
// handed in with inputSwipe (the track 1 and 2 text the device would read); the account number is
// taken from track 2 (digits before '='), else from track 1 (after 'B', before '^').
package jpos;

import jpos.events.DataEvent;

public class MSR extends BaseJposControl {

    private boolean dataEventEnabled = false;
    private String accountNumber = "";
    private String track1 = "";
    private String track2 = "";

    public boolean getDataEventEnabled() throws JposException {
        checkOpen();
        return dataEventEnabled;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
        checkOpen();
        this.dataEventEnabled = dataEventEnabled;
    }

    public String getAccountNumber() throws JposException {
        checkOpen();
        return accountNumber;
    }

    public byte[] getTrack1Data() throws JposException {
        checkOpen();
        return track1.getBytes();
    }

    public byte[] getTrack2Data() throws JposException {
        checkOpen();
        return track2.getBytes();
    }

    /** A swipe read by the device: delivered when the reader is enabled and its data events on. */
    public void inputSwipe(String track1, String track2) {
        if (!bDeviceEnabled) {
            return;
        }
        this.track1 = strip(track1);
        this.track2 = strip(track2);
        accountNumber = parseAccount(this.track1, this.track2);
        if (dataEventEnabled) {
            fireDataEvent(new DataEvent(this, 0));
        }
    }

    private static String strip(String track) {
        if (track == null) {
            return "";
        }
        String t = track;
        if (t.startsWith("%") || t.startsWith(";")) {
            t = t.substring(1);
        }
        if (t.endsWith("?")) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    private static String parseAccount(String track1, String track2) {
        if (!track2.isEmpty()) {
            int sep = track2.indexOf('=');
            return (sep >= 0) ? track2.substring(0, sep) : track2;
        }
        if (track1.startsWith("B")) {
            int sep = track1.indexOf('^');
            return (sep > 0) ? track1.substring(1, sep) : track1.substring(1);
        }
        return "";
    }
}
