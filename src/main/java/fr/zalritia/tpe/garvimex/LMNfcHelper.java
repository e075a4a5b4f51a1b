/*
 * Static NFC helpers behind LMGarviMexSDK. They turn foreground dispatch, and optionally reader
 * mode, on or off for an activity, and they pull the Tag out of a dispatched intent. Each adapter
 * operation fetches the default adapter and throws an SDKException when the device has no adapter
 * or NFC is off, while a null activity makes the operation do nothing.
 */
package fr.zalritia.tpe.garvimex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import io.garvimex.android.sdk.exceptions.SDKException;

public class LMNfcHelper {

    /**
     * NDEF_DISCOVERED intents are not counted, and a null intent gives false.
     */
    private static boolean isNfcIntent(Intent intent) {
        return intent != null && (
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                        NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
        );
    }

    /**
     * The pending intent reopens the activity's own class, and with SINGLE_TOP a tag reaches the
     * running instance instead of starting a new one. Null filters and tech lists make the
     * activity receive every tag.
     */
    @SuppressLint("NewApi")
    private static void enableForegroundDispatch(Activity activity, int flags) throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            } else {
                Intent nfcIntent = new Intent(activity, activity.getClass());
                nfcIntent.addFlags(flags);
                // From Android 12 the mutability flag must be explicit, and it is mutable so that
                // the system can add the tag extras to the intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, nfcIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
            }
        }
    }

    /**
     * Default used by both enableNfc overloads.
     */
    private static void enableForegroundDispatch(Activity activity) throws SDKException {
        enableForegroundDispatch(activity, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Throws also when NFC was turned off after dispatch was enabled, so disabling can fail with
     * an exception instead of silently succeeding.
     */
    @SuppressLint("NewApi")
    private static void disableForegroundDispatch(Activity activity) throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            } else {
                nfcAdapter.disableForegroundDispatch(activity);
            }
        }
    }

    /**
     * While reader mode is on, tags go to the callback directly rather than arriving as intents.
     */
    @SuppressLint("NewApi")
    private static void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback, int flags, Bundle extras) throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            } else {
                nfcAdapter.enableReaderMode(activity, callback, flags, extras);
            }
        }
    }

    /**
     * Reads every listed tag technology and skips the NDEF check, so tags reach the callback
     * without an NDEF read first.
     */
    private static void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback) throws SDKException {
        enableReaderMode(activity, callback,
                NfcAdapter.FLAG_READER_NFC_A |
                        NfcAdapter.FLAG_READER_NFC_B |
                        NfcAdapter.FLAG_READER_NFC_F |
                        NfcAdapter.FLAG_READER_NFC_V |
                        NfcAdapter.FLAG_READER_NFC_BARCODE |
                        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                null);
    }

    @SuppressLint("NewApi")
    private static void disableReaderMode(Activity activity) throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            } else {
                nfcAdapter.disableReaderMode(activity);
            }
        }
    }

    /**
     * Foreground dispatch is enabled whatever the flag says; reader mode is added only when
     * allowed.
     */
    static void enableNfc(Activity activity, boolean isAllowReaderMode, NfcAdapter.ReaderCallback callback) throws SDKException {
        if (isAllowReaderMode) {
            enableReaderMode(activity, callback);
        }
        enableForegroundDispatch(activity);
    }

    static void enableNfc(Activity activity) throws SDKException {
        enableForegroundDispatch(activity);
    }

    /**
     * Undoes enableNfc in reverse order: reader mode first, if it was allowed, then foreground
     * dispatch.
     */
    static void disableNfc(Activity activity, boolean isAllowReaderMode) throws SDKException {
        if (isAllowReaderMode) {
            disableReaderMode(activity);
        }
        disableForegroundDispatch(activity);
    }

    /**
     * Returns null for intents that are not NFC discoveries, such as the USB broadcast, which
     * sends parseIntent down its USB path.
     */
    static Tag getTag(Intent intent) {
        return isNfcIntent(intent) ? intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) : null;
    }
}
