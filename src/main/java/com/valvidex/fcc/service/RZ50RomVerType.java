/*
 * Holds twelve text values, UP_APL through COLLECT, and moves them between Java fields and a
 * ksoap2 SOAP message. Incoming data goes from loadFromSoap to loadProperty, which matches each
 * child element by its name and copies its text into the field of the same name. Outgoing
 * serialization works by index. ksoap2 reads getPropertyCount, then pairs getPropertyInfo(i),
 * which gives the element name, string type and namespace, with getProperty(i), which gives the
 * value. The index order 0 to 11 is shared by getProperty and getPropertyInfo, so adding or moving
 * a field means editing both methods and the count together.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Extends AttributeContainer so the object can carry XML attributes, and implements
 * KvmSerializable so ksoap2 can write it through the index-based property methods below.
 */
public class RZ50RomVerType extends AttributeContainer implements KvmSerializable
{
    /**
     * Every field starts as null and stays null until a setter or loadFromSoap fills it. A null
     * field is written out as SoapPrimitive.NullSkip, which makes ksoap2 leave that element out of
     * the message.
     */
    private String UP_APL;
    private String BV_CONTROL;
    private String BV_DL;
    private String BV_SET;
    private String BV_FORMAT;
    private String BV_PLD;
    private String LOW_APL;
    private String CST2;
    private String CST4;
    private String CST6;
    private String CST8;
    private String COLLECT;


