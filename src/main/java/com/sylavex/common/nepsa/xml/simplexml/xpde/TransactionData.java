/*
 * Maps one transaction record, the unit that request and response bodies carry as repeated
 * transactionDataList elements. It combines six optional string attributes with optional child
 * elements for context, status, customer and user, identifiers, amounts, ThreeDSecure data, a TLV
 * buffer and parameter files, written in the sequence fixed by the Order annotation. Simple XML
 * reads and writes the annotated fields directly; outside code reaches some members through public
 * fields and final accessors, while others, such as status and threeDSecure, are reachable only
 * through private accessors.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * This class defines the content of a TransactionData.
 *
 */
@SuppressWarnings(value = { "unused" })
@Order (
    elements = {
            "context", "status", "customer", "user", "transactionIdentifierData",
            "referenceTransactionIdentifierData", "retrievalReferenceData",
            "transactionAmount", "breakdownAmountList", "threeDSecure",
            "additionalTLVBuffer", "parameterFileList"
    }
)
@Root
public class TransactionData {

    // The six attributes are all optional strings; none is parsed, so a timestamp or number stays
    // exactly as it appears in the XML.
    @Attribute (required = false)
    private String differedFlag;

    // sessionNumber, appTags and emvTags are public fields with public setters; sessionNumber's
    // getter, unlike those of the other two, is private.
    @Attribute (required = false)
    public String sessionNumber;

    @Attribute (required = false)
    private String uploadTimeStamp;

    @Attribute (required = false)
    private String shiftNumber;

    @Attribute (required = false)
    public String appTags;

    @Attribute (required = false)
    public String emvTags;

    // Every child element in this class is optional, so any of them may be null after reading, and
    // a null one is simply not written.
    @Element (required = false)
    public Context context;

    @Element (required = false)
    private Status status;

    @Element (required = false)
    public Customer customer;

    @Element (required = false)
    public User user;

    // transactionIdentifierData and referenceTransactionIdentifierData share the
    // TransactionIdentifierData type and are told apart only by element name, so swapping the two
    // fields swaps which element each is written as.
    @Element (required = false)
    public TransactionIdentifierData transactionIdentifierData;

    // Has a public getter but only a private setter; outside code can still assign the public
    // field directly.
    @Element (required = false)
    public TransactionIdentifierData referenceTransactionIdentifierData;

    @Element (required = false)
    public RetrievalReferenceData retrievalReferenceData;

    @Element (required = false)
    public AmountData transactionAmount;

    // Inline with the entry name breakdownAmountList, so each BreakdownAmounts appears as a
    // separate breakdownAmountList element at its place in the Order sequence, after
    // transactionAmount and before threeDSecure.
    @ElementList (entry = "breakdownAmountList", inline = true, required = false)
    private List<BreakdownAmounts> breakdownAmountList = new ArrayList<>();

    @Element (required = false)
    private ThreeDSecure threeDSecure;

    // The Order annotation refers to elements by this field name, so the field and that list entry
    // must be renamed together.
    @Element (required = false)
    private AdditionalBufferType additionalTLVBuffer;

    // Starts empty and, like breakdownAmountList, is written inline, here last in the element
    // order; setParameterFileList stores the caller's list itself, not a copy.
    @ElementList (entry = "parameterFileList", inline = true, required = false)
    public List<ParameterFile> parameterFileList = new ArrayList<>();

    /**
     * Empty constructor
     */
    public TransactionData() {
    }

    private void setAdditionalTLVBuffer(AdditionalBufferType additionalTLVBuffer) {
        this.additionalTLVBuffer = additionalTLVBuffer;
    }

    private void setStatus(Status status) {
        this.status = status;
    }

    private void setThreeDSecure(ThreeDSecure threeDSecure) {
        this.threeDSecure = threeDSecure;
    }

    private void setReferenceTransactionIdentifierData(
            TransactionIdentifierData referenceTransactionIdentifierData) {
        this.referenceTransactionIdentifierData = referenceTransactionIdentifierData;
    }

    private void setBreakdownAmountList(List<BreakdownAmounts> breakdownAmountList) {
        this.breakdownAmountList = breakdownAmountList;
    }

