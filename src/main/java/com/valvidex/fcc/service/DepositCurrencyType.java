/*
 * Keeps a list of CurrencyType entries that serializes as a sequence of Currency elements.
 * loadFromSoap appends one CurrencyType for each non-null AttributeContainer child of the parsed
 * element, and the envelope builds each entry. The KvmSerializable methods report the list's own
 * size and items back to the serializer, so the list content is the property set.
 */
package com.valvidex.fcc.service;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("unchecked")
public class DepositCurrencyType extends Vector<CurrencyType> implements KvmSerializable {
    private transient Object __source;
    
    /** Constructor of the vector. */
    public DepositCurrencyType() {
        super();
    }
    
    /** See {@link java.util.Vector#Vector(int)}. */
    public DepositCurrencyType(int size) {
        super(size);
    }
    
    /** See {@link java.util.Vector#Vector(Collection)}. */
    public DepositCurrencyType(Collection<CurrencyType> collection) {
        super(collection);
    }
    
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
        if(soapObject == null)
            return;
        
        // Entries are appended to the current contents without clearing them first. A non-null
        // argument must be a SoapObject, or the cast below throws ClassCastException.
        this.__source = soapObject;
        
        SoapObject rootElement = (SoapObject) soapObject;

        int countProperties = rootElement.getPropertyCount();
        for (int i = 0; i < countProperties; i++) {
            Object thisValue = rootElement.getProperty(i);

			// Null children and children that are not AttributeContainer are skipped. Each
			// remaining child is fetched again by index and converted by envelope.get into a
			// CurrencyType before it is added.
			if(thisValue != null && thisValue instanceof AttributeContainer) {
				AttributeContainer soapChild = (AttributeContainer)rootElement.getProperty(i);
				add((CurrencyType) envelope.get(soapChild, CurrencyType.class, false));
			}
        }
    }
    
    public Object getSourceObject() {
        return this.__source;
    }
    
    @Override
    public Object getProperty(int index) {
        
        // A null entry yields NullNilElement, so the serializer writes an explicit nil element
        // instead of dropping it. An index outside the list makes Vector.get throw
        // ArrayIndexOutOfBoundsException.
        return this.get(index) != null ? this.get(index) : SoapPrimitive.NullNilElement;
    }
    
    @Override
    public int getPropertyCount() {
        return this.size();
    }
    
    @Override
    public void setProperty(int index, Object value) {
        
    }
    
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo table) {
        // Every index gets the same name, type and empty namespace, because all items are
        // CurrencyType.
        table.name = "Currency";
        table.type = CurrencyType.class;
        table.namespace = "";
    }
    
}
