/*
 * Maps one SOAP element that has no child content and a single integer attribute, type, to and
 * from a Java object through the ksoap2 interfaces. loadFromSoap records the source, offers each
 * child to loadProperty, which accepts none, and then parses the type attribute. When writing, the
 * property count is zero, so only the attribute described by getAttributeInfo is produced.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;

import lombok.Getter;
import lombok.Setter;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class RequireVerificationType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
    private transient java.lang.Object __source;
    /**
     * Set to 0 in the constructor, and keeps that value when the source lacks the type attribute.
     */
    @Getter @Setter private java.math.BigInteger type;
    
    public RequireVerificationType() {
        super();
        type = new BigInteger("0");
    }
    
    /**
     * A null source changes nothing; a source that is not an AttributeContainer makes the cast
     * throw ClassCastException.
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
        if(inst.hasAttribute("type"))
        {
            Object obj1 = inst.getAttribute("type");
            // The attribute text is parsed as a decimal integer; non-numeric text makes the
            // BigInteger constructor throw NumberFormatException.
            if(obj1 != null)
                type = new BigInteger(obj1.toString());
        }
    }
    
    /**
     * Every child is reported as unhandled, so no child content is kept.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        info.getValue();
        return false;
    }
    
    public java.lang.Object getOriginalXmlSource() {
        return __source;
    }
    
    public java.lang.Object getProperty(int index) {
        return null;
    }
    
    public int getPropertyCount() {
        return 0;
    }
    
    public void getPropertyInfo(int index, java.util.Hashtable tbl, PropertyInfo info) {
    }
    
    public void setProperty(int index, java.lang.Object value) {
    }
    
    public void getAttribute(int index, AttributeInfo info) {
    }
    
    public int getAttributeCount() {
        return 1;
    }
    
    public void setAttribute(AttributeInfo info) {
    }
    
    public void getAttributeInfo(int index, AttributeInfo info) {
        // Index 0 is the only attribute; when type is null, its value is left unset.
        if(index == 0)
        {
            info.name = "type";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if(type != null)
                info.setValue(type);
        }
    }
    
}
