/*
 * Maps a SOAP reply with three string children, Id, SeqNo and User, and a numeric result attribute
 * onto a ksoap2 KvmSerializable bean. On input, loadFromSoap keeps the raw object and passes each
 * child to loadProperty, which matches it by name. It then parses the result attribute into a
 * BigInteger. On output, the serializer reads the elements by index in the order Id, SeqNo, User
 * through getPropertyCount, getPropertyInfo and getProperty, and the one attribute through
 * getAttributeCount and getAttributeInfo, so those counts and branches must change together.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StartLogreadResponseType extends AttributeContainer implements KvmSerializable
{
    
    private java.lang.String Id;
    
    private java.lang.String SeqNo;
    
    private java.lang.String User;
    
    /**
     * Starts at zero, so getResult returns 0 for a reply that had no result attribute;
     * loadFromSoap overwrites it only when the attribute is present and non-null.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;
    
    public java.lang.String getId()
    {
        return Id;
    }
    
    public void setId(final java.lang.String id)
    {
        Id = id;
    }
    
    public java.lang.String getSeqNo()
    {
        return SeqNo;
    }
    
    public void setSeqNo(final java.lang.String seqNo)
    {
        SeqNo = seqNo;
    }
    
    public java.lang.String getUser()
    {
        return User;
    }
    
    public void setUser(final java.lang.String user)
    {
        User = user;
    }
    
    public java.math.BigInteger getResult()
    {
        return result;
    }
    
    public void setResult(final java.math.BigInteger result)
    {
        this.result = result;
    }
    
    /**
     * A null obj returns at once and leaves every field as it was; a non-null obj that is not an
     * AttributeContainer makes the cast throw ClassCastException. Fields are overwritten, never
     * cleared first, so loading a second reply keeps any value that reply does not carry.
     */
    public void loadFromSoap(final java.lang.Object obj,
            final ExtendedSoapSerializationEnvelope envelope)
    {
        if (obj == null)
        {
            return;
        }
        AttributeContainer inObj = (AttributeContainer) obj;
        // Stored before any parsing, so getOriginalXmlSource returns the raw object even if the
        // BigInteger parse below throws.
        __source = inObj;
        
        if (inObj instanceof SoapObject)
        {
            SoapObject soapObject = (SoapObject) inObj;
            int count = soapObject.getPropertyCount();
            for (int i = 0; i < count; i++)
            {
                PropertyInfo property = soapObject.getPropertyInfo(i);
                // The boolean returned by loadProperty is ignored, so a child whose name is not
                // Id, SeqNo or User is skipped without error.
                loadProperty(property, soapObject, envelope);
            } // for
        } // if
        // Example: result="3" becomes BigInteger 3; text that is not a decimal integer makes the
        // constructor throw NumberFormatException after the string fields are already set.
        if (inObj.hasAttribute("result"))
        {
            Object value = inObj.getAttribute("result");
            if (value != null)
            {
                result = new java.math.BigInteger(value.toString());
            }
        } // if
    } // loadFromSoap
    
    /**
     * Dispatches on the exact, case-sensitive child name and returns true for Id, SeqNo or User,
     * false otherwise. A null value keeps the field unchanged; a SoapPrimitive gives its text, a
     * String is taken as is, and any other value type stores an empty string.
     */
    protected boolean loadProperty(PropertyInfo property, SoapObject soapObject,
            final ExtendedSoapSerializationEnvelope envelope)
    {
        Object value = property.getValue();
        if (property.name.equals("Id"))
        {
            if (value != null)
            {
                if (value instanceof SoapPrimitive)
                {
                    if (((SoapPrimitive) value).toString() != null)
                    {
                        Id = ((SoapPrimitive) value).toString();
                    } // if
                } // if
                else if (value instanceof String)
                {
                    Id = (String) value;
                } // else if
                else
                {
                    Id = "";
                } // else
            } // if
            return true;
        } // if
        else if (property.name.equals("SeqNo"))
        {
            if (value != null)
            {
                if (value instanceof SoapPrimitive)
                {
                    if (((SoapPrimitive) value).toString() != null)
                    {
                        SeqNo = ((SoapPrimitive) value).toString();
                    } // if
                } // if
                else if (value instanceof String)
                {
                    SeqNo = (String) value;
                } // else if
                else
                {
                    SeqNo = "";
                } // else
            } // if
            return true;
        } // else if
        else if (property.name.equals("User"))
        {
            if (value != null)
            {
                if (value instanceof SoapPrimitive)
                {
                    if (((SoapPrimitive) value).toString() != null)
                    {
                        User = ((SoapPrimitive) value).toString();
                    } // if
                } // if
                else if (value instanceof String)
                {
                    User = (String) value;
                } // else if
                else
                {
                    User = "";
                } // else
            } // if
            return true;
        } // else if
        return false;
    } // loadProperty
    
    /**
     * Marked transient, so Java serialization of the bean leaves it out; it stays null until
     * loadFromSoap receives a non-null object.
     */
    private transient java.lang.Object __source;
    
    public java.lang.Object getOriginalXmlSource()
    {
        return __source;
    }
    
    /**
     * Index 0 is Id, 1 SeqNo and 2 User, matching getPropertyInfo. Only Id is swapped for the
     * SoapPrimitive.NullSkip marker when null; SeqNo and User are returned as null, and any other
     * index gives null.
     */
    @Override
    public java.lang.Object getProperty(final int index)
    {
        if (index == 0)
        {
            Object source = null;
            if (Id != null)
            {
                source = Id;
            } // if
            else
            {
                source = SoapPrimitive.NullSkip;
            } // else
            return source;
        } // if
        else if (index == 1)
        {
            return SeqNo;
        } // else if
        else if (index == 2)
        {
            return User;
        } // else if
        return null;
    } // getProperty
    
    /**
     * Must equal the number of index branches in getProperty and getPropertyInfo; a higher count
     * would yield null values and an unfilled info for the extra indexes.
     */
    public int getPropertyCount()
    {
        return 3;
    }
    
    public void getPropertyInfo(final int index, final java.util.Hashtable properties,
            final PropertyInfo info)
    {
        if (index == 0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            // Namespace
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } // if
        else if (index == 1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            // Namespace
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } // else if
        else if (index == 2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            // Namespace
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } // else if
    } // getPropertyInfo
    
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
     * Only index 0 is described: the result attribute in the same namespace as the elements,
     * carrying the current value. When result is null, setValue is skipped, so attributeInfo keeps
     * whatever value it already held.
     */
    public void getAttributeInfo(final int index, final AttributeInfo attributeInfo)
    {
        if (index == 0)
        {
            attributeInfo.name = "result";
            // Namespace
            attributeInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if (result != null)
            {
                attributeInfo.setValue(result);
            } // if
        } // if
    } // getAttributeInfo
    
} // StartLogreadResponseType
