/*
 * Holds an ordered list of UpdateType items. The list is read from a parsed SOAP element and
 * written back with each item as a child element named Update in no namespace.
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

public class UpdateListType extends Vector<UpdateType> implements KvmSerializable {

    @SuppressWarnings("unused")
	private transient Object __source;
    
    public UpdateListType() {
        super();
    }
    
    public UpdateListType(int size) {
        super(size);
    }
    
    public UpdateListType(Collection<UpdateType> collection) {
        super(collection);
    }
    
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
    
    	if(source == null){
			return;
		}
		
		// The source is stored before the cast, so a source that is not a SoapObject is kept and
		// then throws ClassCastException. Items are appended to what the list already holds, so
		// loading twice doubles it.
		this.__source = source;
		
		SoapObject inst = (SoapObject)source;
		SoapObject so = (SoapObject)inst;
		int size = so.getPropertyCount();
		for (int i=0; i< size; i++) {
			Object prop =  so.getProperty(i);
			// Null children and children that are not containers, such as plain text values, are
			// skipped, so the list can be shorter than the child count.
			if(prop == null || !(prop instanceof AttributeContainer)){
				continue;
			}
			UpdateType instance = (UpdateType)envelope.get(
					(AttributeContainer)so.getProperty(i), UpdateType.class, false);
			this.add(instance);
		}

	}
    
    
    
    public Object getSourceObject() {
    	return this.__source;
    }

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	public Object getProperty(int index) {
		// A null item is written as a nil element through NullNilElement. An index outside the
		// list throws ArrayIndexOutOfBoundsException from Vector.get.
		return this.get(index) != null ? this.get(index) : SoapPrimitive.NullNilElement;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	public int getPropertyCount() {
		return this.size();
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	public void setProperty(int index, Object value) {
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
	 */
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int idx, Hashtable props, PropertyInfo info) {
		info.name = "Update";
		info.type = UpdateType.class;
		info.namespace = "";
	}
    
}
