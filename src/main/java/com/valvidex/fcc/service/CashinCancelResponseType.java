/*
 * Holds the reply to a cash-in cancel request. It has four string fields, three complex parts, a
 * repeated Cash list and a result attribute, and maps all of them to and from ksoap2 objects.
 * loadFromSoap passes each child element to loadProperty, which picks the target field by element
 * name, and then reads result. When the object is sent, getProperty, getPropertyCount and
 * getPropertyInfo share one index layout. The six fixed fields come first, then one index per Cash
 * entry, then CashInAmountDetails, so the three methods must change together.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.PropertyInfo;

public class CashinCancelResponseType extends org.ksoap2.serialization.AttributeContainer implements org.ksoap2.serialization.KvmSerializable
{

    private String Id;
    private String SeqNo;
    private String User;
    private String ManualDeposit;
    private DepositDetailsType ManualDepositDetails;
    private DepositCurrencyType DepositCurrency;
    /**
     * The only repeated element. Its size shifts the index of CashInAmountDetails, so the property
     * methods expect it to be non-null.
     */
    private java.util.ArrayList<CashType> Cash;
    private DepositDetailsType CashInAmountDetails;
    private java.math.BigInteger result;
    private transient java.lang.Object __source;

    //Constructor
    public CashinCancelResponseType() {
        super();
        Cash = new java.util.ArrayList<CashType>();
        // result starts at zero, so the attribute carries a value even if the reply had none.
        result = java.math.BigInteger.ZERO;
    }

    // Getter and Setters
    public String getId() {
        return Id;
    }
    public void setId(String value) {
        Id = value;
    }
    public String getSeqNo() {
        return SeqNo;
    }
    public void setSeqNo(String value) {
        SeqNo = value;
    }
    public String getUser() {
        return User;
    }
    public void setUser(String value) {
        User = value;
    }
    public String getManualDeposit() {
        return ManualDeposit;
    }
    public void setManualDeposit(String value) {
        ManualDeposit = value;
    }
    public DepositDetailsType getManualDepositDetails() {
        return ManualDepositDetails;
    }
    public void setManualDepositDetails(DepositDetailsType value) {
        ManualDepositDetails = value;
    }
    public DepositCurrencyType getDepositCurrency() {
        return DepositCurrency;
    }
    public void setDepositCurrency(DepositCurrencyType value) {
        DepositCurrency = value;
    }
    public java.util.ArrayList<CashType> getCash() {
        return Cash;
    }
    public void setCash(java.util.ArrayList<CashType> value) {
        Cash = value;
    }
    public DepositDetailsType getCashInAmountDetails() {
        return CashInAmountDetails;
    }
    public void setCashInAmountDetails(DepositDetailsType value) {
        CashInAmountDetails = value;
    }
    public java.math.BigInteger getResult() {
        return result;
    }
    public void setResult(java.math.BigInteger value) {
        result = value;
    }

    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope context) {

        if(source==null)
            return;

        org.ksoap2.serialization.AttributeContainer inObj=(org.ksoap2.serialization.AttributeContainer)source;

        // Kept for getOriginalXmlSource and excluded from Java serialization by the transient
        // field.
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
        if (inObj.hasAttribute("result"))
        {
            java.lang.Object obj = inObj.getAttribute("result");
            if ( obj != null) {
                // The result text must be a decimal integer; for example "0" becomes 0. Other text
                // throws NumberFormatException.
                this.result = new java.math.BigInteger(obj.toString());
            }
        }
        

    }

    /**
     * Each name test is a separate if, but because the names differ, at most one branch runs for
     * an element. The method returns true for any of the eight known names, even when the value is
     * null, and a null value leaves the field as it was. Unknown names return false and are
     * ignored by loadFromSoap.
     */
    protected boolean loadProperty(org.ksoap2.serialization.PropertyInfo info, org.ksoap2.serialization.SoapObject soapObject, ExtendedSoapSerializationEnvelope context) {
        java.lang.Object obj = info.getValue();
        boolean found = false;

        if (info.name.equals("Id")) {
            found = true;
            if (obj != null ) {
                // A SoapPrimitive gives its text through toString, and a String is used directly.
                // Any other non-null value, such as a nested SoapObject, sets the field to the
                // empty string.
                if(obj instanceof org.ksoap2.serialization.SoapPrimitive){
                    org.ksoap2.serialization.SoapPrimitive j =(org.ksoap2.serialization.SoapPrimitive) obj;
                    if(j.toString()!=null)
                    this.Id = j.toString();
                }
                else if(obj instanceof String){
                    this.Id = (String)obj;
                }
                else {
                    this.Id = "";
                }
            }
        }

        if (info.name.equals("SeqNo")) {
            found = true;
            if (obj != null ) {
                if(obj instanceof org.ksoap2.serialization.SoapPrimitive){
                    org.ksoap2.serialization.SoapPrimitive j =(org.ksoap2.serialization.SoapPrimitive) obj;
                    if(j.toString()!=null)
                    this.SeqNo = j.toString();
                }
                else if(obj instanceof String){
                    this.SeqNo = (String)obj;
                }
                else {
                    this.SeqNo = "";
                }
            }
        }

        if (info.name.equals("User")) {
            found = true;
            if (obj != null ) {
                if(obj instanceof org.ksoap2.serialization.SoapPrimitive){
                    org.ksoap2.serialization.SoapPrimitive j =(org.ksoap2.serialization.SoapPrimitive) obj;
                    if(j.toString()!=null)
                    this.User = j.toString();
                }
                else if(obj instanceof String){
                    this.User = (String)obj;
                }
                else {
                    this.User = "";
                }
            }
        }

        if (info.name.equals("ManualDeposit")) {
            found = true;
            if (obj != null ) {
                if(obj instanceof org.ksoap2.serialization.SoapPrimitive){
                    org.ksoap2.serialization.SoapPrimitive j =(org.ksoap2.serialization.SoapPrimitive) obj;
                    if(j.toString()!=null)
                    this.ManualDeposit = j.toString();
                }
                else if(obj instanceof String){
                    this.ManualDeposit = (String)obj;
                }
                else {
                    this.ManualDeposit = "";
                }
            }
        }

        if (info.name.equals("ManualDepositDetails")) {
            found = true;
            if (obj != null ) {
                // Complex children are converted through the envelope into the named type and
                // replace any earlier value. Only Cash accumulates.
                this.ManualDepositDetails = (DepositDetailsType) context.get(obj, DepositDetailsType.class, false);
            }
        }

        if (info.name.equals("DepositCurrency")) {
            found = true;
            if (obj != null ) {
                this.DepositCurrency = (DepositCurrencyType) context.get(obj, DepositCurrencyType.class, false);
            }
        }

        if (info.name.equals("Cash")) {
            found = true;
            if (obj != null ) {
                if (this.Cash == null) {
                    this.Cash = new java.util.ArrayList<CashType>();
                }
                // Every Cash element adds one entry to the list, so five Cash elements give five
                // entries in message order.
                CashType item = (CashType) context.get(obj, CashType.class, false);
                this.Cash.add(item);
            }
        }

        if (info.name.equals("CashInAmountDetails")) {
            found = true;
            if (obj != null ) {
                this.CashInAmountDetails = (DepositDetailsType) context.get(obj, DepositDetailsType.class, false);
            }
        }
        return found;
    }

    public Object getOriginalXmlSource(){
        return __source;
    }

    public java.lang.Object getProperty(int propertyIndex) 
    {
        // With two Cash entries, index 0 is Id, 1 SeqNo, 2 User, 3 ManualDeposit, 4
        // ManualDepositDetails and 5 DepositCurrency. Indexes 6 and 7 are the Cash entries and 8
        // is CashInAmountDetails. Any index from 9 up returns null.
        if(propertyIndex==0)
        {
            java.lang.Object obj= Id;
            // A null Id, ManualDepositDetails, DepositCurrency or CashInAmountDetails is returned
            // as NullSkip. SeqNo, User and ManualDeposit are returned as they are, even when null.
            return obj != null ? obj : org.ksoap2.serialization.SoapPrimitive.NullSkip;
        }
        else if(propertyIndex==1)
        {
            return SeqNo;
        }
        else if(propertyIndex==2)
        {
            return User;
        }
        else if(propertyIndex==3)
        {
            return ManualDeposit;
        }
        else if(propertyIndex==4)
        {
            java.lang.Object obj= ManualDepositDetails;
            return obj != null ? obj : org.ksoap2.serialization.SoapPrimitive.NullSkip;
        }
        else if(propertyIndex==5)
        {
            java.lang.Object obj= DepositCurrency;
            return obj != null ? obj : org.ksoap2.serialization.SoapPrimitive.NullSkip;
        }
        else if(propertyIndex >= 6 && propertyIndex < Cash.size() + 6)
        {
            // Subtracting 6 turns the property index into a list index; for example, property 7
            // reads Cash.get(1).
            java.lang.Object obj= Cash.get(propertyIndex - 6);
            return obj != null ? obj : org.ksoap2.serialization.SoapPrimitive.NullNilElement;
        }
        else if(propertyIndex == (6 + Cash.size()))
        {
            java.lang.Object obj= CashInAmountDetails;
            return obj != null ? obj : org.ksoap2.serialization.SoapPrimitive.NullSkip;
        }
        return null;
    }

    public int getPropertyCount() 
    {
        int count = 0;
        // Seven fixed slots plus one per Cash entry. For example, with three Cash entries the
        // count is 10, and indexes 0 to 9 are valid.
        count += (7);
        count += Cash.size();
        return count;
    }

    public void getPropertyInfo(int propertyIndex, @java.lang.SuppressWarnings("rawtypes") java.util.Hashtable properties, org.ksoap2.serialization.PropertyInfo info) 
    {
        // The four strings are described with the schema namespace, while the complex and repeated
        // elements use an empty namespace. Indexes past 6 plus the Cash count leave info
        // unchanged.
        if(propertyIndex==0 )
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if(propertyIndex==1 )
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if(propertyIndex==2 )
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if(propertyIndex==3 )
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ManualDeposit";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if(propertyIndex==4 )
        {
            info.type = DepositDetailsType.class;
            info.name = "ManualDepositDetails";
            info.namespace = "";
        }
        else if(propertyIndex==5 )
        {
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "DepositCurrency";
            info.namespace = "";
        }
        else if(propertyIndex >= 6 && propertyIndex < (6 + Cash.size()))
        {
            info.type = CashType.class;
            info.name = "Cash";
            info.namespace = "";
        }
        else if(propertyIndex == (6 + Cash.size()))
        {
            info.type = DepositDetailsType.class;
            info.name = "CashInAmountDetails";
            info.namespace = "";
        }
    }

    /**
     * Incoming values are not written back through this path; fields change only through the
     * setters or loadFromSoap.
     */
    public void setProperty(int index, java.lang.Object value) 
    {
        // no output properties.
    }

    public int getAttributeCount() {
        return 1;
    }

    public void getAttributeInfo(int index, org.ksoap2.serialization.AttributeInfo info){
        if (index == 0) {
            info.name = "result";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            // set default value if not null...
            if (this.result != null) {
                info.setValue(this.result);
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
