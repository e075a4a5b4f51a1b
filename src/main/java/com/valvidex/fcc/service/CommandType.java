package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * <p>CommandType complex type.
 * 
 * <p>A Parameter element plus a "type" attribute.
 * 
 */
public class CommandType
    extends AttributeContainer
    implements KvmSerializable
{

	private String Parameter;
    private BigInteger type;
    private transient Object originalXmlSource;

    /**
     * Creates a new {@code CommandType}.
     * 
     */
    public CommandType() {
        super();
        // type defaults to zero; Parameter stays null until it is set or loaded.
        this.type = BigInteger.ZERO;
    }
    
    /**
     * Obtiene el valor de la propiedad Parameter.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParameter() {
        return Parameter;
    }

    /**
     * Define el valor de la propiedad Parameter.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParameter(String value) {
        this.Parameter = value;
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
            // Every element is offered to loadProperty. Only "Parameter" is recognised, and
            // repeats overwrite, so the last one wins.
            for (int i=0;i<size;i++) {
                PropertyInfo info = inputSoap.getPropertyInfo(i);
                loadProperty(info, inputSoap, envelope);
            }


        }

        // deal with attributes, at last, to allow
        // custom override loadProperty(...) function to work properly.
        // go through all attributes...
        if (inputObj.hasAttribute("type")) {
            // The attribute is read after elements, so it replaces any type set by an overriding
            // loadProperty.
            Object o = inputObj.getAttribute("type");
            if (o != null) {
                // The attribute text must be a base-10 integer, otherwise NumberFormatException is
                // thrown.
                this.setType(  new  BigInteger( o.toString() )  );
            }
        }

    }

    /**
    * Override this function to perform custom deserialization of properties.
    * @return true if the property name has been recognised, false otherwise.
    */
    @SuppressWarnings("rawtypes")
	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        {
            boolean r = false;
            Object inputInfo = info.getValue();
            if ( info.name.equals("Parameter")) {
            	if (inputInfo !=null) {
            		if(inputInfo instanceof SoapPrimitive) { 
						 SoapPrimitive j =(SoapPrimitive) inputInfo; 
						 // A SoapPrimitive gives its text and a String is taken as it is. Any
						 // other non-null value becomes "". A null value keeps the previous
						 // Parameter but still returns true.
						 if(j.toString() != null) { 
						   this.Parameter = j.toString(); 
						 } 
					 }
					else if (inputInfo instanceof String) { 
						 this.Parameter = (String) inputInfo; 
					 }
					 else { 
                       this.Parameter = ""; 
					} 
                }
                r = true;
            }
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
     * Get the property specified by its index; only Parameter exists.
     * This method is called by SOAP serialization.
     *
     */
    @Override
    public Object getProperty(int i) {

        if (i == 0) {
            Object j = this.Parameter;
            // A null Parameter is skipped rather than written as an empty element.
            return (j == null? SoapPrimitive.NullSkip: j );
        }

        // Only index 0 is an element; every other index yields null.
        return null;

    }



    /**
     * Get the number of available element properties.
     * This method is called by SOAP serialization.
     * @return int
     */
    @Override
    public int getPropertyCount() {
        int size = 1;

        return size;
    }

    /**
     * Get meta-information about a specific element property.
     * @return void
     */
    @SuppressWarnings("rawtypes")
	@Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {

        if (i == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Parameter";
            // Parameter uses an empty namespace, while the "type" attribute uses the service
            // namespace.
            info.namespace ="";
        }
        
    }

/**
     * Get the i-th attribute of the current instance.
     *
     */
    @Override
    public void getAttributeInfo(int i, AttributeInfo ai) {

        // Only index 0 exists, matching getAttributeCount of 1. A null type leaves the value
        // unset.
        if (i == 0) {
            ai.name = "type";
            ai.namespace ="http://www.glory.co.jp/bruebox.xsd";
            if (this.type != null) {
                ai.setValue(this.type);
            }
        }

    }

    /**
     * Not used; attributes are described through getAttributeInfo.
     */
    @Override
    public void getAttribute(int i, AttributeInfo ai) {

    }

    @Override
    public int getAttributeCount() {
        return 1;
    }



    @Override
    public void setAttribute(AttributeInfo i) {

    }

    /**
     * Does nothing; values are loaded through loadFromSoap.
     * @return void
     */
    @Override
    public void setProperty(int i, Object val) {

    }

}
