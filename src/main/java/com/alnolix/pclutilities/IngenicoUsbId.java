/*
 * Holds USB vendor and product ID constants for recognising attached devices from their
 * descriptor, with no logic beyond static int values. Three vendor IDs come first, then product
 * IDs grouped by prefix. A product ID only identifies a device when paired with its vendor ID,
 * because the same numbers recur under different vendors.
 */
package com.alnolix.pclutilities;

/**
 * Class regrouping usefull USB descriptor for ingenico devices
 */
public final class IngenicoUsbId {

    /**
     * Ingenico VendorID
     */
    public final static int VENDOR_INGENICO = 0xB00;
    /**
     * Sagem VendorID
     */
    public final static int VENDOR_SAGEM = 0x79B;
    /**
     * Landi VendorID
     */
    public final static int VENDOR_LANDI = 0x26f1;
    /**
     * Ingenico IPP ProductID
     */
    public final static int INGENICO_IPP = 0x60;
    /**
     * Ingenico ISC ProductID
     */
    public final static int INGENICO_ISC = 0x61;
    /**
     * Ingenico ISC (2xx) ProductID
     */
    public final static int INGENICO_ISC2xx = 0x62;
    /**
     * Ingenico ISC (4xx) ProductID
     */
    public final static int INGENICO_ISC4xx = 0x63;
    /**
     * Ingenico E532 ProductID
     */
    public final static int INGENICO_E532 = 0x67;
    /**
     * Ingenico IWL ProductID
     */
    public final static int INGENICO_IWL = 0x64;
    /**
     * Ingenico ICT ProductID
     */
    public final static int INGENICO_ICT = 0x66;
    /**
     * Ingenico IPH ProductID
     */
    public final static int INGENICO_IPH = 0x69;
    /**
     * Like the documented ones above, the constants from here on are product IDs that must be
     * checked together with the vendor constant matching their prefix.
     */
    public final static int INGENICO_IRS1 = 0x6A;
    public final static int INGENICO_IRS2 = 0x6B;
    public final static int INGENICO_IRS3 = 0x6C;
    public final static int INGENICO_IUR250 = 0x6F;
    public final static int INGENICO_IPP2xx = 0x51;
    public final static int INGENICO_MOVE5000 = 0x52;
    public final static int INGENICO_MOVE3500 = 0x53;
    public final static int INGENICO_IPP3xx = 0x58;
    public final static int INGENICO_MOVE2500 = 0x55;
    public final static int INGENICO_LANE7xxx = 0x56;
    public final static int INGENICO_LANE3xxx = 0x84;
    public final static int INGENICO_DESK3xxx = 0x54;
    public final static int INGENICO_DESK5000 = 0x80;
    public final static int INGENICO_LANE5000 = 0x81;
    public final static int INGENICO_LANE8xxx = 0x82;
    public final static int INGENICO_LINK2xxx = 0x83;

    public final static int INGENICO_MOVE5000F = 0x85;

    public final static int INGENICO_AXIUMD7 = 0x86;

    public final static int INGENICO_DESK1500 = 0x87;

    public final static int INGENICO_OPEN1xxx = 0x88;

    public final static int INGENICO_LANE3600 = 0xA2;
    public final static int INGENICO_LINK2600 = 0xA4;
    public final static int INGENICO_IUR255 = 0x7C;
    public final static int INGENICO_IUC150B = 0x7D;

    public final static int INGENICO_DESK1200 = 0x95;

    public final static int INGENICO_AXIUMM7A = 0x89;

    public final static int INGENICO_DESK2600 = 0xA3;

    public final static int INGENICO_SELFXXXX = 0x96;
    /**
     * INGENICO_DESK3200 has the same value, 0x63, as INGENICO_ISC4xx, so a product-ID comparison
     * matches both and the two cannot both be case labels in one switch.
     */
    public final static int INGENICO_DESK3200 = 0x63;
    public final static int INGENICO_IUNUCI = 0x50;
    public final static int INGENICO_IST = 0x57;

    /**
     * SAGEM_ IDs go with VENDOR_SAGEM, and several overlap INGENICO_ values: 0x81 is both
     * SAGEM_CAD30VR and INGENICO_LANE5000, and 0x88 is both SAGEM_ELC930 and INGENICO_OPEN1xxx, so
     * the vendor check is what separates them.
     */
    public final static int SAGEM_TELIUM = 0x28;

    public final static int SAGEM_PPR30 = 0x29;

    public final static int SAGEM_ELC930 = 0x88;

    public final static int SAGEM_CAD30VR = 0x81;

    public final static int SAGEM_CAD30VT = 0x90;

    public final static int SAGEM_CAD30UPP = 0x8C;

    public final static int SAGEM_CAD30USR = 0x9C;

    public final static int SAGEM_TELIUM_PASS = 0x6E;

    public final static int SAGEM_P30 = 0x6D;
    public final static int SAGEM_PP30S = 0x8D;

    /**
     * LANDI_ IDs go with VENDOR_LANDI and are two-byte values, unlike the one-byte values above. A
     * model has a separate ID for each suffix (MTP, PTP, MASS_STORAGE and their _PROD forms), so
     * matching it in any of these modes means testing every variant.
     */
    public final static int LANDI_APOSA8_MTP_PROD = 0x56ed;
    public final static int LANDI_APOSA8_PTP_PROD = 0x56ee;
    public final static int LANDI_APOSA8_MASS_STORAGE_PROD = 0x56ef;
    public final static int LANDI_APOSA8_MTP = 0x56e2;
    public final static int LANDI_APOSA8_PTP = 0x56e4;
    public final static int LANDI_APOSA8_MASS_STORAGE = 0x56e6;

    /**
     * The two DX8000 sets differ only in the second hex digit from the right, 0x57c_ versus
     * 0x57d_, and keep the same last digit for the same role, for example 0x57c3 and 0x57d3 for
     * the PTP IDs and 0x57cd and 0x57dd for the PTP _PROD IDs.
     */
    public final static int LANDI_DX8000_QUALCOMM = 0x57c4;
    public final static int LANDI_DX8000_PTP_QUALCOMM = 0x57c3;
    public final static int LANDI_DX8000_FILE_TRANSFER_QUALCOMM = 0x57c1;
    public final static int LANDI_DX8000_QUALCOMM_PROD = 0x57c5;
    public final static int LANDI_DX8000_PTP_QUALCOMM_PROD = 0x57cd;
    public final static int LANDI_DX8000_FILE_TRANSFER_QUALCOMM_PROD = 0x57cc;

    public final static int LANDI_DX8000_UNISOC = 0x57d4;
    public final static int LANDI_DX8000_PTP_UNISOC = 0x57d3;
    public final static int LANDI_DX8000_FILE_TRANSFER_UNISOC = 0x57d1;
    public final static int LANDI_DX8000_UNISOC_PROD = 0x57d5;
    public final static int LANDI_DX8000_PTP_UNISOC_PROD = 0x57dd;
    public final static int LANDI_DX8000_FILE_TRANSFER_UNISOC_PROD = 0x57dc;


}
