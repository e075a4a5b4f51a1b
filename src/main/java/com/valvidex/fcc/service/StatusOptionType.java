/*
 * Maps a SOAP element that has no child elements and a single numeric type attribute onto a ksoap2
 * KvmSerializable bean. On input, loadFromSoap keeps the raw object and parses the type attribute
 * as a BigInteger; on output, the serializer sees zero properties and one attribute, described by
 * getAttributeInfo.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class StatusOptionType extends AttributeContainer implements KvmSerializable
{
    
    /**
     * Defaults to zero, which getType returns when the attribute was absent.
     */
    private java.math.BigInteger type = java.math.BigInteger.ZERO;
    
    public java.math.BigInteger getType()
    {
        return type;
    }
    
    public void setType(final java.math.BigInteger type)
    {
        this.type = type;
    }
    
    /**
     * A null obj leaves type unchanged, and a non-AttributeContainer makes the cast throw
     * ClassCastException. Any child properties still go through loadProperty, which takes none of
     * them.
     */
    public void loadFromSoap(final java.lang.Object obj,
            final ExtendedSoapSerializationEnvelope envelope)
    {
        if (obj == null)
        {
            return;
        }
        AttributeContainer inObj = (AttributeContainer) obj;
        __source = inObj;
        
        if (inObj instanceof SoapObject)
        {
            SoapObject soapObject = (SoapObject) inObj;
            int count = soapObject.getPropertyCount();
            for (int i = 0; i < count; i++)
            {
                PropertyInfo property = soapObject.getPropertyInfo(i);
                loadProperty(property, soapObject, envelope);
            } // for
        } // if
        // Example: type="2" gives BigInteger 2; non-numeric text throws NumberFormatException from
        // the constructor.
        if (inObj.hasAttribute("type"))
        {
            Object value = inObj.getAttribute("type");
            if (value != null)
            {
                type = new java.math.BigInteger(value.toString());
            }
        } // if
    } // loadFromSoap
    
    /**
     * Returns false on every call, so every child element is ignored.
     */
    protected boolean loadProperty(PropertyInfo property, SoapObject soapObject,
            final ExtendedSoapSerializationEnvelope envelope)
    {
        property.getValue();
        return false;
    } // loadProperty
    
    private transient java.lang.Object __source;
    
    public java.lang.Object getOriginalXmlSource()
    {
        return __source;
    }
    
    @Override
    public java.lang.Object getProperty(final int index)
    {
        return null;
    } // getProperty
    
    /**
     * Zero matches the absence of any index branch in getProperty and getPropertyInfo.
     */
    public int getPropertyCount()
    {
        return 0;
    }
    
    public void getPropertyInfo(final int index, final java.util.Hashtable properties,
            final PropertyInfo info)
    {} // getPropertyInfo
    
    @Override
    public void setProperty(final int index, final java.lang.Object value)
    {}
    
    @Override
    public void setAttribute(final AttributeInfo attributeInfo)
    {}
    
    public int getAttributeCount()
    {
        return 1;
    }
    
    public void getAttribute(final int index, final AttributeInfo attributeInfo)
    {}
    
    /**
     * Only index 0 is described, as type in the shared namespace; a null type leaves
     * attributeInfo's value as it was.
     */
    public void getAttributeInfo(final int index, final AttributeInfo attributeInfo)
    {
        if (index == 0)
        {
            attributeInfo.name = "type";
            // Namespace
            attributeInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if (type != null)
            {
                attributeInfo.setValue(type);
            } // if
        } // if
    } // getAttributeInfo
    
} // StatusOptionType
