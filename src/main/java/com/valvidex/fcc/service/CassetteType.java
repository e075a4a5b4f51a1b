/*
 * Holds the denomination entries of one SOAP element as a Vector and exposes them to the ksoap2
 * serializer as repeated children. loadFromSoap converts each structured child of the source node
 * into an UpdateDenominationType through the envelope and appends it. On output every list entry
 * becomes one child named Denomination, so the property count is just the list size.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class CassetteType extends java.util.Vector<com.valvidex.fcc.service.UpdateDenominationType> implements KvmSerializable
{
  private transient java.lang.Object __source;

    public CassetteType() {
    }

    public CassetteType(int capacity) {
            super(capacity);
          }

    public CassetteType(java.util.Collection<UpdateDenominationType> c) {
            super(c);
          }

    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope){
        if(source==null)
            return;
        __source = source;
        // The source must be a SoapObject or this cast throws; entries are appended, so loading
        // twice into one instance adds to what it already holds.
        org.ksoap2.serialization.SoapObject soapObject=(org.ksoap2.serialization.SoapObject) source;
        int size = soapObject.getPropertyCount();
        for (int i=0;i< size;i++)
        {
            java.lang.Object obj = (java.lang.Object)soapObject.getProperty(i); 
            // Children that are not AttributeContainers, such as plain text values, are skipped,
            // so the list can end up shorter than the child count.
            if (obj!=null && obj instanceof org.ksoap2.serialization.AttributeContainer)
            {
                 this.add((com.valvidex.fcc.service.UpdateDenominationType)  envelope.get(((org.ksoap2.serialization.AttributeContainer)soapObject.getProperty(i)),UpdateDenominationType.class,false));
            }
        }
    }

     /**
    *@return Returns the original xml source for this object.
    */
    public java.lang.Object getSourceObject(){
        return this.__source;
}

    public java.lang.Object getProperty(int propertyIndex) {
        // An index past the end throws from Vector.get; a null entry is sent as the NullNilElement
        // marker instead of null.
        return this.get(propertyIndex)!=null?this.get(propertyIndex):SoapPrimitive.NullNilElement;
    }




    public int getPropertyCount() {
        return this.size();
    }
    /**
     * Every index gets the same name and type, since all children are Denomination entries with an
     * empty namespace.
     */
    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
                    info.name = "Denomination";
                    info.type = com.valvidex.fcc.service.UpdateDenominationType.class;
                    info.namespace = "";
            }
    public void setProperty(int index, java.lang.Object value) {
    }

}
