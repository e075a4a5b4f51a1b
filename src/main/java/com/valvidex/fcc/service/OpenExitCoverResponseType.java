/*
 * Holds a reply with the string elements Id, SeqNo and User and a numeric result attribute in the
 * service namespace. loadFromSoap is the reading path. It feeds every child of a parsed SoapObject
 * to loadProperty, which dispatches on the element name, and then parses the result attribute.
 * ksoap2 writes the object through the index-based trio getPropertyCount, getPropertyInfo and
 * getProperty, whose index order must match (0 Id, 1 SeqNo, 2 User), plus getAttributeCount and
 * getAttributeInfo for result. setProperty, getAttribute and setAttribute are empty.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class OpenExitCoverResponseType extends AttributeContainer implements KvmSerializable {

    private String Id;
    private String SeqNo;
    private String User;
    /**
     * Defaults to ZERO, and a parsed reply without a result attribute keeps it. If it is set to
     * null, getAttributeInfo sends no value.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;
    
    public OpenExitCoverResponseType() {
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
     * Index 0, 1 and 2 map to Id, SeqNo and User as String elements. Other indexes leave info as
     * the caller passed it.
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
     * Only index 0 is filled, and the value is set only when result is non-null.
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
     * Set by loadFromSoap to the element it parsed and returned by getOriginalXmlSource. It is
     * transient, so Java serialization leaves it out.
     */
    private transient Object originalSource;

    /**
     * Does nothing for null. Otherwise the argument must be an AttributeContainer or the cast
     * throws, and only a SoapObject contributes child properties.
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
                // Unknown children make loadProperty return false, which is ignored here. Fields
                // whose element is absent keep their earlier values.
                loadProperty(soapObject.getPropertyInfo(i), soapObject, context);
            }
        }

        if (source.hasAttribute("result")) {
            Object attr = source.getAttribute("result");
            if (attr != null) {
                // Base-10 parse of the attribute text, so "3" gives 3. Non-numeric text throws
                // NumberFormatException and result stays as it was.
                this.result = new java.math.BigInteger(attr.toString());
            }
        }
    }

    public Object getProperty(int index) {
        if (index == 0) {
            // Only Id is swapped for the NullSkip marker when null. SeqNo and User may come back
            // as null, and out-of-range indexes return null.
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
     * Matches the element name against Id, SeqNo and User and returns true on a match, false
     * otherwise. The value is stored as SoapPrimitive text or as a String, any other type becomes
     * an empty string, and a null value changes nothing.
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
