/*
 * Groups CashUnitType entries under one device id and maps them to and from ksoap2 objects.
 * loadFromSoap passes each child element to loadProperty, which converts each CashUnit child
 * through the envelope and appends it. It then reads the devid attribute. When the object is sent,
 * the CashUnit list supplies the indexed properties and devid is the single attribute.
 */
package com.valvidex.fcc.service;

public class CashUnitsType extends org.ksoap2.serialization.AttributeContainer implements org.ksoap2.serialization.KvmSerializable
{

    /**
     * Starts empty so that the size() calls in the property methods never see null after
     * construction.
     */
    private java.util.ArrayList<CashUnitType> CashUnit;
    private java.math.BigInteger devid;
    private transient java.lang.Object __source;

    //Constructor
    public CashUnitsType() {
        super();
        CashUnit = new java.util.ArrayList<CashUnitType>();
        // devid starts at zero, so the attribute has a value even when none was received.
        devid = java.math.BigInteger.ZERO;
    }

    // Getter and Setters
    public java.util.ArrayList<CashUnitType> getCashUnit() {
        return CashUnit;
    }
    public void setCashUnit(java.util.ArrayList<CashUnitType> value) {
        CashUnit = value;
    }

    public java.math.BigInteger getDevid() {
        return devid;
    }
    public void setDevid(java.math.BigInteger value) {
        devid = value;
    }

    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope context) {

        if(source==null)
            return;

        org.ksoap2.serialization.AttributeContainer inObj=(org.ksoap2.serialization.AttributeContainer)source;

        // Stored before parsing, so getOriginalXmlSource returns the source even if the devid
        // parse later fails.
        __source = inObj;

        if(inObj instanceof org.ksoap2.serialization.SoapObject)
        {
            org.ksoap2.serialization.SoapObject soapObject=(org.ksoap2.serialization.SoapObject)inObj;
            int size = soapObject.getPropertyCount();

            for (int i=0;i<size;i++)
            {
                org.ksoap2.serialization.PropertyInfo info = soapObject.getPropertyInfo(i);
                loadProperty(info, soapObject, context);
            }
        }

        // load attributes if any...
        if (inObj.hasAttribute("devid"))
        {
            java.lang.Object obj = inObj.getAttribute("devid");
            if ( obj != null) {
                // The text must be a decimal integer; for example "3" becomes 3. Other text throws
                // NumberFormatException.
                this.devid = new java.math.BigInteger(obj.toString());
            }
        }
        

    }

    /**
     * Accepts only the CashUnit name; other child elements are skipped. Each repeated CashUnit
     * element adds one list entry, and existing entries are kept.
     */
    protected boolean loadProperty(org.ksoap2.serialization.PropertyInfo info, org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope context) {
        java.lang.Object obj = info.getValue();
        boolean found = false;

        if (info.name.equals("CashUnit")) {
            found = true;
            if (obj != null ) {
                if (this.CashUnit == null) {
                    this.CashUnit = new java.util.ArrayList<CashUnitType>();
                }
                CashUnitType item = (CashUnitType) context.get(obj, CashUnitType.class, false);
                this.CashUnit.add(item);
            }
        }
        return found;
    }

    public Object getOriginalXmlSource(){
        return __source;
    }

    public java.lang.Object getProperty(int propertyIndex) 
    {
        // Indexes match list positions. Out-of-range indexes return null, and null entries become
        // nil elements.
        if(propertyIndex >= 0 && propertyIndex < CashUnit.size())
        {
            java.lang.Object obj= CashUnit.get(propertyIndex);
            return obj != null ? obj : org.ksoap2.serialization.SoapPrimitive.NullNilElement;
        }
        return null;
    }

    public int getPropertyCount() 
    {
        int count = 0;
        count += CashUnit.size();
        return count;
    }

    public void getPropertyInfo(int propertyIndex, @java.lang.SuppressWarnings("rawtypes") java.util.Hashtable properties, org.ksoap2.serialization.PropertyInfo info) 
    {
        // Every in-range index is a CashUnit element with an empty namespace.
        if (propertyIndex >= 0 && propertyIndex < CashUnit.size()) {
            info.type = CashUnitType.class;
            info.name = "CashUnit";
            info.namespace = "";
        }
    }

    public void setProperty(int index, java.lang.Object value) 
    {
        // no output properties.
    }

    /**
     * Only devid exists, at index 0; any other index leaves info unchanged.
     */
    public int getAttributeCount() {
        return 1;
    }

    public void getAttributeInfo(int index, org.ksoap2.serialization.AttributeInfo info){
        if (index == 0) {
            info.name = "devid";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.devid != null) {
                info.setValue(this.devid);
            }
        }
    }

    public void getAttribute(int index, org.ksoap2.serialization.AttributeInfo info){
        // no output attributes. 
    }

    public void setAttribute(org.ksoap2.serialization.AttributeInfo info){
        // no input attributes.
    }

}
