/*
 * Represents one cash unit: a list of DenominationType entries plus five integer attributes, and
 * it maps them to and from ksoap2 objects in the same way as CashType. loadFromSoap first passes
 * each child element to loadProperty, which appends a DenominationType for each Denomination
 * child. It then parses the unitno, st, nf, ne and max attributes, in that order, as BigInteger.
 * When the object is sent, the list supplies the indexed properties and getAttributeInfo describes
 * the five attributes by fixed index.
 */
package com.valvidex.fcc.service;

public class CashUnitType extends org.ksoap2.serialization.AttributeContainer implements org.ksoap2.serialization.KvmSerializable
{

    /**
     * Kept non-null by the constructor because the property methods below call size() on it
     * directly.
     */
    private java.util.ArrayList<DenominationType> Denomination;
    private java.math.BigInteger unitno;
    private java.math.BigInteger st;
    private java.math.BigInteger nf;
    private java.math.BigInteger ne;
    private java.math.BigInteger max;
    private transient java.lang.Object __source;

    //Constructor
    public CashUnitType() {
        super();
        Denomination = new java.util.ArrayList<DenominationType>();
        // All five attributes start at zero. Unless a setter stores null, getAttributeInfo
        // therefore always supplies a value for each of them.
        unitno = java.math.BigInteger.ZERO;
        st = java.math.BigInteger.ZERO;
        nf = java.math.BigInteger.ZERO;
        ne = java.math.BigInteger.ZERO;
        max = java.math.BigInteger.ZERO;
    }

    // Getter and Setters
    public java.util.ArrayList<DenominationType> getDenomination() {
        return Denomination;
    }
    public void setDenomination(java.util.ArrayList<DenominationType> value) {
        Denomination = value;
    }

    public java.math.BigInteger getUnitno() {
        return unitno;
    }
    public void setUnitno(java.math.BigInteger value) {
        unitno = value;
    }
    public java.math.BigInteger getSt() {
        return st;
    }
    public void setSt(java.math.BigInteger value) {
        st = value;
    }
    public java.math.BigInteger getNf() {
        return nf;
    }
    public void setNf(java.math.BigInteger value) {
        nf = value;
    }
    public java.math.BigInteger getNe() {
        return ne;
    }
    public void setNe(java.math.BigInteger value) {
        ne = value;
    }
    public java.math.BigInteger getMax() {
        return max;
    }
    public void setMax(java.math.BigInteger value) {
        max = value;
    }

    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope context) {

        if(source==null)
            return;

        org.ksoap2.serialization.AttributeContainer inObj=(org.ksoap2.serialization.AttributeContainer)source;

        // Kept in a transient field, so the received SOAP object is not part of Java serialization
        // of this instance.
        __source = inObj;

        // A plain AttributeContainer that is not a SoapObject has no child elements, so only its
        // attributes are read.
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
        if (inObj.hasAttribute("unitno"))
        {
            java.lang.Object obj = inObj.getAttribute("unitno");
            if ( obj != null) {
                // Each attribute must parse as a decimal integer; for example "12" becomes 12.
                // Parsing runs in the order unitno, st, nf, ne, max. If st holds "x", unitno is
                // already updated, NumberFormatException is thrown, and nf, ne and max keep their
                // earlier values.
                this.unitno = new java.math.BigInteger(obj.toString());
            }
        }
        
        if (inObj.hasAttribute("st"))
        {
            java.lang.Object obj = inObj.getAttribute("st");
            if ( obj != null) {
                this.st = new java.math.BigInteger(obj.toString());
            }
        }
        
        if (inObj.hasAttribute("nf"))
        {
            java.lang.Object obj = inObj.getAttribute("nf");
            if ( obj != null) {
                this.nf = new java.math.BigInteger(obj.toString());
            }
        }
        
        if (inObj.hasAttribute("ne"))
        {
            java.lang.Object obj = inObj.getAttribute("ne");
            if ( obj != null) {
                this.ne = new java.math.BigInteger(obj.toString());
            }
        }
        
        if (inObj.hasAttribute("max"))
        {
            java.lang.Object obj = inObj.getAttribute("max");
            if ( obj != null) {
                this.max = new java.math.BigInteger(obj.toString());
            }
        }
        

    }

    /**
     * Reports true only for the Denomination name, and true even when the value is null. Other
     * names are skipped without error. Entries are appended to the existing list, which is never
     * cleared.
     */
    protected boolean loadProperty(org.ksoap2.serialization.PropertyInfo info, org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope context) {
        java.lang.Object obj = info.getValue();
        boolean found = false;

        if (info.name.equals("Denomination")) {
            found = true;
            if (obj != null ) {
                if (this.Denomination == null) {
                    // Needed only if setDenomination(null) was called; the constructor already
                    // supplies a list.
                    this.Denomination = new java.util.ArrayList<DenominationType>();
                }
                DenominationType item = (DenominationType) context.get(obj, DenominationType.class, false);
                this.Denomination.add(item);
            }
        }
        return found;
    }

    public Object getOriginalXmlSource(){
        return __source;
    }

    public java.lang.Object getProperty(int propertyIndex) 
    {
        // With two entries, indexes 0 and 1 return them. Any other index returns null.
        if(propertyIndex >= 0 && propertyIndex < Denomination.size())
        {
            java.lang.Object obj= Denomination.get(propertyIndex);
            // A null list entry is sent as a nil element, so it still takes up its index.
            return obj != null ? obj : org.ksoap2.serialization.SoapPrimitive.NullNilElement;
        }
        return null;
    }

    public int getPropertyCount() 
    {
        int count = 0;
        count += Denomination.size();
        return count;
    }

    public void getPropertyInfo(int propertyIndex, @java.lang.SuppressWarnings("rawtypes") java.util.Hashtable properties, org.ksoap2.serialization.PropertyInfo info) 
    {
        // Describes every in-range index as a Denomination element with an empty namespace. Other
        // indexes leave info unchanged.
        if (propertyIndex >= 0 && propertyIndex < Denomination.size()) {
            info.type = DenominationType.class;
            info.name = "Denomination";
            info.namespace = "";
        }
    }

    public void setProperty(int index, java.lang.Object value) 
    {
        // no output properties.
    }

    public int getAttributeCount() {
        // Must match the index cases in getAttributeInfo, which are 0 unitno, 1 st, 2 nf, 3 ne and
        // 4 max.
        return 5;
    }

    /**
     * Any index outside 0 to 4 matches no branch, so info is left unchanged. A null field sets the
     * name and namespace but no value.
     */
    public void getAttributeInfo(int index, org.ksoap2.serialization.AttributeInfo info){
        if (index == 0) {
            info.name = "unitno";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.unitno != null) {
                info.setValue(this.unitno);
            }
        }

        if (index == 1) {
            info.name = "st";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.st != null) {
                info.setValue(this.st);
            }
        }

        if (index == 2) {
            info.name = "nf";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.nf != null) {
                info.setValue(this.nf);
            }
        }

        if (index == 3) {
            info.name = "ne";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.ne != null) {
                info.setValue(this.ne);
            }
        }

        if (index == 4) {
            info.name = "max";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.max != null) {
                info.setValue(this.max);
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
