/*
 * Holds four text elements, UpperUnit, BVUnit, IFBoard and LowerUnit, read from and written to
 * SOAP. loadFromSoap keeps the source and passes each child property to loadProperty, which stores
 * it by element name. For writing, getPropertyCount, getPropertyInfo and getProperty describe the
 * same four elements by index 0 to 3, so names and order there must stay aligned.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("serial")
public class RBG200RomVerType   extends AttributeContainer implements KvmSerializable
{

    private String UpperUnit;

    private String BVUnit;

    private String IFBoard;

    private String LowerUnit;
    /**
     * Holds the object last passed to loadFromSoap for getOriginalXmlSource; transient so Java
     * serialization skips it.
     */
    private transient Object __source;


    public RBG200RomVerType() {}



    public String getUpperUnit() {
        return this.UpperUnit;
    }

    public void setUpperUnit(String UpperUnit) {
        this.UpperUnit = UpperUnit;
    }

    public String getBVUnit() {
        return this.BVUnit;
    }

    public void setBVUnit(String BVUnit) {
        this.BVUnit = BVUnit;
    }

    public String getIFBoard() {
        return this.IFBoard;
    }

    public void setIFBoard(String IFBoard) {
        this.IFBoard = IFBoard;
    }

    public String getLowerUnit() {
        return this.LowerUnit;
    }

    public void setLowerUnit(String LowerUnit) {
        this.LowerUnit = LowerUnit;
    }

    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope parent)
    {
        if(source == null)
        	return;
        // A non-null source that is not an AttributeContainer fails on this cast with
        // ClassCastException before the SoapObject check is reached.
        AttributeContainer me = (AttributeContainer)source;
        this.__source = me;
        if(source instanceof SoapObject)
        {
            SoapObject soapObject = (SoapObject)source;
            int size = soapObject.getPropertyCount();
            // Children are visited in order, and a later element with the same name overwrites an
            // earlier one.
            for(int cnt=0;cnt < size;cnt++)
            {
                PropertyInfo curPoperty = soapObject.getPropertyInfo(cnt);
                loadProperty(curPoperty, soapObject, parent);
            }
        }
    }

    /**
     * Returns true for the four known names whether or not a value was present, and false for
     * anything else, which the loop above ignores.
     */
    protected boolean loadProperty(PropertyInfo curPoperty,SoapObject soapObject,ExtendedSoapSerializationEnvelope parent)
    {
        Object objValue = curPoperty.getValue();

        if(curPoperty.name.equals("UpperUnit"))
        {
            if(objValue != null)
            {
            	// Text comes from the SoapPrimitive when there is one; a raw String is kept, and
            	// any other non-null object, for example a nested SoapObject, becomes "". A null
            	// value leaves the earlier field value in place.
            	if(objValue instanceof SoapPrimitive){
            		SoapPrimitive M = (SoapPrimitive)objValue;
                    if(M.toString() != null)
                        this.UpperUnit = M.toString();
            	}else{
            		if (objValue instanceof String) {
                    	this.UpperUnit = (String) objValue;
                    }else{
                    	this.UpperUnit = "";
                    }
            	}
            }
            return true;
        }

        else
        if(curPoperty.name.equals("BVUnit"))
        {
        	// Same conversion rule as UpperUnit, applied to BVUnit.
        	if(objValue != null){
        		if(objValue instanceof SoapPrimitive){
        		SoapPrimitive M = (SoapPrimitive)objValue;
                if(M.toString() != null)
                    this.BVUnit = M.toString();
        	}else{
        		if (objValue instanceof String) {
                	this.BVUnit = (String) objValue;
                }else{
                	this.BVUnit = "";
                }
        	}
        	}
            return true;
        }
        else
        if(curPoperty.name.equals("IFBoard"))
        {
            if(objValue != null)
            {
            	if(objValue instanceof SoapPrimitive){
            		SoapPrimitive M = (SoapPrimitive)objValue;
                    if(M.toString() != null)
                        this.IFBoard = M.toString();
            	}else{
            		if (objValue instanceof String) {
                    	this.IFBoard = (String) objValue;
                    }else{
                    	this.IFBoard = "";
                    }
            	}
            }
            return true;
        }
        else
        if(curPoperty.name.equals("LowerUnit"))
        {
            if(objValue != null)
            {
                if(objValue instanceof SoapPrimitive){
            		SoapPrimitive M = (SoapPrimitive)objValue;
                    if(M.toString() != null)
                        this.LowerUnit = M.toString();
            	}else{
            		if (objValue instanceof String) {
                    	this.LowerUnit = (String) objValue;
                    }else{
                    	this.LowerUnit = "";
                    }
            	}
            }
            return true;
        }

        // Unrecognised element names leave every field unchanged.
        return false;
    }

    public Object getOriginalXmlSource()
    {
        return this.__source;
    }

    public Object getProperty(int propertyIndex)
    {
        // Index order here must mirror getPropertyInfo; a field that was never loaded is returned
        // as null.
        if(propertyIndex == 0)
            return this.UpperUnit;
        else
        if(propertyIndex == 1)
            return this.BVUnit;
        else
        if(propertyIndex == 2)
            return this.IFBoard;
        else
        if(propertyIndex == 3)
            return this.LowerUnit;

        // Indexes outside 0 to 3 give null.
        return null;
    }

    public int getPropertyCount()
    {
        // Must equal the number of indexes handled in getProperty and getPropertyInfo.
        return 4;
    }

    public void getPropertyInfo(int propertyIndex, Hashtable properties, org.ksoap2.serialization.PropertyInfo info)
    {
        // All four elements are declared as strings in the same namespace; an index outside 0 to 3
        // leaves info as the caller passed it.
        if(propertyIndex == 0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UpperUnit";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else
        if(propertyIndex == 1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BVUnit";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else
        if(propertyIndex == 2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "IFBoard";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else
        if(propertyIndex == 3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LowerUnit";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
    }

    public void setProperty(int propertyIndex, Object value)
    {

    }
}
