package io.garvimex.android.sdk.nfc;

import android.nfc.Tag;

import io.garvimex.android.sdk.tag.ICashlessTag;

/**
 * Callbacks an activity implements to receive what the NFC reader found.
 */
public interface NfcCallback {

    interface TagCallback {
        /**
         * @param tag the raw tag found.
         * @return <code>true</code> when the tag is consumed, so that it is not registered as cashless.
         */
        boolean onTagFound(Tag tag);
    }

    interface CashlessTag {
        /**
         * @param tag the cashless card registered by the SDK service.
         */
        void onCashlessTag(ICashlessTag tag);
    }
}
