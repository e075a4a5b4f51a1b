package com.alnolix.fr.jc3api;
import static com.alnolix.fr.jc3api.JC3ApiC3Tags.*;
import static com.alnolix.fr.jc3api.JC3ApiConstants.VasEntryModes.*;
import static com.alnolix.fr.jc3api.JC3ApiConstants.VasOperations.*;
import static com.alnolix.fr.jc3api.JC3ApiConstants.VasServices.*;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Thin VAS wrappers over processC3VasOperation. Each one fixes the service, operation and entry
 * mode and places its arguments in the positional slots that mode expects. The order of the 18
 * arguments matters: moving a value one slot changes which field it is sent as.
 */
public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite {
    protected Logger                     logger_;

    // VAS management
    public JC3ApiC3Rspn processC3VasServiceEnable(final VasServices service, final String posId, final String transactionId,
            final String data1, final String data2) {
        // Enable and disable carry no amount. They always send 0 with currency "000", the same
        // filler every amount-less operation in this class uses.
        return processC3VasOperation(service, VAS_OPERATION_ENABLE_SERVICE, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000", null, null,
                null, null, null, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasServiceDisable(final VasServices service, final String posId, final String transactionId,
            final String data1, final String data2) {
        return processC3VasOperation(service, VAS_OPERATION_DISABLE_SERVICE, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000", null, null,
                null, null, null, null, null, null, data1, data2, null);
    }

    // Top up management
    public JC3ApiC3Rspn processC3VasTopUpDebitEan13(final String posId, final String transactionId, final String ean13,
            final String trackIso2, final String data1, final String data2) {
        // In EAN13 mode the code goes into the slot right after currency and trackIso2 goes into
        // the seventh free slot. The product-code variant below puts trackIso2 one slot later, so
        // the two layouts are not interchangeable.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_EAN13, posId, transactionId, 0, "000", ean13,
                null, null, null, null, null, trackIso2, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasTopUpDebitProductCode(final String posId, final String transactionId, final long amount,
            final String currency, final String productCode, final String trackIso2, final String data1, final String data2) {
        // Unlike the EAN13 form, product-code debit carries a real amount and currency. trackIso2
        // sits in the eighth slot after currency, not the seventh.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_PRODUCTCODE, posId, transactionId, amount,
                currency, productCode, null, null, null, null, null, null, trackIso2, data1, data2, null);
    }

    /**
     * Builds the original-sale block that top-up refund and duplicata requests carry. The three
     * tags are concatenated in a fixed order: serial number, sale date-time, download date-time.
     * Returns null rather than a partial block when any of the three is missing, so callers can
     * tell "incomplete" apart from a valid result.
     */
    private String encodeC3VasTopUpOriginalInfo(final String serialNumber, final String dateTimeSale, final String dateTimeDownload) {
        String ret = "";

        // All three values are required together. A single null is enough to reject the whole
        // block, and the error is logged here so each caller only has to check for null.
        if ((serialNumber == null) || (dateTimeSale == null) || (dateTimeDownload == null)) {
            logger_.error("Missing original sale information to process operation !");
            return null;
        }
        ret += setTag(C3TAG_VAS_SERIAL_NUMBER, serialNumber);
        ret += setTag(C3TAG_VAS_DATE_TIME_SALE, dateTimeSale);
        ret += setTag(C3TAG_VAS_DATE_TIME_DOWNLOAD, dateTimeDownload);

        return ret;
    }

    public JC3ApiC3Rspn processC3VasTopUpRefundEan13(final String posId, final String transactionId, final String ean13,
            final String trackIso2, final String serialNumber, final String dateTimeSale, final String dateTimeDownload,
            final String data1, final String data2) {
        // A null result means some original-sale field was missing. The request is then answered
        // locally with a missing-parameter error and processC3VasOperation is never reached.
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        // The encoded original-sale tags travel inside one application-specific tag, not as
        // top-level fields of the command.
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        // Refund by EAN13 has no amount, so it sends 0 and "000". The original-sale block goes in
        // as the specific list.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_REFUND, VAS_ENTRYMODE_EAN13, posId, transactionId, 0, "000", ean13,
                null, null, null, null, null, trackIso2, null, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasTopUpRefundProductCode(final String posId, final String transactionId, final long amount,
            final String currency, final String productCode, final String trackIso2, final String serialNumber,
            final String dateTimeSale, final String dateTimeDownload, final String data1, final String data2) {
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        // Same slot layout as product-code debit, with the original-sale block appended as the
        // specific list.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_REFUND, VAS_ENTRYMODE_PRODUCTCODE, posId, transactionId, amount,
                currency, productCode, null, null, null, null, null, null, trackIso2, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasTopUpDuplicataEan13(final String posId, final String transactionId, final String ean13,
            final String trackIso2, final String serialNumber, final String dateTimeSale, final String dateTimeDownload,
            final String data1, final String data2) {
        // Duplicata uses the same original-sale check as refund, and the same early error when a
        // field is missing.
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DUPLICATA, VAS_ENTRYMODE_EAN13, posId, transactionId, 0, "000", ean13,
                null, null, null, null, null, trackIso2, null, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasTopUpDuplicataProductCode(final String posId, final String transactionId, final long amount,
            final String currency, final String productCode, final String trackIso2, final String serialNumber,
            final String dateTimeSale, final String dateTimeDownload, final String data1, final String data2) {
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DUPLICATA, VAS_ENTRYMODE_PRODUCTCODE, posId, transactionId, amount,
                currency, productCode, null, null, null, null, null, null, trackIso2, data1, data2, specific);
    }

    // Gift Card management
    public JC3ApiC3Rspn processC3VasGiftCardActivation(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        // With no entry mode, data1 takes the identifier slot right after currency. data2 and
        // data3 then move into the last two data slots.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_ACTIVATION, VAS_ENTRYMODE_NONE, posId, transactionId, amount,
                currency, data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardActivationPan(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String pan, final String expDate, final String cvv2,
            final String data2, final String data3) {
        // Manual entry puts pan, expDate and cvv2 in slots three to five after currency. data1
        // stays in the identifier slot.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_ACTIVATION, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, data1, null, pan, expDate, cvv2, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardActivationIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        // Magstripe entry puts trackIso2 in the identifier slot and trackIso3 in the sixth slot
        // after currency. The caller's data1 and data2 shift into the trailing data slots.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_ACTIVATION, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDeactivation(final String posId, final String transactionId, final String data1,
            final String data2, final String data3) {
        // Deactivation and balance move no money, so they always send amount 0 and currency "000"
        // whatever the entry mode.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEACTIVATION, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000",
                data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDeactivationPan(final String posId, final String transactionId, final String cardIdNumber,
            final String pan, final String expDate, final String cvv2, final String data1, final String data2) {
        // The card id number takes the identifier slot here, and the manual card fields follow in
        // their usual positions.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEACTIVATION, VAS_ENTRYMODE_MANUAL, posId, transactionId, 0,
                "000", cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDeactivationIso2(final String posId, final String transactionId, final String trackIso2,
            final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEACTIVATION, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, 0,
                "000", trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardBalance(final String posId, final String transactionId, final String data1,
            final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_BALANCE, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000",
                data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardBalancePan(final String posId, final String transactionId, final String cardIdNumber,
            final String pan, final String expDate, final String cvv2, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_BALANCE, VAS_ENTRYMODE_MANUAL, posId, transactionId, 0, "000",
                cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardBalanceIso2(final String posId, final String transactionId, final String trackIso2,
            final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_BALANCE, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, 0, "000",
                trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDebit(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_NONE, posId, transactionId, amount, currency,
                data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDebitPan(final String posId, final String transactionId, final long amount,
            final String currency, final String cardIdNumber, final String pan, final String expDate, final String cvv2,
            final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDebitIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardRefund(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_REFUND, VAS_ENTRYMODE_NONE, posId, transactionId, amount,
                currency, data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardRefundPan(final String posId, final String transactionId, final long amount,
            final String currency, final String cardIdNumber, final String pan, final String expDate, final String cvv2,
            final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_REFUND, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardRefundIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_REFUND, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardCancellation(final String posId, final String transactionId, final long amount,
            final String currency, final String originalTransactionId, final String data1, final String data2, final String data3) {
        // Cancellation is the only gift card operation that fills the second slot after currency.
        // That slot holds data1 in no-entry and manual mode and trackIso2 in magstripe mode, while
        // the first slot always holds the original transaction id.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_VOID, VAS_ENTRYMODE_NONE, posId, transactionId, amount, currency,
                originalTransactionId, data1, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardCancellationPan(final String posId, final String transactionId, final long amount,
            final String currency, final String originalTransactionId, final String data1, final String pan, final String expDate,
            final String cvv2, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_VOID, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, originalTransactionId, data1, pan, expDate, cvv2, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardCancellationIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String originalTransactionId, final String trackIso2, final String trackIso3,
            final String data1, final String data2) {
        // In magstripe mode trackIso2 moves to the second slot because the original transaction id
        // takes the first. This differs from the other magstripe gift card calls.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_VOID, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, originalTransactionId, trackIso2, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardReload(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_RELOAD, VAS_ENTRYMODE_NONE, posId, transactionId, amount,
                currency, data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardReloadPan(final String posId, final String transactionId, final long amount,
            final String currency, final String cardIdNumber, final String pan, final String expDate, final String cvv2,
            final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_RELOAD, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardReloadIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_RELOAD, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    // Couponing management
    public JC3ApiC3Rspn processC3VasCouponingImmediateDiscount(final String posId, final String transactionId, final long baseAmount,
            final String currency, final String barCode, final String couponNumber, final String data1, final String data2) {
        // The coupon number is wrapped as a support-identifier tag and sent as
        // application-specific data. The bar code goes in the standard identifier slot with EAN128
        // entry mode.
        String originalInfos = setTag(C3TAG_VAS_SUPPORT_IDENTIFIER, couponNumber);
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        // The base amount is the purchase amount the discount applies to, sent in the normal
        // amount slot.
        return processC3VasOperation(VAS_SERVICE_COUPONING, VAS_OPERATION_IMMEDIATE_DISCOUNT, VAS_ENTRYMODE_EAN128, posId, transactionId,
                baseAmount, currency, barCode, null, null, null, null, null, null, null, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasCouponingDeferredDiscount(final String posId, final String transactionId, final long baseAmount,
            final String currency, final String barCode, final String couponNumber, final String data1, final String data2) {
        String originalInfos = setTag(C3TAG_VAS_SUPPORT_IDENTIFIER, couponNumber);
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        return processC3VasOperation(VAS_SERVICE_COUPONING, VAS_OPERATION_DEFERRED_DISCOUNT, VAS_ENTRYMODE_EAN128, posId, transactionId,
                baseAmount, currency, barCode, null, null, null, null, null, null, null, data1, data2, specific);
    }

    // Charity management
    public JC3ApiC3Rspn processC3VasCharityEnable(final String posId, final String transactionId, final String data1, final String data2) {
        // Charity enable and disable reuse the generic service toggles with the charity service
        // fixed.
        return processC3VasServiceEnable(VAS_SERVICE_CHARITY, posId, transactionId, data1, data2);
    }

    public JC3ApiC3Rspn processC3VasCharityDisable(final String posId, final String transactionId, final String data1, final String data2) {
        return processC3VasServiceDisable(VAS_SERVICE_CHARITY, posId, transactionId, data1, data2);
    }

    /**
     * The donation is sent separately from the base amount. baseAmount fills the normal amount
     * slot, and the donation goes into its own tag as an N12 field via formatN12l.
     */
    public JC3ApiC3Rspn processC3VasCharityDebit(final String posId, final String transactionId, final long baseAmount,
            final long donationAmount, final String currency, final String trackIso2, final String data1, final String data2) {
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        // formatN12l renders the donation as a 12-digit numeric string.
        specific.add(new JC3ApiC3TagValue(C3TAG_DONATION_AMOUNT, JC3ApiUtils.formatN12l(donationAmount)));

        // Charity debit uses entry mode none, but trackIso2 still takes the identifier slot right
        // after currency.
        return processC3VasOperation(VAS_SERVICE_CHARITY, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_NONE, posId, transactionId, baseAmount,
                currency, trackIso2, null, null, null, null, null, null, null, data1, data2, specific);
    }


}
