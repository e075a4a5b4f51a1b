/*
 * Carries a time of day as three integer attributes, hour, minute and second, with no child
 * elements. loadFromSoap copies those attributes from an incoming node into the fields.
 * getAttributeCount and getAttributeInfo expose them for output as indexes 0, 1 and 2, and the
 * property methods report no children.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AdjustTimeTimeType extends AttributeContainer implements KvmSerializable {

	/**
	 * Starts at zero and keeps its value when the matching attribute is absent from the node.
	 */
	private BigInteger hour = BigInteger.ZERO;
	private BigInteger minute = BigInteger.ZERO;
	private BigInteger second = BigInteger.ZERO;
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

	public BigInteger getSecond() {
		return this.second;
	}

	public void setSecond(BigInteger value) {
		this.second = value;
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
			// Children are handed to loadProperty, which returns false for each one without
			// setting any field.
			for (int i = 0; i < size; i++) {
				int dataPos = i;
				PropertyInfo info = soapObject.getPropertyInfo(dataPos);
				loadProperty(info, soapObject, envelope);
			}
		}
		// hour="14" is parsed as 14. Non-numeric text throws NumberFormatException, and hour stays
		// updated if minute or second fails later.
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
		if (inObj.hasAttribute("second")) {
			Object attribute = inObj.getAttribute("second");
			if (attribute != null) {
				this.second = new BigInteger(attribute.toString());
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
			info.name = "hour";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			// A null field, reachable only through a setter, leaves the info value unset.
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
		if (attributeIndex == 2) {
			info.name = "second";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (this.second != null) {
				info.setValue(this.second);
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
