/*
 * Keeps a list of per-device cassette settings that serializes as a sequence of
 * DeviceCassetteSetting elements. loadFromSoap appends one converted entry for each non-null
 * AttributeContainer child of the parsed element. The KvmSerializable methods expose the list's
 * size and items directly to the serializer.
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
public class DeviceCassetteSettingsType extends Vector<DeviceCassetteSettingType> implements KvmSerializable {
    private transient Object __source;
    
    /** Constructor of the vector. */
    public DeviceCassetteSettingsType() {
        super();
    }
    
    /** See {@link java.util.Vector#Vector(int)}. */
    public DeviceCassetteSettingsType(int size) {
        super(size);
    }
    
    /** See {@link java.util.Vector#Vector(Collection)}. */
    public DeviceCassetteSettingsType(Collection<DeviceCassetteSettingType> collection) {
        super(collection);
    }
    
    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
        if(soapObject == null)
            return;
        
        // Entries are appended to any existing contents without clearing them. A non-null argument
        // must be a SoapObject, or the cast below throws ClassCastException.
        this.__source = soapObject;
        
        SoapObject rootElement = (SoapObject) soapObject;

        int countProperties = rootElement.getPropertyCount();
        for (int i = 0; i < countProperties; i++) {
            Object thisValue = rootElement.getProperty(i);

			// Null children and children that are not AttributeContainer are skipped. Each
			// remaining child is fetched again by index and converted by envelope.get into a
			// DeviceCassetteSettingType.
			if(thisValue != null && thisValue instanceof AttributeContainer) {
				AttributeContainer soapChild = (AttributeContainer)rootElement.getProperty(i);
				add((DeviceCassetteSettingType) envelope.get(soapChild, DeviceCassetteSettingType.class, false));
			}
        }
    }
    
    public Object getSourceObject() {
        return this.__source;
    }
    
    @Override
    public Object getProperty(int index) {
        
        // A null entry becomes NullNilElement, so the serializer writes an explicit nil element.
        // An index outside the list makes Vector.get throw ArrayIndexOutOfBoundsException.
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
        // Every index reports the same name, type and empty namespace, because all entries share
        // one type.
        table.name = "DeviceCassetteSetting";
        table.type = DeviceCassetteSettingType.class;
        table.namespace = "";
    }
    
}
