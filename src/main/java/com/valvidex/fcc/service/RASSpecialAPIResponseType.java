/*
 * Holds one SOAP response element made of three text elements (Id, SeqNo, User), two nested
 * objects (Option, Command) and a numeric "result" attribute. On the reading side, loadFromSoap
 * walks every child property through loadProperty, which matches each one by name. It then parses
 * the attribute. On the writing side, ksoap2 asks getPropertyCount, getPropertyInfo and
 * getProperty for five elements by index 0 to 4, and getAttributeCount and getAttributeInfo for
 * the single attribute. Both sides must keep the same names and index order.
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

@SuppressWarnings("serial")
public class RASSpecialAPIResponseType extends AttributeContainer implements
        KvmSerializable {

    private String Id;

    private String SeqNo;

    private String User;

    private SpecialAPIOptionType Option;

    private CommandType Command;
    /**
     * Keeps the object last passed to loadFromSoap so getOriginalXmlSource can hand it back;
     * transient keeps it out of Java serialization.
     */
    private transient Object __source;

    /**
     * Stays zero when the incoming element carries no "result" attribute.
     */
    private BigInteger result = BigInteger.ZERO;

    public RASSpecialAPIResponseType() {
    }

    public String getId() {
        return this.Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getSeqNo() {
        return this.SeqNo;
    }

    public void setSeqNo(String SeqNo) {
        this.SeqNo = SeqNo;
    }

    public String getUser() {
        return this.User;
    }

    public void setUser(String User) {
        this.User = User;
    }

    public SpecialAPIOptionType getOption() {
        return this.Option;
    }

    public void setOption(SpecialAPIOptionType Option) {
        this.Option = Option;
    }

    public CommandType getCommand() {
        return this.Command;
    }

    public void setCommand(CommandType Command) {
        this.Command = Command;
    }

    public BigInteger getResult() {
        return this.result;
    }

    public void setResult(BigInteger result) {
        this.result = result;
    }

    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope parent) {
        if (source == null)
            return;
        // The cast runs before any type check, so a non-null source that is not an
        // AttributeContainer throws ClassCastException here. Attributes are then read even when
        // the source is not a SoapObject.
        AttributeContainer me = (AttributeContainer) source;
        this.__source = me;
        if (source instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) source;
            int size = soapObject.getPropertyCount();
            // Properties are handled in document order; a repeated element name simply overwrites
            // the field set by the earlier one.
            for (int cnt = 0; cnt < size; cnt++) {
                PropertyInfo curPoperty = soapObject.getPropertyInfo(cnt);
                loadProperty(curPoperty, soapObject, parent);
            }
        }

        // The attribute is parsed from its string form, so "42" becomes BigInteger 42. Text that
        // is not a plain integer makes the BigInteger constructor throw NumberFormatException.
        if(me.hasAttribute("result")){
        	Object attrValue = me.getAttribute("result");
        	if(attrValue!=null){
        		String attrValueStr = attrValue.toString();
        		this.result = new BigInteger(attrValueStr);
        	}
        }
    }

    /**
     * Returns true for any of the five known names, even when the value is null and the field is
     * left untouched; returns false for any other name so the caller can tell it was not consumed.
     */
    protected boolean loadProperty(PropertyInfo curPoperty, SoapObject soapObject, ExtendedSoapSerializationEnvelope parent) {
        Object objValue = curPoperty.getValue();

        if (curPoperty.name.equals("Id")) {
            if (objValue != null) {
            	// A SoapPrimitive is read through its text, a plain String is taken as is, and any
            	// other non-null value, such as a nested SoapObject, turns Id into an empty
            	// string.
            	if(objValue instanceof SoapPrimitive){
            		SoapPrimitive M = (SoapPrimitive) objValue;
                    if (M.toString() != null)
                        this.Id = M.toString();
            	}else{
            		if (objValue instanceof String) {
                    	this.Id = (String) objValue;
                    }else{
                    	this.Id = "";
                    }
            	}	
            }
            return true;
        } else if (curPoperty.name.equals("SeqNo")) {
            if (objValue != null) {
            	if(objValue instanceof SoapPrimitive){
            		SoapPrimitive M = (SoapPrimitive) objValue;
                    if (M.toString() != null)
                        this.SeqNo = M.toString();
            	}else{
            		if (objValue instanceof String) {
                    	this.SeqNo = (String) objValue;
                    }else{
                    	this.SeqNo = "";
                    }
            	}	
            }
            return true;
        } else if (curPoperty.name.equals("User")) {
            if (objValue != null) {
            	if(objValue instanceof SoapPrimitive){
            		SoapPrimitive M = (SoapPrimitive) objValue;
                    if (M.toString() != null)
                        this.User = M.toString();
            	}else{
            		if (objValue instanceof String) {
                    	this.User = (String) objValue;
                    }else{
                    	this.User = "";
                    }
            	}
            }
            return true;
        } else if (curPoperty.name.equals("Option")) {
            if (objValue != null) {
                // Nested objects are built by the envelope's get method for the named class rather
                // than parsed here, so their own loading rules apply.
                this.Option = (SpecialAPIOptionType) parent.get(objValue,
                        SpecialAPIOptionType.class, false);
            }
            return true;
        } else if (curPoperty.name.equals("Command")) {
            if (objValue != null) {
                this.Command = (CommandType) parent.get(objValue,
                        CommandType.class, false);
            }
            return true;
        }
        return false;
    }

    public Object getOriginalXmlSource() {
        return this.__source;
    }

    @Override
    public void setAttribute(AttributeInfo info) {
        
    }

    public Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            // Only Id swaps null for SoapPrimitive.NullSkip; the other four indexes hand back null
            // unchanged.
            return this.Id == null ? SoapPrimitive.NullSkip : this.Id;
        } else if (propertyIndex == 1) {
            return this.SeqNo;
        } else if (propertyIndex == 2) {
            return this.User;
        } else if (propertyIndex == 3) {
            return this.Option;
        } else if (propertyIndex == 4) {
            return this.Command;
        }
        // Any index outside 0 to 4 yields null.
        return null;
    }

    public int getAttributeCount() {
        // Must agree with getAttributeInfo, which describes only index 0.
        return 1;
    }

    @Override
    public void getAttributeInfo(int attributeIndex, AttributeInfo info) {
        if (attributeIndex == 0) {
            info.name = "result";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // When result has been set to null, the info keeps its name and namespace but no value
            // is assigned.
            if (this.result != null) {
                info.setValue(this.result);
            }
        }
    }

    public void getAttribute(int index, AttributeInfo info) {
    	
    }

    public int getPropertyCount() {
        // Must match the index range 0 to 4 used by getProperty and getPropertyInfo.
        return 5;
    }

    public void getPropertyInfo(int propertyIndex, Hashtable properties,
            org.ksoap2.serialization.PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 3) {
            // Option and Command are declared with an empty namespace, unlike the three text
            // elements above.
            info.type = SpecialAPIOptionType.class;
            info.name = "Option";
            info.namespace = "";
        } else if (propertyIndex == 4) {
            info.type = CommandType.class;
            info.name = "Command";
            info.namespace = "";
        }
    }

    public void setProperty(int propertyIndex, Object value) {
       
    }
}
