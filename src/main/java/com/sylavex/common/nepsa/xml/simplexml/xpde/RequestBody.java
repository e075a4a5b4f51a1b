/*
 * Maps the body of a request: an optional list of transaction records followed by optional print,
 * admin, get-data and set-data elements, written in the sequence the Order annotation fixes.
 * Simple XML reads and writes the annotated fields directly; callers reach the transaction list
 * and the get-data request through the public members.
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
        "transactionDataList", "printInput", "adminData", "getDataRequest", "setDataRequest"
})
public class RequestBody {
    @Element (required = false)
    private PrintInput printInput;

    @Element (required = false)
    private AdminData adminData;

    @Element(required = false)
    public GetDataRequest getDataRequest;

    @Element(required = false)
    private SetDataRequest setDataRequest;

    // Inline, so each TransactionData is written as its own transactionDataList element straight
    // under the body, with no wrapping element; an empty or null list writes nothing.
    @ElementList(entry="transactionDataList", inline=true, required=false)
    public List<TransactionData> transactionDataList = new ArrayList<TransactionData>();

    /**
     * Empty constructor
     */
    public RequestBody() {
    }

    private void setAdminData(AdminData adminData) {
        this.adminData = adminData;
    }

    private void setPrintInput(PrintInput printInput) {
        this.printInput = printInput;
    }

    private void setSetDataRequest(SetDataRequest setDataRequest) {
        this.setDataRequest = setDataRequest;
    }

    private PrintInput getPrintInput() {
        return printInput;
    }

    private AdminData getAdminData() {
        return adminData;
    }

    private GetDataRequest getGetDataRequest() {
        return getDataRequest;
    }

    private SetDataRequest getSetDataRequest() {
        return setDataRequest;
    }

    /**
     * returns transactionDataList
     * @return the transactionDataList or null if not defined
     */
	public final List<TransactionData> getTransactionDataList() {
		return this.transactionDataList;
	}

    /**
     * @param getDataRequest
     */
    public final void setGetDataRequest(GetDataRequest getDataRequest) {
        this.getDataRequest = getDataRequest;
    }

    /**
     * @param transactionDataList
     */
    public final void setTransactionDataList(List<TransactionData> transactionDataList) {
        // Stores the caller's list itself, not a copy, so later changes by the caller show in the
        // serialized body; passing null makes getTransactionDataList return null.
        this.transactionDataList = transactionDataList;
    }

}
