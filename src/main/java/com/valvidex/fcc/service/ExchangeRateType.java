/*
 * Maps one exchange-rate XML element to and from ksoap2 objects, holding a single Rate child
 * element and the from and to attributes as strings. Reading goes through loadFromSoap, which
 * walks the child properties of a parsed SoapObject, hands each one to loadProperty by name, and
 * then copies the two attributes. Writing goes the other way: the serializer asks
 * getPropertyCount, getProperty and getPropertyInfo for the child element, and getAttributeCount
 * and getAttributeInfo for the attributes. These count and info methods must agree on indices. The
 * parsed source is kept and returned by getOriginalXmlSource.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ExchangeRateType extends AttributeContainer implements KvmSerializable
{
    
    /**
     * Text of the Rate child element; null until set or loaded, and loadProperty turns a value of
     * an unexpected type into an empty string.
     */
    private String Rate;
    
    /**
     * Value of the from attribute, read in loadFromSoap and written as attribute index 0.
     */
    private String from;
    
    /**
     * Value of the to attribute, read in loadFromSoap and written as attribute index 1.
     */
    private String to;
    
    /**
     * The AttributeContainer last passed to loadFromSoap; transient, so Java serialization leaves
     * it out.
     */
    private transient Object __source;
    
    public ExchangeRateType()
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
     * @return the from
     */
    public String getFrom()
    {
        return from;
    }
    
    /**
     * @param from the from to set
     */
    public void setFrom(String from)
    {
        this.from = from;
    }
    
    /**
     * @return the to
     */
    public String getTo()
    {
        return to;
    }
    
    /**
     * @param to the to to set
     */
    public void setTo(String to)
    {
        this.to = to;
    }
    
    /**
     * Loads the properties and attributes of this object from the SOAP response.
     * 
     * @param source
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope)
    {
        // A null source leaves every field as it was, so the object keeps whatever values it
        // already held.
        if (source == null)
        {
            return;
        }
        // Any non-null source must be an AttributeContainer; any other type throws
        // ClassCastException here, before anything is stored.
        AttributeContainer inObj = (AttributeContainer)source;
        SoapObject soapObject = null;
        this.__source = inObj;
        // Child elements exist only on a SoapObject; a plain AttributeContainer skips straight to
        // the attribute reads.
        if (inObj instanceof SoapObject)
        {
            soapObject = (SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i = 0; i < size; i++)
            {
                // Names that loadProperty does not recognise make it return false, and that result
                // is ignored here.
                loadProperty(soapObject.getPropertyInfo(i), soapObject, envelope);
            }
        }
        // Only an attribute that is present and non-null overwrites its field; for example, an
        // element carrying from but no to updates from and keeps the earlier to.
        if (inObj.hasAttribute("from"))
        {
            Object obj = inObj.getAttribute("from");
            if (obj != null)
            {
                this.from = obj.toString();
            }
        }
        if (inObj.hasAttribute("to"))
        {
            Object obj = inObj.getAttribute("to");
            if (obj != null)
            {
                this.to = obj.toString();
            }
        }
        
        return;
    }
    
    protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
    {
        Object value = pi.getValue();
        // Matches the exact, case-sensitive name without checking the namespace, and returns true
        // for Rate even when a null value left the field unchanged.
        if (pi.name.equals("Rate"))
        {
            if (value != null)
            {
                // A SoapPrimitive contributes its string form, a plain String is taken as is, and
                // any other value type sets Rate to an empty string.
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
        // Must match the cases in getAttributeInfo, where index 0 is from and index 1 is to.
        return 2;
    }
    
    public Object getProperty(int index)
    {
        // Index 0 is the only property; any other index returns null.
        switch (index)
        {
            case 0:
                return this.Rate;
        }
        return null;
    }
    
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
    {
        switch (index)
        {
            case 0:
                // Rate is written with an empty namespace, unlike the from and to attributes,
                // which carry the schema namespace.
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Rate";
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
                info.name = "from";
                info.namespace = "http://www.vendor.example/schema.xsd";
                // The value is set only when the field is non-null, so an unset attribute leaves
                // the value in info as the caller passed it.
                if (this.from != null)
                {
                    info.setValue(this.from);
                }
                break;
            case 1:
                info.name = "to";
                info.namespace = "http://www.vendor.example/schema.xsd";
                if (this.to != null)
                {
                    info.setValue(this.to);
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
        // Keep in step with getProperty and getPropertyInfo, which handle index 0 only.
        return 1;
    }
    
    public void setProperty(int index, Object value)
    {
        return;
    }
}
