package com.alnolix.fr.jc3api;

// Builds C3 pre-authorisation, unattended, card acquisition, debit, refund, cancellation and deposit
// requests and sends them through processC3Operation.
public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite
{
  protected boolean customerPresent_;
  protected boolean cancellationLast_;
  protected boolean cancellationRefund_;
  protected JC3ApiConstants.C3Operations c3Operation_;
  
  // The manual pre-authorisation requests are sent with the customer marked absent; the previous flag is restored afterwards.
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry, String origin, String validationCode)
  {
    // The customer flag is saved before the request so it can be put back afterwards.
    boolean previousCustomerPresent = customerPresent_;
    // The flag must be cleared before processC3Operation runs, so the request goes out with the
    // customer marked absent.
    setCustomerPresent(false);
    // c3Operation_ keeps the most recent operation. Every request method overwrites it before
    // sending.
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_PRE_AUTHORISATION_UPDATE;
    String typeFacture = c3Operation_.getTypeFacture();
    JC3ApiC3Rspn jc3apiRspn = processC3Operation(c3Operation_.getOperation(), tenderType, JC3ApiConstants.C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), siteId, terminalId, amount, reference, null, null, token, panEndingDigits, typeFacture, vipCounter, vipCode, vipMask, null, null, shippingCountry, origin, validationCode);
    // The flag is restored only when processC3Operation returns normally. If it throws,
    // customerPresent_ stays false.
    setCustomerPresent(previousCustomerPresent);
    return jc3apiRspn;
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry, String origin)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, terminalId, amount, reference, token, panEndingDigits, vipCounter, vipCode, vipMask, null, shippingCountry, origin);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, terminalId, amount, reference, null, token, panEndingDigits, vipCounter, vipCode, vipMask, shippingCountry);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, null, amount, reference, token, panEndingDigits, vipCounter, vipCode, vipMask, shippingCountry);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, terminalId, amount, reference, token, panEndingDigits, vipCounter, vipCode, null, null);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, null, amount, reference, token, panEndingDigits, vipCounter, vipCode, null, null);
  }
  
  /**
   * Uses the same save, clear and restore of the customer flag as the pre-authorisation update,
   * with manual reader type. No reference amount is sent.
   */
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String origin)
  {
    boolean previousCustomerPresent = customerPresent_;
    setCustomerPresent(false);
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_PRE_AUTHORISATION_QUERY;
    String typeFacture = c3Operation_.getTypeFacture();
    // The amount is passed as -1 because a query carries no amount.
    JC3ApiC3Rspn jc3apiRspn = processC3Operation(c3Operation_.getOperation(), tenderType, JC3ApiConstants.C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), siteId, terminalId, -1L, null, null, null, reference, null, typeFacture, token, panEndingDigits, vipCounter, null, null, vipCode, vipMask, origin);
    setCustomerPresent(previousCustomerPresent);
    return jc3apiRspn;
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter, String vipMask, String origin)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, terminalId, reference, token, panEndingDigits, vipCounter, null, vipMask, origin);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter, String origin)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, terminalId, null, reference, token, panEndingDigits, vipCounter, origin);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, null, terminalId, reference, token, panEndingDigits, vipCounter);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, terminalId, reference, token, panEndingDigits, null, null);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, null, terminalId, reference, token, null, null);
  }
  
  /**
   * The unattended authorisation leaves the reader type null and does not touch the customer flag.
   */
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String vipCounter, String vipCode, String vipMask)
  {
    // The invoice type is read from the chosen operation, so it must be set before getTypeFacture
    // is called.
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_UNATTENDED_AUTHORISATION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, token, null, typeFacture, null, null, null, null, null, vipCounter, vipCode, vipMask);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(tenderType, siteId, terminalId, amount, reference, token, null, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, String terminalId, long amount, String reference, String token, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(null, siteId, terminalId, amount, reference, token, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, String terminalId, long amount, String reference, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(siteId, terminalId, amount, reference, null, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, long amount, String reference, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(siteId, null, amount, reference, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, String terminalId, long amount, String reference)
  {
    return processC3DebitUnattendedAuthorisation(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, long amount, String reference)
  {
    return processC3DebitUnattendedAuthorisation(siteId, null, amount, reference);
  }
  
  /**
   * The unattended completion, like the authorisation, sends a null reader type and the
   * operation's invoice type.
   */
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String origin)
  {
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_UNATTENDED_COMPLETION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, vipCounter, typeFacture, null, null, null, null, null, vipCode, vipMask, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, terminalId, amount, reference, panEndingDigits, vipCounter, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String vipCounter, String vipCode, String origin)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, terminalId, amount, reference, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, long amount, String reference, String vipCounter, String vipCode, String origin)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, null, amount, reference, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String vipCounter)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, terminalId, amount, reference, vipCounter, null, null);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, long amount, String reference, String vipCounter)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, null, amount, reference, vipCounter);
  }
  
  // A one-character tender type prefixes the operation code; otherwise the undefined tender type is used.
  public JC3ApiC3Rspn processC3CardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    // The operation sent is card acquisition before debit, while the debit code is only carried
    // inside the tender type. No invoice type is sent.
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisition(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisition(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisition(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisition(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisition(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, long amount, String reference)
  {
    return processC3CardAcquisition(siteId, null, amount, reference);
  }
  
  /**
   * This follows the same tender-type rule as card acquisition, but the suffix is the deferred
   * debit authorisation code. The acquisition operation also supplies an invoice type.
   */
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT_DEFERRED_AUTHORISATION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, typeFacture, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, null, amount, reference);
  }
  
  /**
   * This follows the same tender-type rule, with the refund operation code as the suffix. No
   * invoice type is sent.
   */
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_REFUND.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_REFUND;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, null, amount, reference);
  }
  
  /**
   * The cancellation kind comes from the instance flags, not from arguments. cancellationRefund_
   * wins over cancellationLast_, and when neither is set, void-any is used. Both flags must be set
   * before this call.
   */
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation;
    if (cancellationRefund_)
    {
      c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_REFUND;
      operation = JC3ApiConstants.C3Operations.C3_OPERATION_VOID_REFUND.getOperation();
    }
    else if (cancellationLast_)
    {
      c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_LAST;
      operation = JC3ApiConstants.C3Operations.C3_OPERATION_VOID_LAST.getOperation();
    }
    else
    {
      c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_ANY;
      operation = JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY.getOperation();
    }
    // The suffix is the void operation chosen above, so this line must stay after the branch.
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, null, amount, reference);
  }
  
  /**
   * Abort sends the operation's own tender type, no amount (-1) and no other fields.
   */
  public JC3ApiC3Rspn processC3AbortAfterCardAcquisition(String siteId, String terminalId)
  {
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_ABORT_AFTER_CARD_ACQUISITION;
    return processC3Operation(c3Operation_.getOperation(), c3Operation_.getTenderType(), null, siteId, terminalId, -1L, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
  }
  
  /**
   * This completes a debit after acquisition, with the debit code appended to a one-character
   * tender type, or to the undefined type otherwise.
   */
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_AFTER_CARD_ACQUISITION;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, String terminalId, long amount, String reference)
  {
    return processC3DebitAfterCardAcquisition(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, long amount, String reference)
  {
    return processC3DebitAfterCardAcquisition(siteId, null, amount, reference);
  }
  
  /**
   * This is a deposit debit after acquisition. The suffix is the deposit code, and the invoice
   * type comes from the deposit-after-acquisition operation.
   */
  public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEPOSIT.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEPOSIT_AFTER_CARD_ACQUISITION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, typeFacture, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3DepositDebitAfterCardAcquisition(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
}
