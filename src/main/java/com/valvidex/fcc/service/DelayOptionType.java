/*
 * Holds a delay option as two integer values, type and time, that travel as XML attributes rather
 * than child elements. loadFromSoap reads a parsed element in two steps. First it passes any child
 * properties to loadProperty, which matches none of them. Then it overwrites type and time from
 * the attributes that are present. On output the serializer sees no child properties and asks
 * getAttributeInfo for two attributes, so the count of 2 and the index branches in
 * getAttributeInfo must stay in step.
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
public class DelayOptionType extends AttributeContainer implements KvmSerializable {    
    /**
     * Keeps the element last passed to loadFromSoap so getOriginalXmlSource can return it; it is
     * transient, so Java serialization does not carry it.
     */
    private transient Object __source;
    
    private BigInteger type = null;
    
    private BigInteger time = null;
    
    /**
     * Both values start at zero, so an element without one of the attributes leaves 0 in that
     * field rather than null.
     */
    public DelayOptionType() {
        type = new BigInteger("0");
        
        time = new BigInteger("0");
        
    }
    
    public BigInteger getType() {
        return type;
    }
    
    public void setType(BigInteger type) {
        this.type = type;
    }
    
    public BigInteger getTime() {
        return time;
    }
    
    public void setTime(BigInteger time) {
        this.time = time;
    }
    
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
        if(soapObject == null)
            return;
        AttributeContainer ac = (AttributeContainer) soapObject;
        this.__source = ac;
        
        if(ac instanceof SoapObject) {
            SoapObject rootElement = (SoapObject) ac;

            int countProperties = rootElement.getPropertyCount();
            for (int i = 0; i < countProperties; i++) {
                PropertyInfo propertyInfo = rootElement.getPropertyInfo(i);
                
                loadProperty(propertyInfo, rootElement, envelope);
            }
        }
        
        // Attributes are read after the child loop, so they decide the final values. A value such
        // as "30" parses to 30, and non-integer text makes the BigInteger constructor throw
        // NumberFormatException.
        if(ac.hasAttribute("type")) {
            Object attribute = ac.getAttribute("type");
            if(attribute != null) {
                
                this.type = new BigInteger(attribute.toString());
                
            }
        }
        
        if(ac.hasAttribute("time")) {
            Object attribute = ac.getAttribute("time");
            if(attribute != null) {
                
                this.time = new BigInteger(attribute.toString());
                
            }
        }
        
    }
    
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
        // Index 0 maps to type and index 1 to time, matching getAttributeCount returning 2. When a
        // field is null, only the name and namespace are filled and no value is set.
        if(index == 0) {
            
            info.name = "type";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.type != null)
                info.setValue(this.type);
        }
        
        if(index == 1) {
            
            info.name = "time";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            
            if(this.time != null)
                info.setValue(this.time);
        }
        
    }

    @Override
    public int getAttributeCount() {
        return 2;
    }

    @Override
    public void getAttribute(int index, AttributeInfo info) {
        
    }

    @Override
    public void setAttribute(AttributeInfo info) {
        
    }

}
