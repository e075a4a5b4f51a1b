/*
 * Holds a reply with four string elements, Id, SeqNo, User and SessionID, and a numeric result
 * attribute, all in the service namespace. Parsing goes through loadFromSoap, which passes each
 * child of a SoapObject to loadProperty by element name and then reads the result attribute.
 * Writing goes through ksoap2's index walk over getPropertyCount, getPropertyInfo and getProperty
 * for indexes 0 to 3, plus getAttributeCount and getAttributeInfo. getPropertyCount,
 * getPropertyInfo and getProperty must agree on that order, and adding an element means changing
 * all three and loadProperty. setProperty, getAttribute and setAttribute do nothing.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class OpenResponseType extends AttributeContainer implements KvmSerializable {

    private String Id;
    private String SeqNo;
    private String User;
    private String SessionID;
    /**
     * ZERO until a setter or a result attribute seen by loadFromSoap replaces it. A null value
     * here suppresses the attribute value in getAttributeInfo.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;
    
    public OpenResponseType() {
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

    public String getSessionID() {
        return SessionID; 
    }

    public void setSessionID(String value) {
        SessionID = value; 
    }

    public java.math.BigInteger getResult() {
        return result;
    }

    public void setResult(java.math.BigInteger param) {
            this.result = param;
    }
    
    public int getPropertyCount() {
        // Must match the highest index handled in getPropertyInfo and getProperty plus one, here 3
        // + 1.
        return 4; // Id + SeqNo + User + SessionID
    }

    /**
     * Fills info for index 0 Id, 1 SeqNo, 2 User or 3 SessionID, each as String. Any other index
     * leaves info unchanged.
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
        else if (index == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SessionID";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
        else {
        }
    }

    public int getAttributeCount() {
        return 1; // result
    }
    
    /**
     * Only index 0 describes an attribute, and its value is attached only when result is non-null.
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
     * Holds the element last given to loadFromSoap for getOriginalXmlSource. It is transient, so
     * Java serialization omits it.
     */
    private transient Object originalSource;

    /**
     * Returns at once on null. Other input must be an AttributeContainer, or a ClassCastException
     * follows. Child elements are read only from a SoapObject, and fields without a matching child
     * keep their values.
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
                // loadProperty returns false for names other than the four fields, and that result
                // is discarded, so extra children are ignored.
                loadProperty(soapObject.getPropertyInfo(i), soapObject, context);
            }
        }

        if (source.hasAttribute("result")) {
            Object attr = source.getAttribute("result");
            if (attr != null) {
                // Reads the attribute as a base-10 number, so "1" gives ONE. Text that is not an
                // integer throws NumberFormatException, leaving result unchanged.
                this.result = new java.math.BigInteger(attr.toString());
            }
        }
    }

    public Object getProperty(int index) {
        if (index == 0) {
            // Null Id becomes the NullSkip marker. The other three fields are returned even when
            // null, and any index past 3 gives null.
            return this.Id == null ? SoapPrimitive.NullSkip : this.Id;
        }
        else if (index == 1) {
            return this.SeqNo;
        }
        else if (index == 2) {
            return this.User;
        }
        else if (index == 3) {
            return this.SessionID;
        }
        else {
            return null;
        }
    }

    public void setProperty(int index, Object source) {
    }

    /**
     * Routes one child to Id, SeqNo, User or SessionID by name and returns true, or returns false
     * for other names. A SoapPrimitive gives its toString text, a String is kept, other value
     * types store an empty string, and a null value leaves the field alone.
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
        else if (propertyInfo.name.equals("SessionID")) {
            if (value != null) {
            	if (value instanceof SoapPrimitive) {
            		final SoapPrimitive sp = (SoapPrimitive) value;
                	str = sp.toString();
                	if (str != null) {
                        this.SessionID = str;
                	}
                } else if (value instanceof String) {
                    this.SessionID = (String)value;
                }
                else {
                	this.SessionID = "";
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
