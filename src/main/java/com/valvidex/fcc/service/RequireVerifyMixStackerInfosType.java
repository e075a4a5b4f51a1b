/*
 * A list of RequireVerifyMixStackerType entries that ksoap2 can read and write. loadFromSoap
 * appends one converted entry for each AttributeContainer child of a SoapObject. The serializer
 * writes each entry as a RequireVerifyMixStacker element with no namespace.
 */
package com.valvidex.fcc.service;

import java.util.Collection;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RequireVerifyMixStackerInfosType extends Vector<RequireVerifyMixStackerType> implements KvmSerializable {

    private transient Object __source;

    public RequireVerifyMixStackerInfosType() {
    }

    public RequireVerifyMixStackerInfosType(int size) {
        super(size);
    }

    public RequireVerifyMixStackerInfosType(Collection<RequireVerifyMixStackerType> c) {
        super(c);
    }

    /**
     * Appends to any existing contents and skips children that are not AttributeContainers. A
     * non-null source that is not a SoapObject throws ClassCastException at the cast.
     */
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }

        __source = source;
        SoapObject __soap = (SoapObject) source;
        int __length = __soap.getPropertyCount();

        for (int __i = 0; __i < __length; ++__i) {
            Object __obj = __soap.getProperty(__i);

            if (__obj != null && __obj instanceof AttributeContainer) {
                this.add((RequireVerifyMixStackerType) envelope.get(((AttributeContainer) __soap.getProperty(__i)), RequireVerifyMixStackerType.class, false));
            }
        }
    }

    public Object getSourceObject() {
        return __source;
    }


    /**
     * A null entry becomes NullNilElement, which ksoap2 writes as a nil element. An index outside
     * the list makes Vector.get throw ArrayIndexOutOfBoundsException.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        return this.get(propertyIndex) != null ? this.get(propertyIndex) : SoapPrimitive.NullNilElement;
    }


    public void setProperty(int index, java.lang.Object value) {
    }


    public int getPropertyCount() {
        return this.size();
    }


    /**
     * Every index gets the same name and type, since all entries are alike.
     */
    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
        info.name = "RequireVerifyMixStacker";
        info.type = RequireVerifyMixStackerType.class;
        info.namespace = "";
    }
}
