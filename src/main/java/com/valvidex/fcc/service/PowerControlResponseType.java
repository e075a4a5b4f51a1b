/*
 * Holds a reply with the string elements Id, SeqNo and User and a numeric result attribute in the
 * service namespace. loadFromSoap fills it from a parsed element by looping over the SoapObject
 * children through loadProperty, which matches by element name, and then parsing the result
 * attribute. Serialization uses getPropertyCount, getPropertyInfo and getProperty by index (0 Id,
 * 1 SeqNo, 2 User) and getAttributeCount with getAttributeInfo for result, so those methods must
 * keep the same order. setProperty, getAttribute and setAttribute are empty, so the fields change
 * only through loadFromSoap or the setters.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PowerControlResponseType extends AttributeContainer implements KvmSerializable {

    private String Id;
    private String SeqNo;
    private String User;
    /**
     * Starts as ZERO and stays so if a parsed reply carries no result attribute. A null set here
     * stops getAttributeInfo from attaching a value.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;
    
    public PowerControlResponseType() {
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
     * Index 0 gives Id, 1 SeqNo and 2 User, each as a String element. Other indexes leave info
     * unchanged.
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
     * Only index 0 is described, and the value is set only when result is non-null.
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
     * Keeps the element handed to loadFromSoap so getOriginalXmlSource can return it. It is
     * transient, so Java serialization leaves it out.
     */
    private transient Object originalSource;

    /**
     * No effect for null. Non-null input must be an AttributeContainer or the cast fails, and
     * child elements are read only from a SoapObject.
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
                // The match result from loadProperty is not checked, so unknown children are
                // skipped. A field with no matching child keeps its previous value.
                loadProperty(soapObject.getPropertyInfo(i), soapObject, context);
            }
        }

        if (source.hasAttribute("result")) {
            Object attr = source.getAttribute("result");
            if (attr != null) {
                // Parses the attribute text in base 10, so "5" gives 5. Non-numeric text throws
                // NumberFormatException and result is left as it was.
                this.result = new java.math.BigInteger(attr.toString());
            }
        }
    }

    public Object getProperty(int index) {
        if (index == 0) {
            // Only a null Id is replaced by the NullSkip marker. SeqNo and User are returned as
            // stored, and indexes past 2 return null.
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
     * Assigns Id, SeqNo or User by element name and returns true, or returns false for other
     * names. The value is SoapPrimitive text or a String, other types store an empty string, and a
     * null value leaves the field unchanged.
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
