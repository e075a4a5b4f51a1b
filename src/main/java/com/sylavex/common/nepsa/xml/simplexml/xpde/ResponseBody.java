/*
 * Maps the body of a response: a mandatory global status, then an optional list of transaction
 * records, print output, raw XML bytes and get-data response, written in the Order annotation's
 * sequence. Simple XML fills the fields on reading; callers read results through the public final
 * getters, while the setters are private.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * This class defines the content of a body.
 *
 */
@SuppressWarnings(value = { "unused" })
@Order(elements = {
        "globalStatus", "transactionDataList", "printOutput", "xmlResponse", "getDataResponse"
})
public class ResponseBody {

    // Required by default, so Simple XML rejects a response body that lacks this element, and
    // writing one whose globalStatus is null fails.
    @Element
    public Status globalStatus;

    @Element(required = false)
    public PrintOutput printOutput;

    @Element(required = false)
    public GetDataResponse getDataResponse;

    @Element(required = false)
    private byte[] xmlResponse;

    // Starts as an empty list, so for an instance built with the constructor
    // getTransactionDataList returns an empty list rather than null; entries sit inline as
    // repeated transactionDataList elements.
    @ElementList(entry="transactionDataList", inline=true, required=false)
    public List<TransactionData> transactionDataList = new ArrayList<TransactionData>();

    /**
     * Empty constructor
     */
    public ResponseBody() {
    }

    private void setGetDataResponse(GetDataResponse getDataResponse) {
        this.getDataResponse = getDataResponse;
    }

    private void setPrintOutput(PrintOutput printOutput) {
        this.printOutput = printOutput;
    }

    private void setGlobalStatus(Status globalStatus) {
        this.globalStatus = globalStatus;
    }

    private void setTransactionDataList(List<TransactionData> transactionDataList) {
        this.transactionDataList = transactionDataList;
    }

    private void setXmlResponse(byte[] xmlResponse) {
        this.xmlResponse = xmlResponse;
    }

    private byte[] getXmlResponse() {
        return xmlResponse;
    }

    /**
     * returns globalStatus
     */
    public final Status getGlobalStatus() {
        return this.globalStatus;
    }

    /**
     * returns transactionDataList
     */
    public final List<TransactionData> getTransactionDataList() {
        return this.transactionDataList;
    }

    /**
     * returns printOutput (optional)
     */
    public final PrintOutput getPrintOutput() {
        return this.printOutput;
    }

    /**
     * returns getDataResponse (optional)
     */
    public final GetDataResponse getGetDataResponse() {
        return this.getDataResponse;
    }

}
