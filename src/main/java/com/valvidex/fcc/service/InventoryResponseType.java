/*
 * Holds one inventory reply: identifying strings, two repeated child collections and a numeric
 * result attribute. loadFromSoap walks each child of the incoming node through loadProperty, which
 * fills the strings and appends one converted entry per Cash or CashUnits child, then parses
 * result. For writing, getPropertyCount, getPropertyInfo and getProperty share one flat index
 * layout in which the two lists sit between User and InvalidCassette, so all three must change
 * together.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class InventoryResponseType extends AttributeContainer implements KvmSerializable
{
	
	private String Id;
	
	private String SeqNo;
	
	private String User;
	
	/**
	 * One entry per Cash child element, in document order; it is never null after construction
	 * unless setCash is given null.
	 */
	private ArrayList<CashType> Cash;
	
	private ArrayList<CashUnitsType> CashUnits;
	
	private String InvalidCassette;
	
	/**
	 * Stays zero when the reply carries no result attribute.
	 */
	private BigInteger result = BigInteger.ZERO;

	public String getId()
	{
		return Id;
	}

	public void setId(String value)
	{
		this.Id = value;
	}

	public String getSeqNo()
	{
		return SeqNo;
	}

	public void setSeqNo(String value)
	{
		this.SeqNo = value;
	}

	public String getUser()
	{
		return User;
	}

	public void setUser(String value)
	{
		this.User = value;
	}

	public ArrayList<CashType> getCash() {
		return Cash;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list change what is serialized.
	 */
	public void setCash(ArrayList<CashType> cash) {
		Cash = cash;
	}

	public ArrayList<CashUnitsType> getCashUnits() {
		return CashUnits;
	}

	public void setCashUnits(ArrayList<CashUnitsType> cashUnits) {
		CashUnits = cashUnits;
	}

	public String getInvalidCassette()
	{
		return InvalidCassette;
	}

	public void setInvalidCassette(String value)
	{
		this.InvalidCassette = value;
	}

	public BigInteger getResult()
	{
		return result;
	}

	public void setResult(BigInteger result)
	{
		this.result = result;
	}
	
	/**
	 * Both lists start empty so getPropertyCount and getProperty can call size() before any load.
	 */
	public InventoryResponseType()
	{
		Cash = new ArrayList<CashType>();
		CashUnits = new ArrayList<CashUnitsType>();
		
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
		
		 // Parsed as a base-10 integer; non-numeric text throws NumberFormatException and leaves
		 // the earlier value in place.
		 if (dataType.hasAttribute("result"))
		 {
			Object ooo = dataType.getAttribute("result");
			if (ooo != null)
			{ 
				result = new BigInteger(ooo.toString());
			}
		} 
	}

	protected boolean loadProperty(PropertyInfo curProp, SoapObject soapObject, ExtendedSoapSerializationEnvelope xsi)
	{
		// String children take the text of a SoapPrimitive or a plain String. Any other non-null
		// value becomes an empty string, and a null value leaves the field as it was. Unknown
		// names return false and are ignored by loadFromSoap.
		Object obj = curProp.getValue();
		if (curProp.name.equals("Id"))
		{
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
		else if (curProp.name.equals("Cash"))
		{
			if (obj != null)
			{
				// Entries are appended, never replaced, so loading a second node into the same
				// object adds to the entries already held.
				if (Cash == null)
				{
					Cash = new ArrayList<CashType>();
				}
				// The envelope's get is asked for a CashType built from the child node, and the
				// cast assumes it returns one.
				CashType nnn = (CashType)xsi.get(obj, CashType.class, false);
				Cash.add(nnn);
			}
			return true;
		}
		else if (curProp.name.equals("CashUnits"))
		{
			if (obj != null)
			{
				if (CashUnits == null)
				{
					CashUnits = new ArrayList<CashUnitsType>();
				}
				CashUnitsType nnn = (CashUnitsType)xsi.get(obj, CashUnitsType.class, false);
				CashUnits.add(nnn);
			}
			return true;
		}
		else if (curProp.name.equals("InvalidCassette"))
		{
			if (obj != null)
			{
				if (obj instanceof SoapPrimitive)
				{
					SoapPrimitive j = (SoapPrimitive)obj;
					if (j.toString() != null)
					{
						InvalidCassette = j.toString();
					}
				}
				else if (obj instanceof String)
				{
					InvalidCassette = (String)obj;
				}
				else
				{
					InvalidCassette = "";
				}
			}
			return true;
		}
		return false;
	}
    
    /**
     * Example with two Cash entries and one CashUnits entry: 0 to 2 give Id, SeqNo and User, 3 and
     * 4 give Cash, 5 gives CashUnits and 6 gives InvalidCassette; any other index returns null. A
     * null list entry is returned as the NullNilElement marker, while a null Id or InvalidCassette
     * becomes NullSkip.
     */
    public Object getProperty(int index)
    {
    	if (index == 0)
    		return Id == null ? SoapPrimitive.NullSkip : Id;
    	else if (index == 1) 
    		return SeqNo;
    	else if (index == 2) 
    		return User;
    	else if (index >= 3 && index < Cash.size() + 3)
    		return Cash.get(index-3) == null ? SoapPrimitive.NullNilElement : Cash.get(index-3);
    	else if (index >= Cash.size() + 3 && index < Cash.size() + 3 + CashUnits.size())
    		return CashUnits.get(index-(Cash.size() + 3)) == null ? SoapPrimitive.NullNilElement : CashUnits.get(index-(Cash.size() + 3));
    	else if (index == Cash.size() + 3 + CashUnits.size())
    		return InvalidCassette == null ? SoapPrimitive.NullSkip : InvalidCassette;
    	
    	return null;
    }
    
	/**
	 * Three leading strings plus the trailing InvalidCassette give the fixed 4; with 2 Cash
	 * entries and 1 CashUnits entry this returns 7.
	 */
	public int getPropertyCount()
    {
        return 4 + Cash.size() + CashUnits.size();
    }
	
	/**
	 * Must describe each index exactly as getProperty does; the first three names use the schema
	 * namespace and the rest use an empty one.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo pi) {  
		if (index == 0) {  
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "Id";  
			pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}  
		else if (index == 1) {  
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "SeqNo";  
			pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}  
		else if (index == 2) {  
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "User";  
			pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} 
		else if (index >= 3 && index < Cash.size() + 3) {
			pi.type = CashType.class;
			pi.name = "Cash";  
			pi.namespace = "";
		}
		else if (index >= Cash.size() + 3 && index < Cash.size() + 3 + CashUnits.size()) {
			pi.type = CashUnitsType.class;
			pi.name = "CashUnits";  
			pi.namespace = "";
		}
		else if (index == Cash.size() + 3 + CashUnits.size()) {
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "InvalidCassette";  
			pi.namespace = "";
		}
	} 
	
	/**
	 * Index 0 is the only attribute, matching getAttributeCount; a null result leaves the info
	 * value unset.
	 */
	public void getAttributeInfo(int index, AttributeInfo info)
	{
			switch(index)
			{
			case 0:
				info.name = "result";
				info.namespace = "http://www.glory.co.jp/bruebox.xsd";
				if (result != null)
					info.setValue(result);
				break;
			}
	}
	
 	public int getAttributeCount()
    {
        return 1;
    }
	
	/**
	 * Does nothing, so values come in only through loadFromSoap and the setters.
	 */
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
