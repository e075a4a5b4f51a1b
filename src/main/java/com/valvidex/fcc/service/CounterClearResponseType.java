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
 * <p>CounterClearResponseType complex type.
 * 
 * <p>Elements Id, SeqNo and User, plus a "result" attribute.
 * 
 */
public class CounterClearResponseType
    extends AttributeContainer
    implements KvmSerializable
{

    private String Id;
    private String SeqNo;
    private String User;
    private BigInteger result;
    private transient Object originalXmlSource;

    /**
     * Creates a new {@code CounterClearResponseType}.
     * 
     */
    public CounterClearResponseType() {
        super();
        // result defaults to zero; Id, SeqNo and User stay null until they are set or loaded.
        this.result = BigInteger.ZERO;
    }

    /**
     * Obtiene el valor de la propiedad Id.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return Id;
    }
    /**
     * Define el valor de la propiedad Id.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.Id = value;
    }

    public String getSeqNo() {
        return SeqNo;
    }

    /**
     * Define el valor de la propiedad SeqNo.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSeqNo(String value) {
        this.SeqNo = value;
    }
    
    public String getUser() {
        return User;
    }

    /**
     * Define el valor de la propiedad User.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value) {
        this.User = value;
    }

       
    /**
     * Obtiene el valor de la propiedad result.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getResult() {
        return result;
    }

    /**
     * Define el valor de la propiedad result.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setResult(BigInteger value) {
        this.result = value;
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
            // Each element is offered to loadProperty. If a name repeats, the later value
            // overwrites the earlier one.
            for (int i=0;i<size;i++) {
                PropertyInfo info = inputSoap.getPropertyInfo(i);
                loadProperty(info, inputSoap, envelope);
            }


        }

        // deal with attributes, at last, to allow
        // custom override loadProperty(...) function to work properly.
        // go through all attributes...
        if (inputObj.hasAttribute("result")) {
            // The attribute is read after elements, so it replaces any result set by an overriding
            // loadProperty.
            Object o = inputObj.getAttribute("result");
            if (o != null) {
                // The attribute text must be a base-10 integer, otherwise NumberFormatException is
                // thrown. If the attribute is absent, the previous result is kept.
                this.setResult(  new  BigInteger( o.toString() )  );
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
            // Names are matched case-sensitively. Unknown names return false and are ignored.
            if ( info.name.equals("Id")) {
            	if (inputInfo != null) {
            		if(inputInfo instanceof SoapPrimitive) { 
						 SoapPrimitive j =(SoapPrimitive) inputInfo; 
						 // A SoapPrimitive gives its text and a String is taken as it is. Any
						 // other non-null value becomes "". A null value keeps the previous field
						 // value but is still counted as recognised.
						 if(j.toString() != null) { 
						   this.Id = j.toString(); 
						 } 
					 }
					else if (inputInfo instanceof String) { 
						 this.Id = (String) inputInfo; 
					 }
					 else { 
                       this.Id = ""; 
					} 
                }
                r = true;
            }
            else if ( info.name.equals("SeqNo")) {
            	if (inputInfo != null) {
            		if(inputInfo instanceof SoapPrimitive) { 
						 SoapPrimitive j =(SoapPrimitive) inputInfo; 
						 if(j.toString() != null) { 
						   this.SeqNo = j.toString(); 
						 } 
					 }
					else if (inputInfo instanceof String) { 
						 this.SeqNo = (String) inputInfo; 
					 }
					 else { 
                       this.SeqNo = ""; 
					} 
                }
                r = true;
            }
            else if ( info.name.equals("User")) {
            	if (inputInfo != null) {
            		if(inputInfo instanceof SoapPrimitive) { 
						 SoapPrimitive j =(SoapPrimitive) inputInfo; 
						 if(j.toString() != null) { 
						   this.User = j.toString(); 
						 } 
					 }
					else if (inputInfo instanceof String) { 
						 this.User = (String) inputInfo; 
					 }
					 else { 
                       this.User = ""; 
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
     * Get the property specified by its index: Id, SeqNo, then User.
     * This method is called by SOAP serialization.
     *
     */
    @Override
    public Object getProperty(int i) {

        if (i == 0) {
            Object j = this.Id;
            // A null Id is omitted from the output. SeqNo and User are returned as they are, even
            // when null.
            return (j == null? SoapPrimitive.NullSkip: j );
        }
        if (i == 1) {
            return this.SeqNo;
        }
        if (i == 2) {
            return this.User;
        }
        // Only indexes 0 to 2 are elements; anything else yields null.
        return null;

    }



    /**
     * Get the number of available element properties.
     * This method is called by SOAP serialization.
     * @return int
     */
    @Override
    public int getPropertyCount() {
        // This is fixed at three, matching the three indexes handled by getProperty and
        // getPropertyInfo.
        int size = 3;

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
            info.name = "Id";
            info.namespace ="http://www.glory.co.jp/bruebox.xsd";
        }
        else if (i == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace ="http://www.glory.co.jp/bruebox.xsd";
        }
        else if (i == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace ="http://www.glory.co.jp/bruebox.xsd";
        }

    }

/**
     * Get the i-th attribute of the current instance.
     *
     */
    @Override
    public void getAttributeInfo(int i, AttributeInfo ai) {

        // Only index 0 exists, matching getAttributeCount of 1. A null result leaves the value
        // unset.
        if (i == 0) {
            ai.name = "result";
            ai.namespace ="http://www.glory.co.jp/bruebox.xsd";
            if (this.result != null) {
                ai.setValue(this.result);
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
