/*
 * Runs a QR-code payment against a remote server in three round trips: an OpenTransactionAndTRM
 * request, an Authorization request and a Completion request, driven in that order by execute.
 * openTransaction builds the first request from the session and amount and stores the response on
 * the shared transaction object. analyseOpenTransactionResponse then reads rejection flags from
 * that object's TVR field set and unpacks the QR code, label and image for the UI callback.
 * authorize and getOutcome reuse the transactionDataList from the latest stored response as the
 * body of their own request and rewrite its appTags. Steps return 1 to go on, 0 for a refusal and
 * -1 for an error, and error paths set errorState to 1 on the shared transaction.
 */
package com.sylavex;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * A TransactionFlow for scanned QR payments: there is no card to read, so the card-related hooks
 * are empty and all work happens in execute.
 */
public final class QrCodeTransaction extends TransactionFlow {
    /**
     * Hands the UI callback, transaction, terminal and web client to TransactionFlow, whose state
     * (transaction, session, link, uiCallback) the methods below read and update.
     */
    public QrCodeTransaction(UICallback uiCallback, EmvTransaction context, Terminal terminal, NepWebClient link, ReaderSession listener) {
        super(uiCallback, context, terminal, link, null);
        SylavexLogger.sylavexLogger.info(" TransactionQRCode()");
    }
    /**
     * With no card involved, both info strings are empty and prepare has nothing to set up.
     */
    @Override
    public final String getCardInfo(){return "";}
    @Override
    public final String getSecondaryInfo(){return "";}
    @Override
    public final void prepare(){}
    /**
     * Builds and sends the OpenTransactionAndTRM request, which holds one TransactionData with the
     * TVR tag, the store context, a single scanned "QRCode" mean of payment, the amount and
     * optional user credentials. Returns 1 so execute goes on to authorize, 0 when the server
     * answer is refused, and -1 on no answer or any exception. For refunds it returns whatever
     * reversalRefundConfirmation returns.
     */
    private int openTransaction() {
        try {
            SylavexLogger.sylavexLogger.info("TransactionQRCode openTransactionAndTRM()");
            SylavexLogger.sylavexLogger.info("buildOpenAndTRMRequest() start");
            XPDERequest wsOpenRequest = new XPDERequest();
            wsOpenRequest.messageHeader = XpdeRequestBuilder.buildMessageHeader(this.transaction, "OpenTransactionAndTRM");
            wsOpenRequest.requestBody = new RequestBody();
            List<TransactionData> transactionDataList = new ArrayList<>();
            wsOpenRequest.requestBody.transactionDataList = transactionDataList;
            TransactionData transactionData = new TransactionData();
            transactionDataList.add(transactionData);
            // The current TVR goes into appTags as hex under the same tag that authorize and
            // getOutcome write, so the server sees the terminal's state at each step.
            TagList appTags = new TagList();
            appTags.appendHex(14672642, this.transaction.getTvr().toString());
            transactionData.appTags = appTags.toString();
            Context context = new Context();
            context.merchantIdentifier = this.transaction.session.getMerchantIdentifier();
            context.storeIdentifier = this.transaction.session.getStoreIdentifier();
            context.posNumber = this.transaction.session.getPosNumber();
            transactionData.context = context;
            Customer customer = new Customer();
            transactionData.customer = customer;
            List<MeanOfPayment> meanOfPaymentList = new ArrayList<>();
            customer.meanOfPaymentList = meanOfPaymentList;
            MeanOfPayment meanOfPayment = new MeanOfPayment();
            meanOfPaymentList.add(meanOfPayment);
            meanOfPayment.type = "QRCode";
            meanOfPayment.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED.toString();
            AmountData amountData = new AmountData();
            // BigDecimal.valueOf keeps amount and currencyFraction as they are; no scaling by the
            // fraction happens here, because the fraction is sent as its own field next to the
            // amount.
            amountData.amount = BigDecimal.valueOf(this.transaction.amount);
            amountData.currencyFraction = BigDecimal.valueOf(this.transaction.currencyFraction);
            amountData.currencyAlpha = this.transaction.currencyAlpha;
            transactionData.transactionAmount = amountData;
            String userId = this.transaction.session.getUserName();
            // User data is attached only for a non-empty user name; otherwise transactionData.user
            // stays unset and no token is sent.
            if (userId != null && !userId.isEmpty()) {
                User user = new User();
                user.uid = this.transaction.session.getUserName();
                user.token = this.transaction.session.getUserToken();
                transactionData.user = user;
            }
            // Merchant transaction identifiers are added last, after the rest of the
            // TransactionData is filled.
            XpdeRequestFactory.addMerchantTransactionIds(this.transaction, transactionData);
            XPDEResponse wsOpenResponse = callWebMethod2(wsOpenRequest);
            // A null reply counts as no server answer. This flow has no offline path, so extended
            // result code 112 is recorded and -1 ends the whole flow in execute.
            if (wsOpenResponse == null) {
                SylavexLogger.sylavexLogger.severe("openTransactionAndTRM() offline is not allowed");
                this.transaction.getExtendedResultCodes().add(Integer.valueOf(112));
                return -1;
            }

            // One call answers both the open and the risk-management step, so the same response is
            // stored under both roles; authorize looks at the risk-management response first and
            // the open response second.
            this.transaction.setOpenTransactionResponse(wsOpenResponse);
            this.transaction.setTerminalRiskManagementResponse(wsOpenResponse);

            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) SylavexLogger.sylavexLogger.info("openTransactionAndTRM()  Server transaction global status: " + this.transaction.globalResult);
            int analysisCode = analyseOpenTransactionResponse();
            // Any result other than 1 marks the transaction inactive with errorState 1. A refusal
            // (0) still lets execute run getOutcome, which then sends the completion flag for a
            // failed outcome.
            if (analysisCode != 1) {
                SylavexLogger.sylavexLogger.info("TransactionQRCode openTransactionAndTRM() refused");
                this.transaction.transactionActive = false;
                this.transaction.errorState = 1;
                return analysisCode;
            }
            // For a refund, execute calls authorize only if reversalRefundConfirmation returns a
            // positive value.
            if (this.transaction.bankCode == BankCode.REFUND) {
                return reversalRefundConfirmation();
            }
            SylavexLogger.sylavexLogger.info("TransactionQRCode openTransactionAndTRM() OK");
            return 1;
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe("openTransactionAndTRM() " + e);
            this.transaction.transactionActive = false;
            this.transaction.errorState = 1;
            return -1;
        }
    }
    /**
     * Checks the TVR rejection flags in a fixed priority, then requires a SUCCESS global result
     * and QR tag data. Returns 1 only after a QR display request has been posted to the UI, 0 for
     * any refusal or missing data, and -1 when the TVR is missing or the tag data cannot be
     * parsed.
     */
    private int analyseOpenTransactionResponse() {
        byte[] imageBytes = null;
        String nepQrLabel = null;
        String nepQrCode = null;
        if (this.transaction == null) {
            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() ...");
            CardholderDialog.postMessageWithDelaySmart(this.uiCallback, CardholderMessage.PROCESSING_ERROR.getText(this.transaction.languageDefault), 2000, MessageCode.UNKNOWN);
            return -1;
        }
        FieldSet extendedTvr = this.transaction.getTvr();
        if (extendedTvr == null) {
            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): no extendedTVR");
            CardholderDialog.postMessageWithDelaySmart(this.uiCallback, CardholderMessage.PROCESSING_ERROR.getText(this.transaction.languageDefault), 2000, MessageCode.UNKNOWN);
            return -1;
        }
        // Only the first matching flag in this chain is handled. For example, with both
        // AMOUNT_TOO_HIGH and UNKNOWN_CURRENCY set, only the amount case is logged and 0 is
        // returned, with no currency question shown.
        if (extendedTvr.isFieldSet(RejectionCode.TRANSACTION_NOT_ALLOWED)) {
            SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_ALLOWED");
            // The transaction-type question uses a 1000 ms timeout, while the currency, test-card
            // and card-status questions below use 30000 ms.
            UIRequest uiRequest = new UIRequest(ActionType.QUESTION, CardholderMessage.CASHIER_TRS_TYPE_DENIED.getText(this.transaction.languageDefault), 1000L, false, CardholderDialog.validateLabels(this.transaction.languageDefault), MessageCode.TRANSACTION_TYPE_DECLINED);
            this.uiCallback.postUIRequest(uiRequest);
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.AMOUNT_TOO_HIGH)) {
            SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_HIGH");
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.AMOUNT_TOO_LOW)) {
            SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_LOW");
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.UNKNOWN_CURRENCY)) {
            SylavexLogger.sylavexLogger.info("analyseOpenTransactionAndTRMResponse(): UNKNOWN_CURRENCY 1658");
            UIRequest uiRequest = new UIRequest(ActionType.QUESTION, CardholderMessage.CURRENCY_DENIED.getText(this.transaction.languageDefault), 30000L, false, CardholderDialog.validateLabels(this.transaction.languageDefault), MessageCode.CURRENCY_DECLINED);
            this.uiCallback.postUIRequest(uiRequest);
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.TRANSACTION_NOT_FOUND)) {
            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_FOUND");
            // Extended result codes record why a lookup-based request failed: 27 when the
            // transaction was not found and 28 when it was already voided.
            this.transaction.addExtendedResultCode(27);
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.ALREADY_VOIDED)) {
            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): ALREADY_VOIDED");
            this.transaction.addExtendedResultCode(28);
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.TEST_CARD)) {
            SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): Test card");
            this.uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, ResultStatus.TEST.getMessage(this.transaction.languageDefault), 30000L, false, CardholderDialog.validateLabels(this.transaction.languageDefault), MessageCode.TEST_CARD));
        }

        // This second chain is checked separately from the first, so it is reached only when none
        // of the returning flags above were set.
        if (extendedTvr.isFieldSet(RejectionCode.BIN_FORBIDDEN) || extendedTvr.isFieldSet(RejectionCode.CARD_FORBIDDEN)) {
            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_FORBIDDEN or CARD_FORBIDDEN");
            CardholderDialog.askQuestion(this.uiCallback, ResultStatus.FORBIDDEN.getMessage(this.transaction.languageDefault), this.transaction.languageDefault, 30000, MessageCode.FORBIDDEN_CARD);
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.BIN_REFUSED) || extendedTvr.isFieldSet(RejectionCode.CARD_REFUSED)) {
            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_REFUSED or CARD_REFUSED");
            CardholderDialog.askQuestion(this.uiCallback, ResultStatus.DENIED.getMessage(this.transaction.languageDefault), this.transaction.languageDefault, 30000, MessageCode.REFUSED_CARD);
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.DUPLICATE_TRS)) {
            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() DUPLICATE_TRS");
            CardholderDialog.askQuestion(this.uiCallback, ResultStatus.ALREADY_USED.getMessage(this.transaction.languageDefault), this.transaction.languageDefault, 30000, MessageCode.DUPLICATE_TRANSACTION);
            return 0;
        } else {
            // contentEquals compares against the SUCCESS string value; a null globalResult is
            // treated the same as a server refusal.
            if (this.transaction.globalResult != null && this.transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)) {

                TagEntry tlv;
                if (this.transaction.qrCodeData != null && !this.transaction.qrCodeData.isEmpty()) {
                    try {
                        // qrCodeData is parsed as a tag list. Tags not matched below are ignored,
                        // and if a tag repeats, its last value wins.
                        for (Iterator<TagEntry> it = new TagList(this.transaction.qrCodeData).iterator(); it.hasNext(); ) {
                            tlv = it.next();
                            switch (tlv.tag) {
                                case -538738332:
                                    // The code text is decoded as UTF-8, while the label uses the
                                    // platform default charset of new String(byte[]).
                                    nepQrCode = new String(tlv.value, "UTF-8");
                                    break;
                                case -538738309:
                                    nepQrLabel = new String(tlv.value);
                                    break;
                                case -538738308:
                                    imageBytes = tlv.value;
                                    break;
                            }
                        }
                        // A reply with only the code string, and neither label nor image, yields 0
                        // and no display request.
                        if (imageBytes == null && nepQrLabel == null) {
                            SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() No image and QR Code");
                            return 0;
                        }

                        // The code text travels as the message body, with an optional base64 image
                        // and a one-element label list. nepQrCode stays null if its tag was
                        // absent.
                        UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, nepQrCode, MessageCode.CODE_DISPLAY_REQUIRED);
                        if (imageBytes != null) {
                            uiRequest.setImageBase64(ByteUtils.toBase64(imageBytes));
                        }
                        if (nepQrLabel != null) {
                            uiRequest.setLabelList(new String[]{nepQrLabel});
                        }
                        this.uiCallback.postUIRequest(uiRequest);
                    } catch (Exception e) {
                        SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() " + e);
                        this.transaction.errorState = 1;
                        return -1;
                    }

                } else {
                    SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() No QR Code");
                    return 0;
                }
            } else {
                SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): Server refused");
                return 0;
            }
        }
        SylavexLogger.sylavexLogger.info("analyseOpenTransactionAndTRMResponse() OK");
        return 1;
    }

    /**
     * Sends the Authorization request while the transaction is active, the session is not active,
     * errorState is -1 and fewer than 120000 ms (two minutes) have passed since entry. Returns -1
     * on no answer or an exception, and 1 otherwise, even after a refusal; the refusal is recorded
     * in errorState.
     */
    private int authorize() {
        try {
            SylavexLogger.sylavexLogger.info("authorization()");
            long startTime = System.currentTimeMillis();
            boolean isFirstLoop = true;
            // errorState 0, meaning the open step was accepted, is moved to -1 (outcome unknown)
            // so the loop condition can hold. Any other value, such as 1 after a refusal, skips
            // the loop and the method returns 1 at once.
            if (this.transaction.errorState == 0) {
                SylavexLogger.sylavexLogger.info("authorization() accepted to unknown");
                this.transaction.errorState = -1;
            }

            // Every path through the loop body either returns or leaves errorState at 1, so after
            // one server exchange the condition fails and the loop ends.
            while (this.transaction.transactionActive && !this.session.isActive() && this.transaction.errorState == -1 && !ByteUtils.hasExpired(startTime, 120000)) {
                if (!isFirstLoop) {
                    ByteUtils.sleep(1000);
                    if (this.session.isActive()) {
                        break;
                    }
                }
                isFirstLoop = false;


                SylavexLogger.sylavexLogger.info("authorization() needed");

                XPDERequest wsAuthorizationRequest = null;
                // A request is built only with an open link connection. Otherwise
                // wsAuthorizationRequest stays null and is handed to callWebMethod2 as is.
                if (this.link.connection != null && this.transaction != null) {
                    XPDERequest authorizationRequest = new XPDERequest();
                    this.transaction.openTransactionRequest = authorizationRequest;
                    authorizationRequest.messageHeader = XpdeRequestBuilder.buildMessageHeader(this.transaction, "Authorization");
                    RequestBody body = new RequestBody();
                    authorizationRequest.requestBody = body;
                    // The body reuses the transactionDataList object from the risk-management
                    // response, or from the open response when there is none. Because the list is
                    // shared, clearing parameter files and replacing appTags below also changes
                    // that stored response's data.
                    if (this.transaction.terminalRiskResponse != null) {
                        ResponseBody responseBody = this.transaction.terminalRiskResponse.responseBody;
                        if (responseBody != null && responseBody.transactionDataList != null) {
                            body.transactionDataList = responseBody.transactionDataList;
                        }
                    } else if (this.transaction.openTransactionResponse != null) {
                        ResponseBody responseBody = this.transaction.openTransactionResponse.responseBody;
                        if (responseBody != null && responseBody.transactionDataList != null) {
                            body.transactionDataList = responseBody.transactionDataList;
                        }
                    }
                    List<TransactionData> transactionDataList = body.transactionDataList;
                    TransactionData transactionData;
                    if (transactionDataList != null && !transactionDataList.isEmpty()) {
                        transactionData = transactionDataList.get(0);
                    } else {
                        transactionData = null;
                    }
                    if (transactionData != null) {
                        Customer customer = transactionData.customer;
                        if (customer != null) {
                            List<MeanOfPayment> meanOfPaymentList = customer.meanOfPaymentList;
                            // The request counts as built only when the first TransactionData has
                            // a customer with at least one mean of payment.
                            if (meanOfPaymentList != null && !meanOfPaymentList.isEmpty()) {
                                List<ParameterFile> parameterFileList = transactionData.parameterFileList;
                                // Parameter files from the server reply are cleared so that the
                                // request does not carry them back.
                                if (parameterFileList != null) {
                                    parameterFileList.clear();
                                }
                                TagList appTags = new TagList();
                                appTags.appendHex(14672642, this.transaction.getTvr().toString());
                                transactionData.appTags = appTags.toString();
                                // serviceCode is added as raw text after the serialized TVR tag.
                                if (this.transaction.serviceCode != null) {
                                    transactionData.appTags = transactionData.appTags + this.transaction.serviceCode;
                                }
                                wsAuthorizationRequest = authorizationRequest;
                            }
                        }
                    }
                }

                XPDEResponse wsAuthorizationResponse = callWebMethod2(wsAuthorizationRequest);
                if (wsAuthorizationResponse == null) {
                    SylavexLogger.sylavexLogger.severe("authorization() failed and offline is not allowed");
                    this.transaction.getExtendedResultCodes().add(Integer.valueOf(112));
                    this.transaction.errorState = 1;
                    return -1;
                }

                // The outcome is preset to ERROR with errorState 1 before the reply is stored.
                // analyseAuthorizationResponse returns 1 only if globalResult equals SUCCESS once
                // setAuthorizationResponse has run.
                this.transaction.globalResult = ResultEnumeration.ERROR.value;
                this.transaction.errorState = 1;


                this.transaction.setAuthorizationResponse(wsAuthorizationResponse);
                if (analyseAuthorizationResponse() == 1) {
                    SylavexLogger.sylavexLogger.info("authorization() ok");
                } else {
                    SylavexLogger.sylavexLogger.info("authorization() refused");
                    this.transaction.errorState = 1;
                }
            }

            SylavexLogger.sylavexLogger.info("authorization() step finished");
            return 1;
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe("authorization() " + e);
            this.transaction.errorState = 1;
            return -1;
        }
    }

    /**
     * Shows any acquirer texts first, then checks the authorization rejection flags in priority
     * order. The first flag found returns 0; with no flag set, it returns 1 only when globalResult
     * is SUCCESS. It returns -1 without a transaction or a TVR.
     */
    private int analyseAuthorizationResponse() {
        if (this.transaction == null) {
            SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no context");
            return -1;
        }
        FieldSet extendedTvr = this.transaction.getTvr();
        if (extendedTvr == null) {
            SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no extendedTVR");
            CardholderDialog.postMessageWithDelaySmart(this.uiCallback, CardholderMessage.PROCESSING_ERROR.getText(this.transaction.languageDefault), 2000, MessageCode.UNKNOWN);
            return -1;
        }
        String merchantMessage = this.transaction.authorizationFirstText;
        // The merchant text is posted with a delay and the cardholder text with a message code,
        // each only when non-empty and each with a 1000 ms value.
        if (merchantMessage != null && !merchantMessage.isEmpty()) {
            SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayMerchantMessage: " + merchantMessage);
            CardholderDialog.postMessageWithDelaySmart(this.uiCallback, merchantMessage, 1000, MessageCode.ACQUIRER_CUSTOM_MESSAGE);
        }
        String cardholderMessage = this.transaction.authorizationSecondText;
        if (cardholderMessage != null && !cardholderMessage.isEmpty()) {
            SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayCardHolderMessage: " + cardholderMessage);
            CardholderDialog.postMessageWithCode(this.uiCallback, cardholderMessage, 1000, MessageCode.ACQUIRER_CUSTOM_MESSAGE);
        }

        // Refused and forbidden results ask the cardholder to acknowledge for up to 30000 ms
        // before returning 0.
        if (extendedTvr.isFieldSet(RejectionCode.AUTHORIZATION_REFUSED)) {
            SylavexLogger.sylavexLogger.warning("analyseAuthorizationResponse(): AUTHORIZATION_REFUSED");
            CardholderDialog.askQuestion(this.uiCallback, ResultStatus.DENIED.getMessage(this.transaction.languageDefault), this.transaction.languageDefault, 30000, MessageCode.REFUSED_CARD);
            int i = AuthResultCode.REFUSED;
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.AUTHORIZATION_FORBIDDEN)) {
            SylavexLogger.sylavexLogger.warning("analyseAuthorizationResponse(): AUTHORIZATION_FORBIDDEN");
            CardholderDialog.askQuestion(this.uiCallback, ResultStatus.FORBIDDEN.getMessage(this.transaction.languageDefault), this.transaction.languageDefault, 30000, MessageCode.FORBIDDEN_CARD);
            int i2 = AuthResultCode.FORBIDDEN;
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) {
            SylavexLogger.sylavexLogger.warning("analyseAuthorizationResponse(): AUTHORIZATION_INCIDENT");
            // The incident message is posted with a zero timeout, and the thread then blocks for
            // 2000 ms before returning 0.
            this.uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, CardholderMessage.CASHIER_AUTHOR_FAILED.getText(this.transaction.languageDefault), 0L, false, null, MessageCode.AUTOR_ERROR));
            ByteUtils.sleep(2000);
            int i3 = AuthResultCode.INCIDENT;
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.PARTIAL_AUTHORIZATION)) {
            // A partial authorization is not accepted here; it returns 0 like a refusal.
            SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): PARTIAL_AUTHORIZATION not handled ");
            int i4 = AuthResultCode.PARTIAL;
            return 0;
        } else if (extendedTvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
            SylavexLogger.sylavexLogger.warning("analyseAuthorizationResponse(): AUTHORIZATION_REFERRAL");
            int i5 = AuthResultCode.REFERRAL;
            return 0;
        } else if (this.transaction.globalResult == null || !this.transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)) {
            SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): Server refused");
            return 0;
        } else {
            SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): OK");
            return 1;
        }
    }

    @Override
    public final int execute() {
        int result;
        if (getMode() != 1) {
            this.transaction.globalResult = ResultEnumeration.ERROR.value;
            this.transaction.errorState = 1;
            return -1;
        }
        // The wait message is shown with no delay before the first server call, since the open
        // request blocks until the server answers.
        CardholderDialog.postResultWithDelay(this.uiCallback, "PATIENTEZ", CardholderMessage.PLEASE_WAIT, this.transaction.languageCode, 0);
        result = openTransaction();
        if (result < 0) {
            this.transaction.globalResult = ResultEnumeration.ERROR.value;
            this.transaction.errorState = 1;
            return result;
        }
        if (result > 0) {
            result = authorize();
            if (result < 0) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
                    SylavexLogger.sylavexLogger.severe(" startFlow() AUTHORIZATION FAILED or ABORTED");
                this.transaction.globalResult = ResultEnumeration.ERROR.value;
                this.transaction.errorState = 1;
                return result;
            }
        }
        // Completion runs after both accepted and refused open or authorization results; only a
        // negative earlier result skips it.
        result = getOutcome();
        if (result < 0) {
            this.transaction.globalResult = ResultEnumeration.ERROR.value;
            this.transaction.errorState = 1;
            return result;
        }
        return 1;
    }

    @Override
    public final int getMode() {
        SylavexLogger.sylavexLogger.info("TransactionQRCode initTransaction()");
        return 1;
    }
    @Override
    public final int getOutcome() {
        try {
            SylavexLogger.sylavexLogger.info("completion()");
            CardholderDialog.postResultWithDelay(this.uiCallback, "PATIENTEZ", CardholderMessage.PLEASE_WAIT, this.transaction.languageCode, 0);
            XPDERequest wsCompletionRequest = null;
            if (this.link.connection != null && this.transaction != null) {
                XPDERequest completionRequest = new XPDERequest();
                this.transaction.terminalRiskRequest = completionRequest;
                completionRequest.messageHeader = XpdeRequestBuilder.buildMessageHeader(this.transaction, "Completion");
                RequestBody body = new RequestBody();
                completionRequest.requestBody = body;
                if (this.transaction.authorizationResponse != null) {
                    ResponseBody responseBody = this.transaction.authorizationResponse.responseBody;
                    if (responseBody != null && responseBody.transactionDataList != null) {
                        // As in authorize, the stored response's transactionDataList is reused by
                        // reference, so edits to it below also change that stored reply.
                        body.transactionDataList = responseBody.transactionDataList;
                    }
                } else if (this.transaction.terminalRiskResponse != null) {
                    ResponseBody responseBody = this.transaction.terminalRiskResponse.responseBody;
                    if (responseBody != null && responseBody.transactionDataList != null) {
                        body.transactionDataList = responseBody.transactionDataList;
                    }
                } else if (this.transaction.openTransactionResponse != null) {
                    ResponseBody responseBody = this.transaction.openTransactionResponse.responseBody;
                    if (responseBody != null && responseBody.transactionDataList != null) {
                        body.transactionDataList = responseBody.transactionDataList;
                    }
                }
                List<TransactionData> transactionDataList = body.transactionDataList;
                TransactionData transactionData;
                if (transactionDataList != null && !transactionDataList.isEmpty()) {
                    transactionData = transactionDataList.get(0);
                } else {
                    transactionData = null;
                }
                if (transactionData != null) {
                    Customer customer = transactionData.customer;
                    if (customer != null) {
                        List<MeanOfPayment> meanOfPaymentList = customer.meanOfPaymentList;
                        if (meanOfPaymentList != null && !meanOfPaymentList.isEmpty()) {
                            List<ParameterFile> parameterFileList = transactionData.parameterFileList;
                            if (parameterFileList != null) {
                                parameterFileList.clear();
                            }
                            TagList appTags = new TagList();
                            appTags.appendHex(14672642, this.transaction.getTvr().toString());
                            // The outcome flag is "01" only when errorState is exactly 0; -1, 1 or
                            // any other value sends "02".
                            appTags.appendHex(14672409, this.transaction.errorState == 0 ? "01" : "02");
                            // receipt settings sent as a nested tag
                            TagList receiptTags = new TagList();
                            // Receipt settings go in their own tag list: output format, line
                            // ending, a fixed numeric value and the set of receipt copies.
                            receiptTags.appendString(14672750, XpdeRequestFactory.outputFormat.toString());
                            receiptTags.appendString(14672751, LineEnding.LF.toString());
                            receiptTags.appendLong(14672496, 24L);
                            // The receipt copies are a 64-bit mask with one bit set for each copy
                            // type (customer, handwritten customer and merchant), sent as a long
                            // value.
                            BitFlags64 receiptCopies = new BitFlags64().setBit(ReceiptType.CUSTOMER.code);
                            receiptCopies.setBit(ReceiptType.CUSTOMER_HANDWRITTEN.code);
                            receiptCopies.setBit(ReceiptType.MERCHANT.code);
                            receiptTags.appendLong(14672497, receiptCopies.bits);
                            receiptTags.appendBoolean(14672242, Boolean.valueOf(false));
                            // The receipt tag list is nested as a single entry inside appTags.
                            appTags.appendNested(16769901, receiptTags);
                            // Post-authorization data is added only when present and non-empty.
                            if (this.transaction.postAuthorizationData != null && !this.transaction.postAuthorizationData.isEmpty()) {
                                appTags.appendString(-538738381, this.transaction.postAuthorizationData);
                            }
                            transactionData.appTags = appTags.toString();
                            // additionalData, merchantCode and transactionCode are added as raw
                            // text after the serialized tags, in that order, each skipped when
                            // null.
                            if (this.transaction.additionalData != null) {
                                transactionData.appTags = transactionData.appTags + this.transaction.additionalData;
                            }
                            if (this.transaction.merchantCode != null) {
                                transactionData.appTags = transactionData.appTags + this.transaction.merchantCode;
                            }
                            if (this.transaction.transactionCode != null) {
                                transactionData.appTags = transactionData.appTags + this.transaction.transactionCode;
                            }
                            // EMV tags are removed, so the completion request carries none.
                            transactionData.emvTags = null;
                            XpdeRequestFactory.addMerchantTransactionIds(this.transaction, transactionData);
                            wsCompletionRequest = completionRequest;
                        }
                    }
                }
            }
            // Without a link connection, or with no usable first TransactionData carrying a mean
            // of payment, nothing is sent and the step fails with -1.
            if (wsCompletionRequest == null) {
                SylavexLogger.sylavexLogger.severe("completion() wsCompletionRequest == NULL");
                this.transaction.errorState = 1;
                return -1;
            }
            XPDEResponse wsCompletionResponse = callWebMethod2(wsCompletionRequest);
            if (wsCompletionResponse == null) {
                SylavexLogger.sylavexLogger.severe("completion() wsCompletionResponse == NULL");
                this.transaction.errorState = 1;
                return -1;
            }
            // The server's global result is only logged here; execute treats any stored reply as
            // success of the completion step.
            this.transaction.setCompletionResponse(wsCompletionResponse);
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
                SylavexLogger.sylavexLogger.info("Server transaction global status: " + this.transaction.globalResult);
            return 1;
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe("completion() " + e);
            this.transaction.errorState = 1;
            return -1;
        }
    }
}
