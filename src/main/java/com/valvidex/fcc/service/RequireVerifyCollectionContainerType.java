/*
 * Maps one SOAP element with a single text child, SerialNo, and two integer attributes, devid and
 * val, to and from a Java object through the ksoap2 interfaces. loadFromSoap records the source,
 * passes each child to loadProperty, and then parses each attribute on its own, so either may be
 * present without the other. Writing exposes SerialNo as property index 0 and the two attributes
 * as attribute indices 0 and 1, and getAttributeCount must stay in step with getAttributeInfo.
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
public class RequireVerifyCollectionContainerType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
    private java.lang.String SerialNo;
    
    private transient java.lang.Object __source;
    /**
     * Both attributes are set to 0 in the constructor and keep that value when the source omits
     * them.
     */
    @lombok.Getter @lombok.Setter private java.math.BigInteger devid;
    @lombok.Getter @lombok.Setter private java.math.BigInteger val;
    
    public RequireVerifyCollectionContainerType() {
        super();
        devid = new BigInteger("0");
        val = new BigInteger("0");
    }
    
    /**
     *Gets the SerialNo value for this RequireVerifyCollectionContainerType.
     *
     *@return SerialNo 
     */
    public java.lang.String getSerialNo() {
        return SerialNo;
    }
    
    
    /**
     *Sets the SerialNo value for this RequireVerifyCollectionContainerType.
     *
     *@param SerialNo 
     */
    public void setSerialNo(java.lang.String SerialNo) {
        this.SerialNo = SerialNo;
    }
    
    /**
     * A null source changes nothing; a source that is not an AttributeContainer makes the cast
     * throw, and the child element is read only from a SoapObject.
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
            for(int cnt = soapobj.getPropertyCount(); i < cnt; i++)
                loadProperty(soapobj.getPropertyInfo(i), soapobj, envelope);
        
        }
        if(inst.hasAttribute("devid"))
        {
            Object obj1 = inst.getAttribute("devid");
            // Text such as "7" gives 7; non-numeric text makes the BigInteger constructor throw
            // NumberFormatException, and val is then never read.
            if(obj1 != null)
                devid = new BigInteger(obj1.toString());
        }
        if(inst.hasAttribute("val"))
        {
            Object obj2 = inst.getAttribute("val");
            if(obj2 != null)
                val = new BigInteger(obj2.toString());
        }
    }
    
    /**
     * Only a child named SerialNo is taken: a SoapPrimitive or String becomes its text, any other
     * non-null value becomes an empty string, and a null value leaves the field as it was. Any
     * other name returns false, which loadFromSoap ignores.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        java.lang.Object obj = info.getValue();
        if(info.name.equals("SerialNo"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        SerialNo = soapprim.toString();
                } else
                if(obj instanceof String)
                    SerialNo = (String)obj;
                else
                    SerialNo = "";
            return true;
        } else
        {
            return false;
        }
    }
    
    public java.lang.Object getOriginalXmlSource() {
        return __source;
    }
    
    public java.lang.Object getProperty(int index) {
        java.lang.Object retobj = null;
        // A null SerialNo yields NullSkip, so the element is left out when writing; every other
        // index returns null.
        if(index == 0)
            return SerialNo == null ? SoapPrimitive.NullSkip : SerialNo;
        else
            return retobj;
    }
    
    public int getPropertyCount() {
        return 1;
    }
    
    public void getPropertyInfo(int index, java.util.Hashtable tbl, PropertyInfo info) {
        if(index == 0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SerialNo";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
    }
    
    public void setProperty(int index, java.lang.Object value) {
    }
    
    public void getAttribute(int index, AttributeInfo info) {
    }
    
    public int getAttributeCount() {
        // Two attributes: index 0 is devid and index 1 is val, as filled in by getAttributeInfo.
        return 2;
    }
    
    public void setAttribute(AttributeInfo info) {
    }
    
    public void getAttributeInfo(int index, AttributeInfo info) {
        // Each index sets only its own attribute, and a null value leaves that attribute's value
        // unset.
        if(index == 0)
        {
            info.name = "devid";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if(devid != null)
                info.setValue(devid);
        }
        if(index == 1)
        {
            info.name = "val";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if(val != null)
                info.setValue(val);
        }
    }
    
}
