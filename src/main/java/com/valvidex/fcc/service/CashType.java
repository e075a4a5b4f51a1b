/*
 * Holds one cash group: a list of DenominationType entries plus three attributes, and converts it
 * to and from ksoap2 objects. loadFromSoap reads a received object by passing each child element
 * to loadProperty and then copying the attributes. loadProperty turns each Denomination child into
 * a DenominationType through the envelope and appends it. When the object is sent, the
 * KvmSerializable methods expose only the Denomination list as indexed properties, and
 * getAttributeCount and getAttributeInfo describe the attributes. The received object is kept for
 * getOriginalXmlSource.
 */
package com.valvidex.fcc.service;

public class CashType extends org.ksoap2.serialization.AttributeContainer implements org.ksoap2.serialization.KvmSerializable
{

    /**
     * Starts as an empty list, not null, because getProperty, getPropertyCount and getPropertyInfo
     * call size() on it without a null check.
     */
    private java.util.ArrayList<DenominationType> Denomination;
    private java.math.BigInteger type;
    private String note_destination;
    private String coin_destination;
    private transient java.lang.Object __source;

    //Constructor
    public CashType() {
        super();
        Denomination = new java.util.ArrayList<DenominationType>();
        // type starts at zero, so getAttributeInfo has a value for it even if nothing was loaded.
        // The two destination strings start null and carry no value until they are set.
        type = java.math.BigInteger.ZERO;
    }

    // Getter and Setters
    public java.util.ArrayList<DenominationType> getDenomination() {
        return Denomination;
    }
    public void setDenomination(java.util.ArrayList<DenominationType> value) {
        Denomination = value;
    }

    public java.math.BigInteger getType() {
        return type;
    }
    public void setType(java.math.BigInteger value) {
        type = value;
    }
    public String getNote_destination() {
        return note_destination;
    }
    public void setNote_destination(String value) {
        note_destination = value;
    }
    public String getCoin_destination() {
        return coin_destination;
    }
    public void setCoin_destination(String value) {
        coin_destination = value;
    }

    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope context) {

        if(source==null)
            return;

        // Any source that is not an AttributeContainer fails here with ClassCastException. The
        // SoapObject check below decides whether there are child elements to read at all.
        org.ksoap2.serialization.AttributeContainer inObj=(org.ksoap2.serialization.AttributeContainer)source;

        __source = inObj;

        if(inObj instanceof org.ksoap2.serialization.SoapObject)
        {
            org.ksoap2.serialization.SoapObject soapObject=(org.ksoap2.serialization.SoapObject)inObj;
            int size = soapObject.getPropertyCount();

            // Children are visited in message order, so the Denomination entries keep the order
            // they had in the message.
            for (int i=0;i<size;i++)
            {
                org.ksoap2.serialization.PropertyInfo info = soapObject.getPropertyInfo(i);
                loadProperty(info, soapObject, context);
            }
        }

        // load attributes if any...
        if (inObj.hasAttribute("type"))
        {
            java.lang.Object obj = inObj.getAttribute("type");
            if ( obj != null) {
                // The attribute text must be a decimal integer; for example "2" becomes 2. Any
                // other text throws NumberFormatException, and the attributes after it are not
                // read.
                this.type = new java.math.BigInteger(obj.toString());
            }
        }
        
        if (inObj.hasAttribute("note_destination"))
        {
            java.lang.Object obj = inObj.getAttribute("note_destination");
            if ( obj != null) {
                this.note_destination = obj.toString();
            }
        }

        if (inObj.hasAttribute("coin_destination"))
        {
            java.lang.Object obj = inObj.getAttribute("coin_destination");
            if ( obj != null) {
                this.coin_destination = obj.toString();
            }
        }
    }

    /**
     * Returns true for a Denomination element even when its value is null, and false for any other
     * name. loadFromSoap ignores the result. The list is not cleared first, so loading the same
     * instance twice appends the entries again.
     */
    protected boolean loadProperty(org.ksoap2.serialization.PropertyInfo info, org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope context) {
        java.lang.Object obj = info.getValue();
        boolean found = false;

        if (info.name.equals("Denomination")) {
            found = true;
            if (obj != null ) {
                // Re-creates the list if setDenomination(null) left it null.
                if (this.Denomination == null) {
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
    	// Indexes map straight onto the list. With three entries, indexes 0 to 2 return entries,
    	// and 3 or a negative index returns null.
    	if(propertyIndex >= 0 && propertyIndex < Denomination.size())
        {
            java.lang.Object obj= Denomination.get(propertyIndex);
            // A null entry becomes a nil element instead of being dropped, so the later entries
            // keep their positions.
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
        // All valid indexes describe the same element name and type. An out-of-range index leaves
        // info unchanged.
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
        return 3;
    }

    /**
     * Order is fixed: 0 is type, 1 is note_destination, 2 is coin_destination. Any other index
     * leaves info unchanged.
     */
    public void getAttributeInfo(int index, org.ksoap2.serialization.AttributeInfo info){
        if (index == 0) {
            info.name = "type";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.type != null) {
                info.setValue(this.type);
            }
        }

        if (index == 1) {
            info.name = "note_destination";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.note_destination != null) {
                info.setValue(this.note_destination);
            }
        }

        if (index == 2) {
            info.name = "coin_destination";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.coin_destination != null) {
                info.setValue(this.coin_destination);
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
