package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Class LanguageChangeOptionType.
 */
public class LanguageChangeOptionType extends AttributeContainer implements KvmSerializable
{
	
	/** The type. */
	private BigInteger type = BigInteger.ZERO;

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public BigInteger getType()
	{
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param value the new type
	 */
	public void setType(BigInteger value)
	{
		this.type = value;
	}
	
	/** The original xml source. */
	private transient Object originalXmlSource;

	/**
	 * Gets the original xml source.
	 *
	 * @return the original xml source
	 */
	public Object getOriginalXmlSource()
	{
		return originalXmlSource;
	}

 	/**
	  * Load from soap.
	  *
	  * @param args the args
	  * @param xsi the xsi
	  */
 	public void loadFromSoap(Object args, ExtendedSoapSerializationEnvelope xsi)
	{
		if (args == null)
		{
			return;
		}
		// Args must be an AttributeContainer; any other non-null type throws ClassCastException
		// here.
		AttributeContainer dataType = (AttributeContainer)args;
		// Kept so callers can inspect the raw parsed form; the field is transient.
		originalXmlSource = dataType;
		if (dataType instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject)dataType;
			int sz = soapObject.getPropertyCount();
			for (int i=0; i< sz; i++) {
				PropertyInfo curProp = soapObject.getPropertyInfo(i);
				// Child elements are passed on only for uniformity; loadProperty handles none of
				// them.
				loadProperty(curProp, soapObject, xsi);
			}
		}
		
		 // The attribute is optional; when it is missing, type keeps its current value, which
		 // defaults to zero.
		 if (dataType.hasAttribute("type"))
		 {
			Object ooo = dataType.getAttribute("type");
			if (ooo != null)
			{ 
				// A value that is not a decimal integer string makes the BigInteger constructor
				// throw NumberFormatException.
				type = new BigInteger(ooo.toString());
			}
		} 
	}

	/**
	 * Load property.
	 *
	 * @param curProp the cur prop
	 * @param soapObject the soap object
	 * @param xsi the xsi
	 * @return true, if successful
	 */
	protected boolean loadProperty(PropertyInfo curProp, SoapObject soapObject, ExtendedSoapSerializationEnvelope xsi)
	{
		// The value is read and discarded; returning false marks every element as not handled.
		curProp.getValue();
		return false;
	}
	
	/**
	 * Gets the property info.
	 *
	 * @param index the index
	 * @param properties the properties
	 * @param pi the pi
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {  
	} 
	
	/**
	 * Gets the property count.
	 *
	 * @return the property count
	 */
	public int getPropertyCount()
    {
        // Zero child properties, so getProperty and getPropertyInfo are never asked for an index.
        return 0;
    }
	
	/**
	 * Gets the property.
	 *
	 * @param index the index
	 * @return the property
	 */
	public Object getProperty(int index)
    {
    	return null;
    }
		
	/**
	 * Gets the attribute info.
	 *
	 * @param index the index
	 * @param info the info
	 */
	public void getAttributeInfo(int index, AttributeInfo info)
	{
			// Index 0 is the only attribute, matching getAttributeCount; other indexes leave info
			// unchanged.
			switch(index)
			{
			case 0:
				info.name = "type";
				info.namespace = "http://www.glory.co.jp/bruebox.xsd";
				// A null type leaves the attribute without a value when it is serialized.
				if (type != null)
					info.setValue(type);
				break;
			}
	}
	
	/**
 	 * Gets the attribute count.
 	 *
 	 * @return the attribute count
 	 */
 	public int getAttributeCount()
    {
        return 1;
    }
	
	/* 
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	public void setProperty(int index, Object value)
	{
	}
	
	/*
	 * @see org.ksoap2.serialization.AttributeContainer#setAttribute(org.ksoap2.serialization.AttributeInfo)
	 */
	public void setAttribute(AttributeInfo info)
	{
	}

	/*
	 * @see org.ksoap2.serialization.AttributeContainer#getAttribute(int, org.ksoap2.serialization.AttributeInfo)
	 */
	public void getAttribute(int index, AttributeInfo info)
	{
	}
}
