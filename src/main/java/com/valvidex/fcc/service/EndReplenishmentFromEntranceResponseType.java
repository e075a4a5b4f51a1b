/*
 * Holds the response to ending a replenishment from the entrance: four text elements, a
 * DepositCurrency child, a Cash child and a numeric result attribute. loadFromSoap fills it from a
 * received ksoap2 object: it hands each child element to loadProperty by name and then parses the
 * result attribute. To write it out, ksoap2 asks getPropertyCount, getPropertyInfo and getProperty
 * for indexes 0 to 5, and getAttributeCount and getAttributeInfo for the single attribute. Index
 * order must agree across those methods. The received object is kept so getOriginalXmlSource can
 * return it.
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

/** 釣銭投入終了応答型 */
public class EndReplenishmentFromEntranceResponseType extends AttributeContainer implements KvmSerializable {
    private String Id;
    private String SeqNo;
    private String User;
    private String ManualDeposit;
    private DepositCurrencyType DepositCurrency;
    private CashType Cash;
    /** 釣銭投入終了応答属性 */
    private BigInteger result = BigInteger.ZERO;
    /**
     * Transient, so the raw received object is left out of Java serialization; loadFromSoap sets
     * it and getOriginalXmlSource returns it.
     */
    private transient Object __source;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getSeqNo() {
		return SeqNo;
	}

	public void setSeqNo(String seqNo) {
		SeqNo = seqNo;
	}

	public String getUser() {
		return User;
	}

	public void setUser(String user) {
		User = user;
	}

	public String getManualDeposit() {
		return ManualDeposit;
	}

	public void setManualDeposit(String manualDeposit) {
		ManualDeposit = manualDeposit;
	}

	public DepositCurrencyType getDepositCurrency() {
		return DepositCurrency;
	}

	public void setDepositCurrency(DepositCurrencyType depositCurrency) {
		DepositCurrency = depositCurrency;
	}

	public CashType getCash() {
		return Cash;
	}

	public void setCash(CashType cash) {
		Cash = cash;
	}

	public BigInteger getResult() {
		return result;
	}

	public void setResult(BigInteger result) {
		this.result = result;
	}

	public void loadFromSoap(Object obj, ExtendedSoapSerializationEnvelope envelope) {
        // A null input returns at once and leaves every field as it was.
        if (obj == null) {
            return;
        }
        // Any input that is not an AttributeContainer throws ClassCastException here.
        AttributeContainer inObj = (AttributeContainer)obj;
        // Stored before parsing, so getOriginalXmlSource returns the input even if a later step
        // throws.
        __source = inObj;
        // Only a SoapObject has child elements; any other AttributeContainer goes straight to the
        // attribute step.
        if(inObj instanceof SoapObject)
        {
            SoapObject soapObject=(SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i=0; i< size; i++)
            {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                // The returned flag is ignored, so elements with names loadProperty does not know
                // are dropped without error.
                loadProperty(info, soapObject, envelope);
            }
        }
        // Read after the child elements. The text is parsed as a decimal integer, so "0" gives
        // ZERO and "12" gives 12; non-numeric text throws NumberFormatException and leaves result
        // unchanged.
        if (inObj.hasAttribute("result")) {
            Object __attr0 = inObj.getAttribute("result");
            if(__attr0!=null)
                this.result = new BigInteger(__attr0.toString());
        }
    }

	/**
	 * Matches the element name exactly, case included, and returns true when it handled the name
	 * and false otherwise. For a text element, a null value keeps the current field, a
	 * SoapPrimitive gives its text, a String is used as is, and any other value type stores "".
	 */
	protected boolean loadProperty(PropertyInfo propertyInfo, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        Object propObj = propertyInfo.getValue();
        if(propertyInfo.name.equals("Id")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        this.Id = j.toString();
                    }
                }
                else if (propObj instanceof String){
                    this.Id = (String)propObj;
                }
                else {
                    this.Id = "";
                }
            }
            return true;
        }
        else if(propertyInfo.name.equals("SeqNo")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        this.SeqNo = j.toString();
                    }
                }
                else if (propObj instanceof String){
                    this.SeqNo = (String)propObj;
                }
                else {
                    this.SeqNo = "";
                }
            }
            return true;
        }
        else if(propertyInfo.name.equals("User")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        this.User = j.toString();
                    }
                }
                else if (propObj instanceof String){
                    this.User = (String)propObj;
                }
                else {
                    this.User = "";
                }
            }
            return true;
        }
        else if(propertyInfo.name.equals("ManualDeposit")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        this.ManualDeposit = j.toString();
                    }
                }
                else if (propObj instanceof String){
                    this.ManualDeposit = (String)propObj;
                }
                else {
                    this.ManualDeposit = "";
                }
            }
            return true;
        }
        else if(propertyInfo.name.equals("DepositCurrency")) {
            if(propObj!=null) {
                // Building the typed child is left to envelope.get, which is given the target
                // class; a null value keeps the current field.
                this.DepositCurrency = (DepositCurrencyType)envelope.get(propObj, DepositCurrencyType.class, false);
            }
            return true;
        }
        else if(propertyInfo.name.equals("Cash")) {
            if(propObj!=null) {
                this.Cash = (CashType)envelope.get(propObj, CashType.class, false);
            }
            return true;
        }
        return false;
    }

    public Object getOriginalXmlSource() {
    	return __source;
    }

    @Override
	public void getAttribute(int index, AttributeInfo attributeInfo) {
	}

	@Override
	public int getAttributeCount() {
		// The only attribute is result, at index 0.
		return 1;
	}

	@Override
	public void getAttributeInfo(int index, AttributeInfo info) {
        // Any other index leaves info untouched, and a null result leaves its value unset.
        if (index == 0) {
            info.name = "result";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if (this.result != null)
                info.setValue(this.result);
        }
	}

	@Override
	public void setAttribute(AttributeInfo attributeInfo) {
	}

	@Override
	public Object getProperty(int index) {
        if (index == 0) {
            // A null Id becomes the NullSkip marker instead of null; the next three text fields
            // are returned as they are, null included.
            return this.Id != null? this.Id: SoapPrimitive.NullSkip;
        }else if (index == 1) {
            return this.SeqNo;
        }else if (index == 2) {
            return this.User;
        }else if (index == 3) {
            return this.ManualDeposit;
        }else if (index == 4) {
            return this.DepositCurrency != null? this.DepositCurrency: SoapPrimitive.NullSkip;
        }else if (index == 5) {
            return this.Cash != null? this.Cash: SoapPrimitive.NullSkip;
        }
        // Indexes outside 0 to 5 give null.
        return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indexes handled in getProperty and getPropertyInfo: 6 covers 0
		// to 5.
		return 6;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        if (index == 0){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 1){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 2){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 3){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ManualDeposit";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 4){
            // The two child elements use an empty namespace, while the four text elements use the
            // schema namespace. DepositCurrency is declared as a vector type and Cash as its own
            // class.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "DepositCurrency";
            info.namespace= "";
        }
        else if (index == 5){
            info.type = CashType.class;
            info.name = "Cash";
            info.namespace= "";
        }
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
