/*
 * Maps one SOAP response element to four text children, an optional nested DepositCurrencyType
 * child, any number of repeated CashType children and an integer result attribute. Reading runs
 * loadFromSoap, which passes every child to loadProperty and then parses the result attribute;
 * nested children are converted by the envelope passed in. Writing lays the children out at fixed
 * indices 0 to 4, followed by one index per Cash entry, and getPropertyCount, getPropertyInfo and
 * getProperty must agree on that layout. The Cash list is state shared between reading, which
 * appends to it, and writing, which sizes the property count from it.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("all")
public class ReplenishmentFromEntranceCancelResponseType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable
{
    
    @Setter @Getter private java.lang.String Id;
    
    @Setter @Getter private java.lang.String SeqNo;
    
    @Setter @Getter private java.lang.String User;
    
    @Setter @Getter private java.lang.String ManualDeposit;
    
    @Setter @Getter private DepositCurrencyType DepositCurrency;
    
    /**
     * Starts empty so that getPropertyCount and getProperty can size against it before any load.
     */
    @Getter @Setter private ArrayList<CashType> Cash = new ArrayList<CashType>();
    
    private transient java.lang.Object __source;
    /**
     * Set to 0 in the constructor, so a response without the result attribute still reports 0.
     */
    @lombok.Getter @lombok.Setter private java.math.BigInteger result;
    
    public ReplenishmentFromEntranceCancelResponseType() {
        super();
        result = new BigInteger("0");
    }
    
    /**
     * A null source changes nothing; a source that is not an AttributeContainer makes the cast
     * throw, and children are read only from a SoapObject.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if(source == null)
            return;
        AttributeContainer inst = (AttributeContainer)source;
        __source = inst;
        if(inst instanceof SoapObject)
        {
            SoapObject soapobj = (SoapObject)inst;
            int i = 0;
            for(int cnt = soapobj.getPropertyCount(); i < cnt; i++)
                loadProperty(soapobj.getPropertyInfo(i), soapobj, envelope);
        
        }
        if(inst.hasAttribute("result"))
        {
            Object obj1 = inst.getAttribute("result");
            // Non-numeric attribute text makes the BigInteger constructor throw
            // NumberFormatException.
            if(obj1 != null)
                result = new BigInteger(obj1.toString());
        }
    }
    
    /**
     * Returns true for the six known names and false otherwise, and loadFromSoap ignores the
     * result. Each text child takes the text of a SoapPrimitive or String, becomes an empty string
     * for any other non-null value, and keeps its old value when null.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        java.lang.Object obj = info.getValue();
        if(info.name.equals("Id"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        Id = soapprim.toString();
                } else
                if(obj instanceof String)
                    Id = (String)obj;
                else
                    Id = "";
            return true;
        }
        if(info.name.equals("SeqNo"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        SeqNo = soapprim.toString();
                } else
                if(obj instanceof String)
                    SeqNo = (String)obj;
                else
                    SeqNo = "";
            return true;
        }
        if(info.name.equals("User"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        User = soapprim.toString();
                } else
                if(obj instanceof String)
                    User = (String)obj;
                else
                    User = "";
            return true;
        }
        if(info.name.equals("ManualDeposit"))
        {
            if(obj != null)
                if(obj instanceof SoapPrimitive)
                {
                    SoapPrimitive soapprim = (SoapPrimitive)obj;
                    if(soapprim.toString() != null)
                        ManualDeposit = soapprim.toString();
                } else
                if(obj instanceof String)
                    ManualDeposit = (String)obj;
                else
                    ManualDeposit = "";
            return true;
        }
        if(info.name.equals("DepositCurrency"))
        {
            if(obj != null)
                DepositCurrency = (DepositCurrencyType)envelope.get(obj, com.valvidex.fcc.service.DepositCurrencyType.class, false);
            return true;
        }
        if(info.name.equals("Cash"))
        {
            // Each Cash child is appended, so repeated elements build up the list in document
            // order; loading into an instance that already holds entries adds to them rather than
            // replacing them.
            if(obj != null)
            {
                // Recreates the list if a caller has set it to null, so the add below has a
                // target.
                if(Cash == null)
                    Cash = new ArrayList<CashType>();
                CashType rqr = (CashType)envelope.get(obj, com.valvidex.fcc.service.CashType.class, false);
                Cash.add(rqr);
            }
            return true;
        }
        return false;
    }
    
    public java.lang.Object getOriginalXmlSource() {
        return __source;
    }
    
    public java.lang.Object getProperty(int index) {
        java.lang.Object retobj = null;
        if(index == 0)
            return Id == null ? SoapPrimitive.NullSkip : Id;
        if(index == 1)
            return SeqNo;
        if(index == 2)
            return User;
        if(index == 3)
            return ManualDeposit;
        if(index == 4)
            return DepositCurrency == null ? SoapPrimitive.NullSkip : DepositCurrency;
        // Indices 5 and above address the Cash list: with two entries, index 5 returns the first,
        // 6 returns the second, and 7 falls outside and returns null.
        if(index < 5 || index >= 5 + Cash.size())
            return retobj;
        retobj = (CashType)Cash.get(index - 5);
        // A null list entry is written as a nil element rather than skipped.
        if(retobj == null)
            return SoapPrimitive.NullNilElement;
        return retobj;
    }
    
    public int getPropertyCount() {
        // Five fixed children plus one per Cash entry, so two entries give 7.
        return 5 + Cash.size();
    }
    
    public void getPropertyInfo(int index, java.util.Hashtable tbl, PropertyInfo info) {
        if(index == 0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else
        if(index == 1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else
        if(index == 2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else
        if(index == 3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ManualDeposit";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else
        if(index == 4)
        {
            // DepositCurrency is described as a vector type with an empty namespace, unlike the
            // four text children, which use the document namespace.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "DepositCurrency";
            info.namespace = "";
        } else
        if(index >= 5 && index < 5 + Cash.size())
        {
            info.type = com.valvidex.fcc.service.CashType.class;
            info.name = "Cash";
            info.namespace = "";
        }
    }
    
    public void setProperty(int index, java.lang.Object value) {
    }
    
    public void getAttribute(int index, AttributeInfo info) {
    }
    
    public int getAttributeCount() {
        return 1;
    }
    
    public void setAttribute(AttributeInfo info) {
    }
    
    public void getAttributeInfo(int index, AttributeInfo info) {
        if(index == 0)
        {
            info.name = "result";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // When result is null, only the attribute's name and namespace are set.
            if(result != null)
                info.setValue(result);
        }
    }
    
}
