/*
 * Maps a SOAP element that carries one attribute, update, to and from a ksoap2 object:
 * loadFromSoap reads the attribute from an incoming object, and the serializer methods report it
 * back as the only outgoing attribute, with no child properties.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UpdateType extends AttributeContainer implements KvmSerializable{
	private transient Object source = null;
	private String update;
	
	public UpdateType(){
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}


	public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
		if (soapObject == null){
			return;
		}

		// A non-null argument that is not an AttributeContainer throws ClassCastException here;
		// the raw object is kept for getOriginalXmlSource.
		AttributeContainer inObj = (AttributeContainer)soapObject;
		source = inObj;

		if (inObj instanceof SoapObject){
			SoapObject soap = (SoapObject)inObj;
			int ic = soap.getPropertyCount();
			
			for(int ii = 0; ii < ic; ii++){
				PropertyInfo info=soap.getPropertyInfo(ii);
				
				// Each child property goes to loadProperty, which here reads nothing and returns
				// false, so only the attribute below sets a field unless a subclass overrides it.
				loadProperty(info, soap, envelope);

			}
		}
		
		if(inObj.hasAttribute("update")){
			Object value;
			value=inObj.getAttribute("update");
			// A missing or null attribute leaves update at its earlier value instead of clearing
			// it.
			if(value!=null){
				update=value.toString();
			}
		}
	}

	protected boolean loadProperty(PropertyInfo info,SoapObject soap, ExtendedSoapSerializationEnvelope envelope){
		Object propertyValue = info.getValue();
		return false;
	}

	public Object getOriginalXmlSource()
	{
		return source;
	}

	@Override
	public void getAttributeInfo(int index, AttributeInfo attributeInfo) {
		// Only index 0 is filled, matching getAttributeCount of 1; with update null the value
		// stays unset and only the name and empty namespace are given.
		if(index == 0){
			attributeInfo.name="update" ;
			attributeInfo.namespace="";
			String AttributeValue=update;
			if(AttributeValue!=null){
				attributeInfo.setValue(AttributeValue);
			}
		}
	}

	@Override
	public void getAttribute(int index, AttributeInfo info) {
	}

	@Override
	public int getAttributeCount() {
		return 1;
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
	public void setAttribute(AttributeInfo info) {
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
