/*
 * Maps one SOAP response element to three text child elements and one integer attribute, in both
 * directions, through the ksoap2 KvmSerializable and AttributeContainer contracts. When reading,
 * loadFromSoap walks the element's children and hands each one to loadProperty, which matches the
 * child by name, and then parses the result attribute. When writing, the serializer asks
 * getPropertyCount, getPropertyInfo and getProperty about the same three indices, 0 to 2, and asks
 * getAttributeCount and getAttributeInfo about the single attribute. The index order Id, SeqNo,
 * User must stay the same across those three property methods.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("all")
public class ReleaseResponseType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
    
    private java.lang.String Id;
    
    private java.lang.String SeqNo;
    
    private java.lang.String User;
    
    /**
     * Keeps the object passed to the last non-null loadFromSoap call, and is returned by
     * getOriginalXmlSource; being transient, it is dropped by Java serialization.
     */
    private transient java.lang.Object __source;
    /**
     * Set to 0 in the constructor, so a response without the result attribute still reports 0
     * rather than null.
     */
    @lombok.Getter @lombok.Setter private java.math.BigInteger result;
    
    public ReleaseResponseType() {
        super();
        result = new BigInteger("0");
    }
    
    /**
     *Gets the Id value for this ReleaseResponseType.
     *
     *@return Id 
     */
    public java.lang.String getId() {
        return Id;
    }
    
    
    /**
     *Sets the Id value for this ReleaseResponseType.
     *
     *@param Id 
     */
    public void setId(java.lang.String Id) {
        this.Id = Id;
    }
    
    
    /**
     *Gets the SeqNo value for this ReleaseResponseType.
     *
     *@return SeqNo 
     */
    public java.lang.String getSeqNo() {
        return SeqNo;
    }
    
    
    /**
     *Sets the SeqNo value for this ReleaseResponseType.
     *
     *@param SeqNo 
     */
    public void setSeqNo(java.lang.String SeqNo) {
        this.SeqNo = SeqNo;
    }
    
    
    /**
     *Gets the User value for this ReleaseResponseType.
     *
     *@return User 
     */
    public java.lang.String getUser() {
        return User;
    }
    
    
    /**
     *Sets the User value for this ReleaseResponseType.
     *
     *@param User 
     */
    public void setUser(java.lang.String User) {
        this.User = User;
    }
    
    /**
     * A null source returns with every field unchanged. Any other source must be an
     * AttributeContainer or the cast throws ClassCastException; child elements are read only when
     * it is also a SoapObject, while the attribute is read either way.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if(source == null)
            return;
        AttributeContainer inst = (AttributeContainer)source;
        __source = inst;
        if(inst instanceof SoapObject)
        {
            SoapObject soapobj = (SoapObject)inst;
            int i = 0;
            // The return value of loadProperty is ignored, so children with unknown names are
            // skipped without error.
            for(int cnt = soapobj.getPropertyCount(); i < cnt; i++)
                loadProperty(soapobj.getPropertyInfo(i), soapobj, envelope);
        
        }
        if(inst.hasAttribute("result"))
        {
            Object obj1 = inst.getAttribute("result");
            // The attribute text is parsed as a decimal integer, so "12" gives 12, while
            // non-numeric text makes the BigInteger constructor throw NumberFormatException.
            if(obj1 != null)
                result = new BigInteger(obj1.toString());
        }
    }
    
    /**
     * Returns true when the child's name is one of the three known names and false otherwise. For
     * a match, a SoapPrimitive or String value is stored as its text, any other non-null value is
     * stored as an empty string, and a null value leaves the field as it was.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        java.lang.Object obj = info.getValue();
        if(info.name.equals("Id"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        Id = soapprim.toString();
                } else
                if(obj instanceof String)
                    Id = (String)obj;
                else
                    Id = "";
            return true;
        }
        if(info.name.equals("SeqNo"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        SeqNo = soapprim.toString();
                } else
                if(obj instanceof String)
                    SeqNo = (String)obj;
                else
                    SeqNo = "";
            return true;
        }
        if(info.name.equals("User"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        User = soapprim.toString();
                } else
                if(obj instanceof String)
                    User = (String)obj;
                else
                    User = "";
            return true;
        }
        return false;
    }
    
    public java.lang.Object getOriginalXmlSource() {
        return __source;
    }
    
    public java.lang.Object getProperty(int index) {
        java.lang.Object retobj = null;
        // A null Id yields NullSkip, which tells the ksoap2 writer to leave the Id element out,
        // whereas a null SeqNo or User is returned as plain null; any index outside 0 to 2 also
        // returns null.
        if(index == 0)
            return Id == null ? SoapPrimitive.NullSkip : Id;
        if(index == 1)
            return SeqNo;
        if(index == 2)
            return User;
        return retobj;
    }
    
    public int getPropertyCount() {
        // Must match the number of indices handled by getPropertyInfo and getProperty.
        return 3;
    }
    
    /**
     * All three children are typed as strings in the same namespace; an index other than 0 to 2
     * leaves info untouched.
     */
    public void getPropertyInfo(int index, java.util.Hashtable tbl, PropertyInfo info) {
        if(index == 0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else
        if(index == 1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else
        if(index == 2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
    }
    
    public void setProperty(int index, java.lang.Object value) {
    }
    
    public void getAttribute(int index, AttributeInfo info) {
    }
    
    public int getAttributeCount() {
        // One attribute, described at index 0 by getAttributeInfo.
        return 1;
    }
    
    public void setAttribute(AttributeInfo info) {
    }
    
    public void getAttributeInfo(int index, AttributeInfo info) {
        if(index == 0)
        {
            info.name = "result";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // When result is null, the value is left unset, so only the attribute's name and
            // namespace are filled in.
            if(result != null)
                info.setValue(result);
        }
    }
    
}
