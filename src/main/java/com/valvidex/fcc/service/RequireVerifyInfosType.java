/*
 * Groups three optional lists of a verify request: denomination entries, collection-container
 * entries and mix-stacker entries. loadFromSoap walks the child elements of a SoapObject, and
 * loadProperty routes each one by element name to the matching list field, converting it through
 * the envelope. For writing, the three lists are child elements 0 to 2 in that fixed order. A list
 * that was never set is skipped rather than written empty.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RequireVerifyInfosType extends AttributeContainer implements KvmSerializable {

    private transient Object __source;

    /**
     * Each of these fields stays null until a child element with its exact name is loaded or its
     * setter is called.
     */
    private RequireVerifyDenominationInfosType RequireVerifyDenominationInfos;
    private RequireVerifyCollectionContainerInfosType RequireVerifyCollectionContainerInfos;
    private RequireVerifyMixStackerInfosType RequireVerifyMixStackerInfos;

    public RequireVerifyInfosType() {
    }

    public RequireVerifyDenominationInfosType getRequireVerifyDenominationInfos() {
        return RequireVerifyDenominationInfos;
    }

    public void setRequireVerifyDenominationInfos(RequireVerifyDenominationInfosType RequireVerifyDenominationInfos) {
        this.RequireVerifyDenominationInfos = RequireVerifyDenominationInfos;
    }

    public RequireVerifyCollectionContainerInfosType getRequireVerifyCollectionContainerInfos() {
        return RequireVerifyCollectionContainerInfos;
    }

    public void setRequireVerifyCollectionContainerInfos(RequireVerifyCollectionContainerInfosType RequireVerifyCollectionContainerInfos) {
        this.RequireVerifyCollectionContainerInfos = RequireVerifyCollectionContainerInfos;
    }

    public RequireVerifyMixStackerInfosType getRequireVerifyMixStackerInfos() {
        return RequireVerifyMixStackerInfos;
    }

    public void setRequireVerifyMixStackerInfos(RequireVerifyMixStackerInfosType RequireVerifyMixStackerInfos) {
        this.RequireVerifyMixStackerInfos = RequireVerifyMixStackerInfos;
    }

    /**
     * Only named child elements are read, since this type defines no attributes. Each element
     * assigns its field, so if the source repeats a name, the last occurrence wins. A non-null
     * source that is not an AttributeContainer throws ClassCastException at the cast.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }

        AttributeContainer __soap = (AttributeContainer) source;
        __source = __soap;

        if (__soap instanceof SoapObject) {
            SoapObject __soapObject = (SoapObject) __soap;
            int __length = __soapObject.getPropertyCount();

            for (int __i = 0; __i < __length; ++__i) {
                PropertyInfo __info = __soapObject.getPropertyInfo(__i);
                loadProperty(__info, __soapObject, envelope);
            }
        }
    }

    /**
     * Name matching is exact and case-sensitive. An unrecognised name returns false and is
     * otherwise ignored. A recognised name with a null value returns true but leaves the field as
     * it was.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        Object __objProperty = info.getValue();

        if (info.name.equals("RequireVerifyDenominationInfos")) {
            if (__objProperty != null) {
                // The envelope result is cast to the list type, so any other kind of object here
                // throws ClassCastException.
                RequireVerifyDenominationInfos = (RequireVerifyDenominationInfosType) envelope.get(__objProperty, RequireVerifyDenominationInfosType.class, false);
            }

            return true;
        }

        if (info.name.equals("RequireVerifyCollectionContainerInfos")) {
            if (__objProperty != null) {
                RequireVerifyCollectionContainerInfos = (RequireVerifyCollectionContainerInfosType) envelope.get(__objProperty, RequireVerifyCollectionContainerInfosType.class, false);
            }

            return true;
        }

        if (info.name.equals("RequireVerifyMixStackerInfos")) {
            if (__objProperty != null) {
                RequireVerifyMixStackerInfos = (RequireVerifyMixStackerInfosType) envelope.get(__objProperty, RequireVerifyMixStackerInfosType.class, false);
            }

            return true;
        }

        return false;
    }

    public Object getOriginalXmlSource() {
        return __source;
    }


    /**
     * This index order must agree with getPropertyInfo and getPropertyCount: 0 is denominations, 1
     * is collection containers, 2 is mix stackers. NullSkip makes ksoap2 leave out an unset list.
     */
    public java.lang.Object getProperty(int propertyIndex) {

        switch (propertyIndex) {
            case 0:
                return RequireVerifyDenominationInfos != null ? RequireVerifyDenominationInfos : SoapPrimitive.NullSkip;
            case 1:
                return RequireVerifyCollectionContainerInfos != null ? RequireVerifyCollectionContainerInfos : SoapPrimitive.NullSkip;
            case 2:
                return RequireVerifyMixStackerInfos != null ? RequireVerifyMixStackerInfos : SoapPrimitive.NullSkip;
        }

        return null;
    }


    public void setProperty(int index, java.lang.Object value) {
    }


    public int getPropertyCount() {
        return 3;
    }


    /**
     * Each list is declared with ksoap2's VECTOR_CLASS type rather than its own class. The element
     * names match those loadProperty recognises, so a written object reads back into the same
     * fields.
     */
    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
        switch (propertyIndex) {
            case 0:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "RequireVerifyDenominationInfos";
                info.namespace = "";
                break;
            case 1:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "RequireVerifyCollectionContainerInfos";
                info.namespace = "";
                break;
            case 2:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "RequireVerifyMixStackerInfos";
                info.namespace = "";
                break;
            default:
                break;
        }
    }
}
