/*
 * Copies field by field between MTransaction and MposTransaction. Currency, customer, operation
 * type and status go to the sibling converters. The two directions are not symmetric. Going from
 * server to API also carries the status, receipt, date, authorisation number, masked card number,
 * scheme, bank and contract details. The API-to-server direction does not set these.
 */
package com.zenrovia.mpos.sdk.util;

import com.ixleria.mpos.domain.payment.MposTransaction;
import com.zenrovia.mpos.sdk.MTransaction;

/**
 * Transactions between the SDK's API and the server model.
 */
public class Transaction {

    public static MposTransaction transformMTransaction(MTransaction in) {
        // Currency and customer are converted only when present and passed as null otherwise. The
        // operation type always goes through its converter, which turns a null into DEBIT and
        // throws IllegalArgumentException on an unknown name.
        MposTransaction out = new MposTransaction(in.getAmountInCents(),
                in.getCurrency() == null ? null : Currency.transformMCurrency(in.getCurrency()),
                TransactionType.transformMTransactionType(in.getOperationType()),
                in.getOrderId(),
                in.getCustomer() == null ? null : Customer.transformMCustomer(in.getCustomer()));
        out.setMode(in.getMode());
        out.setLabel(in.getLabel());
        // The API's identifier is read through getTransactionUiid and stored as the server
        // transaction id.
        out.setTransactionId(in.getTransactionUiid());
        return out;
    }

    public static MTransaction transformMposTransaction(MposTransaction in) {
        MTransaction out = new MTransaction();
        out.setAmountInCents(in.getAmountInCents());
        out.setCurrency(in.getCurrency() == null ? null : Currency.transformMposCurrency(in.getCurrency()));
        out.setOperationType(TransactionType.transformMposTransactionType(in.getType()));
        out.setOrderId(in.getOrderId());
        out.setCustomer(in.getCustomer() == null ? null : Customer.transformMposCustomer(in.getCustomer()));
        out.setMode(in.getMode());
        out.setLabel(in.getLabel());
        out.setTransactionId(in.getTransactionId());
        // The status becomes its name string; a null status stays null.
        out.setTransactionStatusLabel(TransactionStatus.transformMposTransactionStatus(in.getStatus()));
        out.setReceipt(in.getReceipt());
        out.setTransactionDate(in.getTransactionDate());
        out.setAuthorizationNumber(in.getAuthorizationNumber());
        out.setMaskedPan(in.getMaskedPan());
        out.setScheme(in.getScheme());
        out.setBankTransactionNumber(in.getBankTransactionNumber());
        out.setContractNumber(in.getContractNumber());
        out.setNlsa(in.getNlsa());
        return out;
    }
}
