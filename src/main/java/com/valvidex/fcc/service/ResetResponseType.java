/*
 * Carries the reply to a reset request: a BigInteger result attribute, the Id, SeqNo and User text
 * elements, and a Status child element. loadFromSoap passes each child element to loadProperty,
 * which matches it by name and stores it, then parses the result attribute. The KvmSerializable
 * and attribute methods expose the same values in the fixed order Id, SeqNo, User, Status, with
 * result as the one attribute. The three text elements are declared in the schema namespace, while
 * Status has none.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ResetResponseType extends AttributeContainer implements KvmSerializable {

    private transient Object __source;

    /**
     * Starts at zero and keeps that value when a loaded reply has no result attribute.
     */
    private BigInteger result;
    private String Id;
    private String SeqNo;
    private String User;
    private StatusType Status;

    public ResetResponseType() {
        this.result = BigInteger.ZERO;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(String SeqNo) {
        this.SeqNo = SeqNo;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String User) {
        this.User = User;
    }

    public StatusType getStatus() {
        return Status;
    }

    public void setStatus(StatusType Status) {
        this.Status = Status;
    }

    public BigInteger getResult() {
        return result;
    }

    public void setResult(BigInteger result) {
        this.result = result;
    }

    /**
     * Elements are read first, then the attribute. Fields absent from the source keep their
     * current values, since none are cleared. A result of "3" becomes 3, while non-integer text
     * throws NumberFormatException.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null)
            return;

        AttributeContainer __soap = (AttributeContainer) source;
        __source = __soap;

        if (__soap instanceof SoapObject) {
            SoapObject __soapObject = (SoapObject) __soap;
            int __length = __soapObject.getPropertyCount();

            for (int __i = 0; __i < __length; ++__i) {
                PropertyInfo __info = __soapObject.getPropertyInfo(__i);
                loadProperty(__info, __soapObject, envelope);
            }
        }

        // Attribute: result
        if (__soap.hasAttribute("result")) {
            Object __objAttribute = __soap.getAttribute("result");
            if (__objAttribute != null) {
                result = new BigInteger(__objAttribute.toString());
            }
        }
    }

    /**
     * Returns true for the four known names even when the value is null, and false for anything
     * else. loadFromSoap does not look at the result.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        Object __objProperty = info.getValue();

        if (info.name.equals("Id")) {
            if (__objProperty != null) {
                // A SoapPrimitive gives its text through toString, and a plain String is taken as
                // is. Any other non-null value type, such as a nested SoapObject, sets Id to an
                // empty string.
                if (__objProperty instanceof SoapPrimitive) {
                    SoapPrimitive __id = (SoapPrimitive) __objProperty;

                    if (__id.toString() != null) {
                        Id = __id.toString();
                    }
                } else if (__objProperty instanceof String) {
                    Id = (String) __objProperty;
                } else {
                    Id = "";
                }
            }

            return true;
        }

        // Uses the same three-way handling as Id: SoapPrimitive text, String as is, and an empty
        // string for anything else.
        if (info.name.equals("SeqNo")) {
            if (__objProperty != null) {
                if (__objProperty instanceof SoapPrimitive) {
                    SoapPrimitive tobj = (SoapPrimitive) __objProperty;

                    if (tobj.toString() != null) {
                        SeqNo = tobj.toString();
                    }
                } else if (__objProperty instanceof String) {
                    SeqNo = (String) __objProperty;
                } else {
                    SeqNo = "";
                }
            }

            return true;
        }

        // Uses the same handling as Id and SeqNo. A null value leaves User unchanged.
        if (info.name.equals("User")) {
            if (__objProperty != null) {
                if (__objProperty instanceof SoapPrimitive) {
                    SoapPrimitive tobj = (SoapPrimitive) __objProperty;

                    if (tobj.toString() != null) {
                        User = tobj.toString();
                    }
                } else if (__objProperty instanceof String) {
                    User = (String) __objProperty;
                } else {
                    User = "";
                }
            }

            return true;
        }

        if (info.name.equals("Status")) {
            if (__objProperty != null) {
                // The envelope result is cast to StatusType, so a result of another type throws
                // ClassCastException.
                Status = (StatusType) envelope.get(__objProperty, StatusType.class, false);
            }

            return true;
        }

        return false;
    }

    public java.lang.Object getOriginalXmlSource() {
        return __source;
    }


    /**
     * Only Id is swapped for NullSkip when null. SeqNo, User and Status are returned as stored,
     * null included. The index order must match getPropertyInfo.
     */
    public java.lang.Object getProperty(int propertyIndex) {

        switch (propertyIndex) {
            case 0:
                return Id != null ? Id : SoapPrimitive.NullSkip;
            case 1:
                return SeqNo;
            case 2:
                return User;
            case 3:
                return Status;
        }

        return null;
    }


    public void setProperty(int index, java.lang.Object value) {
    }


    public int getPropertyCount() {
        return 4;
    }


    /**
     * The indexes and names line up with loadProperty, so a written reply reads back into the same
     * fields. Id, SeqNo and User are typed as strings in the schema namespace, while Status uses
     * its own class and no namespace.
     */
    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
        switch (propertyIndex) {
            case 0: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Id";
                info.namespace = "http://www.glory.co.jp/bruebox.xsd";
                break;
            }
            case 1: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SeqNo";
                info.namespace = "http://www.glory.co.jp/bruebox.xsd";
                break;
            }
            case 2: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "User";
                info.namespace = "http://www.glory.co.jp/bruebox.xsd";
                break;
            }
            case 3: {
                info.type = StatusType.class;
                info.name = "Status";
                info.namespace = "";
                break;
            }
            default:
                break;
        }
    }


    /**
     * One attribute, described at index 0 in getAttributeInfo.
     */
    public int getAttributeCount() {
        return 1;
    }


    public void getAttribute(int index, AttributeInfo attributeInfo) {
    }


    public void setAttribute(AttributeInfo attributeInfo) {
    }


    /**
     * A null result leaves the value unset. Any index other than 0 changes nothing.
     */
    public void getAttributeInfo(int index, AttributeInfo attributeInfo) {

        switch (index) {
            case 0: {
                attributeInfo.name = "result";
                attributeInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";

                if (result != null) {
                    attributeInfo.setValue(result);
                }
                break;
            }
        }
    }
}
