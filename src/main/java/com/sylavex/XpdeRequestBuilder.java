/*
 * Assembles XPDERequest messages for a QR code payment: an open-and-risk-check request built from
 * scratch, and authorization and completion requests that reuse the first transaction record of a
 * response already held on the EmvTransaction. Each builder starts with buildMessageHeader, which
 * draws the next value of the shared AppConstants.sequenceCounter. The authorization and
 * completion builders store their new message on the transaction and return null when an argument
 * or the reused record is missing. The private helpers fill the amount, context, customer and user
 * parts of a fresh TransactionData.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Builds the XPDE requests of a QR code transaction. */
public class XpdeRequestBuilder {

    public String tagId;
    public String tagValue;
    public String tagLength;
    public String tagName;

    public XpdeRequestBuilder() {
    }

    public XpdeRequestBuilder(String tagId, String tagName, String tagValue, String tagLength) {
        this.tagId = tagId;
        this.tagValue = tagValue;
        this.tagLength = tagLength;
    }

    public static MessageHeader buildMessageHeader(EmvTransaction transaction, String messageName) {
        MessageHeader messageHeader = new MessageHeader();
        // The message type is looked up with the transaction's bankCode minus one, so bankCode 1
        // passes 0.
        messageHeader.messageType = XpdeRequestFactory.messageTypeName(transaction.bankCode - 1);
        messageHeader.subMessageType = messageName;
        messageHeader.protocolVersion = "1";
        messageHeader.protocolMode = "Production";
        // Each call consumes one sequence number: the post-increment writes the counter's current
        // value and leaves the counter one higher, so two headers built in a row get, for example,
        // "5" and "6".
        messageHeader.serviceSequenceNumber = Integer.toString(AppConstants.sequenceCounter++);
        messageHeader.merchantIdentifier = transaction.session.getMerchantIdentifier();
        return messageHeader;
    }

    /**
     * Sets up the OpenAndTRMRequest.
     *
     * @param transaction contains the message.
     */
    public static XPDERequest buildOpenAndTrmRequest(EmvTransaction transaction) {
        SylavexLogger.sylavexLogger.info("buildOpenAndTRMRequest() start");

        // Creates the message header and body.
        XPDERequest message = new XPDERequest();
        message.messageHeader = buildMessageHeader(transaction, "OpenTransactionAndTRM");
        RequestBody requestBody = new RequestBody();
        message.requestBody = requestBody;
        List<TransactionData> transactionList = new ArrayList<>();
        requestBody.transactionDataList = transactionList;

        // Adds the transaction.
        TransactionData tx = addTransaction(transactionList);
        // The TVR hex tag is the only application tag of this request; the later builders write
        // the same tag again because they overwrite appTags on the reused record.
        TagList tags = new TagList();
        // Always sends TVR to the server.
        tags.appendHex(0xDFE302, transaction.getTvr().toString());
        tx.appTags = tags.toString();
        addContext(transaction, tx);

        // Adds the client.
        Customer customer = new Customer();
        tx.customer = customer;
        // A single mean of payment is created here; fillCommonRequestField fills it and also sets
        // the transaction amount.
        List<MeanOfPayment> mopInfo = new ArrayList<>();//付款方式
        customer.meanOfPaymentList = mopInfo;
        MeanOfPayment meanOfPayment = new MeanOfPayment();
        mopInfo.add(meanOfPayment);
        fillCommonRequestField(transaction, tx, meanOfPayment);
        // The user block is attached only when the session has a non-empty user name, and the
        // merchant transaction ids are added after all other fields of tx are set.
        addUser(transaction, tx);
        XpdeRequestFactory.addMerchantTransactionIds(transaction, tx);
        return message;
    }

