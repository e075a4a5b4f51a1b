/*
 * Holds a status reply read from a SOAP message through ksoap2 and describes itself back to the
 * ksoap2 serializer. loadFromSoap walks each child element of the incoming SoapObject and hands it
 * to loadProperty. loadProperty fills the three text fields or converts the Status, Cash and
 * RequireVerifyInfos children through the envelope, and loadFromSoap then reads the numeric result
 * attribute. getPropertyCount, getProperty and getPropertyInfo share one fixed index order, from 0
 * for Id to 5 for RequireVerifyInfos. getAttributeCount and getAttributeInfo expose result as the
 * single attribute, and the incoming object is kept so callers can reach the raw source
 * afterwards.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class StatusResponseType extends AttributeContainer implements KvmSerializable{
	//属性である
	private BigInteger result = BigInteger.ZERO;
	private String Id;
	private String SeqNo;
	private String User;
	private StatusType Status;
	private CashType Cash;
	private RequireVerifyInfosType RequireVerifyInfos;
	/**
	 * Transient, so Java serialization leaves it out; each loadFromSoap call replaces it, and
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

	public StatusType getStatus() {
		return Status;
	}

	public void setStatus(StatusType status) {
		Status = status;
	}

	public CashType getCash() {
		return Cash;
	}

	public void setCash(CashType cash) {
		Cash = cash;
	}
	public RequireVerifyInfosType getRequireVerifyInfos() {
		return RequireVerifyInfos;
	}

	public void setRequireVerifyInfos(RequireVerifyInfosType requireVerifyInfos) {
		RequireVerifyInfos = requireVerifyInfos;
	}

	public BigInteger getResult() {
		return result;
	}

	public void setResult(BigInteger result) {
		this.result = result;
	}

	@SuppressWarnings("rawtypes")
	public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
		// A null source leaves every field as it was, including result at its default of zero.
		if (source == null) return ;
		// A source that is not an AttributeContainer throws ClassCastException here.
		AttributeContainer inObj = (AttributeContainer)source;
		__source = inObj;
		
		// Only a SoapObject has child elements to walk; any other AttributeContainer contributes
		// just its attributes below.
		if (inObj instanceof org.ksoap2.serialization.SoapObject) {
			org.ksoap2.serialization.SoapObject soapObject=(org.ksoap2.serialization.SoapObject)inObj;
			int size=soapObject.getPropertyCount();
			for (int i=0;i<size;i++)
			{
				PropertyInfo info=soapObject.getPropertyInfo(i);
				// The boolean from loadProperty is ignored, so unknown element names are skipped
				// without notice.
				loadProperty(info, soapObject, envelope);
			}
		}
		if (inObj.hasAttribute("result")){
			Object obj = inObj.getAttribute("result");
			if (obj != null){
				// Parsed from the attribute's text, so "0" becomes BigInteger.ZERO, while
				// non-numeric text makes the BigInteger constructor throw NumberFormatException.
				this.result =  new BigInteger(obj.toString());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	protected boolean loadProperty(PropertyInfo info,org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
	{
		Object obj;
		obj = info.getValue();
		// Names are matched exactly and case-sensitively; each known name returns true even when
		// its value is null, and a null value leaves the field unchanged.
		if (info.name.equals("Id")) {
			// #text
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
					// A non-null value that is neither a SoapPrimitive nor a String clears the
					// field to an empty string instead of keeping the previous value.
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
		} else if(info.name.equals("Status")) {
			if (obj!=null) {
				// The nested element is handed to the envelope together with the target class, and
				// the result is cast; a result of another type throws ClassCastException.
				Status=(com.valvidex.fcc.service.StatusType)(envelope.get(obj,com.valvidex.fcc.service.StatusType.class,false));
			}
			return true;
		} else if(info.name.equals("Cash")) {
			if (obj!=null) {
				Cash=(com.valvidex.fcc.service.CashType)(envelope.get(obj,com.valvidex.fcc.service.CashType.class,false));
			}
			return true;
		} else if(info.name.equals("RequireVerifyInfos")) {
			if (obj!=null) {
				RequireVerifyInfos=(com.valvidex.fcc.service.RequireVerifyInfosType)(envelope.get(obj,com.valvidex.fcc.service.RequireVerifyInfosType.class,false));
			}
			return true;
		}
		// Returned for element names this type does not map.
		return false;
	}

	public Object getOriginalXmlSource()
	{
		return __source;
	}
	@Override
	public Object getProperty(int index) {
		// Each index must line up with the same index in getPropertyInfo, because the serializer
		// pairs this value with that name and type.
		switch(index)
		{
			case 0:
				// Id, Cash and RequireVerifyInfos yield the NullSkip marker when null, while
				// SeqNo, User and Status are returned as they are, null included.
				return  (Id!=null?Id:SoapPrimitive.NullSkip);
			case 1:
				return  SeqNo;
			case 2:
				return  User;
			case 3:
				return  Status;
			case 4:
				return  (Cash!=null?Cash:SoapPrimitive.NullSkip);
			case 5:
				return  (RequireVerifyInfos != null?RequireVerifyInfos:SoapPrimitive.NullSkip);
		}
		// Indexes outside 0 to 5 give null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases handled in getProperty and getPropertyInfo.
		return 6;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			    switch(index)
			    {
			        case 0:
			            info.type = PropertyInfo.STRING_CLASS;
			            info.name = "Id";
			            // The three text fields carry the schema namespace, whereas the nested
			            // types at indexes 3 to 5 use an empty namespace.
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
			        case 3:
			        	info.type = com.valvidex.fcc.service.StatusType.class;
			        	info.name = "Status";
			        	info.namespace= "";
			           break;
			        case 4:
			        	info.type = com.valvidex.fcc.service.CashType.class;
			        	info.name = "Cash";
			        	info.namespace= "";
			           break;
			        case 5:
			        	info.type = com.valvidex.fcc.service.RequireVerifyInfosType.class;
			        	info.name = "RequireVerifyInfos";
			        	info.namespace= "";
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
				// With a null result the name and namespace are still set, but no value is
				// attached.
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
		// Matches the single case handled in getAttributeInfo.
		return 1;
	}

	public void setAttribute(AttributeInfo info){

	}
}
