/*
 * Holds a list of RequireEventType entries as a Vector that ksoap2 can read from and write to a
 * SOAP element. loadFromSoap converts each child of the source into an entry through the envelope
 * and appends it. When writing, every entry is exposed as a child element named RequireEvent.
 */
package com.valvidex.fcc.service;

import java.util.Collection;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("all")
public class RequireEventListType extends java.util.Vector<RequireEventType> implements KvmSerializable
{
    
    private transient java.lang.Object __source;
    
    public RequireEventListType() {
        super();
    }
    
    public RequireEventListType(Collection<RequireEventType> copyin) {
        super(copyin);
    }
    
    public RequireEventListType(int defaultsize) {
        super(defaultsize);
    }
    
    /**
     * A null source returns at once; any other source must be a SoapObject or the cast throws.
     * Children that are null or not AttributeContainers are skipped, and entries are appended to
     * whatever the list already holds.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if(source == null)
            return;
        __source = source;
        SoapObject inst = (SoapObject)source;
        int i = 0;
        for(int cnt = inst.getPropertyCount(); i < cnt; i++)
        {
            Object obj = inst.getProperty(i);
            if(obj != null && (obj instanceof AttributeContainer))
            {
                RequireEventType rqr = (RequireEventType)envelope.get((AttributeContainer)inst.getProperty(i), com.valvidex.fcc.service.RequireEventType.class, false);
                add(rqr);
            }
        }
    
    }
    
    public java.lang.Object getSourceObject() {
        return __source;
    }
    
    public java.lang.Object getProperty(int index) {
        // A null entry is written as a nil element; an index outside the list makes get throw
        // ArrayIndexOutOfBoundsException.
        return get(index) == null ? SoapPrimitive.NullNilElement : get(index);
    }
    
    public int getPropertyCount() {
        return size();
    }
    
    /**
     * The same name and type apply to every index, since all entries are of one kind.
     */
    public void getPropertyInfo(int index, java.util.Hashtable tbl, PropertyInfo info) {
        info.name = "RequireEvent";
        info.type = com.valvidex.fcc.service.RequireEventType.class;
        info.namespace = "";
    }
    
    public void setProperty(int index, java.lang.Object value) {
    }
    
}
