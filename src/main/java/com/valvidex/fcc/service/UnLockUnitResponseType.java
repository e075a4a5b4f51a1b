/*
 * Holds a reply of identifier, sequence number and user text plus a numeric result attribute, all
 * read from a SOAP message through ksoap2. loadFromSoap sends each child element to loadProperty,
 * which fills the text fields by name, and then reads result. getPropertyCount, getProperty and
 * getPropertyInfo share a fixed index order of Id, SeqNo and User, and getAttributeInfo exposes
 * result as the single attribute.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class UnLockUnitResponseType extends AttributeContainer implements KvmSerializable{
	//属性である
	private BigInteger result = BigInteger.ZERO;
	private String Id;
	private String SeqNo;
	private String User;
	/**
	 * Transient, so Java serialization skips it; loadFromSoap replaces it, and
	 * getOriginalXmlSource returns it.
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
		// A null source leaves all fields untouched.
		if (source == null) return ;
		AttributeContainer inObj = (AttributeContainer)source;
		__source = inObj;
		
		if (inObj instanceof org.ksoap2.serialization.SoapObject) {
			org.ksoap2.serialization.SoapObject soapObject=(org.ksoap2.serialization.SoapObject)inObj;
			int size=soapObject.getPropertyCount();
			for (int i=0;i<size;i++)
			{
				PropertyInfo info=soapObject.getPropertyInfo(i);
				// The return value is ignored, so unmapped elements are skipped.
				loadProperty(info, soapObject, envelope);
			}
		}
		if (inObj.hasAttribute("result")){
			Object obj = inObj.getAttribute("result");
			if (obj != null){
				// Attribute text such as "3" becomes BigInteger 3; non-numeric text throws
				// NumberFormatException.
				this.result =  new BigInteger(obj.toString());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	protected boolean loadProperty(PropertyInfo info,org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
	{
		Object obj;
		obj = info.getValue();
		// A known name returns true even with a null value, which keeps the field's previous
		// content.
		if (info.name.equals("Id")) {
			if (obj!=null) {
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive j =(SoapPrimitive) obj;
					// A primitive whose text is null leaves Id unchanged.
					if (j.toString() != null){
						Id=j.toString();
					}
				}
				else if (obj instanceof String){
					Id = (String)obj;
				} else {
					// A non-null value of any other type sets Id to an empty string.
					Id = "";
				}
			}
			return true;
		} else if(info.name.equals("SeqNo")) {
			// #text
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
			// #text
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
		// Reached for names other than Id, SeqNo and User.
		return false;
	}

	public Object getOriginalXmlSource()
	{
		return __source;
	}
	@Override
	public Object getProperty(int index) {
		switch(index)
		{
			case 0:
				// Only Id is replaced by the NullSkip marker when null; SeqNo and User are
				// returned as they are, null included.
				return  (Id!=null?Id:SoapPrimitive.NullSkip);
			case 1:
				return  SeqNo;
			case 2:
				return  User;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must match the three cases in getProperty and getPropertyInfo, because the serializer
		// pairs them by index.
		return 3;
	}

	@SuppressWarnings("rawtypes")
	@Override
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

	@Override
	public void setProperty(int index, Object value) {
	}
	public void getAttributeInfo(int index, AttributeInfo info){
		switch(index)
		{
			case 0 :
				info.name = "result";
				info.namespace ="http://www.glory.co.jp/bruebox.xsd";
				// With a null result only the name and namespace are filled in.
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

	public void setAttribute(AttributeInfo info){
	}
}
