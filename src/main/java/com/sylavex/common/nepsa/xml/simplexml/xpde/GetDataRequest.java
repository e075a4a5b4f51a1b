/*
 * Describes a request for rows from a named view. viewName is the one required attribute.
 * maxRecords, startRecordNumber and idRow are optional attributes, and an optional filterData
 * child carries the filter conditions. Callers fill the request through the public setters;
 * GetDataResponse carries attributes with the same names.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class GetDataRequest {

    @Element(required = false)
    public FilterData filterData;

    /**
     * Integer rather than int, so an unset limit stays null instead of becoming zero.
     */
    @Attribute(required = false)
    public Integer maxRecords;

    /**
     * Required, so reading a request without a viewName attribute fails.
     */
    @Attribute(required = true)
    public String viewName;

    /**
     * Optional starting position paired with maxRecords, and also an Integer so that absence stays
     * distinct from zero.
     */
    @Attribute(required = false)
    public Integer startRecordNumber;

    /**
     * Unlike the other attributes, idRow has only private accessors.
     */
    @Attribute(required = false)
    private String idRow;

    /**
     * @see GetDataRequest#filterData
     */
    @SuppressWarnings("unused")
    private FilterData getFilterData() {
        return GetDataRequest.this.filterData;
    }

    /**
     * @see GetDataRequest#viewName
     */
    @SuppressWarnings("unused")
    private String getViewName() {
        return GetDataRequest.this.viewName;
    }

    /**
     * @see GetDataRequest#idRow
     */
    @SuppressWarnings("unused")
    private void setIdRow(String idRow) {
        this.idRow = idRow;
    }

    /**
     * @see GetDataRequest#idRow
     */
    @SuppressWarnings("unused")
    private String getIdRow() {
        return GetDataRequest.this.idRow;
    }

    /**
     * @see GetDataRequest#startRecordNumber
     */
    @SuppressWarnings("unused")
    private Integer getStartRecordNumber() {
        return GetDataRequest.this.startRecordNumber;
    }

    /**
     * @see GetDataRequest#maxRecords
     */
    @SuppressWarnings("unused")
    private Integer getMaxRecords() {
        return GetDataRequest.this.maxRecords;
    }

    /**
     * @see GetDataRequest#filterData
     */
    @SuppressWarnings("unused")
    public final void setFilterData(FilterData filterData) {
        // Null is accepted, since the filterData child element is optional.
        this.filterData = filterData;
    }

    /**
     * @see GetDataRequest#startRecordNumber
     */
    @SuppressWarnings("unused")
    public final void setStartRecordNumber(Integer startRecordNumber) {
        this.startRecordNumber = startRecordNumber;
    }

    /**
     * @see GetDataRequest#viewName
     */
    @SuppressWarnings("unused")
    public final void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * @see GetDataRequest#maxRecords
     */
    @SuppressWarnings("unused")
    public final void setMaxRecords(Integer maxRecords) {
        this.maxRecords = maxRecords;
    }

}