    /**
     * Sets up the authorization request.
     *
     * @param context     is the application context.
     * @param transaction contains the message.
     */
    public static XPDERequest buildAuthorizationRequest(
            ApplicationContext2 context, EmvTransaction transaction) {
        // Checks for mandatory fields.
        if (context == null || transaction == null) {
            return null;
        }

        // Creates the message header and body.
        XPDERequest message = new XPDERequest();
        // The field is set before any check below, so the transaction keeps this message even when
        // a later check returns null.
        transaction.openTransactionRequest = message;//保留交易请求
        message.messageHeader = buildMessageHeader(transaction, "Authorization");
        RequestBody requestBody = new RequestBody();
        message.requestBody = requestBody;

        // Adds the transactions from the last response.
        if (transaction.authorizationResponse != null) {
            // An authorization response takes precedence over the terminal risk response; because
            // this is an else-if, a present authorization response with a null body or list leaves
            // the list null instead of falling back, and the method then returns null.
            ResponseBody responseBody = transaction.authorizationResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                // The list is assigned by reference, so the parameter-file clearing and the
                // appTags rewrite below also change the record held by the response.
                requestBody.transactionDataList = responseBody.transactionDataList;
            }
        } else if (transaction.terminalRiskResponse != null) {
            ResponseBody responseBody = transaction.terminalRiskResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                requestBody.transactionDataList = responseBody.transactionDataList;
            }
        }

        TransactionData tx = null;
        List<TransactionData> transactionDataList = requestBody.transactionDataList;
        if (transactionDataList != null && !transactionDataList.isEmpty()) {
            // Only the first transaction record is updated; any further records are sent as they
            // came back.
            tx = transactionDataList.get(0);
        }
        if (tx == null) {
            return null;
        }
        Customer customer = tx.customer;
        if (customer == null) {
            return null;
        }
        List<MeanOfPayment> meanOfPaymentList = customer.meanOfPaymentList;
        if (meanOfPaymentList == null || meanOfPaymentList.isEmpty()) {
            return null;
        }

        // Clears the parameter files.
        List<ParameterFile> emvParameterList = tx.parameterFileList;
        if (emvParameterList != null) {
            // Clearing empties the shared list in place rather than replacing it with null.
            emvParameterList.clear();
        }

        TagList tags = new TagList();
        // Always sends TVR to the server.
        tags.appendHex(0xDFE302, transaction.getTvr().toString());
        // appTags is overwritten, dropping whatever tags the response carried, and serviceCode is
        // then appended as is after the TVR tag.
        tx.appTags = tags.toString();
        if (transaction.serviceCode != null) {
            tx.appTags += transaction.serviceCode;
        }
        return message;
    }

    /**
     * Sets up the completion request.
     *
     * @param context     is the application context.
     * @param transaction contains the message.
     */
    public static XPDERequest buildCompletionRequest(
            ApplicationContext2 context, EmvTransaction transaction) {
        // Checks for mandatory fields.
        if (context == null || transaction == null) {
            return null;
        }

        // Creates the message header and body.
        XPDERequest message = new XPDERequest();
        // Stored as terminalRiskRequest before any check, so the field holds this message even
        // when null is returned.
        transaction.terminalRiskRequest = message;
        message.messageHeader = buildMessageHeader(transaction, "Completion");
        RequestBody requestBody = new RequestBody();
        message.requestBody = requestBody;

        // Adds the transactions from the last response.
        if (transaction.previousResponse != null) {
            // Priority is previousResponse, then authorizationResponse, then terminalRiskResponse;
            // the first non-null response wins even if its body or list is null, and the list it
            // yields is shared by reference as in the authorization request.
            ResponseBody responseBody = transaction.previousResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                requestBody.transactionDataList = responseBody.transactionDataList;
            }
        } else if (transaction.authorizationResponse != null) {
            ResponseBody responseBody = transaction.authorizationResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                requestBody.transactionDataList = responseBody.transactionDataList;
            }
        } else if (transaction.terminalRiskResponse != null) {
            ResponseBody responseBody = transaction.terminalRiskResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                requestBody.transactionDataList = responseBody.transactionDataList;
            }
        }

        TransactionData tx = null;
        List<TransactionData> transactionDataList = requestBody.transactionDataList;
        if (transactionDataList != null && !transactionDataList.isEmpty()) {
            tx = transactionDataList.get(0);
        }
        if (tx == null) {
            return null;
        }
        Customer customer = tx.customer;
        if (customer == null) {
            return null;
        }
        List<MeanOfPayment> meanOfPaymentList = customer.meanOfPaymentList;
        if (meanOfPaymentList == null || meanOfPaymentList.isEmpty()) {
            return null;
        }

        // Clears the parameter files.
        List<ParameterFile> emvParameterList = tx.parameterFileList;
        if (emvParameterList != null) {
            emvParameterList.clear();
        }
        TagList tags = new TagList();
        tags.appendHex(0xDFE302, transaction.getTvr().toString());
        // errorState 0 sends "01"; any other value, for example 3 or -1, sends "02".
        tags.appendHex(0xDFE219, transaction.errorState == 0 ? "01" : "02");

        // Adds the transaction parameters.
        TagList transactionParameters = new TagList();
        // These transaction parameters are collected in their own list and written as the single
        // nested tag 0xFFE36D, so their encoding sits inside that outer tag.
        transactionParameters.appendString(0xDFE36E, XpdeRequestFactory.outputFormat.toString());
        transactionParameters.appendString(0xDFE36F, LineEnding.LF.toString());
        transactionParameters.appendLong(0xDFE270, 24L);
        // setBit returns the mask for chaining on the first call, and the other two calls change
        // the same object, so bits holds the flags of all three receipt type codes.
        BitFlags64 receiptRequestMask = new BitFlags64()
                .setBit(ReceiptType.CUSTOMER.code);
        receiptRequestMask.setBit(ReceiptType.CUSTOMER_HANDWRITTEN.code);
        receiptRequestMask.setBit(ReceiptType.MERCHANT.code);
        transactionParameters.appendLong(0xDFE271, receiptRequestMask.bits);
        transactionParameters.appendBoolean(0xDFE172, false);
        tags.appendNested(0xFFE36D, transactionParameters);

        // The post-authorization tag is left out for both null and empty strings.
        if (transaction.postAuthorizationData != null && !transaction.postAuthorizationData.isEmpty()) {
            tags.appendString(0xDFE38133, transaction.postAuthorizationData);
        }
        // This overwrites the response's appTags; additionalData, merchantCode and transactionCode
        // are then appended as raw strings in that order, each skipped when null.
        tx.appTags = tags.toString();

        if (transaction.additionalData != null) {
            tx.appTags += transaction.additionalData;
        }
        if (transaction.merchantCode != null) {
            tx.appTags += transaction.merchantCode;
        }
        if (transaction.transactionCode != null) {
            tx.appTags += transaction.transactionCode;
        }

        // emvTags is cleared so the reused record sends no EMV tags from the earlier response.
        tx.emvTags = null;
        XpdeRequestFactory.addMerchantTransactionIds(transaction, tx);
        return message;
    }

    /**
     * Amount and currency fraction are converted through BigDecimal.valueOf, the entry mode is the
     * string form of the scanned constant, and the payment type is fixed to QR code.
     */
    private static void fillCommonRequestField(EmvTransaction transaction, TransactionData tx, MeanOfPayment meanOfPayment) {
        // Adds the amount.
        tx.transactionAmount = new AmountData();
        tx.transactionAmount.amount = BigDecimal.valueOf(transaction.amount);
        tx.transactionAmount.currencyFraction = BigDecimal.valueOf(transaction.currencyFraction);
        tx.transactionAmount.currencyAlpha = transaction.currencyAlpha;

        meanOfPayment.type = "QRCode";
        meanOfPayment.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED.toString();
    }

    /**
     * The user name is read from the session twice, once for the check and once for uid, and the
     * token is copied without a null check.
     */
    private static void addUser(EmvTransaction transaction, TransactionData tx) {
        String userName = transaction.session.getUserName();
        if (userName != null && !userName.isEmpty()) {
            User bean = new User();
            bean.uid = transaction.session.getUserName();
            bean.token = transaction.session.getUserToken();
            tx.user = bean;
        }
    }

    /**
     * Copies the merchant, store and POS identifiers from the session into a new Context; the
     * merchant identifier is the same one written into the message header.
     */
    private static void addContext(EmvTransaction transaction, TransactionData tx) {
        Context context = new Context();
        context.merchantIdentifier = transaction.session.getMerchantIdentifier();
        context.storeIdentifier = transaction.session.getStoreIdentifier();
        context.posNumber = transaction.session.getPosNumber();
        tx.context = context;
    }

    /**
     * Appends a new empty record and returns it, so the caller fills it in place while it is
     * already in the list.
     */
    private static TransactionData addTransaction(List<TransactionData> transactionList) {
        TransactionData tx = new TransactionData();
        transactionList.add(tx);
        return tx;
    }

}
