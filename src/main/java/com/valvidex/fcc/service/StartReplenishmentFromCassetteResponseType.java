/*
 * Binds a SOAP reply holding string children Id, SeqNo and User plus a numeric result attribute to
 * a ksoap2 KvmSerializable bean. When reading, loadFromSoap stores the raw object and feeds every
 * child to loadProperty for name matching. It then turns the result attribute into a BigInteger.
 * When writing, the serializer walks the elements by index, Id then SeqNo then User, via
 * getPropertyCount, getPropertyInfo and getProperty, and the single attribute via
 * getAttributeCount and getAttributeInfo, so these must be edited in step.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StartReplenishmentFromCassetteResponseType extends AttributeContainer implements
        KvmSerializable
{
    
    private java.lang.String Id;
    
    private java.lang.String SeqNo;
    
    private java.lang.String User;
    
    /**
     * Defaults to zero, which getResult reports when the reply carried no result attribute; only a
     * present, non-null attribute replaces it.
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
     * Returns immediately on null, leaving all fields untouched; a non-null obj that is not an
     * AttributeContainer throws ClassCastException at the cast. Nothing is reset first, so values
     * absent from a later reply survive from an earlier one.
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
                // loadProperty's return value is discarded; children with unrecognised names are
                // silently passed over.
                loadProperty(property, soapObject, envelope);
            } // for
        } // if
        // Example: result="0" gives BigInteger 0; non-numeric text throws NumberFormatException
        // from the constructor, by which point the string fields have already been written.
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
     * Compares the child name exactly and case-sensitively, returning true for Id, SeqNo or User
     * and false for anything else. A null value leaves the field alone; a SoapPrimitive
     * contributes its text, a String is used directly, and any other type becomes an empty string.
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
                    // Taken for value types such as a nested SoapObject, so the field ends up
                    // empty, not null.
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
     * Transient, so Java serialization skips it; null until loadFromSoap is given a non-null
     * object.
     */
    private transient java.lang.Object __source;
    
    public java.lang.Object getOriginalXmlSource()
    {
        return __source;
    }
    
    /**
     * Indexes map 0 to Id, 1 to SeqNo and 2 to User, as in getPropertyInfo. A null Id is returned
     * as the SoapPrimitive.NullSkip marker, while a null SeqNo or User is returned as plain null;
     * indexes beyond 2 also return null.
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
     * Has to match the index branches in getProperty and getPropertyInfo; a larger number would
     * expose indexes that return null and describe nothing.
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
     * Describes index 0 only, as the result attribute in the elements' namespace with the current
     * value. A null result skips setValue, leaving attributeInfo's prior value in place.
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
    
} // StartReplenishmentFromCassetteResponseType
