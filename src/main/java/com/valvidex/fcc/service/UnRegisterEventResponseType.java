/*
 * Holds a reply made of three text fields, Id, SeqNo and User, plus a numeric result attribute,
 * all read from a SOAP message through ksoap2. loadFromSoap feeds each child element to
 * loadProperty and then parses the result attribute. When the object is written, getPropertyCount,
 * getProperty and getPropertyInfo must agree on the index order Id, SeqNo, User, and
 * getAttributeInfo supplies result as the only attribute.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class UnRegisterEventResponseType extends AttributeContainer implements KvmSerializable{
	//属性である
	private BigInteger result = BigInteger.ZERO;
	private String Id;
	private String SeqNo;
	private String User;
	/**
	 * Transient, so Java serialization skips it; it holds the container passed to the latest
	 * loadFromSoap call.
	 */
	private transient Object __source;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getSeqNo() {
		return SeqNo;
	}

	public void setSeqNo(String seqNo) {
		SeqNo = seqNo;
	}

	public String getUser() {
		return User;
	}

	public void setUser(String user) {
		User = user;
	}

	public BigInteger getResult() {
		return result;
	}

	public void setResult(BigInteger result) {
		this.result = result;
	}

	@SuppressWarnings("rawtypes")
	public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
		// Returning on null keeps every field at its current value.
		if (source == null) return ;
		AttributeContainer inObj = (AttributeContainer)source;
		
		__source = inObj;
		// Only a SoapObject has child elements to walk; other containers contribute just their
		// attributes.
		if (inObj instanceof org.ksoap2.serialization.SoapObject) {
			org.ksoap2.serialization.SoapObject soapObject=(org.ksoap2.serialization.SoapObject)inObj;
			int size=soapObject.getPropertyCount();
			for (int i=0;i<size;i++)
			{
				PropertyInfo info=soapObject.getPropertyInfo(i);
				loadProperty(info, soapObject, envelope);
			}
		}
		if (inObj.hasAttribute("result")){
			Object obj = inObj.getAttribute("result");
			if (obj != null){
				// Parsed from text, so "5" gives BigInteger 5, and text that is not a whole number
				// throws NumberFormatException.
				this.result =  new BigInteger(obj.toString());
			}
		}
	}
	@SuppressWarnings("unchecked")
	protected boolean loadProperty(PropertyInfo info,org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
	{
		Object obj;
		obj = info.getValue();
		// Names are compared case-sensitively; a null value still returns true but leaves the
		// field as it was.
		if (info.name.equals("Id")) {
			if (obj!=null) {
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null){
						Id=j.toString();
					}
				}
				else if (obj instanceof String){
					Id = (String)obj;
				} else {
					// A non-null value that is neither a SoapPrimitive nor a String becomes an
					// empty string.
					Id = "";
				}
			} 
			return true;
		} else if(info.name.equals("SeqNo")) {
			if (obj!=null) {
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null){
						SeqNo=j.toString();
					}
				}
				else if (obj instanceof String){
					SeqNo = (String)obj;
				} else {
					SeqNo = "";
				}
			} 
			return true;
		} else if(info.name.equals("User")) {
			if (obj!=null) {
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null){
						User=j.toString();
					}
				}
				else if (obj instanceof String){
					User = (String)obj;
				} else {
					User = "";
				}
			} 
			return true;
		}
		// Signals an element name this type does not map; the caller ignores it.
		return false;
	}
	public Object getOriginalXmlSource()
	{
		return __source;
	}
	

	public Object getProperty(int index) {
		// Index 0 gives the NullSkip marker when Id is null, whereas SeqNo and User at indexes 1
		// and 2 pass through even when null.
		switch(index)
		{
			case 0:
				return  (Id!=null?Id:SoapPrimitive.NullSkip);
			case 1:
				return  SeqNo;
			case 2:
				return  User;
		}
		// Indexes beyond 2 give null.
		return null;
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			    switch(index)
			    {
			        case 0:
			            info.type = PropertyInfo.STRING_CLASS;
			            info.name = "Id";
			            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
			            break;
			        case 1:
			            info.type = PropertyInfo.STRING_CLASS;
			            info.name = "SeqNo";
			            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
			            break;
			        case 2:
			            info.type = PropertyInfo.STRING_CLASS;
			            info.name = "User";
			            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
			            break;
			        default:
			            break;
			    }

	}



	public int getPropertyCount() {
		// Must equal the cases in getProperty and getPropertyInfo, since the serializer walks
		// indexes 0 up to this count.
		return 3;
	}

	public void getAttributeInfo(int index, AttributeInfo info){
		switch(index)
		{
			case 0 :
				info.name = "result";
				info.namespace ="http://www.glory.co.jp/bruebox.xsd";
				// A null result leaves the value unset while the name and namespace are still
				// filled in.
				if (this.result != null){
					info.setValue(this.result);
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
	public void setProperty(int index, Object value) {
	}

	public void setAttribute(AttributeInfo info){
	}
}
