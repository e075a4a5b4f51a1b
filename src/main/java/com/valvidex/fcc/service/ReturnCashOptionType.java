/*
 * Maps a single numeric type attribute between Java and ksoap2 objects, with no child elements. On
 * reading, loadFromSoap records the source and, when a type attribute is present, parses its text
 * into the BigInteger field. On writing, getAttributeInfo reports that same field as attribute 0.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ReturnCashOptionType extends AttributeContainer implements KvmSerializable {

	/**
	 * Starts at zero from the constructor and keeps that value when incoming data has no type
	 * attribute or a null one.
	 */
	private BigInteger type;
	
	/**
	 * Raw object from the last loadFromSoap call with a non-null source, returned by
	 * getOriginalXmlSource; transient, so Java serialization leaves it out.
	 */
	private transient Object __source;

	public ReturnCashOptionType() {
		super();
		this.type = BigInteger.ZERO;
	}
	
	public BigInteger getType() {
		return type;
	}

	public void setType(BigInteger type) {
		this.type = type;
	}

	@Override
	public Object getProperty(int index) {

		return null;
	}

	@Override
	public int getPropertyCount() {

		return 0;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	}

	@Override
	public void setProperty(int index, Object value) {

	}

	public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
		if (source == null)
			return;
		// Any non-null source that is not an attribute container throws ClassCastException here.
		AttributeContainer _soapRoot = (AttributeContainer) source;
		__source = _soapRoot;
		if (source instanceof SoapObject) {
			SoapObject resultObject = (SoapObject) source;
			int _propCount = resultObject.getPropertyCount();
			for (int _propIdx = 0; _propIdx < _propCount; _propIdx++) {
				PropertyInfo _info = resultObject.getPropertyInfo(_propIdx);
				this.loadProperty(_info, resultObject, envelope);
			}
		}
		if (_soapRoot.hasAttribute("type")) {
			Object obj = _soapRoot.getAttribute("type");
			if (obj != null) {
				// Text such as "3" becomes 3, and non-numeric text throws NumberFormatException.
				this.type = new BigInteger(obj.toString());
			}
		}
	}

	protected boolean loadProperty(PropertyInfo info, SoapObject resultObject, ExtendedSoapSerializationEnvelope envelope) {
		info.getValue();
		return false;
	}

	public Object getOriginalXmlSource() {
		return this.__source;
	}
	
	@Override
	public int getAttributeCount() {
		return 1;
	}

	@Override
	public void getAttribute(int index, AttributeInfo info) {
	}

	@Override
	public void setAttribute(AttributeInfo info) {
	}

	@Override
	public void getAttributeInfo(int index, AttributeInfo info) {
		if (index == 0) {
			info.name = "type";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (type != null) {
				info.setValue(type);
			}
		}
	}
}
