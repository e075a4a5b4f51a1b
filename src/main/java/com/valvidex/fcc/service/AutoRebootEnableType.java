/*
 * Carries one integer attribute named type and no child elements. loadFromSoap parses that
 * attribute from an incoming node into the field, and getAttributeCount and getAttributeInfo
 * expose it at index 0 for output. The property methods report no children.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AutoRebootEnableType extends AttributeContainer implements KvmSerializable {

	/**
	 * Starts at zero and keeps its value when the node has no type attribute.
	 */
	private BigInteger type = BigInteger.ZERO;
	private transient Object originalSource;

	public BigInteger getType() {
		return this.type;
	}

	public void setType(BigInteger value) {
		this.type = value;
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
			// Each child goes to loadProperty, which returns false and sets nothing.
			for (int i = 0; i < size; i++) {
				int dataPos = i;
				PropertyInfo info = soapObject.getPropertyInfo(dataPos);
				loadProperty(info, soapObject, envelope);
			}
		}
		// type="1" is parsed as 1, and non-numeric text throws NumberFormatException.
		if (inObj.hasAttribute("type")) {
			Object attribute = inObj.getAttribute("type");
			if (attribute != null) {
				this.type = new BigInteger(attribute.toString());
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
		return 1;
	}

	@Override
	public void getAttributeInfo(int attributeIndex, AttributeInfo info) {
		// Any index other than 0 leaves info untouched, and a null type leaves the value unset.
		if (attributeIndex == 0) {
			info.name = "type";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (this.type != null) {
				info.setValue(this.type);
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
