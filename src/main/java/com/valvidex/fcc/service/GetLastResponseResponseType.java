/*
 * Maps a get-last-response reply element to and from ksoap2 objects: Id, SeqNo, User and
 * LastResponse are string child elements, and result is an integer attribute held as a BigInteger.
 * loadFromSoap passes each child of a parsed SoapObject to loadProperty, which selects the field
 * by element name, and then parses the result attribute. For writing, property indices 0 to 3 give
 * the four elements. A null Id is returned as the ksoap2 NullSkip marker so the element can be
 * left out. Attribute index 0 gives result.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class GetLastResponseResponseType extends AttributeContainer implements KvmSerializable
{
    
    /**
     * Text of the Id child element; when null, getProperty reports it as SoapPrimitive.NullSkip.
     */
    private String Id;
    
    private String SeqNo;
    
    private String User;
    
    private String LastResponse;
    
    /**
     * Held as a BigInteger, so integer text of any length parses without overflow.
     */
    private BigInteger result;
    
    /**
     * The container given to the last loadFromSoap call; transient, so it is not serialized by
     * Java serialization.
     */
    private transient Object __source;
    
    public GetLastResponseResponseType()
    {
        // Starts at zero, so getResult returns 0 rather than null when no result attribute is
        // loaded.
        this.result = BigInteger.ZERO;
    }
    
    /**
     * @return the id
     */
    public String getId()
    {
        return Id;
    }
    
    /**
     * @param id the id to set
     */
    public void setId(String id)
    {
        Id = id;
    }
    
    /**
     * @return the seqNo
     */
    public String getSeqNo()
    {
        return SeqNo;
    }
    
    /**
     * @param seqNo the seqNo to set
     */
    public void setSeqNo(String seqNo)
    {
        SeqNo = seqNo;
    }
    
    /**
     * @return the user
     */
    public String getUser()
    {
        return User;
    }
    
    /**
     * @param user the user to set
     */
    public void setUser(String user)
    {
        User = user;
    }
    
    /**
     * @return the lastResponse
     */
    public String getLastResponse()
    {
        return LastResponse;
    }
    
    /**
     * @param lastResponse the lastResponse to set
     */
    public void setLastResponse(String lastResponse)
    {
        LastResponse = lastResponse;
    }
    
    /**
     * @return the result
     */
    public BigInteger getResult()
    {
        return result;
    }
    
    /**
     * @param result the result to set
     */
    public void setResult(BigInteger result)
    {
        this.result = result;
    }
    
    /**
     * Loads the properties and attributes of this object from the SOAP response.
     * 
     * @param source
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope)
    {
        // A null source returns with every field, including result, unchanged.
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
                // All four string children are loaded before result is parsed, so they are already
                // set if that parse fails.
                loadProperty(soapObject.getPropertyInfo(i), soapObject, envelope);
            }
        }
        if (inObj.hasAttribute("result"))
        {
            Object obj = inObj.getAttribute("result");
            if (obj != null)
            {
                // new BigInteger accepts only an optionally signed run of decimal digits: "42"
                // gives 42, while "4.2" or "abc" throws NumberFormatException out of loadFromSoap.
                this.result = new BigInteger(obj.toString());
            }
        }
        
        return;
    }
    
    protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope)
    {
        Object value = pi.getValue();
        // Each branch matches one child name exactly and uses the same conversion: SoapPrimitive
        // text, a String as is, any other type as an empty string, and a null value leaves the
        // field alone.
        if (pi.name.equals("Id"))
        {
            if (value != null)
            {
                if (value instanceof SoapPrimitive)
                {
                    SoapPrimitive primitive = (SoapPrimitive)value;
                    if (primitive.toString() != null)
                    {
                        this.Id = primitive.toString();
                    }
                }
                else if (value instanceof String)
                {
                    this.Id = (String)value;
                }
                else
                {
                    this.Id = "";
                }
                
            }
            return true;
        }
        else if (pi.name.equals("SeqNo"))
        {
            if (value != null)
            {
                if (value instanceof SoapPrimitive)
                {
                    SoapPrimitive primitive = (SoapPrimitive)value;
                    if (primitive.toString() != null)
                    {
                        this.SeqNo = primitive.toString();
                    }
                }
                else if (value instanceof String)
                {
                    this.SeqNo = (String)value;
                }
                else
                {
                    this.SeqNo = "";
                }
                
            }
            return true;
        }
        else if (pi.name.equals("User"))
        {
            if (value != null)
            {
                if (value instanceof SoapPrimitive)
                {
                    SoapPrimitive primitive = (SoapPrimitive)value;
                    if (primitive.toString() != null)
                    {
                        this.User = primitive.toString();
                    }
                }
                else if (value instanceof String)
                {
                    this.User = (String)value;
                }
                else
                {
                    this.User = "";
                }
                
            }
            return true;
        }
        else if (pi.name.equals("LastResponse"))
        {
            if (value != null)
            {
                if (value instanceof SoapPrimitive)
                {
                    SoapPrimitive primitive = (SoapPrimitive)value;
                    if (primitive.toString() != null)
                    {
                        this.LastResponse = primitive.toString();
                    }
                }
                else if (value instanceof String)
                {
                    this.LastResponse = (String)value;
                }
                else
                {
                    this.LastResponse = "";
                }
                
            }
            return true;
        }
        else
        {
            // Unknown child names return false, and loadFromSoap ignores that result.
            return false;
        }
    }
    
    public Object getOriginalXmlSource()
    {
        return this.__source;
    }
    
    public int getAttributeCount()
    {
        // result is the only attribute, at index 0 in getAttributeInfo.
        return 1;
    }
    
    public Object getProperty(int index)
    {
        switch (index)
        {
            case 0:
                // ksoap2's NullSkip marker lets the writer leave out the Id element when it is
                // unset.
                return this.Id == null ? SoapPrimitive.NullSkip : this.Id;
            case 1:
                // SeqNo, User and LastResponse return null directly when unset, without the skip
                // marker used for Id.
                return this.SeqNo;
            case 2:
                return this.User;
            case 3:
                return this.LastResponse;
        }
        // Indices outside 0 to 3 return null.
        return null;
    }
    
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
    {
        switch (index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Id";
                // Id, SeqNo and User are written in the schema namespace.
                info.namespace = "http://www.vendor.example/schema.xsd";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SeqNo";
                info.namespace = "http://www.vendor.example/schema.xsd";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "User";
                info.namespace = "http://www.vendor.example/schema.xsd";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "LastResponse";
                // LastResponse is the only element here written with an empty namespace.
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
                info.name = "result";
                info.namespace = "http://www.vendor.example/schema.xsd";
                // A value is set only when result is non-null, so setResult(null) leaves the
                // attribute value unset on info.
                if (this.result != null)
                {
                    info.setValue(this.result);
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
        // Four properties, indices 0 to 3 in the order Id, SeqNo, User, LastResponse; this must
        // match getProperty and getPropertyInfo.
        return 4;
    }
    
    public void setProperty(int index, Object value)
    {
        return;
    }
}
