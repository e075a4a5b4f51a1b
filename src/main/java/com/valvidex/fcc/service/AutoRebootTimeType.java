/*
 * Carries a time of day as two integer attributes, hour and minute, with no child elements.
 * loadFromSoap copies those attributes from an incoming node into the fields. getAttributeCount
 * and getAttributeInfo expose them for output as indexes 0 and 1, and the property methods report
 * no children.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AutoRebootTimeType extends AttributeContainer implements KvmSerializable {

	/**
	 * Starts at zero; a missing attribute keeps the current value.
	 */
	private BigInteger hour = BigInteger.ZERO;
	private BigInteger minute = BigInteger.ZERO;
	private transient Object originalSource;

	public BigInteger getHour() {
		return this.hour;
	}

	public void setHour(BigInteger value) {
		this.hour = value;
	}

	public BigInteger getMinute() {
		return this.minute;
	}

	public void setMinute(BigInteger value) {
		this.minute = value;
	}

	public void loadFromSoap(Object obj, ExtendedSoapSerializationEnvelope envelope) {
		if (obj == null) {
			return;
		}
		// Null input returns early; non-null input that is not an AttributeContainer throws
		// ClassCastException.
		AttributeContainer inObj = (AttributeContainer) obj;
		this.originalSource = inObj;
		if (inObj instanceof SoapObject) {
			SoapObject soapObject = (SoapObject) inObj;
			int size = soapObject.getPropertyCount();
			// Children go to loadProperty, which returns false for each one and leaves the fields
			// alone.
			for (int i = 0; i < size; i++) {
				int dataPos = i;
				PropertyInfo info = soapObject.getPropertyInfo(dataPos);
				loadProperty(info, soapObject, envelope);
			}
		}
		// hour="3" with minute="30" gives 3 and 30. Non-numeric text throws NumberFormatException,
		// and hour stays set if only minute fails.
		if (inObj.hasAttribute("hour")) {
			Object attribute = inObj.getAttribute("hour");
			if (attribute != null) {
				this.hour = new BigInteger(attribute.toString());
			}
		}
		if (inObj.hasAttribute("minute")) {
			Object attribute = inObj.getAttribute("minute");
			if (attribute != null) {
				this.minute = new BigInteger(attribute.toString());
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
		// Must match the indexes that getAttributeInfo handles, 0 and 1.
		return 2;
	}

	@Override
	public void getAttributeInfo(int attributeIndex, AttributeInfo info) {
		// Other indexes leave info untouched, and a null field leaves the value unset.
		if (attributeIndex == 0) {
			info.name = "hour";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (this.hour != null) {
				info.setValue(this.hour);
			}
		}
		if (attributeIndex == 1) {
			info.name = "minute";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (this.minute != null) {
				info.setValue(this.minute);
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
