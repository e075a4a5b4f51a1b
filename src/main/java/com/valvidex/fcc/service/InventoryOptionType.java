/*
 * Maps a SOAP element that carries only a numeric type attribute and no child values. loadFromSoap
 * keeps the source node, walks any child properties through loadProperty, which accepts none, and
 * then parses the attribute. On the way out the class reports zero properties and one attribute,
 * so only type is written.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class InventoryOptionType extends AttributeContainer implements KvmSerializable
{
	
	/**
	 * Stays zero when the incoming element has no type attribute.
	 */
	private BigInteger type = BigInteger.ZERO;

	public BigInteger getType()
	{
		return type;
	}

	public void setType(BigInteger value)
	{
		this.type = value;
	}
	
	private transient Object originalXmlSource;

	public Object getOriginalXmlSource()
	{
		return originalXmlSource;
	}

 	public void loadFromSoap(Object args, ExtendedSoapSerializationEnvelope xsi)
	{
		if (args == null)
		{
			return;
		}
		AttributeContainer dataType = (AttributeContainer)args;
		originalXmlSource = dataType;
		if (dataType instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject)dataType;
			int sz = soapObject.getPropertyCount();
			for (int i=0; i< sz; i++) {
				PropertyInfo curProp = soapObject.getPropertyInfo(i);
				loadProperty(curProp, soapObject, xsi);
			}
		}
		
		 // The attribute text is parsed as a base-10 integer, so non-numeric text throws
		 // NumberFormatException.
		 if (dataType.hasAttribute("type"))
		 {
			Object ooo = dataType.getAttribute("type");
			if (ooo != null)
			{ 
				type = new BigInteger(ooo.toString());
			}
		} 
	}

	/**
	 * Returns false for every child, so loadFromSoap reads nothing from the element body.
	 */
	protected boolean loadProperty(PropertyInfo curProp, SoapObject soapObject, ExtendedSoapSerializationEnvelope xsi)
	{
		curProp.getValue();
		return false;
	}
	
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {  
	} 
	
	public int getPropertyCount()
    {
        return 0;
    }
	
	public Object getProperty(int index)
    {
    	return null;
    }
		
	/**
	 * Index 0 is the only attribute; a null type leaves the info value unset.
	 */
	public void getAttributeInfo(int index, AttributeInfo info)
	{
			switch(index)
			{
			case 0:
				info.name = "type";
				info.namespace = "http://www.glory.co.jp/bruebox.xsd";
				if (type != null)
					info.setValue(type);
				break;
			}
	}
	
 	public int getAttributeCount()
    {
        return 1;
    }
	
	public void setProperty(int index, Object value)
	{
	}
	
	public void setAttribute(AttributeInfo info)
	{
	}

	public void getAttribute(int index, AttributeInfo info)
	{
	}
}
