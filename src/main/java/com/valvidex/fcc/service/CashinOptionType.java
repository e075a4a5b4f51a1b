/*
 * Holds one numeric attribute, type, for a SOAP element and moves it both ways through the ksoap2
 * serializer. loadFromSoap reads an incoming node: each child element is passed to loadProperty,
 * which matches none here, and then the type attribute is parsed into a BigInteger. On output the
 * serializer sees no child properties and one attribute, which getAttributeInfo builds from the
 * current type value.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CashinOptionType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
   

    /**
     * Node last given to loadFromSoap, handed back by getOriginalXmlSource; transient keeps it out
     * of Java serialization.
     */
    private transient java.lang.Object __source;

    /**
     * Starts at zero, so a node with no type attribute leaves the value 0.
     */
    private java.math.BigInteger type = java.math.BigInteger.ZERO;

    public java.math.BigInteger getType() {
		return type;
	}

	public void setType(java.math.BigInteger type) {
		this.type = type;
	}

	public CashinOptionType() {
    }

    
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope){
        if(source==null)
            return;
        // A source that is not an AttributeContainer fails here with ClassCastException; an
        // AttributeContainer that is not a SoapObject skips the child loop but still has its
        // attribute read below.
        org.ksoap2.serialization.AttributeContainer inObj=(org.ksoap2.serialization.AttributeContainer)source;
        __source = inObj;

        if(inObj instanceof SoapObject)
        {
            SoapObject soapObject=(SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i=0;i<size;i++){
               loadProperty(soapObject.getPropertyInfo(i),soapObject,envelope);
            }
       }
       // The attribute is read after the children; text "3" gives type 3, while text that is not a
       // whole decimal number makes the BigInteger constructor throw NumberFormatException out of
       // loadFromSoap.
       if(inObj.hasAttribute("type"))
       {
            java.lang.Object value_any0 = inObj.getAttribute("type");
            if (value_any0 != null)
            {
                this.type = new java.math.BigInteger(value_any0.toString());
            }
       }
    }
    protected boolean loadProperty(PropertyInfo propertyInfo,SoapObject soapObject,ExtendedSoapSerializationEnvelope envelope){
        java.lang.Object property = propertyInfo.getValue();
        return false;
    }


    /**
    *@return Returns the original xml source for this object.
    */
    public java.lang.Object getOriginalXmlSource(){
        return __source;
    }

    @Override
    public void getAttribute(int index, AttributeInfo attributeInfo) {
    }

    @Override
    public void getAttributeInfo(int index, AttributeInfo attributeInfo)
    {
        // Index 0 is the only attribute, in step with the count of 1 below; a null type leaves the
        // AttributeInfo value untouched.
        if(index==0)
        {
            attributeInfo.name="type";
            attributeInfo.namespace="http://www.glory.co.jp/bruebox.xsd";
            
                if (this.type != null)
                   attributeInfo.setValue(this.type);
        }
    }

    @Override
    public int getAttributeCount() {
        return 1;
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    }

    @Override
    public void setAttribute(AttributeInfo info) {
        
    }

    @Override
    public void setProperty(int index, Object value) {
        
    }
}
