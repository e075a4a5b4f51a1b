/*
 * Converts a SOAP reply with string children Id, SeqNo and User and a numeric result attribute
 * into a ksoap2 KvmSerializable bean. For input, loadFromSoap saves the raw object and runs each
 * child through loadProperty, which picks the field by name. It then parses the result attribute
 * as a BigInteger. For output, the serializer queries elements by index, in the order Id, SeqNo,
 * User, through getPropertyCount, getPropertyInfo and getProperty, and the one attribute through
 * getAttributeCount and getAttributeInfo; the counts and index branches must agree.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StartReplenishmentFromEntranceResponseType extends AttributeContainer implements
        KvmSerializable
{
    
    private java.lang.String Id;
    
    private java.lang.String SeqNo;
    
    private java.lang.String User;
    
    /**
     * Initialised to zero so a reply lacking the result attribute reads as 0; loadFromSoap
     * replaces it only for a present, non-null attribute.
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
    
    /**
     * Accepts null; getAttributeInfo then skips setting a value for the attribute instead of
     * writing null.
     */
    public void setResult(final java.math.BigInteger result)
    {
        this.result = result;
    }
    
    /**
     * A null obj exits at once with all fields unchanged; a non-null obj that is not an
     * AttributeContainer fails the cast with ClassCastException. Fields are only overwritten, so a
     * second load keeps values the new reply lacks.
     */
    public void loadFromSoap(final java.lang.Object obj,
            final ExtendedSoapSerializationEnvelope envelope)
    {
        if (obj == null)
        {
            return;
        }
        AttributeContainer inObj = (AttributeContainer) obj;
        // Saved ahead of parsing, so the raw object stays reachable through getOriginalXmlSource
        // even when the attribute parse throws.
        __source = inObj;
        
        if (inObj instanceof SoapObject)
        {
            SoapObject soapObject = (SoapObject) inObj;
            int count = soapObject.getPropertyCount();
            for (int i = 0; i < count; i++)
            {
                PropertyInfo property = soapObject.getPropertyInfo(i);
                // The result of loadProperty is unused, so children other than Id, SeqNo and User
                // are dropped without error.
                loadProperty(property, soapObject, envelope);
            } // for
        } // if
        // Example: result="12" parses to BigInteger 12; non-numeric text raises
        // NumberFormatException after the string fields are set.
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
     * Selects the field by exact, case-sensitive name, returning true for Id, SeqNo or User and
     * false otherwise. A null value keeps the current field; a SoapPrimitive supplies its text, a
     * String is stored unchanged, and any other type yields an empty string.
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
     * Transient, so excluded from Java serialization; remains null until loadFromSoap sees a
     * non-null object.
     */
    private transient java.lang.Object __source;
    
    public java.lang.Object getOriginalXmlSource()
    {
        return __source;
    }
    
    /**
     * Index 0 returns Id, 1 SeqNo and 2 User, the order getPropertyInfo uses. Only a null Id
     * becomes SoapPrimitive.NullSkip; null SeqNo or User come back as null, as does any index
     * outside 0 to 2.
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
     * Fills index 0 only, naming the result attribute in the shared namespace and attaching its
     * value. If result is null, setValue is not called and attributeInfo keeps its earlier value.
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
    
} // StartReplenishmentFromEntranceResponseType
