/*
 * Describes the settings of one device as a Device name element plus nested Accept and Cassette
 * elements. loadFromSoap walks the children of a parsed element through loadProperty. loadProperty
 * fills Device from text and has the envelope convert Accept and Cassette into their own types.
 * getProperty and getPropertyInfo present the same three values, index 0 to 2, for writing back
 * out.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("unchecked")
public class DeviceCassetteSettingType extends AttributeContainer implements KvmSerializable {    
    /**
     * Keeps the element last passed to loadFromSoap for getOriginalXmlSource; it is transient, so
     * Java serialization skips it.
     */
    private transient Object __source;
    
    private String Device = null;
    
    /**
     * Accept and Cassette start as new empty objects, and Device starts null. A null incoming
     * value leaves any of them as it was.
     */
    private AcceptType Accept = new AcceptType();
    
    private CassetteType Cassette = new CassetteType();
    
    public DeviceCassetteSettingType() {
        
    }
    
    public String getDevice() {
        return Device;
    }
    
    public void setDevice(String Device) {
        this.Device = Device;
    }
    
    public AcceptType getAccept() {
        return Accept;
    }
    
    public void setAccept(AcceptType Accept) {
        this.Accept = Accept;
    }
    
    public CassetteType getCassette() {
        return Cassette;
    }
    
    public void setCassette(CassetteType Cassette) {
        this.Cassette = Cassette;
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
        
    }
    
    protected boolean loadProperty(PropertyInfo propertyInfo, SoapObject rootElement, ExtendedSoapSerializationEnvelope envelope) {
        
        Object thisValue = propertyInfo.getValue();
        
        if(propertyInfo.name.equals("Device")) {
            
            if(thisValue != null) {
                
                // The text can arrive as a SoapPrimitive or as a String. Any other non-null value
                // sets Device to the empty string, whereas a null value leaves Device unchanged.
                if(thisValue instanceof SoapPrimitive) {
                    
                    SoapPrimitive soapPrimitive = (SoapPrimitive) thisValue;
                    if(soapPrimitive.toString() != null)
                        this.Device = soapPrimitive.toString();
                    
                } else if (thisValue instanceof String){
                    this.Device = (String) thisValue;
                }  else {
                    this.Device = "";
                }
                
            }
            
            return true;
        }
        
        if(propertyInfo.name.equals("Accept")) {
            
            if(thisValue != null) {
                // envelope.get turns the raw child value into an AcceptType, which replaces the
                // default instance.
                this.Accept = (AcceptType) envelope.get(thisValue, AcceptType.class, false);
            }
            
            return true;
        }
        
        if(propertyInfo.name.equals("Cassette")) {
            
            if(thisValue != null) {
                this.Cassette = (CassetteType) envelope.get(thisValue, CassetteType.class, false);
            }
            
            return true;
        }
        
        return false;
    }
    
    public Object getOriginalXmlSource() {
        return this.__source;
    }
    
    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public Object getProperty(int index) {
        // Indexes 0 to 2 follow the same order as getPropertyInfo. Any other index returns null.
        if(index == 0) {
            return this.Device;
        }
        
        if(index == 1) {
            return this.Accept;
        }
        
        if(index == 2) {
            return this.Cassette;
        }
        
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo table) {
        // Device is declared as a string in the schema namespace. Accept and Cassette are declared
        // with VECTOR_CLASS and an empty namespace.
        if(index == 0) {
            table.type = PropertyInfo.STRING_CLASS;
            table.name = "Device";
            table.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }

        if(index == 1) {
            table.type = PropertyInfo.VECTOR_CLASS;
            table.name = "Accept";
            table.namespace = "";
        }

        if(index == 2) {
            table.type = PropertyInfo.VECTOR_CLASS;
            table.name = "Cassette";
            table.namespace = "";
        }

    }

}
