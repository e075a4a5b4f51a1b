/*
 * Lists the ways payment data can be entered: keyed, manual, file, scanned, magnetic stripe with
 * and without fallback, chip, contactless and mobile variants, RFID, three CMC7 modes and QR code
 * generation.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public enum EntryModeEnumeration {

    ENTRY_MODE_KEYED,
    ENTRY_MODE_MANUAL,
    ENTRY_MODE_FILE,
    ENTRY_MODE_SCANNED,
    ENTRY_MODE_MAGSTRIPE,
    ENTRY_MODE_MAGSTRIPE_FALLBACK,
    ENTRY_MODE_ICC,
    ENTRY_MODE_SYNC_ICC,
    ENTRY_MODE_TAPPED,
    ENTRY_MODE_NFC,
    ENTRY_MODE_EMV_CONTACTLESS,
    ENTRY_MODE_MOBILE,
    ENTRY_MODE_RFID,
    ENTRY_MODE_CMC7_READED,
    ENTRY_MODE_CMC7_KEYED,
    ENTRY_MODE_CMC7_RECEIVED,
    ENTRY_MODE_QR_CODE_GENERATION;

    /**
     * Looks a constant up by its exact name, for example "ENTRY_MODE_ICC"; an unknown name makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    private static EntryModeEnumeration fromName(String name) {
        return Enum.valueOf(EntryModeEnumeration.class, name);
    }

    public static EntryModeEnumeration[] getValues() {
        // Each call returns a new array, so a caller cannot alter the array another caller
        // receives.
        return EntryModeEnumeration.values().clone();
    }
}
