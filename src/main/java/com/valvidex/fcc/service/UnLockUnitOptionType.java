/*
 * Carries one numeric type option that travels only as an XML attribute. loadFromSoap reads that
 * attribute after scanning child elements, and loadProperty maps no element, so child elements
 * never change state. For writing, this type reports zero properties and exposes type as its
 * single attribute through getAttributeInfo.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UnLockUnitOptionType extends AttributeContainer implements KvmSerializable{
	/**
	 * Stays zero when the type attribute is absent or its value is null.
	 */
	private BigInteger type = BigInteger.ZERO;
	private transient Object __source;

	public BigInteger getType() {
		return type;
	}
	public void setType(BigInteger type) {
		this.type = type;
	}
	public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
		if (source == null) return ;
		AttributeContainer inObj = (AttributeContainer)source;
		
		__source = inObj;
		if (inObj instanceof org.ksoap2.serialization.SoapObject) {
			org.ksoap2.serialization.SoapObject soapObject=(org.ksoap2.serialization.SoapObject)inObj;
			int size=soapObject.getPropertyCount();
			for (int i=0;i<size;i++)
			{
				PropertyInfo info=soapObject.getPropertyInfo(i);
				loadProperty(info, soapObject, envelope);
			}
		}
		if (inObj.hasAttribute("type")){
			Object obj = inObj.getAttribute("type");
			if (obj != null){
				// Attribute text such as "2" becomes BigInteger 2; non-numeric text makes the
				// BigInteger constructor throw NumberFormatException.
				this.type = new BigInteger(obj.toString());
			}
		}
	}
	@SuppressWarnings("unchecked")
	protected boolean loadProperty(PropertyInfo info,org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
	{
		info.getValue();
		// Every element name is reported as unmapped.
		return false;
	}
	public Object getOriginalXmlSource()
	{
		return __source;
	}
	
	public Object getProperty(int index) {
		return null;
	}

	public int getPropertyCount() {
		return 0;
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	}

	public void setProperty(int index, Object value) {
	}
	public void getAttributeInfo(int index, AttributeInfo info){
		switch(index)
		{
			case 0 :
				info.name = "type";
				info.namespace ="http://www.glory.co.jp/bruebox.xsd";
				// With a null type the name and namespace are still set, but no value is attached.
				if (this.type != null){
					info.setValue(this.type);
				}
				break;
			default:
				break;
		}
	}
	public void getAttribute(int index, AttributeInfo info){
	}
	public int getAttributeCount(){
		return 1;
	}
	public void setAttribute(AttributeInfo info){
	}

}
