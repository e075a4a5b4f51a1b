package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * <p>CollectResponseType complex type.
 * 
 * <p>Elements Id, SeqNo, User and a list of Cash, plus a "result" attribute.
 * 
 */
public class CollectResponseType
    extends AttributeContainer
    implements KvmSerializable
{

    private String Id;
    private String SeqNo;
    private String User;
    private ArrayList<CashType> Cash;
    private BigInteger result;
    private transient Object originalXmlSource;

    /**
     * Creates a new {@code CollectResponseType}.
     * 
     */
    public CollectResponseType() {
        super();
        // Cash starts empty rather than null, so getPropertyCount and getProperty can call size()
        // on a fresh instance.
        this.Cash = new ArrayList<CashType>();
        // result defaults to zero until a "result" attribute is loaded.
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
     * Gets the value of the cash property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCash().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CashType }
     * 
     * 
     */
    public ArrayList<CashType> getCash() {
        // This returns the live list, so changes made through it alter what is serialized.
        return this.Cash;
    }

    /**
     * Define el valor de la propiedad cash.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayList }<{@link CashType }>
     *     
     */
    public void setCash(ArrayList<CashType> value) {
        // The list is stored as given, not copied.
        this.Cash = value;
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

        // Input must be an AttributeContainer; any other type throws ClassCastException.
        AttributeContainer inputObj = (AttributeContainer) input;


        /// Store raw source object if needed.
        originalXmlSource = inputObj;

        // Bind elements, lists, attributes...
        if( inputObj instanceof SoapObject ) {
            SoapObject inputSoap = (SoapObject) inputObj;

            // deal with elements (including lists).
            int size = inputSoap.getPropertyCount();
            // Each repeated Cash element passes through this loop and appends one entry, in
            // document order. Loading twice into the same instance appends to the entries already
            // present.
            for (int i=0;i<size;i++) {
                PropertyInfo info = inputSoap.getPropertyInfo(i);
                loadProperty(info, inputSoap, envelope);
            }


        }

        // deal with attributes, at last, to allow
        // custom override loadProperty(...) function to work properly.
        // go through all attributes...
        if (inputObj.hasAttribute("result")) {
            // The attribute is read after elements, so it overrides any result set by an
            // overriding loadProperty.
            Object o = inputObj.getAttribute("result");
            if (o != null) {
                // The attribute text must be a base-10 integer, otherwise NumberFormatException is
                // thrown.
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
						 // A SoapPrimitive contributes its text and a String is taken as it is.
						 // Any other non-null value becomes "". A null value keeps the previous Id
						 // but is still counted as recognised.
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
            else if ( info.name.equals("Cash")) {
            	if (inputInfo != null) {
            		// The list is recreated here if setCash(null) was called before loading.
            		if(this.Cash == null) {
                       this.Cash = new ArrayList<CashType>();                    	 
                	}
                    // The envelope converts the raw value into a CashType. The result is appended
                    // even if the conversion yields null.
                    CashType j = (CashType) envelope.get(inputInfo, CashType.class, false);
                    this.Cash.add(j);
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
     * Get the property specified by its index: Id, SeqNo, User, then the Cash entries.
     * This method is called by SOAP serialization.
     *
     */
    @Override
    public Object getProperty(int i) {

        if (i == 0) {
            Object j = this.Id;
            // A null Id is skipped entirely. SeqNo and User are returned as they are, even when
            // null.
            return (j == null? SoapPrimitive.NullSkip: j );
        }
        if (i == 1) {
            return this.SeqNo;
        }
        if (i == 2) {
            return this.User;
        }
        // Indexes from 3 onward map to Cash entries: with 2 entries, indexes 3 and 4 give Cash[0]
        // and Cash[1]. A null entry is written as a nil element.
        if ((i>=3) && (i<(this.Cash.size()+3))) {
            CashType j = (CashType) this.Cash.get((i-3));
            return (j == null? SoapPrimitive.NullNilElement: j );
        }

        // Indexes outside 0..(2 + Cash.size()) yield null.
        return null;

    }



    /**
     * Get the number of available element properties.
     * This method is called by SOAP serialization.
     * @return int
     */
    @Override
    public int getPropertyCount() {
        // Three fixed elements plus one per Cash entry, so 2 entries give a count of 5.
        int size = 3;

        size += this.Cash.size();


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
        else if ((i>=3) && (i<(this.Cash.size()+3))) {
            // Cash entries use an empty namespace, unlike Id, SeqNo and User.
            info.type = CashType.class;
            info.name = "Cash";
            info.namespace ="";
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
