package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The Class GetSettingFileResponseType.
 */
public class GetSettingFileResponseType extends AttributeContainer implements KvmSerializable
{
	
	/** The id. */
	private String Id;
	
	/** The seq no. */
	private String SeqNo;
	
	/** The user. */
	private String User;
	
	/** The setting file. */
	private String SettingFile;
	
	/** The result. */
	private BigInteger result = BigInteger.ZERO;

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId()
	{
		return Id;
	}

	/**
	 * Sets the id.
	 *
	 * @param value the new id
	 */
	public void setId(String value)
	{
		this.Id = value;
	}

	/**
	 * Gets the seq no.
	 *
	 * @return the seq no
	 */
	public String getSeqNo()
	{
		return SeqNo;
	}

	/**
	 * Sets the seq no.
	 *
	 * @param value the new seq no
	 */
	public void setSeqNo(String value)
	{
		this.SeqNo = value;
	}

	/**
	 * Gets the user.
	 *
	 * @return the user
	 */
	public String getUser()
	{
		return User;
	}

	/**
	 * Sets the user.
	 *
	 * @param value the new user
	 */
	public void setUser(String value)
	{
		this.User = value;
	}

	/**
	 * Gets the setting file.
	 *
	 * @return the setting file
	 */
	public String getSettingFile()
	{
		return SettingFile;
	}

	/**
	 * Sets the setting file.
	 *
	 * @param value the new setting file
	 */
	public void setSettingFile(String value)
	{
		this.SettingFile = value;
	}

	/**
	 * Gets the result.
	 *
	 * @return the result
	 */
	public BigInteger getResult()
	{
		return result;
	}

	/**
	 * Sets the result.
	 *
	 * @param result the new result
	 */
	public void setResult(BigInteger result)
	{
		this.result = result;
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
		// Args must be an AttributeContainer; any other non-null type makes this cast throw
		// ClassCastException.
		AttributeContainer dataType = (AttributeContainer)args;
		// The raw parsed object is kept for getOriginalXmlSource; it is transient, so it is not
		// carried through Java serialization.
		originalXmlSource = dataType;
		if (dataType instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject)dataType;
			int sz = soapObject.getPropertyCount();
			// Each child element is handed to loadProperty in document order; unknown names return
			// false and are silently ignored.
			for (int i=0; i< sz; i++) {
				PropertyInfo curProp = soapObject.getPropertyInfo(i);
				loadProperty(curProp, soapObject, xsi);
			}
		}
		
		 // The result attribute is read after child elements. When it is absent, result keeps its
		 // previous value, which starts as zero.
		 if (dataType.hasAttribute("result"))
		 {
			Object ooo = dataType.getAttribute("result");
			if (ooo != null)
			{ 
				// A non-numeric attribute value makes the BigInteger constructor throw
				// NumberFormatException, leaving the fields already loaded from child elements in
				// place.
				result = new BigInteger(ooo.toString());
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
		Object obj = curProp.getValue();
		if (curProp.name.equals("Id"))
		{
			// A null element value leaves Id unchanged rather than clearing it, but still counts
			// as handled.
			if (obj != null)
			{
				if (obj instanceof SoapPrimitive)
				{
					SoapPrimitive j = (SoapPrimitive)obj;
					if (j.toString() != null)
					{
						Id = j.toString();
					}
				}
				else if (obj instanceof String)
				{
					Id = (String)obj;
				}
				else {
					// A value that is neither a primitive nor a string, such as a nested
					// SoapObject, becomes an empty string, not null.
					Id = "";
				}
			}
			return true;
		}
		else if (curProp.name.equals("SeqNo"))
		{
			if (obj != null)
			{
				if (obj instanceof SoapPrimitive)
				{
					SoapPrimitive j = (SoapPrimitive)obj;
					if (j.toString() != null)
					{
						SeqNo = j.toString();
					}
				}
				else if (obj instanceof String)
				{
					SeqNo = (String)obj;
				}
				else {
					SeqNo = "";
				}
			}
			return true;
		}
		else if (curProp.name.equals("User"))
		{
			if (obj != null)
			{
				if (obj instanceof SoapPrimitive)
				{
					SoapPrimitive j = (SoapPrimitive)obj;
					if (j.toString() != null)
					{
						User = j.toString();
					}
				}
				else if (obj instanceof String)
				{
					User = (String)obj;
				}
				else {
					User = "";
				}
			}
			return true;
		}
		else if (curProp.name.equals("SettingFile"))
		{
			if (obj != null)
			{
				if (obj instanceof SoapPrimitive)
				{
					SoapPrimitive j = (SoapPrimitive)obj;
					if (j.toString() != null)
					{
						SettingFile = j.toString();
					}
				}
				else if (obj instanceof String)
				{
					SettingFile = (String)obj;
				}
				else {
					SettingFile = "";
				}
			}
			return true;
		}
		return false;
	}
    
    /**
     * Gets the property.
     *
     * @param index the index
     * @return the property
     */
    public Object getProperty(int index)
    {
    	switch (index)
		{
		case 0:
			// A null Id is written as NullSkip, so the element is left out; the other three
			// properties are passed through as they are, even when null.
			return Id == null ? SoapPrimitive.NullSkip : Id;
		case 1:
			return SeqNo;
		case 2:
			return User;
		case 3:
			return SettingFile;
		}
    	return null;
    }
	
	/**
	 * Gets the property info.
	 *
	 * @param index the index
	 * @param properties the properties
	 * @param pi the pi
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {  
		// Indexes here must match getProperty and stay below getPropertyCount; out-of-range
		// indexes leave pi untouched.
		switch (index) {  
		case 0:  
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "Id";  
			pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
			break;  
		case 1:  
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "SeqNo";  
			pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
			break;  
		case 2:  
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "User";  
			pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
			break;  
		case 3:  
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "SettingFile";  
			// SettingFile is written with no namespace, unlike the three fields above it.
			pi.namespace = "";
			break;  
		default:
			break;
		}  
	} 
	
	/**
	 * Gets the property count.
	 *
	 * @return the property count
	 */
	public int getPropertyCount()
    {
        // Must equal the number of cases in getProperty and getPropertyInfo.
        return 4;
    }
		
	/**
	 * Gets the attribute info.
	 *
	 * @param index the index
	 * @param info the info
	 */
	public void getAttributeInfo(int index, AttributeInfo info)
	{
			switch(index)
			{
			case 0:
				info.name = "result";
				info.namespace = "http://www.glory.co.jp/bruebox.xsd";
				// A null result is not written, so the attribute goes out without a value.
				if (result != null)
					info.setValue(result);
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
        // Only the result attribute exists; it is described by getAttributeInfo index 0.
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
