/*
 * Maps one SOAP response element to typed fields and back through the ksoap2 KvmSerializable and
 * AttributeContainer contracts. Reading runs through loadFromSoap, which keeps the raw source,
 * hands each child property to loadProperty to be matched by element name, then parses the result
 * attribute into a BigInteger. Writing runs through getPropertyCount, getPropertyInfo and
 * getProperty, which share one flat index layout: nine fixed slots, then one slot per Cash entry,
 * then CashInAmountDetails last. Those three methods must therefore change together. The result
 * attribute is exposed as attribute index 0.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ChangeResponseType extends AttributeContainer implements KvmSerializable {
    private java.lang.String Id;
    private java.lang.String SeqNo;
    private java.lang.String User;
    private java.lang.String Amount;
    private java.lang.String RoundedAmount;
    private java.lang.String ManualDeposit;
    private DepositDetailsType ManualDepositDetails;
    private DepositCurrencyType DepositCurrency;
    private StatusType Status;
    /**
     * Starts as an empty list and must stay non-null for writing, because getPropertyCount,
     * getProperty and getPropertyInfo all read its size; each Cash element read by loadProperty is
     * appended here.
     */
    private java.util.ArrayList<CashType> Cash = new java.util.ArrayList<CashType>();
    private DepositDetailsType CashInAmountDetails;

    /**
     * Holds the AttributeContainer last passed to loadFromSoap and is returned as is by
     * getOriginalXmlSource; being transient, Java serialization leaves it out.
     */
    private transient Object __source;
    /**
     * Stays zero when the response carries no result attribute or the attribute's value is null.
     */
    private java.math.BigInteger result = java.math.BigInteger.ZERO;

    public ChangeResponseType() {
        super();
    }

    // Property accessors
    public java.lang.String getId() {
        return Id;
    }

    public void setId(java.lang.String Id) {
        this.Id = Id;
    }

    public java.lang.String getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(java.lang.String SeqNo) {
        this.SeqNo = SeqNo;
    }

    public java.lang.String getUser() {
        return User;
    }

    public void setUser(java.lang.String User) {
        this.User = User;
    }

    public java.lang.String getAmount() {
        return Amount;
    }

    public void setAmount(java.lang.String Amount) {
        this.Amount = Amount;
    }

    public java.lang.String getRoundedAmount() {
        return RoundedAmount;
    }

    public void setRoundedAmount(java.lang.String RoundedAmount) {
        this.RoundedAmount = RoundedAmount;
    }

    public java.lang.String getManualDeposit() {
        return ManualDeposit;
    }

    public void setManualDeposit(java.lang.String ManualDeposit) {
        this.ManualDeposit = ManualDeposit;
    }

    public DepositDetailsType getManualDepositDetails() {
        return ManualDepositDetails;
    }

    public void setManualDepositDetails(DepositDetailsType ManualDepositDetails) {
        this.ManualDepositDetails = ManualDepositDetails;
    }

    public DepositCurrencyType getDepositCurrency() {
        return DepositCurrency;
    }

    public void setDepositCurrency(DepositCurrencyType DepositCurrency) {
        this.DepositCurrency = DepositCurrency;
    }

    public StatusType getStatus() {
        return Status;
    }

    public void setStatus(StatusType Status) {
        this.Status = Status;
    }

    /**
     * Returns the live list, not a copy, so adding to it shifts the property count and the index
     * of CashInAmountDetails seen when writing.
     */
    public java.util.ArrayList<CashType> getCash() {
        return Cash;
    }

    /**
     * Stores the given list by reference; with a null list, getPropertyCount and getProperty throw
     * NullPointerException until loadProperty re-creates it.
     */
    public void setCash(java.util.ArrayList<CashType> Cash) {
        this.Cash = Cash;
    }

    public DepositDetailsType getCashInAmountDetails() {
        return CashInAmountDetails;
    }

    public void setCashInAmountDetails(DepositDetailsType CashInAmountDetails) {
        this.CashInAmountDetails = CashInAmountDetails;
    }

    // AttributeAccessors
    public java.math.BigInteger getResult() {
        return result;
    }

    public void setResult(java.math.BigInteger result) {
        this.result = result;
    }

    /**
     * Does nothing for a null source; any other source must be an AttributeContainer or the cast
     * throws ClassCastException. Child properties are read only when the source is a SoapObject,
     * while the result attribute is checked in either case, after the properties.
     */
    public void loadFromSoap(Object source,
        ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }

        AttributeContainer inObj = (AttributeContainer) source;
        // Recorded before any parsing, so the source is kept even if a later step throws.
        __source = inObj;

        if (inObj instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) inObj;
            int size = soapObject.getPropertyCount();

            for (int i = 0; i < size; i++) {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                // The boolean from loadProperty is ignored, so elements with unknown names are
                // skipped without error.
                loadProperty(info, soapObject, envelope);
            }
        }

        if (inObj.hasAttribute("result")) {
            java.lang.Object obj = inObj.getAttribute("result");

            if (obj != null) {
                // Parses the attribute's text as a base-10 integer: text "3" sets result to 3,
                // while text that is not an integer throws NumberFormatException and leaves result
                // at its previous value.
                result = new java.math.BigInteger(obj.toString());
            }
        }
    }

    /**
     * Assigns one child property to the field whose element name matches exactly, returning true
     * for a known name even when the value is null and nothing is assigned, and false for any
     * other name. The six text fields take a SoapPrimitive's text or a String as is; the nested
     * fields are converted by envelope.get with their target class.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject,
        ExtendedSoapSerializationEnvelope envelope) {
        java.lang.Object obj = info.getValue();

        if (info.name.equals("Id")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        Id = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    Id = (java.lang.String) obj;
                } else {
                    // A non-null value that is neither a SoapPrimitive nor a String, such as a
                    // nested object, is stored as the empty string instead of leaving the old
                    // value.
                    Id = "";
                }
            }

            return true;
        }

        if (info.name.equals("SeqNo")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        SeqNo = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    SeqNo = (java.lang.String) obj;
                } else {
                    SeqNo = "";
                }
            }

            return true;
        }

        if (info.name.equals("User")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        User = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    User = (java.lang.String) obj;
                } else {
                    User = "";
                }
            }

            return true;
        }

        if (info.name.equals("Amount")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        Amount = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    Amount = (java.lang.String) obj;
                } else {
                    Amount = "";
                }
            }

            return true;
        }

        if (info.name.equals("RoundedAmount")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        RoundedAmount = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    RoundedAmount = (java.lang.String) obj;
                } else {
                    RoundedAmount = "";
                }
            }

            return true;
        }

        if (info.name.equals("ManualDeposit")) {
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;

                    if (primitive.toString() != null) {
                        ManualDeposit = primitive.toString();
                    }
                } else if (obj instanceof java.lang.String) {
                    ManualDeposit = (java.lang.String) obj;
                } else {
                    ManualDeposit = "";
                }
            }

            return true;
        }

        if (info.name.equals("ManualDepositDetails")) {
            if (obj != null) {
                // A null value leaves the field unchanged; otherwise the conversion to
                // DepositDetailsType is done by the envelope.
                ManualDepositDetails = (DepositDetailsType) envelope.get(obj,
                        DepositDetailsType.class, false);
            }

            return true;
        }

        if (info.name.equals("DepositCurrency")) {
            if (obj != null) {
                DepositCurrency = (DepositCurrencyType) envelope.get(obj,
                        DepositCurrencyType.class, false);
            }

            return true;
        }

        if (info.name.equals("Status")) {
            if (obj != null) {
                Status = (StatusType) envelope.get(obj, StatusType.class,
                        false);
            }

            return true;
        }

        // Cash is a repeated element: each occurrence appends one entry, so three Cash children
        // give three entries. Loading twice into the same object appends the second set after the
        // first.
        if (info.name.equals("Cash")) {
            if (obj != null) {
                // Re-creates the list when setCash stored null, so appending cannot fail.
                if (Cash == null) {
                    Cash = new java.util.ArrayList<CashType>();
                }

                CashType cash = (CashType) envelope.get(obj, CashType.class, false);
                Cash.add(cash);
            }

            return true;
        }

        if (info.name.equals("CashInAmountDetails")) {
            if (obj != null) {
                CashInAmountDetails = (DepositDetailsType) envelope.get(obj,
                        DepositDetailsType.class, false);
            }

            return true;
        }

        // Unknown element names fall through to false and no field changes.
        return false;
    }

    public Object getOriginalXmlSource() {
        return __source;
    }

    // methods for KvmSerializable
    public Object getProperty(int index) {
        if (index == 0) {
            return (Id == null) ? SoapPrimitive.NullSkip : Id;
        }

        if (index == 1) {
            return SeqNo;
        }

        if (index == 2) {
            return User;
        }

        if (index == 3) {
            return Amount;
        }

        if (index == 4) {
            return (RoundedAmount == null)
            ? SoapPrimitive.NullSkip : RoundedAmount;
        }

        if (index == 5) {
            return ManualDeposit;
        }

        if (index == 6) {
            return (ManualDepositDetails == null)
            ? SoapPrimitive.NullSkip : ManualDepositDetails;
        }

        if (index == 7) {
            return (DepositCurrency == null)
            ? SoapPrimitive.NullSkip : DepositCurrency;
        }

        if (index == 8) {
            return Status;
        }

        // With two Cash entries, indices 9 and 10 map to Cash.get(0) and Cash.get(1); a null entry
        // becomes SoapPrimitive.NullNilElement, so a nil element is written in its place.
        if ((index >= 9) && (index < (9 + Cash.size()))) {
            int i = index - 9;

            return (Cash.get(i) == null)
            ? SoapPrimitive.NullNilElement : (CashType) Cash.get(i);
        }

        // CashInAmountDetails always sits right after the last Cash entry: index 11 with two
        // entries, index 9 when Cash is empty.
        if (index == (9 + Cash.size())) {
            return (CashInAmountDetails == null)
            ? SoapPrimitive.NullSkip : CashInAmountDetails;
        }

        // Any index beyond the last slot yields null.
        return null;
    }

    /**
     * Nine fixed slots plus one per Cash entry plus CashInAmountDetails: 10 with no Cash entries,
     * 12 with two.
     */
    public int getPropertyCount() {
        return 9 + Cash.size() + 1;
    }

    /**
     * Describes each slot with the same index layout as getProperty, so reordering one without the
     * other pairs names with the wrong values. The six text slots carry the schema namespace, the
     * nested-type slots use an empty namespace, every Cash slot gets the same name Cash, and an
     * out-of-range index leaves info untouched.
     */
    public void getPropertyInfo(int index,
        Hashtable properties, PropertyInfo info) {
        if (index == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Amount";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RoundedAmount";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 5) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ManualDeposit";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";
        } else if (index == 6) {
            info.type = DepositDetailsType.class;
            info.name = "ManualDepositDetails";
            info.namespace = "";
        } else if (index == 7) {
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "DepositCurrency";
            info.namespace = "";
        } else if (index == 8) {
            info.type = StatusType.class;
            info.name = "Status";
            info.namespace = "";
        } else if ((index >= 9) && (index < (9 + Cash.size()))) {
            info.type = CashType.class;
            info.name = "Cash";
            info.namespace = "";
        } else if (index == (9 + Cash.size())) {
            info.type = DepositDetailsType.class;
            info.name = "CashInAmountDetails";
            info.namespace = "";
        }
    }

    public void setProperty(int index, Object value) {
    }

    // methods for AttributeContainer
    public int getAttributeCount() {
        // Result is the only attribute exposed, read at index 0 by getAttributeInfo.
        return 1;
    }

    public void getAttribute(int index, AttributeInfo info) {
    }

    /**
     * Fills name and namespace for index 0 and sets the value only when result is non-null; any
     * other index leaves info untouched.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "result";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";

            if (result != null) {
                info.setValue(result);
            }
        }
    }

    public void setAttribute(AttributeInfo info) {
    }
}
