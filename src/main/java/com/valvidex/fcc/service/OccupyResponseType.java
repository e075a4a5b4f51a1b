/*
 * Holds a reply made of three string elements, Id, SeqNo and User, plus a numeric result
 * attribute, all in the service namespace. loadFromSoap fills it from a parsed element. It hands
 * each child property to loadProperty, which matches on the element name, and then reads the
 * result attribute. For writing, ksoap2 walks getPropertyCount, getPropertyInfo and getProperty by
 * index 0 to 2, and getAttributeCount with getAttributeInfo for the attribute, so the index order
 * in those methods must stay aligned. setProperty, getAttribute and setAttribute do nothing, so
 * incoming data reaches the fields only through loadFromSoap or the setters.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class OccupyResponseType extends AttributeContainer implements KvmSerializable {

    private String Id;
    private String SeqNo;
    private String User;
    /**
     * Starts at ZERO and keeps that value unless a setter or a result attribute in loadFromSoap
     * replaces it. A null here makes getAttributeInfo leave the attribute value unset.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;
    
    public OccupyResponseType() {
        super();
    }

    public String getId() {
        return Id; 
    }

    public void setId(String value) {
        Id = value; 
    }

    public String getSeqNo() {
        return SeqNo; 
    }

    public void setSeqNo(String value) {
        SeqNo = value; 
    }

    public String getUser() {
        return User; 
    }

    public void setUser(String value) {
        User = value; 
    }

    public java.math.BigInteger getResult() {
        return result;
    }

    public void setResult(java.math.BigInteger param) {
            this.result = param;
    }
    
    public int getPropertyCount() {
        return 3; // Id + SeqNo + User
    }

    /**
     * Describes the child element at the given index: 0 is Id, 1 is SeqNo and 2 is User, each
     * typed as String. Any other index leaves info untouched.
     */
    public void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo info) {
        if (index == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
        else {
        }
    }

    public int getAttributeCount() {
        return 1; // result
    }
    
    /**
     * Index 0 is the only attribute, and its value is attached only when result is non-null.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "result";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if (this.result != null) {
                info.setValue(this.result);
            }
        }
    }

    public Object getOriginalXmlSource() {
        return originalSource;
    }

    /**
     * The element last passed to loadFromSoap, which getOriginalXmlSource returns. It is
     * transient, so Java serialization skips it.
     */
    private transient Object originalSource;

    /**
     * Null input leaves every field unchanged. Non-null input must be an AttributeContainer, or
     * the cast throws ClassCastException. Child properties are read only when the input is also a
     * SoapObject.
     */
    public void loadFromSoap(Object element, ExtendedSoapSerializationEnvelope context) {
        if (element == null) {
            return;
        }

        AttributeContainer source  = (AttributeContainer) element;
        originalSource  = source;

        if (source instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) source;

            int propertyCount = soapObject.getPropertyCount();

            for (int i = 0; i < propertyCount; i++) {
                // The boolean from loadProperty is ignored, so children with unknown names are
                // skipped. For example, children Id, SeqNo and Extra set Id and SeqNo and leave
                // User as it was.
                loadProperty(soapObject.getPropertyInfo(i), soapObject, context);
            }
        }

        if (source.hasAttribute("result")) {
            Object attr = source.getAttribute("result");
            if (attr != null) {
                // Parses the attribute text as a base-10 integer, so "0" gives ZERO. Non-numeric
                // text throws NumberFormatException before result is reassigned.
                this.result = new java.math.BigInteger(attr.toString());
            }
        }
    }

    public Object getProperty(int index) {
        if (index == 0) {
            // A null Id yields the library's NullSkip marker rather than null. SeqNo and User are
            // returned as stored, null included, and indexes past 2 return null.
            return this.Id == null ? SoapPrimitive.NullSkip : this.Id;
        }
        else if (index == 1) {
            return this.SeqNo;
        }
        else if (index == 2) {
            return this.User;
        }
        else {
            return null;
        }
    }

    public void setProperty(int index, Object source) {
    }

    /**
     * Copies one child into the field with the same element name and returns true, or returns
     * false for any other name. A SoapPrimitive contributes its toString text, a String is stored
     * as is and any other value type stores an empty string. A null value leaves the field
     * unchanged but still returns true.
     */
    protected boolean loadProperty(PropertyInfo propertyInfo, SoapObject source, ExtendedSoapSerializationEnvelope context) {
        Object value = propertyInfo.getValue();
        String str = "";
        if (propertyInfo.name.equals("Id")) {
            if (value != null) {
            	if (value instanceof SoapPrimitive) {
            		final SoapPrimitive sp = (SoapPrimitive) value;
                	str = sp.toString();
                	if (str != null) {
                        this.Id = str;
                	}
                } else if (value instanceof String) {
                    this.Id = (String)value;
                }
                else {
                	this.Id = "";
                }
            }
            return true;
        }
        else if (propertyInfo.name.equals("SeqNo")) {
            if (value != null) {
            	if (value instanceof SoapPrimitive) {
            		final SoapPrimitive sp = (SoapPrimitive) value;
                	str = sp.toString();
                	if (str != null) {
                        this.SeqNo = str;
                	}
                } else if (value instanceof String) {
                    this.SeqNo = (String)value;
                }
                else {
                	this.SeqNo = "";
                }
            }
            return true;
        }
        else if (propertyInfo.name.equals("User")) {
            if (value != null) {
            	if (value instanceof SoapPrimitive) {
            		final SoapPrimitive sp = (SoapPrimitive) value;
                	str = sp.toString();
                	if (str != null) {
                        this.User = str;
                	}
                } else if (value instanceof String) {
                    this.User = (String)value;
                }
                else {
                	this.User = "";
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    public void getAttribute(int index, AttributeInfo info) {
        // nothing to do
    }

    public void setAttribute(AttributeInfo info) {
        //nothing to do
    }
}
