/*
 * Carries the Id, SeqNo and User text of a SOAP response plus a numeric result attribute,
 * converting between them and ksoap2 objects. loadFromSoap stores the raw source, passes each
 * child property to loadProperty for matching by name, then parses result. For writing,
 * getPropertyCount, getPropertyInfo and getProperty share a fixed three-slot order: Id, SeqNo,
 * User.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CloseExitCoverResponseType extends AttributeContainer
    implements KvmSerializable {
    private java.lang.String Id;
    private java.lang.String SeqNo;
    private java.lang.String User;
    /**
     * Set by loadFromSoap before any parsing and returned by getOriginalXmlSource; being
     * transient, Java serialization skips it.
     */
    private transient Object __source;
    /**
     * Remains zero unless a non-null result attribute is read.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;

    public CloseExitCoverResponseType() {
        super();
    }

    // Property accessors
    public java.lang.String getId() {
        return Id;
    }

    public void setId(java.lang.String Id) {
        this.Id = Id;
    }

    public java.lang.String getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(java.lang.String SeqNo) {
        this.SeqNo = SeqNo;
    }

    public java.lang.String getUser() {
        return User;
    }

    public void setUser(java.lang.String User) {
        this.User = User;
    }

    // AttributeAccessors
    public java.math.BigInteger getResult() {
        return result;
    }

    public void setResult(java.math.BigInteger result) {
        this.result = result;
    }

    /**
     * A null source returns with no change, and a source that is not an AttributeContainer throws
     * ClassCastException at the cast. Only a SoapObject supplies child properties, but the result
     * attribute is checked for any container.
     */
    public void loadFromSoap(Object source,
        ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }

        AttributeContainer inObj = (AttributeContainer) source;
        __source = inObj;

        if (inObj instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) inObj;
            int size = soapObject.getPropertyCount();

            for (int i = 0; i < size; i++) {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                loadProperty(info, soapObject, envelope);
            }
        }

        if (inObj.hasAttribute("result")) {
            java.lang.Object obj = inObj.getAttribute("result");

            if (obj != null) {
                // Parses the attribute's text as a base-10 integer, so "0" gives zero; other text
                // throws NumberFormatException and result keeps its old value.
                result = new java.math.BigInteger(obj.toString());
            }
        }
    }

    /**
     * Matches the element name exactly and returns true for Id, SeqNo or User, even when the value
     * is null and the field keeps its old value; other names return false, which loadFromSoap
     * ignores. A SoapPrimitive gives its text, a String is kept, and any other value becomes the
     * empty string.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject,
        ExtendedSoapSerializationEnvelope envelope) {
        java.lang.Object obj = info.getValue();

        if (info.name.equals("Id")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        Id = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    Id = (java.lang.String) obj;
                } else {
                    Id = "";
                }
            }

            return true;
        }

        if (info.name.equals("SeqNo")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        SeqNo = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    SeqNo = (java.lang.String) obj;
                } else {
                    SeqNo = "";
                }
            }

            return true;
        }

        if (info.name.equals("User")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        User = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    User = (java.lang.String) obj;
                } else {
                    User = "";
                }
            }

            return true;
        }

        return false;
    }

    public Object getOriginalXmlSource() {
        return __source;
    }

    // methods for KvmSerializable
    public Object getProperty(int index) {
        if (index == 0) {
            return (Id == null) ? SoapPrimitive.NullSkip : Id;
        }

        if (index == 1) {
            return SeqNo;
        }

        if (index == 2) {
            return User;
        }

        return null;
    }

    public int getPropertyCount() {
        // Fixed at three, matching the slots of getProperty and getPropertyInfo.
        return 3;
    }

    /**
     * Index order must match getProperty. Each slot is a string in the schema namespace, and any
     * other index leaves info unchanged.
     */
    public void getPropertyInfo(int index,
        Hashtable properties, PropertyInfo info) {
        if (index == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        }
    }

    public void setProperty(int index, Object value) {
    }

    // methods for AttributeContainer
    public int getAttributeCount() {
        // Result is the only attribute exposed.
        return 1;
    }

    public void getAttribute(int index, AttributeInfo info) {
    }

    /**
     * Index 0 names the result attribute; its value is copied only when result is non-null.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "result";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";

            if (result != null) {
                info.setValue(result);
            }
        }
    }

    public void setAttribute(AttributeInfo info) {
    }
}
