/*
 * A list of RestrictionType entries that ksoap2 can read and write. loadFromSoap appends one
 * converted entry for each AttributeContainer child of a SoapObject. The serializer writes each
 * entry as a Restriction element with no namespace.
 */
package com.valvidex.fcc.service;

import java.util.Collection;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RestrictionsType extends Vector<RestrictionType> implements KvmSerializable {

    /**
     * Holds the raw source from the last loadFromSoap call. It is transient, so Java serialization
     * of the list leaves it out.
     */
    private transient Object __source;

    public RestrictionsType() {
    }

    public RestrictionsType(int size) {
        super(size);
    }

    public RestrictionsType(Collection<RestrictionType> c) {
        super(c);
    }

    /**
     * Appends without clearing, and skips children that are not AttributeContainers. For example,
     * three children of which one is a text value yield two new entries.
     */
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null)
            return;

        __source = source;
        SoapObject __soap = (SoapObject) source;
        int __length = __soap.getPropertyCount();

        for (int __i = 0; __i < __length; ++__i) {
            Object __obj = __soap.getProperty(__i);

            if (__obj != null && __obj instanceof AttributeContainer) {
                this.add((RestrictionType) envelope.get(((AttributeContainer) __soap.getProperty(__i)), RestrictionType.class, false));
            }
        }
    }

    public java.lang.Object getSourceObject() {
        return __source;
    }


    /**
     * A null entry becomes a nil element. An out-of-range index makes Vector.get throw.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        return this.get(propertyIndex) != null ? this.get(propertyIndex) : SoapPrimitive.NullNilElement;
    }


    public void setProperty(int index, java.lang.Object value) {
    }


    public int getPropertyCount() {
        return this.size();
    }


    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
        info.name = "Restriction";
        info.type = RestrictionType.class;
        info.namespace = "";
    }
}