    /**
     * Gets the value of the UP_APL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUP_APL() {
        return UP_APL;
    }

    /**
     * Sets the value of the UP_APL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUP_APL(String value) {
        // UP_APL is index 0 in getProperty and getPropertyInfo, and loadFromSoap overwrites it
        // whenever the incoming message has a non-null UP_APL element.
        this.UP_APL = value;
    }

    /**
     * Gets the value of the BV_CONTROL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBV_CONTROL() {
        return BV_CONTROL;
    }

    /**
     * Sets the value of the BV_CONTROL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBV_CONTROL(String value) {
        // BV_CONTROL is index 1. Passing null here means the element is omitted on the next write.
        this.BV_CONTROL = value;
    }

    /**
     * Gets the value of the BV_DL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBV_DL() {
        return BV_DL;
    }

    /**
     * Sets the value of the BV_DL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBV_DL(String value) {
        // BV_DL is index 2 in both index-based methods.
        this.BV_DL = value;
    }

    /**
     * Gets the value of the BV_SET property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBV_SET() {
        return BV_SET;
    }

    /**
     * Sets the value of the BV_SET property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBV_SET(String value) {
        // BV_SET is index 3 in both index-based methods.
        this.BV_SET = value;
    }

    /**
     * Gets the value of the BV_FORMAT property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBV_FORMAT() {
        return BV_FORMAT;
    }

    /**
     * Sets the value of the BV_FORMAT property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBV_FORMAT(String value) {
        // BV_FORMAT is index 4 in both index-based methods.
        this.BV_FORMAT = value;
    }

    /**
     * Gets the value of the BV_PLD property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBV_PLD() {
        return BV_PLD;
    }

    /**
     * Sets the value of the BV_PLD property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBV_PLD(String value) {
        // BV_PLD is index 5 in both index-based methods.
        this.BV_PLD = value;
    }

    /**
     * Gets the value of the LOW_APL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLOW_APL() {
        return LOW_APL;
    }

    /**
     * Sets the value of the LOW_APL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLOW_APL(String value) {
        // LOW_APL is index 6 in both index-based methods.
        this.LOW_APL = value;
    }

    /**
     * Gets the value of the CST2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCST2() {
        return CST2;
    }

    /**
     * Sets the value of the CST2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCST2(String value) {
        // CST2 is index 7 in both index-based methods.
        this.CST2 = value;
    }

    /**
     * Gets the value of the CST4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCST4() {
        return CST4;
    }

    /**
     * Sets the value of the CST4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCST4(String value) {
        // CST4 is index 8 in both index-based methods.
        this.CST4 = value;
    }

    /**
     * Gets the value of the CST6 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCST6() {
        return CST6;
    }

    /**
     * Sets the value of the CST6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCST6(String value) {
        // CST6 is index 9 in both index-based methods.
        this.CST6 = value;
    }

    /**
     * Gets the value of the CST8 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCST8() {
        return CST8;
    }

    /**
     * Sets the value of the CST8 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCST8(String value) {
        // CST8 is index 10 in both index-based methods.
        this.CST8 = value;
    }

    /**
     * Gets the value of the COLLECT property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCOLLECT() {
        return COLLECT;
    }

    /**
     * Sets the value of the COLLECT property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCOLLECT(String value) {
        // COLLECT is index 11, the last one, which is why getPropertyCount returns 12.
        this.COLLECT = value;
    }

    /**
     * Fills the fields from a parsed SOAP node by passing each child property to loadProperty in
     * document order. Fields whose element is absent keep their current values, so reusing an
     * instance can mix old and new data. The envelope is passed through but is not read by
     * loadProperty here.
     */
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope)
    {
        // A null node returns at once, before originalSource is touched, so any earlier source and
        // field values stay as they were.
        if (soapObject == null)
            return;
        // Any argument that is not an AttributeContainer fails here with a ClassCastException.
        AttributeContainer container = ((AttributeContainer) soapObject);
        // The source is recorded before the type check, so getOriginalXmlSource returns it even
        // when the node has no child properties to load.
        this.originalSource = soapObject;
        // Only a SoapObject has child properties. Any other AttributeContainer is stored as the
        // source and loads no fields.
        if (container instanceof SoapObject) {
            SoapObject soap = ((SoapObject) soapObject);
            int propertyCount = soap.getPropertyCount();
            // Children are visited from index 0 up. If two children share a name, such as two CST2
            // elements "A" then "B", the later one wins and CST2 ends as "B".
            for (int i = 0; i<propertyCount; i ++) {
                PropertyInfo info = soap.getPropertyInfo(i);
                // The boolean result is ignored, so elements whose names match no field are
                // dropped without error.
                loadProperty(info, soap, envelope);
            }
        }
    }
    
    /**
     * Matches the property name exactly, case-sensitive, against each field name and copies the
     * value. It returns true when the name belongs to this type and false otherwise. The
     * soapObject and envelope arguments are not used.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        // The value is either a SoapPrimitive holding element text, a plain String, null, or some
        // other object such as a nested SoapObject.
        Object obj = info.getValue();
        if (info.name.equals("UP_APL")) {
            // A null value leaves UP_APL unchanged but still counts as handled, so the method
            // returns true.
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    // The primitive's text becomes the field value, so an element with text "A1"
                    // sets UP_APL to "A1".
                    if (primitive.toString()!= null) {
                        this.UP_APL=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.UP_APL= ((String)obj);
                } else {
                    // Any value that is neither a primitive nor a String, for example a nested
                    // element, stores the empty string instead of its contents.
                    this.UP_APL="";
                }
            }
            // Returning right after a match stops any later name checks from running for this
            // property.
            return true;
        }
        // Each block below repeats the UP_APL rules for one more field name. Only the name and the
        // target field differ.
        if (info.name.equals("BV_CONTROL")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.BV_CONTROL=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.BV_CONTROL= ((String)obj);
                } else {
                    this.BV_CONTROL="";
                }
            }
            return true;
        }
        if (info.name.equals("BV_DL")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.BV_DL=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.BV_DL= ((String)obj);
                } else {
                    this.BV_DL="";
                }
            }
            return true;
        }
        if (info.name.equals("BV_SET")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.BV_SET=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.BV_SET= ((String)obj);
                } else {
                    this.BV_SET="";
                }
            }
            return true;
        }
        if (info.name.equals("BV_FORMAT")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.BV_FORMAT=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.BV_FORMAT= ((String)obj);
                } else {
                    this.BV_FORMAT="";
                }
            }
            return true;
        }
        if (info.name.equals("BV_PLD")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.BV_PLD=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.BV_PLD= ((String)obj);
                } else {
                    this.BV_PLD="";
                }
            }
            return true;
        }
        if (info.name.equals("LOW_APL")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.LOW_APL=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.LOW_APL= ((String)obj);
                } else {
                    this.LOW_APL="";
                }
            }
            return true;
        }
        if (info.name.equals("CST2")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.CST2=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.CST2= ((String)obj);
                } else {
                    this.CST2="";
                }
            }
            return true;
        }
        if (info.name.equals("CST4")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.CST4=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.CST4= ((String)obj);
                } else {
                    this.CST4="";
                }
            }
            return true;
        }
        if (info.name.equals("CST6")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.CST6=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.CST6= ((String)obj);
                } else {
                    this.CST6="";
                }
            }
            return true;
        }
        if (info.name.equals("CST8")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.CST8=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.CST8= ((String)obj);
                } else {
                    this.CST8="";
                }
            }
            return true;
        }
        if (info.name.equals("COLLECT")) {
            if (obj!= null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    if (primitive.toString()!= null) {
                        this.COLLECT=primitive.toString();
                    }
                } else if (obj instanceof String){
                    this.COLLECT= ((String)obj);
                } else {
                    this.COLLECT="";
                }
            }
            return true;
        }
        // Reached only when the name matches none of the twelve fields.
        return false;
    }
    /**
     * Marked transient, so Java serialization skips it. It holds the last non-null node passed to
     * loadFromSoap.
     */
    private transient Object originalSource;

    /**
     * Returns null until loadFromSoap has been called with a non-null node.
     */
    public Object getOriginalXmlSource() {
        return originalSource;
    }

    /**
     * Returns the value for one index, in the same order used by getPropertyInfo.
     */
    public Object getProperty(int propertyIndex) {
        if (propertyIndex==0) {
            if (this.UP_APL!=null) {
                return this.UP_APL;
            } else {
                // NullSkip in place of null tells ksoap2 to omit the UP_APL element instead of
                // writing an empty or nil one.
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==1) {
            if (this.BV_CONTROL!=null) {
                return this.BV_CONTROL;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==2) {
            if (this.BV_DL!=null) {
                return this.BV_DL;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==3) {
            if (this.BV_SET!=null) {
                return this.BV_SET;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==4) {
            if (this.BV_FORMAT!=null) {
                return this.BV_FORMAT;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==5) {
            if (this.BV_PLD!=null) {
                return this.BV_PLD;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==6) {
            if (this.LOW_APL!=null) {
                return this.LOW_APL;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==7) {
            if (this.CST2!=null) {
                return this.CST2;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==8) {
            if (this.CST4!=null) {
                return this.CST4;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==9) {
            if (this.CST6!=null) {
                return this.CST6;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==10) {
            if (this.CST8!=null) {
                return this.CST8;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        if (propertyIndex==11) {
            if (this.COLLECT!=null) {
                return this.COLLECT;
            } else {
                return SoapPrimitive.NullSkip;
            }
        }
        // Any index outside 0 to 11, including a negative one, returns plain null.
        return null;
    }

    /**
     * Must equal the number of index branches in getProperty and getPropertyInfo. Raising it
     * without adding branches gives ksoap2 indexes with no name or value.
     */
    public int getPropertyCount() {
        return 12;
    }

    /**
     * Describes the element at one index. Every entry is typed as a string and uses the same
     * schema namespace. The properties table is not read, and an index outside 0 to 11 leaves info
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UP_APL";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_CONTROL";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_DL";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_SET";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_FORMAT";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 5) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_PLD";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 6) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LOW_APL";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 7) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "CST2";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 8) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "CST4";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 9) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "CST6";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 10) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "CST8";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        } else
        if (propertyIndex == 11) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "COLLECT";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
    }

    public void setProperty(int propertyIndex, Object value) {
    }
}
