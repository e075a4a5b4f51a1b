/*
 * Mutable holder for receipt heading texts and for the header parameter files of the terminal,
 * merchant, customer, receipt and footer sections. Every field is public, so direct writes and the
 * setters are interchangeable, and neither does any checking.
 */
package com.sylavex;

import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;

/**
 * Holder of header parameter files and texts
 */
public final class HeaderParameters
{
	/**
	 * Text fields start as empty strings rather than null, so reading them before any setter runs
	 * never gives null.
	 */
	public String title = "";
	public String subtitle = "";
	public String footer = "";
	public String label = "";
	
	/**
	 * Unlike the texts above, these names start null until set.
	 */
	public String printerName;
	public String reportName;

	/**
	 * All header files start null; the holder never creates or loads them itself.
	 */
	public HeaderParameterFile terminalHeader;
	public HeaderParameterFile merchantHeader;
	public HeaderParameterFile customerHeader;
	public HeaderParameterFile receiptHeader;
	public HeaderParameterFile footerHeader;

	public final HeaderParameterFile getTerminalHeader()
    {
    	return terminalHeader;
    }

	public final void setTerminalHeader(final HeaderParameterFile value)
    {
		terminalHeader = value;
    }

	/**
	 * Private, so outside code reads the printer name through the public field; setPrinterName has
	 * no public getter counterpart.
	 */
	private String getPrinterName()
    {
    	return printerName;
    }

	public final void setPrinterName(final String value)
    {
		printerName = value;
    }

	public final HeaderParameterFile getMerchantHeader()
    {
    	return merchantHeader;
    }

	public final void setMerchantHeader(final HeaderParameterFile value)
    {
		merchantHeader = value;
    }

	public final String getReportName()
    {
    	return reportName;
    }

	public final void setReportName(final String value)
    {
		reportName = value;
    }

	public final HeaderParameterFile getCustomerHeader()
    {
    	return customerHeader;
    }

	public final void setCustomerHeader(final HeaderParameterFile value)
    {
		customerHeader = value;
    }

	public final String getTitle()
    {
    	return title;
    }

	public final void setTitle(final String value)
    {
		title = value;
    }

	public final HeaderParameterFile getReceiptHeader()
    {
    	return receiptHeader;
    }

	public final void setReceiptHeader(final HeaderParameterFile value)
    {
		receiptHeader = value;
    }

	public final String getSubtitle()
    {
    	return subtitle;
    }

	public final void setSubtitle(final String value)
    {
		subtitle = value;
    }
	
	public final HeaderParameterFile getFooterHeader()
    {
	    return footerHeader;
    }

	public final void setFooterHeader(HeaderParameterFile footerHeader)
    {
	    this.footerHeader = footerHeader;
    }

	public final String getFooter()
    {
	    return footer;
    }

	/**
	 * Accepts null like every setter here, which replaces the empty default of the text field.
	 */
	public final void setFooter(String footer)
    {
	    this.footer = footer;
    }

	public final String getLabel()
    {
    	return label;
    }

	public final void setLabel(final String value)
    {
		label = value;
    }
}
