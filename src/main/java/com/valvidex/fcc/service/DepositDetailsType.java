/*
 * Groups a deposit's main amount and its foreign currency details as two nested child elements.
 * loadFromSoap passes each child of the parsed element to loadProperty. loadProperty matches the
 * names MainAmount and ForeignCurrency and has the envelope convert each value into the matching
 * type. For output, the two fields are exposed as index 0 and index 1, each with an empty
 * namespace.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("unchecked")
public class DepositDetailsType extends AttributeContainer implements KvmSerializable {    
    /**
     * Keeps the element last passed to loadFromSoap for getOriginalXmlSource; it is transient, so
     * Java serialization skips it.
     */
    private transient Object __source;
    
    /**
     * Both nested objects start null, so their getters return null until a value is loaded or set.
     */
    private MainAmountType MainAmount = null;
    
    private ForeignCurrencyResponseType ForeignCurrency = null;
    
    public DepositDetailsType() {
        
    }
    
    public MainAmountType getMainAmount() {
        return MainAmount;
    }
    
    public void setMainAmount(MainAmountType MainAmount) {
        this.MainAmount = MainAmount;
    }
    
    public ForeignCurrencyResponseType getForeignCurrency() {
        return ForeignCurrency;
    }
    
    public void setForeignCurrency(ForeignCurrencyResponseType ForeignCurrency) {
        this.ForeignCurrency = ForeignCurrency;
    }
    
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
        if(soapObject == null)
            return;
        AttributeContainer ac = (AttributeContainer) soapObject;
        this.__source = ac;
        
        if(ac instanceof SoapObject) {
            SoapObject rootElement = (SoapObject) ac;

            int countProperties = rootElement.getPropertyCount();
            for (int i = 0; i < countProperties; i++) {
                PropertyInfo propertyInfo = rootElement.getPropertyInfo(i);
                
                loadProperty(propertyInfo, rootElement, envelope);
            }
        }
        
    }
    
    /**
     * Returns true for a matched name even when the value is null, and in that case the field
     * stays unchanged. Unmatched names return false and are ignored. If the same element appears
     * twice, the later one overwrites the earlier one.
     */
    protected boolean loadProperty(PropertyInfo propertyInfo, SoapObject rootElement, ExtendedSoapSerializationEnvelope envelope) {
        
        Object thisValue = propertyInfo.getValue();
        
        if(propertyInfo.name.equals("MainAmount")) {
            
            if(thisValue != null) {
                // envelope.get turns the raw child value into a MainAmountType instance.
                this.MainAmount = (MainAmountType) envelope.get(thisValue, MainAmountType.class, false);
            }
            
            return true;
        }
        
        if(propertyInfo.name.equals("ForeignCurrency")) {
            
            if(thisValue != null) {
                this.ForeignCurrency = (ForeignCurrencyResponseType) envelope.get(thisValue, ForeignCurrencyResponseType.class, false);
            }
            
            return true;
        }
        
        return false;
    }
    
    public Object getOriginalXmlSource() {
        return this.__source;
    }
    
    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public Object getProperty(int index) {
        // Returns the nested objects as they are, which may be null. Any index other than 0 or 1
        // returns null.
        if(index == 0) {
            return this.MainAmount;
        }
        
        if(index == 1) {
            return this.ForeignCurrency;
        }
        
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        
    }
    
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo table) {
        if(index == 0) {
            table.type = MainAmountType.class;
            table.name = "MainAmount";
            table.namespace = "";
        }

        if(index == 1) {
            table.type = ForeignCurrencyResponseType.class;
            table.name = "ForeignCurrency";
            table.namespace = "";
        }

    }

}
