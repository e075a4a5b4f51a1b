/*
 * Holds five string fields that are read from and written to a SOAP element through the ksoap2
 * serialization interfaces. loadFromSoap sends each child of the incoming element to loadProperty,
 * which matches the child by name to one field. For output, getPropertyCount gives 5, and
 * getPropertyInfo and getProperty supply the name and value for each index. Those indexes follow
 * an order that differs from the declaration order. The element that was loaded is kept in
 * originalXmlSource.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RCW8XRomVerType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
    
    private String AP;
    
    private String BV;
    
    private String Boot;
    
    /**
     * Declared before IPL, but it is output after IPL, at index 4.
     */
    private String FPGA;
    
    private String IPL;
    
    public String getAP() {
      return this.AP;
    }
    
    public void setAP(String AP) {
      this.AP = AP;
    }
    
    public String getBV() {
      return this.BV;
    }
    
    public void setBV(String BV) {
      this.BV = BV;
    }
    
    public String getBoot() {
      return this.Boot;
    }
    
    public void setBoot(String Boot) {
      this.Boot = Boot;
    }
    
    public String getIPL() {
      return this.IPL;
    }
    
    public void setIPL(String IPL) {
      this.IPL = IPL;
    }
    
    public String getFPGA() {
      return this.FPGA;
    }
    
    public void setFPGA(String FPGA) {
      this.FPGA = FPGA;
    }
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope)
    {
    	if(source == null)
    		return;
    	// The cast throws ClassCastException for a source that is not an AttributeContainer. A
    	// null source has already returned. The source is stored before the SoapObject check, so
    	// even a container with no readable children replaces originalXmlSource.
    	AttributeContainer inObj=(AttributeContainer)source;
    	this.originalXmlSource=inObj;
    	if (inObj instanceof SoapObject)
    	{
    		SoapObject soapObject=(SoapObject)inObj;
    		int size = soapObject.getPropertyCount();
    		for (int i=0; i< size; i++)
    		{
					PropertyInfo propertyInfo=soapObject.getPropertyInfo(i);
					// Children are handled in document order, so a repeated name keeps its last
					// value. Names that match no field make loadProperty return false, which is
					// ignored here.
					this.loadProperty(propertyInfo,soapObject,envelope);
    		}
    	}

    }
    
    /**
     * Returns true for any of the five exact, case-sensitive names, even when the value is null
     * and the field is left unchanged. A SoapPrimitive gives its text: an element with text 3.01
     * sets AP to "3.01". A String is stored directly, and any other value type stores "".
     */
    protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
    	java.lang.Object propertyInfoValue = pi.getValue();
    	if(pi.name.equals("AP"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.AP = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.AP = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.AP = "";
    	}
    	}
    		return true;
    	}
    	if(pi.name.equals("BV"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.BV = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.BV = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.BV = "";
    	}
    	}
    		return true;
    	}
    	// This name is mixed-case, unlike the other four, so an element named BOOT is not matched
    	// and returns false.
    	if(pi.name.equals("Boot"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.Boot = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.Boot = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.Boot = "";
    	}
    	}
    		return true;
    	}
    	if(pi.name.equals("IPL"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.IPL = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.IPL = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.IPL = "";
    	}
    	}
    		return true;
    	}
    	if(pi.name.equals("FPGA"))
    	{
    	if (propertyInfoValue!=null) {
    	if (propertyInfoValue instanceof SoapPrimitive)
    	{
    		SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
    		String value = j.toString();
    		if (value != null) {
    		this.FPGA = value;
    		}
    	}
    	else if (propertyInfoValue instanceof String)
    	{
    		this.FPGA = (String)propertyInfoValue;
    	}
    	else
    	{
    		this.FPGA = "";
    	}
    	}
    		return true;
    	}
    	return false;
    }
    
    /**
     * Transient, so it is not carried through Java serialization. It stays null until loadFromSoap
     * gets a non-null source.
     */
    private transient Object originalXmlSource = null;
    
    public Object getOriginalXmlSource(){
    	return originalXmlSource;
    }
    
    public RCW8XRomVerType() {
      super();
    }
    
    /**
     * Returns each field as stored, so a field that was never set comes back as null. There is no
     * NullSkip substitution here. The mapping must match getPropertyInfo: 0 AP, 1 BV, 2 Boot, 3
     * IPL, 4 FPGA. Any other index returns null.
     */
    public Object getProperty(int index) {
    	if(index==0){
    		return this.AP;
    	}
    	if(index==1){
    		return this.BV;
    	}
    	if(index==2){
    		return this.Boot;
    	}
    	if(index==3){
    		return this.IPL;
    	}
    	if(index==4){
    		return this.FPGA;
    	}
    	return null;
    }
    
    /**
     * Must equal the number of index branches in getProperty and getPropertyInfo, so a new field
     * needs changes in all three.
     */
    public int getPropertyCount() {
      return 5;
    }
    
    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        	if(index==0){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "AP";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	};
    	if(index==1){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "BV";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	};
    	if(index==2){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "Boot";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	};
    	if(index==3){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "IPL";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	};
    	if(index==4){
    		info.type = PropertyInfo.STRING_CLASS;
    	    info.name = "FPGA";
    	    info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    	}
    }
    
    /**
     * The body is empty, so values written through this interface are discarded. Fields change
     * only through the setters or loadFromSoap.
     */
    public void setProperty(int index, java.lang.Object value) {
    }
    
}
