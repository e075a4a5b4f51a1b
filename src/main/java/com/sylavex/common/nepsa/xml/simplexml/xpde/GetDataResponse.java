/*
 * Maps the answer to a data request. A required header lists the columns and a required body holds
 * the rows, and optional attributes carry paging and identification. moreRecord, nbRecords and
 * startRecordNumber hold paging state, alongside viewName and idRow, which share their names with
 * GetDataRequest attributes. Of the accessors, only getBody is public.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class GetDataResponse {

    /**
     * Both header and body are required, so a response missing either element fails to read.
     */
    @Element(required = true)
    private GetDataHeader header;

    @Element(required = true)
    public GetDataBody body;

    /**
     * Boolean rather than boolean, so an absent attribute is null instead of false; unboxing it
     * without a null check would throw.
     */
    @Attribute(required = false)
    private Boolean moreRecord;

    /**
     * Integer for the same reason, which keeps a missing count distinct from a count of zero.
     */
    @Attribute(required = false)
    private Integer nbRecords;

    /**
     * Mirrors the request's startRecordNumber attribute by name and type.
     */
    @Attribute(required = false)
    private Integer startRecordNumber;

    @Attribute(required = false)
    private String viewName;

    @Attribute(required = false)
    private String idRow;

    /**
     * @see GetDataResponse#body
     */
    @SuppressWarnings("unused")
    private void setBody(GetDataBody body) {
        this.body = body;
    }

    /**
     * @see GetDataResponse#header
     */
    @SuppressWarnings("unused")
    private void setHeader(GetDataHeader header) {
        this.header = header;
    }

    /**
     * @see GetDataResponse#moreRecord
     */
    @SuppressWarnings("unused")
    private void setMoreRecord(Boolean moreRecord) {
        this.moreRecord = moreRecord;
    }

    /**
     * @see GetDataResponse#nbRecords
     */
    @SuppressWarnings("unused")
    private void setNbRecords(Integer nbRecords) {
        this.nbRecords = nbRecords;
    }

    /**
     * @see GetDataResponse#viewName
     */
    @SuppressWarnings("unused")
    private void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * @see GetDataResponse#header
     */
    @SuppressWarnings("unused")
    private GetDataHeader getHeader() {
        return GetDataResponse.this.header;
    }

    /**
     * @see GetDataResponse#startRecordNumber
     */
    @SuppressWarnings("unused")
    private void setStartRecordNumber(Integer startRecordNumber) {
        this.startRecordNumber = startRecordNumber;
    }

    /**
     * @see GetDataResponse#idRow
     */
    @SuppressWarnings("unused")
    private void setIdRow(String idRow) {
        this.idRow = idRow;
    }

    /**
     * @see GetDataResponse#viewName
     */
    @SuppressWarnings("unused")
    private String getViewName() {
        return GetDataResponse.this.viewName;
    }

    /**
     * @see GetDataResponse#idRow
     */
    @SuppressWarnings("unused")
    private String getIdRow() {
        return GetDataResponse.this.idRow;
    }

    /**
     * @see GetDataResponse#nbRecords
     */
    @SuppressWarnings("unused")
    private Integer getNbRecords() {
        return GetDataResponse.this.nbRecords;
    }

    /**
     * @see GetDataResponse#startRecordNumber
     */
    @SuppressWarnings("unused")
    private Integer getStartRecordNumber() {
        return GetDataResponse.this.startRecordNumber;
    }

    /**
     * @see GetDataResponse#moreRecord
     */
    @SuppressWarnings("unused")
    private Boolean getMoreRecord() {
        return GetDataResponse.this.moreRecord;
    }

    /**
     * @see GetDataResponse#body
     */
    @SuppressWarnings("unused")
    public final GetDataBody getBody() {
        // Returns the body object itself, whose row list is also live.
        return GetDataResponse.this.body;
    }

}
