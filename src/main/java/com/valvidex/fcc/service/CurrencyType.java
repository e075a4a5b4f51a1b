package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * <p>CurrencyType complex type.
 * 
 * <p>Has no elements; carries the attributes type, cc, fv and piece.
 * 
 */
public class CurrencyType
    extends AttributeContainer
    implements KvmSerializable
{

    private BigInteger type;
    private String cc;
    private BigInteger fv;
    private BigInteger piece;
    private transient Object originalXmlSource;

    /**
     * Creates a new {@code CurrencyType}.
     * 
     */
    public CurrencyType() {
        super();
        // type, fv and piece start at zero so that unloaded attributes still write a value. cc
        // stays null and is written without a value.
        this.type = BigInteger.ZERO;
        this.fv = BigInteger.ZERO;
        this.piece = BigInteger.ZERO;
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
     * Obtiene el valor de la propiedad cc.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCc() {
        return cc;
    }

    /**
     * Define el valor de la propiedad cc.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCc(String value) {
        this.cc = value;
    }

    /**
     * Obtiene el valor de la propiedad fv.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getFv() {
        return fv;
    }

    /**
     * Define el valor de la propiedad fv.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setFv(BigInteger value) {
        this.fv = value;
    }

    /**
     * Obtiene el valor de la propiedad piece.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPiece() {
        return piece;
    }

    /**
     * Define el valor de la propiedad piece.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPiece(BigInteger value) {
        this.piece = value;
    }


    /**
     * Fills this instance from a deserialized SOAP object: elements first, then attributes.
     *
     */
    @SuppressWarnings("rawtypes")
	public void loadFromSoap(Object input,  ExtendedSoapSerializationEnvelope envelope) {
        if (input == null) {
            return;
        }

        // Input must be an AttributeContainer, otherwise ClassCastException is thrown.
        AttributeContainer inputObj = (AttributeContainer) input;


        /// Store raw source object if needed.
        originalXmlSource = inputObj;

        // Bind elements, lists, attributes...
        if( inputObj instanceof SoapObject ) {
            SoapObject inputSoap = (SoapObject) inputObj;

            // deal with elements (including lists).
            int size = inputSoap.getPropertyCount();
            // This type declares no elements, so the loop only has an effect when a subclass
            // overrides loadProperty.
            for (int i=0;i<size;i++) {
                PropertyInfo info = inputSoap.getPropertyInfo(i);
                loadProperty(info, inputSoap, envelope);
            }


        }

        // deal with attributes, at last, to allow
        // custom override loadProperty(...) function to work properly.
        // go through all attributes...
        if (inputObj.hasAttribute("type")) {
            // Each attribute is read independently. An absent attribute keeps its previous value,
            // so a partial load leaves the other fields unchanged.
            Object o = inputObj.getAttribute("type");
            if (o != null) {
                // The text must be a base-10 integer, e.g. "100" gives 100, otherwise
                // NumberFormatException is thrown. A failure here stops loading of cc, fv and
                // piece.
                this.setType(  new  BigInteger( o.toString() )  );
            }
        }
        if (inputObj.hasAttribute("cc")) {
            Object o = inputObj.getAttribute("cc");
            if (o != null) {
                // cc is kept as plain text with no parsing.
                this.setCc(  o.toString() );
            }
        }
        if (inputObj.hasAttribute("fv")) {
            Object o = inputObj.getAttribute("fv");
            if (o != null) {
                this.setFv(  new  BigInteger( o.toString() )  );
            }
        }
        if (inputObj.hasAttribute("piece")) {
            Object o = inputObj.getAttribute("piece");
            if (o != null) {
                // piece must also be a base-10 integer, otherwise NumberFormatException is thrown.
                this.setPiece(  new  BigInteger( o.toString() ) );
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
            // The value is read but ignored; the method always returns false.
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

        // Indexes 0 to 3 map to type, cc, fv and piece, matching getAttributeCount of 4. Other
        // indexes leave ai unchanged, and a null field leaves the value unset.
        if (i == 0) {
            ai.name = "type";
            ai.namespace ="http://www.glory.co.jp/bruebox.xsd";
            if (this.type != null) {
                ai.setValue(this.type);
            }
        }
        if (i == 1) {
            ai.name = "cc";
            ai.namespace ="http://www.glory.co.jp/bruebox.xsd";
            if (this.cc != null) {
                ai.setValue(this.cc);
            }
        }
        if (i == 2) {
            ai.name = "fv";
            ai.namespace ="http://www.glory.co.jp/bruebox.xsd";
            if (this.fv != null) {
                ai.setValue(this.fv);
            }
        }
        if (i == 3) {
            ai.name = "piece";
            ai.namespace ="http://www.glory.co.jp/bruebox.xsd";
            if (this.piece != null) {
                ai.setValue(this.piece);
            }
        }

    }

    @Override
    public int getAttributeCount() {
        // This must stay equal to the number of indexes handled in getAttributeInfo.
        return 4;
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
        // There are no elements to serialize; all data travels in attributes.
        return 0;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
    }

    @Override
    public void setProperty(int i, Object val) {

    }




}
