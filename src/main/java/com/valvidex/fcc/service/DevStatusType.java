/*
 * Holds a device status record made of three integer attributes, devid, val and st, with no child
 * elements. loadFromSoap records the parsed element and runs each child through loadProperty,
 * which accepts none of them. It then overwrites each field from its attribute when that attribute
 * is present and non-null. On output the serializer finds zero child properties and three
 * attributes, which getAttributeInfo describes in the order devid, val, st.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("unchecked")
public class DevStatusType extends AttributeContainer implements KvmSerializable {    
    /**
     * Keeps the element last passed to loadFromSoap for getOriginalXmlSource; it is transient, so
     * Java serialization skips it.
     */
    private transient Object __source;
    
    private BigInteger devid = null;
    
    private BigInteger val = null;
    
    private BigInteger st = null;
    
    /**
     * All three values default to zero, so a missing attribute reads as 0 and cannot be told apart
     * from an explicit zero.
     */
    public DevStatusType() {
        devid = new BigInteger("0");
        
        val = new BigInteger("0");
        
        st = new BigInteger("0");
        
    }
    
    public BigInteger getDevid() {
        return devid;
    }
    
    public void setDevid(BigInteger devid) {
        this.devid = devid;
    }
    
    public BigInteger getVal() {
        return val;
    }
    
    public void setVal(BigInteger val) {
        this.val = val;
    }
    
    public BigInteger getSt() {
        return st;
    }
    
    public void setSt(BigInteger st) {
        this.st = st;
    }
    
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
        if(soapObject == null)
            return;
        AttributeContainer ac = (AttributeContainer) soapObject;
        this.__source = ac;
        
        // The child loop runs only for a SoapObject. Other AttributeContainer inputs still have
        // their attributes read below.
        if(ac instanceof SoapObject) {
            SoapObject rootElement = (SoapObject) ac;

            int countProperties = rootElement.getPropertyCount();
            for (int i = 0; i < countProperties; i++) {
                PropertyInfo propertyInfo = rootElement.getPropertyInfo(i);
                
                loadProperty(propertyInfo, rootElement, envelope);
            }
        }
        
        // The attributes are parsed one after another. For example, st="3" becomes 3. Text that is
        // not a plain integer throws NumberFormatException, and any attributes after it are not
        // read.
        if(ac.hasAttribute("devid")) {
            Object attribute = ac.getAttribute("devid");
            if(attribute != null) {
                
                this.devid = new BigInteger(attribute.toString());
                
            }
        }
        
        if(ac.hasAttribute("val")) {
            Object attribute = ac.getAttribute("val");
            if(attribute != null) {
                
                this.val = new BigInteger(attribute.toString());
                
            }
        }
        
        if(ac.hasAttribute("st")) {
            Object attribute = ac.getAttribute("st");
            if(attribute != null) {
                
                this.st = new BigInteger(attribute.toString());
                
            }
        }
        
    }
    
    /**
     * Always returns false, so no child element changes any field.
     */
    protected boolean loadProperty(PropertyInfo propertyInfo, SoapObject rootElement, ExtendedSoapSerializationEnvelope envelope) {
        
        propertyInfo.getValue();
        
        return false;
    }
    
    public Object getOriginalXmlSource() {
        return this.__source;
    }
    
    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo table) {
        
    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo info) {
        // Indexes 0 to 2 map to devid, val and st and must stay matched with getAttributeCount
        // returning 3. A null field gets a name and namespace but no value.
        if(index == 0) {
            
            info.name = "devid";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.devid != null)
                info.setValue(this.devid);
        }
        
        if(index == 1) {
            
            info.name = "val";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.val != null)
                info.setValue(this.val);
        }
        
        if(index == 2) {
            
            info.name = "st";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.st != null)
                info.setValue(this.st);
        }
        
    }

    @Override
    public int getAttributeCount() {
        return 3;
    }

    @Override
    public void getAttribute(int index, AttributeInfo info) {
        
    }

    @Override
    public void setAttribute(AttributeInfo info) {
        
    }

}
