/*
 * Models a reply that carries three text elements, Id, SeqNo and User, plus a numeric result
 * attribute, and converts it to and from ksoap2 SOAP nodes. loadFromSoap walks the child elements
 * through loadProperty, then reads the result attribute into a BigInteger. For output, ksoap2 uses
 * getPropertyCount, getPropertyInfo and getProperty for the elements, and getAttributeCount with
 * getAttributeInfo for the attribute. The element indexes 0 to 2 must stay in the same order in
 * both property methods.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RefreshSalesTotalResponseType extends AttributeContainer implements KvmSerializable
{
    private String Id;
    private String SeqNo;
    private String User;
    /**
     * Starts at zero, so it reads as 0 when the incoming node has no result attribute.
     */
    private BigInteger result=BigInteger.ZERO;

    /**
     * Gets the value of the Id property.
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
     * Sets the value of the Id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.Id = value;
    }

    /**
     * Gets the value of the SeqNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSeqNo() {
        return SeqNo;
    }

    /**
     * Sets the value of the SeqNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSeqNo(String value) {
        this.SeqNo = value;
    }

    /**
     * Gets the value of the User property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUser() {
        return User;
    }

    /**
     * Sets the value of the User property.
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
     * Gets the value of the result property.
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
     * Sets the value of the result property.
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
     * Fills the elements first and then the result attribute. The attribute step runs even when
     * the node is not a SoapObject, because any AttributeContainer can carry attributes.
     */
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope)
    {
        if (soapObject == null)
            return;
        // Any argument that is not an AttributeContainer fails here with a ClassCastException.
        AttributeContainer container = ((AttributeContainer) soapObject);
        this.originalSource = soapObject;
        if (container instanceof SoapObject) {
            SoapObject soap = ((SoapObject) soapObject);
            int propertyCount = soap.getPropertyCount();
            for (int i = 0; i<propertyCount; i ++) {
                PropertyInfo info = soap.getPropertyInfo(i);
                // The return value is ignored, so unknown child elements are skipped without
                // error.
                loadProperty(info, soap, envelope);
            }
        }

        // With result="3", the attribute text "3" becomes BigInteger 3. Text that is not a decimal
        // integer, such as "x", makes the BigInteger constructor throw NumberFormatException, and
        // the load stops there.
        if (container.hasAttribute("result")) {
            Object attrObj = container.getAttribute("result");
            if (attrObj!= null) {
                this.result=new BigInteger(attrObj.toString());
            }
        }
    }
    
    /**
     * Matches Id, SeqNo or User by exact name. A null value leaves the field unchanged, and a
     * value that is neither a primitive nor a String stores "". The method returns false for any
     * other name.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        Object obj = info.getValue();
        if (info.name.equals("Id")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.Id=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.Id= ((String)obj);
                } else {
                    this.Id="";
                }
            }
            return true;
        }
        if (info.name.equals("SeqNo")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.SeqNo=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.SeqNo= ((String)obj);
                } else {
                    this.SeqNo="";
                }
            }
            return true;
        }
        if (info.name.equals("User")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.User=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.User= ((String)obj);
                } else {
                    this.User="";
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Marked transient, so Java serialization skips it. It holds the last non-null node passed to
     * loadFromSoap.
     */
    private transient Object originalSource;

    public Object getOriginalXmlSource() {
        return originalSource;
    }

    public Object getProperty(int propertyIndex) {
        if (propertyIndex==0) {
            if (this.Id!=null) {
                return this.Id;
            } else {
                // NullSkip makes ksoap2 omit the Id element when Id is null.
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==1) {
            return this.SeqNo;
        }
        if (propertyIndex==2) {
            return this.User;
        }
        return null;
    }

    /**
     * Must match the three element branches. The result attribute is counted separately by
     * getAttributeCount.
     */
    public int getPropertyCount() {
        return 3;
    }

    /**
     * Index 0 is Id, 1 is SeqNo and 2 is User. All are string typed and share one namespace. Other
     * indexes leave info untouched.
     */
    @SuppressWarnings("unchecked")
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
    }

    public void setProperty(int propertyIndex, Object value) {
    }

    public void getAttribute(int index, AttributeInfo info) {
    }

    public int getAttributeCount() {
        return 1;
    }

    /**
     * For index 0, names the result attribute and copies its value only when result is non-null.
     * Any other index leaves info unchanged.
     */
    public void getAttributeInfo(int propertyIndex, AttributeInfo info) {
        if (propertyIndex==0) {
            info.name = "result";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
            if (this.result!=null) {
                info.setValue(this.result);
            }
        }
    }

    public void setAttribute(AttributeInfo info) {
    }
}
