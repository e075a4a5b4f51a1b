/*
 * Turns a SOAP reply containing string children Id, SeqNo and User and a numeric result attribute
 * into a ksoap2 KvmSerializable bean. During reading, loadFromSoap records the raw object and lets
 * loadProperty assign each child by name. It then converts the result attribute to a BigInteger.
 * During writing, the serializer reads elements by index, Id, SeqNo, User, through
 * getPropertyCount, getPropertyInfo and getProperty, and the single attribute through
 * getAttributeCount and getAttributeInfo, which therefore have to change together.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StartSealingResponseType extends AttributeContainer implements KvmSerializable
{
    
    /**
     * Null until set or loaded; getProperty sends a null Id as the NullSkip marker, unlike SeqNo
     * and User.
     */
    private java.lang.String Id;
    
    private java.lang.String SeqNo;
    
    private java.lang.String User;
    
    /**
     * Zero by default, so getResult returns 0 when no result attribute arrived; loadFromSoap
     * changes it only for a present, non-null attribute.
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
     * Null input returns straight away and leaves the fields intact; a non-null obj that is not an
     * AttributeContainer triggers ClassCastException. No field is cleared beforehand, so a
     * repeated load retains values the newer reply omits.
     */
    public void loadFromSoap(final java.lang.Object obj,
            final ExtendedSoapSerializationEnvelope envelope)
    {
        if (obj == null)
        {
            return;
        }
        AttributeContainer inObj = (AttributeContainer) obj;
        // Kept before parsing begins, so getOriginalXmlSource still returns the raw object if the
        // attribute parse throws.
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
        // Example: result="7" yields BigInteger 7; non-numeric text makes the constructor throw
        // NumberFormatException once the string fields are already filled.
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
     * Matches the child name exactly, case included, returning true for Id, SeqNo or User and
     * false for other names. A null value keeps the field; a SoapPrimitive provides its text, a
     * String is kept as is, and any other type sets an empty string.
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
                    // Any value that is neither SoapPrimitive nor String, such as a nested
                    // SoapObject, lands here and leaves the field empty rather than null.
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
     * Transient, so Java serialization omits it; null until loadFromSoap is called with a non-null
     * object.
     */
    private transient java.lang.Object __source;
    
    public java.lang.Object getOriginalXmlSource()
    {
        return __source;
    }
    
    /**
     * Index 0 is Id, 1 SeqNo and 2 User, in step with getPropertyInfo. A null Id is replaced by
     * SoapPrimitive.NullSkip, null SeqNo and User are returned unchanged as null, and other
     * indexes give null.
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
     * Must stay equal to the index branches in getProperty and getPropertyInfo, or extra indexes
     * would produce null values and empty descriptions.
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
     * Handles index 0 only, describing the result attribute in the elements' namespace with its
     * value. A null result skips setValue, so attributeInfo keeps what it held.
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
    
} // StartSealingResponseType
