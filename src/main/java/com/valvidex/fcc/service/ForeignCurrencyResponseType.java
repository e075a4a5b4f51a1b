/*
 * Maps a foreign-currency response element to and from ksoap2 objects: PreAmount and
 * ExchangedAmount are string child elements, cc is a string attribute and rate is a numeric
 * attribute held as a Double. loadFromSoap sends each child of a parsed SoapObject to
 * loadProperty, which picks the field by element name, and then reads cc and rate, parsing rate to
 * a number. For writing, property indices 0 and 1 give the two amounts, both without a namespace.
 * Attribute indices 0 and 1 give cc and rate in the schema namespace. The parsed source is kept
 * for getOriginalXmlSource.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ForeignCurrencyResponseType extends AttributeContainer implements KvmSerializable
{
    
    /**
     * Text of the PreAmount child element, loaded by name in loadProperty.
     */
    private String PreAmount;
    
    /**
     * Text of the ExchangedAmount child element, loaded by name in loadProperty.
     */
    private String ExchangedAmount;
    
    private String cc;
    
    /**
     * Defaults to 0.0, so getRate returns a number even when no rate attribute was loaded;
     * setRate(null) makes getAttributeInfo skip the value.
     */
    private Double rate = 0d;
    
    /**
     * The container given to the last loadFromSoap call; transient, so it is excluded from Java
     * serialization.
     */
    private transient Object __source;
    
    public ForeignCurrencyResponseType()
    {
    }
    
    public String getPreAmount()
    {
        return this.PreAmount;
    }
    
    public void setPreAmount(String value)
    {
        this.PreAmount = value;
    }
    
    public String getExchangedAmount()
    {
        return this.ExchangedAmount;
    }
    
    public void setExchangedAmount(String value)
    {
        this.ExchangedAmount = value;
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
     * @return the rate
     */
    public Double getRate()
    {
        return rate;
    }
    
    /**
     * @param rate the rate to set
     */
    public void setRate(Double rate)
    {
        this.rate = rate;
    }
    
    /**
     * Loads the properties and attributes of this object from the SOAP response.
     * 
     * @param source
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope)
    {
        // A null source leaves all fields, including rate, at their earlier values.
        if (source == null)
        {
            return;
        }
        // Throws ClassCastException when the source is not an AttributeContainer.
        AttributeContainer inObj = (AttributeContainer)source;
        SoapObject soapObject = null;
        this.__source = inObj;
        if (inObj instanceof SoapObject)
        {
            soapObject = (SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i = 0; i < size; i++)
            {
                // The amounts are loaded first, so a later failure while parsing rate still leaves
                // them filled in.
                loadProperty(soapObject.getPropertyInfo(i), soapObject, envelope);
            }
        }
        // cc changes only when the attribute exists and is non-null.
        if (inObj.hasAttribute("cc"))
        {
            Object obj = inObj.getAttribute("cc");
            if (obj != null)
            {
                this.cc = obj.toString();
            }
        }
        if (inObj.hasAttribute("rate"))
        {
            Object obj = inObj.getAttribute("rate");
            if (obj != null)
            {
                // Double.valueOf parses the attribute text; for example, "1.25" becomes 1.25,
                // while text that is not a decimal number throws NumberFormatException out of
                // loadFromSoap after the amounts and cc were already set.
                this.rate = Double.valueOf(obj.toString());
            }
        }
        
        return;
    }
    
    protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
    {
        Object value = pi.getValue();
        // PreAmount is checked first and ExchangedAmount in the nested branch; both names are
        // exact and case-sensitive.
        if (pi.name.equals("PreAmount"))
        {
            if (value != null)
            {
                // A SoapPrimitive gives its text and a String is used directly; any other type
                // becomes an empty string, and a null value leaves the field unchanged while still
                // returning true.
                if (value instanceof SoapPrimitive)
                {
                    SoapPrimitive primitive = (SoapPrimitive)value;
                    if (primitive.toString() != null)
                    {
                        this.PreAmount = primitive.toString();
                    }
                }
                else if (value instanceof String)
                {
                    this.PreAmount = (String)value;
                }
                else
                {
                    this.PreAmount = "";
                }
                
            }
            return true;
        }
        else
        {
            // Uses the same conversion rules as PreAmount; any name other than the two amounts
            // returns false.
            if (pi.name.equals("ExchangedAmount"))
            {
                if (value != null)
                {
                    if (value instanceof SoapPrimitive)
                    {
                        SoapPrimitive primitive = (SoapPrimitive)value;
                        if (primitive.toString() != null)
                        {
                            this.ExchangedAmount = primitive.toString();
                        }
                    }
                    else if (value instanceof String)
                    {
                        this.ExchangedAmount = (String)value;
                    }
                    else
                    {
                        this.ExchangedAmount = "";
                    }
                    
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    public Object getOriginalXmlSource()
    {
        return this.__source;
    }
    
    public int getAttributeCount()
    {
        // Matches the two cases in getAttributeInfo, cc at index 0 and rate at index 1.
        return 2;
    }
    
    public Object getProperty(int index)
    {
        // The order here must match getPropertyInfo: index 0 is PreAmount and index 1 is
        // ExchangedAmount.
        switch (index)
        {
            case 0:
                return this.PreAmount;
            case 1:
                return this.ExchangedAmount;
        }
        return null;
    }
    
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
    {
        switch (index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "PreAmount";
                // Both amount elements are written with an empty namespace.
                info.namespace = "";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ExchangedAmount";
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
                if (this.cc != null)
                {
                    info.setValue(this.cc);
                }
                break;
            case 1:
                info.name = "rate";
                info.namespace = "http://www.vendor.example/schema.xsd";
                if (this.rate != null)
                {
                    // The Double object itself is passed as the value, unlike the String values of
                    // the other attributes in these types.
                    info.setValue(this.rate);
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
        // Two properties, matching the cases in getProperty and getPropertyInfo.
        return 2;
    }
    
    public void setProperty(int index, Object value)
    {
        return;
    }
}
