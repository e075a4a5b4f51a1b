/*
 * Carries two optional print request attributes, a report name and a ticket format, as plain
 * strings for Simple XML; an absent attribute leaves its field null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

public class PrintInput {


    @Attribute(required = false)
    private String reportName;

    @Attribute(required = false)
    private String ticketFormat;

    private String getReportName() {
        return reportName;
    }

    private void setReportName(String reportName) {
        this.reportName = reportName;
    }

    private String getTicketFormat() {
        return ticketFormat;
    }

    private void setTicketFormat(String ticketFormat) {
        this.ticketFormat = ticketFormat;
    }
}
