/*
 * Holds four string fields that are read from and written to a SOAP element through the ksoap2
 * serialization interfaces. On input, loadFromSoap walks the children of the incoming element in
 * order and hands each one to loadProperty, which matches the child's name to a field. On output,
 * a serializer asks getPropertyCount, which gives 4, and then calls getPropertyInfo and
 * getProperty for indexes 0 to 3. The index-to-field mapping in those two methods must therefore
 * stay in step. The incoming element is also kept in originalXmlSource.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RCW100RomVerType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
    
    private String CV_AP;
    
    private String CV_COUNTRY;
    
    private String MAIN_AP;
    
    private String SPEC_INFO;
    
    public String getCV_AP() {
      return this.CV_AP;
    }
    
    public void setCV_AP(String CV_AP) {
      this.CV_AP = CV_AP;
    }
    
    public String getCV_COUNTRY() {
      return this.CV_COUNTRY;
    }
    
    public void setCV_COUNTRY(String CV_COUNTRY) {
      this.CV_COUNTRY = CV_COUNTRY;
    }
    
    public String getMAIN_AP() {
      return this.MAIN_AP;
    }
    
    public void setMAIN_AP(String MAIN_AP) {
      this.MAIN_AP = MAIN_AP;
    }
    
    public String getSPEC_INFO() {
      return this.SPEC_INFO;
    }
    
    public void setSPEC_INFO(String SPEC_INFO) {
      this.SPEC_INFO = SPEC_INFO;
    }
    /**
     * A null source returns at once and changes nothing. Any other source must be an
     * AttributeContainer or the cast throws ClassCastException. It is stored as originalXmlSource
     * even when it is not a SoapObject, and in that case no field is read.
     */
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope)
    {
    	if(source == null)
    		return;
    	AttributeContainer inObj=(AttributeContainer)source;
    	this.originalXmlSource=inObj;
    	if (inObj instanceof SoapObject)
    	{
    		SoapObject soapObject=(SoapObject)inObj;
    		int size = soapObject.getPropertyCount();
    		// Children are read in document order, so a name that appears twice keeps its later
    		// value. A child whose name loadProperty does not know gets false back and is skipped.
    		for (int i=0; i< size; i++)
    		{
					PropertyInfo propertyInfo=soapObject.getPropertyInfo(i);
					this.loadProperty(propertyInfo,soapObject,envelope);
    		}
    	}

    }
    
    /**
     * Returns true whenever the name exactly matches one of the four fields (case-sensitive), even
     * if nothing was stored. A null value leaves the field as it was. A SoapPrimitive is stored by
     * its text, so a CV_AP element with text 2.10 sets CV_AP to "2.10". A String is stored as is.
     * Any other value, such as a nested SoapObject, stores "". soapObject and envelope are not
     * read.
     */
    protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
    	java.lang.Object propertyInfoValue = pi.getValue();
    	if(pi.name.equals("CV_AP"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.CV_AP = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.CV_AP = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.CV_AP = "";
    	}
    	}
    		return true;
    	}
    	if(pi.name.equals("CV_COUNTRY"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.CV_COUNTRY = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.CV_COUNTRY = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.CV_COUNTRY = "";
    	}
    	}
    		return true;
    	}
    	if(pi.name.equals("MAIN_AP"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.MAIN_AP = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.MAIN_AP = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.MAIN_AP = "";
    	}
    	}
    		return true;
    	}
    	if(pi.name.equals("SPEC_INFO"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.SPEC_INFO = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.SPEC_INFO = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.SPEC_INFO = "";
    	}
    	}
    		return true;
    	}
    	return false;
    }
    
    /**
     * Transient, so Java serialization of this object leaves the source element out.
     */
    private transient Object originalXmlSource = null;
    
    public Object getOriginalXmlSource(){
    	return originalXmlSource;
    }
    
    public RCW100RomVerType() {
      super();
    }
    
    /**
     * The index order here (0 CV_AP, 1 CV_COUNTRY, 2 MAIN_AP, 3 SPEC_INFO) must match
     * getPropertyInfo. A null field comes back as SoapPrimitive.NullSkip rather than null, and an
     * index outside 0 to 3 returns null.
     */
    public Object getProperty(int index) {
    	if(index==0){
    		java.lang.Object propertyInfo = this.CV_AP;
    	    return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    	}
    	if(index==1){
    		java.lang.Object propertyInfo = this.CV_COUNTRY;
    	    return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    	}
    	if(index==2){
    		java.lang.Object propertyInfo = this.MAIN_AP;
    	    return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    	}
    	if(index==3){
    		java.lang.Object propertyInfo = this.SPEC_INFO;
    	    return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    	}
    	return null;
    }
    
    public int getPropertyCount() {
      return 4;
    }
    
    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        	if(index==0){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "CV_AP";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	};
    	if(index==1){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "CV_COUNTRY";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	};
    	if(index==2){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "MAIN_AP";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	};
    	if(index==3){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "SPEC_INFO";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    }
    
    /**
     * The body is empty, so values written through this interface are dropped. Fields change only
     * through the setters or loadFromSoap.
     */
    public void setProperty(int index, java.lang.Object value) {
    }
    
}
