/*
 * Maps a foreign-currency request element to and from ksoap2 objects, holding a Rate child element
 * and a cc attribute as strings. loadFromSoap reads a parsed SoapObject: each child property goes
 * to loadProperty, and then the cc attribute is copied. For writing, property index 0 describes
 * Rate with an empty namespace and attribute index 0 describes cc in the schema namespace. The
 * parsed source stays available through getOriginalXmlSource.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ForeignCurrencyRequestType extends AttributeContainer implements KvmSerializable
{
    
    /**
     * Text of the Rate child element, filled by loadProperty or setRate.
     */
    private String Rate;
    
    private String cc;
    
    /**
     * The AttributeContainer given to loadFromSoap; transient, so it is not part of Java
     * serialization.
     */
    private transient Object __source;
    
    public ForeignCurrencyRequestType()
    {
    }
    
    public String getRate()
    {
        return this.Rate;
    }
    
    public void setRate(String value)
    {
        this.Rate = value;
    }
    
    /**
     * @return the cc
     */
    public String getCc()
    {
        return cc;
    }
    
    /**
     * @param cc the cc to set
     */
    public void setCc(String cc)
    {
        this.cc = cc;
    }
    
    /**
     * Loads the properties and attributes of this object from the SOAP response.
     * 
     * @param source
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope)
    {
        // A null source returns at once, keeping earlier field values and the earlier stored
        // source.
        if (source == null)
        {
            return;
        }
        // A non-null source of any type other than AttributeContainer fails here with
        // ClassCastException.
        AttributeContainer inObj = (AttributeContainer)source;
        SoapObject soapObject = null;
        this.__source = inObj;
        if (inObj instanceof SoapObject)
        {
            soapObject = (SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            // Children are visited in the order the SoapObject holds them; if Rate appears twice,
            // the later value wins.
            for (int i = 0; i < size; i++)
            {
                loadProperty(soapObject.getPropertyInfo(i), soapObject, envelope);
            }
        }
        // Runs after the child loop, and keeps the previous cc when the attribute is absent or
        // null.
        if (inObj.hasAttribute("cc"))
        {
            Object obj = inObj.getAttribute("cc");
            if (obj != null)
            {
                this.cc = obj.toString();
            }
        }
        
        return;
    }
    
    protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
    {
        Object value = pi.getValue();
        // Only the exact name Rate is handled; any other child returns false without touching
        // state.
        if (pi.name.equals("Rate"))
        {
            if (value != null)
            {
                // SoapPrimitive text or a String is stored as is; an object of any other type
                // becomes an empty string, and a null value changes nothing.
                if (value instanceof SoapPrimitive)
                {
                    SoapPrimitive primitive = (SoapPrimitive)value;
                    if (primitive.toString() != null)
                    {
                        this.Rate = primitive.toString();
                    }
                }
                else if (value instanceof String)
                {
                    this.Rate = (String)value;
                }
                else
                {
                    this.Rate = "";
                }
                
            }
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public Object getOriginalXmlSource()
    {
        return this.__source;
    }
    
    public int getAttributeCount()
    {
        // Matches the single cc case in getAttributeInfo.
        return 1;
    }
    
    public Object getProperty(int index)
    {
        switch (index)
        {
            case 0:
                // Any index other than 0 falls through and returns null.
                return this.Rate;
        }
        return null;
    }
    
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
    {
        switch (index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Rate";
                // The element is written without a namespace, while the cc attribute carries the
                // schema namespace.
                info.namespace = "";
                break;
        }
        return;
    }
    
    public void getAttributeInfo(int index, AttributeInfo info)
    {
        switch (index)
        {
            case 0:
                info.name = "cc";
                info.namespace = "http://www.vendor.example/schema.xsd";
                // When cc is null, no value is set on info.
                if (this.cc != null)
                {
                    info.setValue(this.cc);
                }
                break;
        }
        return;
    }
    
    public void getAttribute(int index, AttributeInfo attributeInfo)
    {
        
    }
    
    public void setAttribute(AttributeInfo attributeInfo)
    {
        
    }
    
    public int getPropertyCount()
    {
        // Keep equal to the number of cases in getProperty and getPropertyInfo.
        return 1;
    }
    
    public void setProperty(int index, Object value)
    {
        return;
    }
}
