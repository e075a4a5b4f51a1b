package com.alnolix.fr.jc3api;

/**
 * Base for the payment entry points. Each family of overloads funnels into one full-form method,
 * and that method calls processC3Operation with a fixed positional argument list. Overloads in a
 * family differ only by arity or by where the long amount sits, because every other parameter is a
 * String. Two overloads with the same count and the same amount position would not compile, so a
 * new shortcut must change one of the two.
 */
public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite
{
    /**
     * Holds the operation chosen by the most recent full-form call. It is written just before
     * processC3Operation runs, so code reached from there can read which operation started the
     * request. It is one shared field that the next call overwrites.
     */
    protected C3Operations c3Operation_;

    // Shorter overloads pass null for the fields they omit.

    // 1. Debit
    public JC3ApiC3Rspn processC3Debit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        // Supplies a null TicketNumber to the six-argument debit.
        return processC3Debit(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3Debit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3Debit(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3Debit(TerminalId, null, TransactionAmount, InvoiceNumber);
    }

    // 2. Manual PAN Debit
    public JC3ApiC3Rspn processC3PanDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // The assignment inside the argument list sets c3Operation_ before processC3Operation is
        // entered. The manual reader type marks the card as keyed in. CardNumber, ExpirationDate
        // and CardSecurityCode take positions 13 to 15, and the Iso2 and cheque slots stay null.
        // Every argument is positional, so moving one shifts the meaning of all that follow.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, CardNumber, ExpirationDate, CardSecurityCode, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3PanDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null MerchantId.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null TicketNumber. The long in second place is what keeps this overload apart from
     * others with the same count.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds null ShopPhone and ShopLocalReference.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }

    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanDebit(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }

    // 3. Iso2 Debit
    public JC3ApiC3Rspn processC3Iso2Debit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // This is the same debit operation as the manual PAN path. Only the external reader type
        // and the Iso2Track in position 16 separate it from that path. The manual card fields stay
        // null.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_EXTERNAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, Iso2Track, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3Iso2Debit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null MerchantId.
     */
    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName.
     */
    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Debit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }

    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Debit(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }

    // 4. Deposit Debit
    public JC3ApiC3Rspn processC3DepositDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // The field is set first so that getTypeFacture and getOperation below both read the same
        // constant.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEPOSIT).getTypeFacture();
        // Position 12 carries the TypeFacture taken from the operation constant, and the reader
        // type is null. This is how deposit, deferred and voice requests differ from a plain debit
        // that shares the same processing entry.
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3DepositDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null MerchantId.
     */
    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName.
     */
    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DepositDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DepositDebit(TerminalId, null, TransactionAmount, InvoiceNumber);
    }

    // 5. Deferred Debit (GIE CB)
    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Same shape as the deposit debit. Only the operation constant, and the TypeFacture it
        // supplies, differ.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB).getTypeFacture();
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitGIECB(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitGIECB(TerminalId, null, TransactionAmount, InvoiceNumber);
    }


    // 6. Deferred Debit - Authorisation
    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Authorisation step of the deferred flow. It has no AuthorisationNumber, unlike the
        // completion at 175.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION).getTypeFacture();
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitAuthorisation(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitAuthorisation(TerminalId, null, TransactionAmount, InvoiceNumber);
    }


    // 7. Deferred Debit - Completion
    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String AuthorisationNumber, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Completion sends AuthorisationNumber in position 11 together with the
        // deferred-completion TypeFacture.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_COMPLETION).getTypeFacture();
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, AuthorisationNumber, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
            // Adds a null SessionToken.
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, AuthorisationNumber, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName. MerchantId stays required for every completion overload.
     */
    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null TicketNumber. The amount in third place separates this from the eight-argument
     * overload above.
     */
    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber) {
            // Adds null ShopPhone and ShopLocalReference.
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber) {
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationNumber);
    }


    // 8. Debit with cashback
    public JC3ApiC3Rspn processC3DebitCashback(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Cashback sends no TypeFacture and no reader type. The operation code alone marks the
        // request.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT_CASHBACK).getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DebitCashback(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DebitCashback(TerminalId, null, TransactionAmount, InvoiceNumber);
    }


    // 9. Voice Authorisation
    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String ShopName, String AuthorisationNumber, String SessionToken, String ShopPhone, String ShopLocalReference) {
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_VOICE_AUTHORISATION).getTypeFacture();
        // Voice authorisation is the only call here that fills AuthorisationData (position 9). It
        // also sends AuthorisationNumber (position 11) and the TypeFacture.
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, AuthorisationData, ShopName, AuthorisationNumber, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String ShopName, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3VoiceAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationData, ShopName, AuthorisationNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
        // Adds a null ShopName. MerchantId and AuthorisationData stay required for every voice
        // overload.
        return processC3VoiceAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationData, null, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
        // Adds a null TicketNumber, told apart from the nine-argument form by the amount's
        // position.
        return processC3VoiceAuthorisation(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationData, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber) {
        return processC3VoiceAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationData, AuthorisationNumber, null, null);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber) {
        return processC3VoiceAuthorisation(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationData, AuthorisationNumber);
    }


    // 10. Cheque Debit
    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ChequeData, String ShopPhone, String ShopLocalReference) {
        // Cheque debit always sends a null MerchantId and a null SessionToken, because no overload
        // takes them. ChequeData goes in position 17.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT_CHEQUE).getOperation(), null, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, null, ChequeData, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ChequeData, String ShopPhone, String ShopLocalReference) {
        // Adds a null ShopName.
        return processC3ChequeDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ChequeData, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ChequeData, String ShopPhone, String ShopLocalReference) {
        // Adds a null TicketNumber.
        return processC3ChequeDebit(TerminalId, null, TransactionAmount, InvoiceNumber, ChequeData, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ChequeData) {
        return processC3ChequeDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ChequeData, null, null);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ChequeData) {
        return processC3ChequeDebit(TerminalId, null, TransactionAmount, InvoiceNumber, ChequeData, null, null);
    }

    // 11. Refund
    public JC3ApiC3Rspn processC3Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // This plain refund, the manual PAN refund (310) and the Iso2 refund (340) all use
        // C3_OPERATION_REFUND. They differ only by reader type and the card fields passed.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_REFUND).getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3Refund(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        // Adds a null MerchantId.
        return processC3Refund(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3Refund(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        // Goes straight to the six-argument form with null ticket, phone and local reference.
        return processC3Refund(TerminalId, null, TransactionAmount, InvoiceNumber, null, null);
    }


    // 12. Manual PAN Refund
    public JC3ApiC3Rspn processC3PanRefund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Mirrors the manual PAN debit at 25, with the refund operation code instead.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_REFUND).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, CardNumber, ExpirationDate, CardSecurityCode, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3PanRefund(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        // Adds a null MerchantId.
        return processC3PanRefund(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanRefund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanRefund(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanRefund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanRefund(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }


    // 13. Iso2 Refund
    public JC3ApiC3Rspn processC3Iso2Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Mirrors the Iso2 debit at 54, with the refund operation code instead.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_REFUND).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_EXTERNAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, Iso2Track, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3Iso2Refund(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        // Adds a null MerchantId.
        return processC3Iso2Refund(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Refund(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Refund(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }
}
