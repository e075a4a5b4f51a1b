/*
 * Carries a date as three integer attributes, month, day and year, with no child elements.
 * loadFromSoap reads those attributes from an incoming node into the fields. getAttributeCount and
 * getAttributeInfo write them back out as indexes 0, 1 and 2, while the property methods report no
 * children.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AdjustTimeDateType extends AttributeContainer implements KvmSerializable {

	/**
	 * Starts at zero. It changes only through a setter or a matching attribute in loadFromSoap, so
	 * a missing attribute keeps the current value.
	 */
	private BigInteger month = BigInteger.ZERO;
	private BigInteger day = BigInteger.ZERO;
	private BigInteger year = BigInteger.ZERO;
	private transient Object originalSource;

	public BigInteger getMonth() {
		return this.month;
	}

	public void setMonth(BigInteger value) {
		this.month = value;
	}

	public BigInteger getDay() {
		return this.day;
	}

	public void setDay(BigInteger value) {
		this.day = value;
	}

	public BigInteger getYear() {
		return this.year;
	}

	public void setYear(BigInteger value) {
		this.year = value;
	}

	public void loadFromSoap(Object obj, ExtendedSoapSerializationEnvelope envelope) {
		if (obj == null) {
			return;
		}
		// Null input returns early with nothing changed, including the kept source; any other
		// input that is not an AttributeContainer throws ClassCastException.
		AttributeContainer inObj = (AttributeContainer) obj;
		this.originalSource = inObj;
		if (inObj instanceof SoapObject) {
			SoapObject soapObject = (SoapObject) inObj;
			int size = soapObject.getPropertyCount();
			// Each child is passed to loadProperty, which returns false for every one and maps
			// none of them into fields.
			for (int i = 0; i < size; i++) {
				int dataPos = i;
				PropertyInfo info = soapObject.getPropertyInfo(dataPos);
				loadProperty(info, soapObject, envelope);
			}
		}
		// Attribute text is parsed as a decimal integer; month="7" gives 7. Non-numeric text
		// throws NumberFormatException, and any field parsed before that point stays updated.
		if (inObj.hasAttribute("month")) {
			Object attribute = inObj.getAttribute("month");
			if (attribute != null) {
				this.month = new BigInteger(attribute.toString());
			}
		}
		if (inObj.hasAttribute("day")) {
			Object attribute = inObj.getAttribute("day");
			if (attribute != null) {
				this.day = new BigInteger(attribute.toString());
			}
		}
		if (inObj.hasAttribute("year")) {
			Object attribute = inObj.getAttribute("year");
			if (attribute != null) {
				this.year = new BigInteger(attribute.toString());
			}
		}
	}

	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
		Object obj = info.getValue();
		
		return false;
	}

	public Object getOriginalXmlSource() {
		return this.originalSource;
	}

	public Object getProperty(int propertyIndex) {
		return null;
	}

	public int getPropertyCount() {
		return 0;
	}

	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {

	}

	@Override
	public int getAttributeCount() {
		// Must match the indexes that getAttributeInfo handles, 0 to 2.
		return 3;
	}

	@Override
	public void getAttributeInfo(int attributeIndex, AttributeInfo info) {
		// Indexes outside 0 to 2 leave info untouched.
		if (attributeIndex == 0) {
			info.name = "month";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			// A null field, which only a setter can cause, leaves the info value unset.
			if (this.month != null) {
				info.setValue(this.month);
			}
		}
		if (attributeIndex == 1) {
			info.name = "day";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (this.day != null) {
				info.setValue(this.day);
			}
		}
		if (attributeIndex == 2) {
			info.name = "year";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (this.year != null) {
				info.setValue(this.year);
			}
		}
	}

	public void getAttribute(int attributeIndex, AttributeInfo info) {
	}

	public void setAttribute(AttributeInfo info) {
	}

	public void setProperty(int index, Object value) {
	}
}