    private void setDifferedFlag(String differedFlag) {
        this.differedFlag = differedFlag;
    }

    private void setUploadTimeStamp(String uploadTimeStamp) {
        this.uploadTimeStamp = uploadTimeStamp;
    }

    private void setShiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
    }

    private Status getStatus() {
        return status;
    }

    private List<BreakdownAmounts> getBreakdownAmountList() {
        return breakdownAmountList;
    }

    private ThreeDSecure getThreeDSecure() {
        return threeDSecure;
    }

    private AdditionalBufferType getAdditionalTLVBuffer() {
        return additionalTLVBuffer;
    }

    private String getDifferedFlag() {
        return differedFlag;
    }

    private String getUploadTimeStamp() {
        return uploadTimeStamp;
    }

    private String getShiftNumber() {
        return shiftNumber;
    }

    private String getSessionNumber() {
        return sessionNumber;
    }

	/**
	 * returns context
	 * @return the context
	 */
	public final Context getContext() {
		// Returns the stored reference, which is null until set or read from XML.
		return this.context;
	}

	/**
	 * @param transactionAmount the transactionAmount to set
	 */
	public final void setTransactionAmount(AmountData transactionAmount) {
		// Setters store the given object itself, so the caller and this record share it and later
		// changes show in the serialized output.
		this.transactionAmount = transactionAmount;
	}

	/**
	 * @param context the context to set
	 */
	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @param customer the customer to set
	 */
	public final void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * @param retrievalReferenceData the retrievalReferenceData to set
	 */
	public final void setRetrievalReferenceData(RetrievalReferenceData retrievalReferenceData) {
		this.retrievalReferenceData = retrievalReferenceData;
	}

	/**
	 * @param transactionIdentifierData the transactionIdentifierData to set
	 */
	public final void setTransactionIdentifierData(TransactionIdentifierData transactionIdentifierData) {
		this.transactionIdentifierData = transactionIdentifierData;
	}

	/**
	 * @param user the user to set
	 */
	public final void setUser(User user) {
		this.user = user;
	}

	/**
	 * @param sessionNumber the sessionNumber to set
	 */
	public final void setSessionNumber(String sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	/**
	 * @param parameterFileList the parameterFileList to set
	 */
	public final void setParameterFileList(List<ParameterFile> parameterFileList) {
		// Accepts null, after which getParameterFileList returns null and no parameterFileList
		// elements are written.
		this.parameterFileList = parameterFileList;
	}

	/**
	 * returns customer
	 * @return the customer
	 */
	public final Customer getCustomer() {
		return this.customer;
	}

	/**
	 * @param appTags the appTags to set
	 */
	public final void setAppTags(String appTags) {
		this.appTags = appTags;
	}

	/**
	 * returns user
	 * @return the user
	 */
	public final User getUser() {
		return this.user;
	}

	/**
	 * @param emvTags the emvTags to set
	 */
	public final void setEmvTags(String emvTags) {
		this.emvTags = emvTags;
	}

	/**
	 * returns transactionIdentifierData
	 * @return the transactionIdentifierData
	 */
	public final TransactionIdentifierData getTransactionIdentifierData() {
		return this.transactionIdentifierData;
	}

	/**
	 * returns referenceTransactionIdentifierData
	 * @return the referenceTransactionIdentifierData
	 */
    public final TransactionIdentifierData getReferenceTransactionIdentifierData() {
        return this.referenceTransactionIdentifierData;
    }

	/**
	 * returns retrievalReferenceData
	 * @return the retrievalReferenceData
	 */
    public final RetrievalReferenceData getRetrievalReferenceData() {
        return this.retrievalReferenceData;
    }

	/**
	 * returns transactionAmount
	 * @return the transactionAmount
	 */
    public final AmountData getTransactionAmount() {
        return this.transactionAmount;
    }

	/**
	 * returns parameterFileList
	 * @return the parameterFileList
	 */
    public final List<ParameterFile> getParameterFileList() {
        return this.parameterFileList;
    }

    /**
     * returns appTags
     * @return the appTags
     */
    public final String getAppTags() {
        return this.appTags;
    }

    /**
     * returns emvTags
     * @return the emvTags
     */
    public final String getEmvTags() {
        return this.emvTags;
    }

}
