/*
 * A list of RequireVerifyDenominationType entries that ksoap2 can read and write. loadFromSoap
 * takes each child of a SoapObject that is an AttributeContainer, converts it through the envelope
 * and appends it. When writing, ksoap2 reads getPropertyCount, getPropertyInfo and getProperty and
 * writes one RequireVerifyDenomination element per entry.
 */
package com.valvidex.fcc.service;

import java.util.Collection;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RequireVerifyDenominationInfosType extends Vector<RequireVerifyDenominationType> implements KvmSerializable {

    /**
     * Holds the raw object last passed to loadFromSoap. It is transient, so Java serialization of
     * the list leaves it out.
     */
    private transient Object __source;

    public RequireVerifyDenominationInfosType() {
    }

    public RequireVerifyDenominationInfosType(int size) {
        super(size);
    }

    public RequireVerifyDenominationInfosType(Collection<RequireVerifyDenominationType> c) {
        super(c);
    }

    /**
     * Appends without clearing, so entries already in the list stay. A null source returns at
     * once, and a non-null source that is not a SoapObject throws ClassCastException at the cast.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null)
            return;

        __source = source;
        SoapObject __soap = (SoapObject) source;
        int __length = __soap.getPropertyCount();

        for (int __i = 0; __i < __length; ++__i) {
            Object __obj = __soap.getProperty(__i);

            // Children that are not AttributeContainers, such as plain text values, are skipped,
            // so the list can grow by fewer entries than the child count.
            if (__obj != null && __obj instanceof AttributeContainer) {
                this.add((RequireVerifyDenominationType) envelope.get(((AttributeContainer) __soap.getProperty(__i)), RequireVerifyDenominationType.class, false));
            }
        }
    }

    public java.lang.Object getSourceObject() {
        return __source;
    }


    /**
     * A null entry becomes NullNilElement, which ksoap2 writes as a nil element. An index outside
     * the list makes Vector.get throw.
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
        info.name = "RequireVerifyDenomination";
        info.type = RequireVerifyDenominationType.class;
        info.namespace = "";
    }
}
