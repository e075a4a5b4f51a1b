package com.alnolix.fr.jc3api;
import java.util.ArrayList;
import java.util.List;

// C3 operation entry points for deposits, deferred debits, refunds, cancellations, step-based messages,
// ticket reprints and last-transaction queries, with shorter overloads that fill in the missing arguments.
public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite
{
    /**
     * Read only by processC3CancellationAfterCardAcquisition. It selects void last when the refund
     * flag is not set.
     */
    protected boolean cancellationLast_;
    /**
     * Read only by processC3CancellationAfterCardAcquisition. It takes priority over
     * cancellationLast_ and selects void refund.
     */
    protected boolean cancellationRefund_;
    /**
     * Each operation method overwrites this before processing. processC3StepAccountOperation reads
     * it, so the account payment and refund wrappers must set it before delegating.
     */
    protected JC3ApiConstants.C3Operations c3Operation_;

    // C3 methods

    // C3 operations

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData2, String extraData3)
    {
        // This delegates with a null first argument, leaving the tender type to the callee's
        // handling of null.
        return processC3DepositDebitAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String extraData2, String extraData3)
    {
        // This drops the invoice number by passing null for it.
        return processC3DepositDebitAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                  String extraData3)
    {
        // The session id is null in this overload.
        return processC3DepositDebitAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null in this overload.
        return processC3DepositDebitAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // The session id, invoice number and all extra data are null.
        return processC3DepositDebitAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a deferred GIE CB debit after the card acquisition.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to debit
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                        String reference, String invoiceNumber, String extraData1,
                                                                        String extraData2, String extraData3)
    {
        // Prefix the operation with the tender type
        String op = C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB.getOperation();
        String operationPrefixed;
        // Only a tender type of exactly one character is used as the prefix. Null, empty or longer
        // values such as "AB" fall back to the undefined tender type, so the prefix is always one
        // tender type code.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + op;
        }
        else
        {
            operationPrefixed = tenderType + op;
        }
        // The prefix keeps the base deferred operation code, while the after-acquisition operation
        // recorded here is passed separately as the first argument, so the two stay different on
        // purpose.
        c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB_AFTER_CARD_ACQUISITION;
        // The invoice type comes from the after-acquisition operation, not from the base operation
        // that was used for the prefix.
        String typeFacture = c3Operation_.getTypeFacture();

        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, typeFacture, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                        String reference, String invoiceNumber, String extraData2, String extraData3)
    {
        // extraData1 is passed as null. The tender type is kept.
        return processC3DeferredDebitGIECBAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null, extraData2,
                                                               extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                        String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type falls back to the undefined tender type in the full overload.
        return processC3DeferredDebitGIECBAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                        String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                        String extraData3)
    {
        // The session id is null.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied. Everything else is null, and the
        // tender type becomes undefined.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a deferred debit authorisation after the card acquisition.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to debit
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                                String reference, String invoiceNumber, String extraData1,
                                                                                String extraData2, String extraData3)
    {
        // Prefix the operation with the tender type
        String op = C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION.getOperation();
        String operationPrefixed;
        // A tender type that is not exactly one character, including null or "", is replaced by
        // the undefined tender type. The prefix then always has the same width.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + op;
        }
        else
        {
            operationPrefixed = tenderType + op;
        }
        // The recorded operation is the after-acquisition variant, while operationPrefixed still
        // carries the base deferred authorisation code. Both are sent.
        c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION_AFTER_CARD_ACQUISITION;
        String typeFacture = c3Operation_.getTypeFacture();

        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, typeFacture, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                                String reference, String invoiceNumber, String extraData2,
                                                                                String extraData3)
    {
        // extraData1 is passed as null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null,
                                                                       extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                                String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type means the undefined prefix is used.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2,
                                                                       extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                                String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                                String extraData3)
    {
        // The session id is null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied. The tender type becomes undefined.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a C3 refund after the card acquisition.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to refund
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                            String invoiceNumber, String extraData1, String extraData2, String extraData3)
    {
        // Prefix the operation with the tender type
        String op = C3Operations.C3_OPERATION_REFUND.getOperation();
        String operationPrefixed;
        // Null or multi-character tender types fall back to the undefined tender type before
        // prefixing.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + op;
        }
        else
        {
            operationPrefixed = tenderType + op;
        }

        // The after-acquisition refund is recorded and passed first, while operationPrefixed
        // carries the plain refund code. Unlike the deferred debits, no invoice type is sent.
        c3Operation_ = C3Operations.C3_OPERATION_REFUND_AFTER_CARD_ACQUISITION;
        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, null, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                            String invoiceNumber, String extraData2, String extraData3)
    {
        // extraData1 is passed as null.
        return processC3RefundAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                            String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type means the undefined prefix is used.
        return processC3RefundAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                            String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3RefundAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2, String extraData3)
    {
        // The session id is null.
        return processC3RefundAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3RefundAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied.
        return processC3RefundAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a C3 cancellation after the card acquisition.
     * <p>The operation is void refund when the refund cancellation flag is set, else void last when the last
     * cancellation flag is set, else void any.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to cancel
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData1, String extraData2, String extraData3)
    {
        String operation;
        // The refund flag is checked first, so it wins when both cancellation flags are set. With
        // neither flag set the cancellation is a void any.
        if (cancellationRefund_)
        {
            c3Operation_ = C3Operations.C3_OPERATION_VOID_REFUND_AFTER_CARD_ACQUISITION;
            operation = C3Operations.C3_OPERATION_VOID_REFUND.getOperation();
        }
        else if (cancellationLast_)
        {
            c3Operation_ = C3Operations.C3_OPERATION_VOID_LAST_AFTER_CARD_ACQUISITION;
            operation = C3Operations.C3_OPERATION_VOID_LAST.getOperation();
        }
        else
        {
            c3Operation_ = C3Operations.C3_OPERATION_VOID_ANY_AFTER_CARD_ACQUISITION;
            operation = C3Operations.C3_OPERATION_VOID_ANY.getOperation();
        }

        // Prefix the operation with the tender type
        String operationPrefixed;
        // The same one-character rule as the other after-acquisition operations applies. Anything
        // else gets the undefined tender type prefix.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
        }
        else
        {
            operationPrefixed = tenderType + operation;
        }

        // The first argument is the after-acquisition void variant chosen above. operationPrefixed
        // carries the matching base void code.
        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, null, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData2, String extraData3)
    {
        // extraData1 is passed as null. The void variant still depends on the cancellation flags.
        return processC3CancellationAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null, extraData2,
                                                         extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type means the undefined prefix is used.
        return processC3CancellationAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3CancellationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                  String extraData3)
    {
        // The session id is null.
        return processC3CancellationAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3CancellationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied.
        return processC3CancellationAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a single step of a C3 debit.
     * <p>The payment id is only sent with the ABORT and RECORDING steps.
     *
     * @param stepType          message step
     * @param tenderType        tender type
     * @param terminalId        terminal identifier
     * @param sessionId         session identifier
     * @param amount            amount to debit
     * @param reference         reference of the transaction
     * @param invoiceNumber     invoice number of the transaction
     * @param extraData1        extra data
     * @param extraData2        extra data
     * @param paymentId         payment id from a previous response
     * @param extraData3        extra data
     * @param inputManualMethod true selects the manual reader type
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepDebit(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount, String reference,
                                           String invoiceNumber, String extraData1, String extraData2, String paymentId, String extraData3,
                                           boolean inputManualMethod)
    {
        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        // The message step tag is always first in the extra tag list.
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));
        // The payment id is only attached for ABORT and RECORDING. It is ignored on other steps,
        // and on these two it is not checked, so a null paymentId is added as is.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        // specify reader type in order to do manual card acquisition when expected
        String reader = inputManualMethod ? C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType()
                                          : C3ReaderTypes.C3_READERTYPE_NONE.getReaderType();

        // The step debit records the plain debit operation, not an after-acquisition variant.
        c3Operation_ = C3Operations.C3_OPERATION_DEBIT;

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, reader, terminalId, sessionId, amount, reference, null, extraData3,
                                     invoiceNumber, null, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Processes a single step of a C3 refund.
     * <p>The payment id is only sent with the ABORT and RECORDING steps.
     *
     * @param stepType      message step
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to refund
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param paymentId     payment id from a previous response
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepRefund(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount, String reference,
                                            String invoiceNumber, String extraData1, String extraData2, String paymentId, String extraData3)
    {
        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));
        // paymentId is only added on ABORT and RECORDING. On other steps any value passed is
        // dropped.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        c3Operation_ = C3Operations.C3_OPERATION_REFUND;

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, amount, reference, null, extraData3,
                                     invoiceNumber, null, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Processes a single step of a C3 debit cashback.
     * <p>The payment id is only sent with the ABORT and RECORDING steps.
     *
     * @param stepType      message step
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to debit
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param paymentId     payment id from a previous response
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepDebitCashback(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                   String reference, String invoiceNumber, String extraData1, String extraData2,
                                                   String paymentId, String extraData3)
    {
        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));
        // paymentId is only added on ABORT and RECORDING. On other steps any value passed is
        // dropped.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        c3Operation_ = C3Operations.C3_OPERATION_DEBIT_CASHBACK;

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, amount, reference, null, extraData3,
                                     invoiceNumber, null, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Shared by account payment and account refund. It uses the operation already stored in
     * c3Operation_, and it checks the arguments against the step before anything is sent.
     */
    protected JC3ApiC3Rspn processC3StepAccountOperation(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                         long cashbackAmount, String reference, String invoiceNumber, String autoType, String extraData1,
                                                         String extraData2, String paymentId, boolean inputManualMethod)
    {
        // Every rejected combination, including an unlisted step, returns this invalid parameter
        // error without calling processC3OperationExt.
        C3AgentErrors agentError = C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER;

        // check the parameters expected by each step
        boolean isErrorParameter = true;
        // The flag starts true, so only the branches below can clear it. Any other step value
        // falls to default and is rejected.
        switch (stepType)
        {
        case C3_MESSAGESTEP_SESSION:
            // no amount and no payment id yet
            if (amount == 0 && cashbackAmount == 0 && paymentId == null)
            {
                isErrorParameter = false;
            }
            break;

        case C3_MESSAGESTEP_PROCESSING:
            // a 12 digit numeric value and an amount, no payment id yet
            if (autoType != null && autoType.length() == 12 && JC3ApiUtils.isN(autoType)
                && (amount != 0 || cashbackAmount != 0) && paymentId == null)
            {
                isErrorParameter = false;
            }
            break;

        case C3_MESSAGESTEP_TRANSACTION:
            // an amount, neither auto type nor payment id
            if ((amount != 0 || cashbackAmount != 0) && autoType == null && paymentId == null)
            {
                isErrorParameter = false;
            }
            break;

        case C3_MESSAGESTEP_ABORT:
        case C3_MESSAGESTEP_RECORDING:
            // the payment id of the sequence
            if (paymentId != null)
            {
                isErrorParameter = false;
            }
            break;

        default:
            break;
        }
        if (isErrorParameter)
        {
            return buildC3RspnInternalError(agentError);
        }

        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));

        // The cashback amount is sent only on PROCESSING and RECORDING, and only when it is
        // non-zero. On RECORDING it is not validated above, so whatever value the caller passes is
        // formatted.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_PROCESSING || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            if (cashbackAmount != 0)
            {
                // The amount is formatted with JC3ApiUtils.formatN12l before it becomes a tag
                // value.
                listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT, JC3ApiUtils.formatN12l(cashbackAmount)));
            }
        }
        // The payment id tag is only added on the steps that required a non-null paymentId above.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        // specify reader type in order to do manual card acquisition when expected
        String reader;
        // Manual acquisition applies only to the SESSION and TRANSACTION steps. The other steps
        // always send the none reader type, even when inputManualMethod is true.
        if ((stepType == C3MessageSteps.C3_MESSAGESTEP_SESSION || stepType == C3MessageSteps.C3_MESSAGESTEP_TRANSACTION) && inputManualMethod)
        {
            reader = C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType();
        }
        else
        {
            reader = C3ReaderTypes.C3_READERTYPE_NONE.getReaderType();
        }

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, reader, terminalId, sessionId, amount, reference, null, null,
                                     invoiceNumber, autoType, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Processes a single step of a C3 account payment.
     *
     * @param stepType          message step
     * @param tenderType        tender type
     * @param terminalId        terminal identifier
     * @param sessionId         session identifier
     * @param amount            amount to debit
     * @param cashbackAmount    cashback amount
     * @param reference         reference of the transaction
     * @param invoiceNumber     invoice number of the transaction
     * @param autoType          12 digit numeric value expected by the PROCESSING step
     * @param extraData1        extra data
     * @param extraData2        extra data
     * @param paymentId         payment id from a previous response
     * @param inputManualMethod true selects the manual reader type on the SESSION and TRANSACTION steps
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepAccountPayment(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                    long cashbackAmount, String reference, String invoiceNumber, String autoType, String extraData1,
                                                    String extraData2, String paymentId, boolean inputManualMethod)
    {
        // This must be set before the shared step method runs, because that method reads
        // c3Operation_ for the operation code.
        c3Operation_ = C3Operations.C3_OPERATION_ACCOUNT_PAYMENT;

        return processC3StepAccountOperation(stepType, tenderType, terminalId, sessionId, amount, cashbackAmount, reference, invoiceNumber, autoType,
                                             extraData1, extraData2, paymentId, inputManualMethod);
    }

    /**
     * Processes a single step of a C3 account refund.
     *
     * @param stepType          message step
     * @param tenderType        tender type
     * @param terminalId        terminal identifier
     * @param sessionId         session identifier
     * @param amount            amount to refund
     * @param cashbackAmount    cashback amount
     * @param reference         reference of the transaction
     * @param invoiceNumber     invoice number of the transaction
     * @param autoType          12 digit numeric value expected by the PROCESSING step
     * @param extraData1        extra data
     * @param extraData2        extra data
     * @param paymentId         payment id from a previous response
     * @param inputManualMethod true selects the manual reader type on the SESSION and TRANSACTION steps
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepAccountRefund(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                   long cashbackAmount, String reference, String invoiceNumber, String autoType, String extraData1,
                                                   String extraData2, String paymentId, boolean inputManualMethod)
    {
        // This must be set before delegating, because processC3StepAccountOperation sends whatever
        // c3Operation_ holds.
        c3Operation_ = C3Operations.C3_OPERATION_ACCOUNT_REFUND;

        return processC3StepAccountOperation(stepType, tenderType, terminalId, sessionId, amount, cashbackAmount, reference, invoiceNumber, autoType,
                                             extraData1, extraData2, paymentId, inputManualMethod);
    }

    // C3 other operations

    /**
     * Processes a C3 ticket reprint.
     *
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3TicketReprint(String tenderType, String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // no amount
        c3Operation_ = C3Operations.C3_OPERATION_TICKET_REPRINT;
        // -1L is passed as the amount, because a reprint carries no amount. All other optional
        // fields are null.
        return processC3Operation(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, -1L, null, null, null, null, null,
                                  null, null, null, null, null, null, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // A null tender type is passed through unchanged, since the reprint does no one-character
        // check.
        return processC3TicketReprint(null, terminalId, sessionId, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId, String extraData1, String extraData2)
    {
        // The session id is null.
        return processC3TicketReprint(terminalId, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId, String sessionId)
    {
        // Both extra data fields are null.
        return processC3TicketReprint(terminalId, sessionId, null, null);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId)
    {
        // Only the terminal id is supplied.
        return processC3TicketReprint(terminalId, null, null, null);
    }

    /**
     * Processes a C3 ticket reprint by card.
     *
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3TicketReprintByCard(String tenderType, String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // the auto type comes from the operation, no amount
        c3Operation_ = C3Operations.C3_OPERATION_TICKET_REPRINT_BYCARD;
        String autoType = c3Operation_.getAutoType();
        // The auto type is taken from the operation definition, so callers cannot supply one. The
        // amount is -1L, as for the plain reprint.
        return processC3Operation(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, -1L, null, autoType, null, null, null,
                                  null, null, null, null, null, null, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // A null tender type is passed through unchanged.
        return processC3TicketReprintByCard(null, terminalId, sessionId, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId, String extraData1, String extraData2)
    {
        // The session id is null.
        return processC3TicketReprintByCard(terminalId, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId, String sessionId)
    {
        // Both extra data fields are null.
        return processC3TicketReprintByCard(terminalId, sessionId, null, null);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId)
    {
        // Only the terminal id is supplied.
        return processC3TicketReprintByCard(terminalId, null, null, null);
    }


    /**
     * Processes a C3 get last transaction request.
     *
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to look for
     * @param reference     reference of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3GetLastTransaction(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                    String extraData1, String extraData2)
    {
        c3Operation_ = C3Operations.C3_OPERATION_GET_LAST_TRANSACTION;
        // The auto type comes from the operation definition. Unlike a reprint, the caller's amount
        // and reference are sent.
        String autoType = c3Operation_.getAutoType();

        return processC3Operation(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, amount, reference, autoType, null, null,
                                  null, null, null, null, null, null, null, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, String sessionId, long amount, String reference, String extraData1,
                                                    String extraData2)
    {
        // A null tender type is passed through unchanged.
        return processC3GetLastTransaction(null, terminalId, sessionId, amount, reference, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, long amount, String reference, String extraData1, String extraData2)
    {
        // The session id is null.
        return processC3GetLastTransaction(terminalId, null, amount, reference, extraData1, extraData2);
    }
}
