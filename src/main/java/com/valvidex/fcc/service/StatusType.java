/*
 * Holds a status code and a repeatable list of device status entries, both read from a SOAP
 * message through ksoap2. loadFromSoap passes each child element to loadProperty, which parses
 * Code and appends each DevStatus element to the list in arrival order. For writing, index 0 is
 * Code and indexes from 1 onward map one-to-one onto the list, so getPropertyCount, getProperty
 * and getPropertyInfo all depend on the current list size.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class StatusType extends AttributeContainer implements KvmSerializable{
	private BigInteger Code = BigInteger.ZERO;
	/**
	 * Created empty so that a reply with no DevStatus elements yields an empty list; the writer
	 * methods read its size and expect it to be non-null.
	 */
	private ArrayList<DevStatusType>DevStatus = new ArrayList<DevStatusType>();
	private transient Object __source;
	public BigInteger getCode() {
		return Code;
	}
	public void setCode(BigInteger code) {
		Code = code;
	}
	public ArrayList<DevStatusType> getDevStatus() {
		return DevStatus;
	}
	public void setDevStatus(ArrayList<DevStatusType> devStatus) {
		DevStatus = devStatus;
	}
	@SuppressWarnings("rawtypes")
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
	}
	@SuppressWarnings("unchecked")
	protected boolean loadProperty(PropertyInfo info,org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
	{
		Object obj;
		obj = info.getValue();
		if (info.name.equals("Code")) {
			// #text
			if (obj!=null) {
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null){
						// The primitive's text is parsed as a whole number; non-numeric text makes
						// the BigInteger constructor throw NumberFormatException.
						Code=new BigInteger(j.toString());
					}
				}
				else if (obj instanceof BigInteger){
					// Values of any other type are ignored, leaving Code as it was.
					Code = (BigInteger)obj;
				}
			}
			return true;
		} else if (info.name.equals("DevStatus")) {
			if (obj!=null) {
				// Rebuilds the list if setDevStatus was given null.
				if (DevStatus==null) {
					DevStatus=new ArrayList<DevStatusType>();
				}
				// Appends rather than replaces, so loading a second reply into the same object
				// adds its entries after the earlier ones.
				DevStatus.add((com.valvidex.fcc.service.DevStatusType)envelope.get(obj,com.valvidex.fcc.service.DevStatusType.class,false));
			}
			return true;
		}
		return false;
	}
	public Object getOriginalXmlSource()
	{
		return __source;
	}
	

	public Object getProperty(int index) {
		Object temp;
		if (index==0){
			if (Code != null){
				return  Code.toString();
			}
			return SoapPrimitive.NullSkip;
		}
		else if ((index>=1)&&(index<(1+DevStatus.size()))){
			temp = DevStatus.get(index-1);
			if (temp == null){
				// A null list entry is written as a nil element instead of being skipped.
				return SoapPrimitive.NullNilElement;
			} else {
				return temp;
			}
		}

		return null;
	}

	public int getPropertyCount() {
		// One slot for Code plus one per list entry, so two entries give 3.
		int length = 1;
		length += DevStatus.size();
		return length;
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index==0){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Code";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
		}
		else if ((index>=1)&&(index<(1+DevStatus.size()))){
			info.type = 
					com.valvidex.fcc.service.DevStatusType.class;
			info.name = "DevStatus";
			info.namespace= "";
		}
	}

	public void setProperty(int index, Object value) {
	}
}
