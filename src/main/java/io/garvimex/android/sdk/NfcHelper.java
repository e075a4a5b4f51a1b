package io.garvimex.android.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import io.garvimex.android.sdk.exceptions.SDKException;

/**
 * <p>This helper check if the current device has NFC features.
 * It also enables or disables a custom Foreground Dispatch
 * and Reader Mode.</p>
 * <p>These methods received NFC intents and pass the parameters to the sdk implementation</p>
 */
final class NfcHelper {

    /**
     * Check if this Intent contains data about a found Tag
     * @param intent Intent received where to retrieve the tag data
     * @return <code>true</code> if the intent contains Tag data, <code>false</code> otherwise.
     */
    private static boolean isNfcIntent(Intent intent){
        return intent != null
                && (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()));
    }

    /**
     * Init the Foreground Dispatch feature of the current NFC adapter
     * @param activity Activity which use the SDK
     * @param flag Intent Flag
     * @throws SDKException With {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_DISABLED}
     * or {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_NOT_SUPPORTED}
     */
    private static void enableForegroundDispatch(Activity activity, int flag) throws SDKException {
        if(activity != null) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if(adapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!adapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            }
            Intent intent = new Intent(activity, activity.getClass());
            intent.addFlags(flag);
            adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0), null, null);
        }
    }

    /**
     * Call enableForegroundDispatch with {@link Intent#FLAG_ACTIVITY_SINGLE_TOP}
     */
    private static void enableForegroundDispatch(Activity activity) throws SDKException {
        enableForegroundDispatch(activity, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Disable frontground dispatch for the current NFC adapter
     * @param activity Activity which use the SDK
     * @throws SDKException With {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_DISABLED}
     * or {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_NOT_SUPPORTED}
     */
    private static void disableForegroundDispatch(Activity activity) throws SDKException {
        if(activity != null) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if(adapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!adapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            }
            adapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Enable Reader Mode on the current NFC adapter
     * @param activity Activity which use the SDK
     * @param callback Callback used to emit data about the Tag
     * @param flag Reader mode flags
     * @param options Bundle where are stored extra data. Can be set to null for default values
     * @throws SDKException With {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_DISABLED}
     * or {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_NOT_SUPPORTED}
     */
    private static void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback, int flag, Bundle options) throws SDKException {
        if(activity != null) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if(adapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!adapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            }
            adapter.enableReaderMode(activity, callback, flag, options);
        }
    }

    /**
     * Call enableReaderMode with all tag technologies, no NDEF check and no platform sounds, and a null Bundle
     */
    private static void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback) throws SDKException {
        enableReaderMode(activity, callback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
    }

    /**
     * Disable reader mode for the current NFC adapter
     * @param activity Activity which use the SDK
     * @throws SDKException With {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_DISABLED}
     * or {@link io.garvimex.android.sdk.exceptions.SDKException.ErrorCode#NFC_NOT_SUPPORTED}
     */
    private static void disableReaderMode(Activity activity) throws SDKException {
        if(activity != null) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if(adapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!adapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            }
            adapter.disableReaderMode(activity);
        }
    }

    /**
     * Enable NFC reception in the current activity
     * @param activity Calling activity. Can be set to null.
     * @param allowReaderMode flag which allow reader mode
     * @param callback Callback to emit data about the tag
     * @throws SDKException If NFC is not supported or disabled on the adapter.
     */
    static void enableNfc(final Activity activity, boolean allowReaderMode, NfcAdapter.ReaderCallback callback) throws SDKException {
        if(allowReaderMode) {
            NfcHelper.enableReaderMode(activity, callback);
        }

        NfcHelper.enableForegroundDispatch(activity);
    }

    /**
     * Enable NFC reception in the current activity using foreground dispatch only.
     * @param activity Calling activity. Can be set to null.
     * @throws SDKException If NFC is not supported or disabled on the adapter.
     */
    static void enableNfc(final Activity activity) throws SDKException {
        NfcHelper.enableForegroundDispatch(activity);
    }

    /**
     * Disable NFC reception in the current activity
     * @param activity Calling activity. Can be set to null.
     * @param allowReaderMode flag which allow reader mode
     * @throws SDKException If NFC is not supported or disabled on the adapter.
     */
    static void disableNfc(final Activity activity, boolean allowReaderMode) throws SDKException {
        if(allowReaderMode) {
            NfcHelper.disableReaderMode(activity);
        }

        NfcHelper.disableForegroundDispatch(activity);
    }

    /**
     * Retrieve from the intent the {@link Tag} object
     * @param intent The intent provided by the OS after a NFC discovery
     * @return {@link Tag} Object or null
     */
    static Tag getTag(Intent intent) {
        return isNfcIntent(intent) ? intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) : null;
    }
}
