package com.valvidex.fcc.service;

import java.util.Date;

/**
 * Converts between raw XSD date, time, dateTime and duration strings and Java types.
 *
 */
public interface DateTimeConverter {

	/**
	 * Converts a date string type "xs:date" to a java.util.Date object.
	 * @param xsdDateStr
	 * @return java.util.Date
	 */
	Date convertDate(String xsdDateStr);

	/**
	 * Converts a dateTime string type "xs:dateTime" to a java.util.Date object.
	 * @param xsdDateTimeStr
	 * @return java.util.Date
	 */
	Date convertDateTime(String xsdDateTimeStr);

	/**
	 * Converts a time string type "xs:time" to a java.util.Date object.
	 * @param xsdTimeStr
	 * @return java.util.Date
	 */
	Date convertTime(String xsdTimeStr);

	/**
	 * Converts a duration string type "xs:duration" to String.
	 * @param xsdDurationStr
	 * @return java.lang.String
	 */
	String convertDuration(String xsdDurationStr);

	/**
	 * Converts the java date object to a xsd:date raw String.
	 *
	 */
	String getStringFromDate(Date jval);

	/**
	 * Converts the java date object to a xsd:dateTime raw String.
	 *
	 */
	String getStringFromDateTime(Date jval);

	/**
	 * Converts the java date object to a xsd:time raw String.
	 *
	 */
	String getStringFromTime(Date jval);

	/**
	 * Converts a duration string to a xsd:duration raw String.
	 *
	 */
	String getStringFromDuration(String xsdDurationStr);

}
