package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * <p>CollectPartialType complex type.
 * 
 * <p>Has no elements and a single "type" attribute.
 * 
 */
public class CollectPartialType
    extends AttributeContainer
    implements KvmSerializable
{

    private BigInteger type;
    private transient Object originalXmlSource;

    /**
     * Creates a new {@code CollectPartialType}.
     * 
     */
    public CollectPartialType() {
        super();
        // type starts at zero, so an instance never loaded from SOAP still has a value for
        // getAttributeInfo to write.
        this.type = BigInteger.ZERO;
    }

    /**
     * Obtiene el valor de la propiedad type.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getType() {
        return type;
    }

    /**
     * Define el valor de la propiedad type.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setType(BigInteger value) {
        this.type = value;
    }


    /**
     * Fills this instance from a deserialized SOAP object: elements first, then attributes.
     *
     */
    @SuppressWarnings("rawtypes")
	public void loadFromSoap(Object input,  ExtendedSoapSerializationEnvelope envelope) {
        // Null input returns at once and leaves every field untouched, including
        // originalXmlSource.
        if (input == null) {
            return;
        }

        // Input must be an AttributeContainer; any other type throws ClassCastException here.
        AttributeContainer inputObj = (AttributeContainer) input;


        /// Store raw source object if needed.
        originalXmlSource = inputObj;

        // Bind elements, lists, attributes...
        if( inputObj instanceof SoapObject ) {
            SoapObject inputSoap = (SoapObject) inputObj;

            // deal with elements (including lists).
            int size = inputSoap.getPropertyCount();
            // Each element is offered to loadProperty. This type declares no elements, so the loop
            // only has an effect when a subclass overrides loadProperty.
            for (int i=0;i<size;i++) {
                PropertyInfo info = inputSoap.getPropertyInfo(i);
                loadProperty(info, inputSoap, envelope);
            }


        }

        // deal with attributes, at last, to allow
        // custom override loadProperty(...) function to work properly.
        // go through all attributes...
        if (inputObj.hasAttribute("type")) {
            // Attributes are read after elements, so when the attribute is present it replaces any
            // type set by an overriding loadProperty.
            Object o = inputObj.getAttribute("type");
            if (o != null) {
                // The attribute text must be a base-10 integer: "3" gives 3, while "3.0" or ""
                // throws NumberFormatException. If the attribute is absent, the previous type is
                // kept.
                this.setType(  new  BigInteger( o.toString() )  );
            }
        }

    }

    /**
    * Override this function to perform custom deserialization of properties.
    * @return true if the property has been recognised; this type has no elements, so always false.
    */
    @SuppressWarnings("rawtypes")
	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        {
            boolean r = false;
            // The value is read but ignored; this method always returns false.
            info.getValue();
            return r;
        }
    }

    /**
     * Return the raw XML source object, allows to retrieve custom attributes and elements, if needed.
     *
     */
    public Object getOriginalXmlSource() {
        return originalXmlSource;
    }

    /**
     * Not used; attributes are described through getAttributeInfo.
     */
    @Override
    public void getAttribute(int i, AttributeInfo ai) {

    }

/**
     * Get the i-th attribute of the current instance.
     *
     */
    @Override
    public void getAttributeInfo(int i, AttributeInfo ai) {

        // Only index 0 exists, matching getAttributeCount of 1, and other indexes leave ai
        // unchanged. A null type leaves the value unset.
        if (i == 0) {
            ai.name = "type";
            ai.namespace ="http://www.glory.co.jp/bruebox.xsd";
            if (this.type != null) {
                ai.setValue(this.type);
            }
        }

    }

    @Override
    public int getAttributeCount() {
        return 1;
    }



    @Override
    public void setAttribute(AttributeInfo i) {

    }


    @Override
    public Object getProperty(int i) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        // No elements are serialized, so getProperty and getPropertyInfo are not consulted for
        // this type.
        return 0;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
    }

    @Override
    public void setProperty(int i, Object val) {

    }




}
