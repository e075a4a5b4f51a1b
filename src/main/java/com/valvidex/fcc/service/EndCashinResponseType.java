/*
 * Holds a SOAP reply with four string elements (Id, SeqNo, User, ManualDeposit), four nested
 * objects (ManualDepositDetails, DepositCurrency, Cash, CashInAmountDetails) and an integer result
 * attribute, mapped both ways with ksoap2. loadFromSoap saves the source container, sends each
 * child element through loadProperty, and then parses result. loadProperty copies string elements
 * as text and hands each nested element to the envelope's get with its target class. For writing,
 * indexes 0 to 7 must agree across getPropertyCount, getPropertyInfo and getProperty, and result
 * is attribute index 0.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class EndCashinResponseType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable {
  private String Id;
  private String SeqNo;
  private String User;
  private String ManualDeposit;
  private DepositDetailsType ManualDepositDetails;
  private DepositCurrencyType DepositCurrency;
  private CashType Cash;
  private DepositDetailsType CashInAmountDetails;
  /**
   * Zero until a non-null result attribute is read, so a reply without one reports 0.
   */
  private BigInteger result = BigInteger.ZERO;

  /**
   * Transient copy of the container given to loadFromSoap, exposed by getOriginalXmlSource and
   * skipped by Java serialization.
   */
  private transient Object originalSource;

  /**
   * Obtiene el valor de la propiedad id.
   * {@link String }
   *     
   */
  public String getId() {
      return Id;
  }

  /**
   * Define el valor de la propiedad id.
   * {@link String }
   *     
   */
  public void setId(String value) {
      Id = value;
  }

  /**
   * Obtiene el valor de la propiedad seqNo.
   * {@link String }
   *     
   */
  public String getSeqNo() {
      return SeqNo;
  }

  /**
   * Define el valor de la propiedad seqNo.
   * {@link String }
   *     
   */
  public void setSeqNo(String value) {
      SeqNo = value;
  }

  /**
   * Obtiene el valor de la propiedad user.
   * {@link String }
   *     
   */
  public String getUser() {
      return User;
  }

  /**
   * Define el valor de la propiedad user.
   * {@link String }
   *     
   */
  public void setUser(String value) {
      User = value;
  }

  public String getManualDeposit() {
    return ManualDeposit;
  }

  public void setManualDeposit(String ManualDeposit) {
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

  public CashType getCash() {
    return Cash;
  }

  public void setCash(CashType Cash) {
    this.Cash = Cash;
  }

  public DepositDetailsType getCashInAmountDetails() {
    return CashInAmountDetails;
  }

  public void setCashInAmountDetails(DepositDetailsType CashInAmountDetails) {
    this.CashInAmountDetails = CashInAmountDetails;
  }

  /**
   * Obtiene el valor de la propiedad result.
   * {@link BigInteger }
   *     
   */
  public BigInteger getResult() {
      return result;
  }

  /**
   * Define el valor de la propiedad result.
   * {@link BigInteger }
   *     
   */
  public void setResult(BigInteger value) {
      result = value;
  }

  

  /**
   * Returns at once on null input and otherwise needs an AttributeContainer, or the cast throws
   * ClassCastException. Child elements are read only when the input is a SoapObject. Nothing is
   * reset first, so a second load into the same object keeps any field the new input leaves out.
   */
  public void loadFromSoap(
    Object inObj,
    com.valvidex.fcc.service.ExtendedSoapSerializationEnvelope envelope) {

    if (inObj == null)
      return;

    org.ksoap2.serialization.AttributeContainer soapObject = (org.ksoap2.serialization.AttributeContainer) inObj;
    this.originalSource = soapObject;

    if (soapObject instanceof org.ksoap2.serialization.SoapObject) {
      org.ksoap2.serialization.SoapObject inner =
        (org.ksoap2.serialization.SoapObject) soapObject;

      int propIndex;
      int propCount;
      propCount = inner.getPropertyCount();
      for (propIndex = 0; propIndex < propCount; propIndex++) {
        // Unknown element names make loadProperty return false, which is ignored, so extra
        // elements in the reply do not fail the load.
        loadProperty(inner.getPropertyInfo(propIndex), inner, envelope);
      }

    }

    // Parsed with the BigInteger string constructor, so "3" gives 3 and text like "abc" throws
    // NumberFormatException after the elements have been loaded.
    if (soapObject.hasAttribute("result")) {
        Object attribute = soapObject.getAttribute("result");
        if (attribute != null) {
            this.result = new BigInteger(attribute.toString());
        }
    }

  }

  /**
   * Selects a branch by exact element name and returns true whenever the name is known, whether or
   * not a value was stored. soapObject is not read.
   */
  protected boolean loadProperty(
    org.ksoap2.serialization.PropertyInfo info,
    org.ksoap2.serialization.SoapObject soapObject,
    com.valvidex.fcc.service.ExtendedSoapSerializationEnvelope envelope) {

    Object propertyObj = info.getValue();

    if (info.name.equals("Id")) {
      // Null keeps the old value; a SoapPrimitive or String gives its text, and any other type is
      // stored as "".
      if (propertyObj != null) {
        if (propertyObj instanceof org.ksoap2.serialization.SoapPrimitive) {
          org.ksoap2.serialization.SoapPrimitive primitive =
            (org.ksoap2.serialization.SoapPrimitive) propertyObj;
          if (primitive.toString() != null) {
            this.Id = primitive.toString();
          }
        } else if (propertyObj instanceof String) {
          this.Id = (String) propertyObj;
        } else {
          this.Id = "";
        }
      }
      return true;
    } else if (info.name.equals("SeqNo")) {
      if (propertyObj != null) {
        if (propertyObj instanceof org.ksoap2.serialization.SoapPrimitive) {
          org.ksoap2.serialization.SoapPrimitive primitive =
            (org.ksoap2.serialization.SoapPrimitive) propertyObj;
          if (primitive.toString() != null) {
            this.SeqNo = primitive.toString();
          }
        } else if (propertyObj instanceof String) {
          this.SeqNo = (String) propertyObj;
        } else {
          this.SeqNo = "";
        }
      }
      return true;
    } else if (info.name.equals("User")) {
      if (propertyObj != null) {
        if (propertyObj instanceof org.ksoap2.serialization.SoapPrimitive) {
          org.ksoap2.serialization.SoapPrimitive primitive =
            (org.ksoap2.serialization.SoapPrimitive) propertyObj;
          if (primitive.toString() != null) {
            this.User = primitive.toString();
          }
        } else if (propertyObj instanceof String) {
          this.User = (String) propertyObj;
        } else {
          this.User = "";
        }
      }
      return true;
    } else if (info.name.equals("ManualDeposit")) {
      if (propertyObj != null) {
        if (propertyObj instanceof org.ksoap2.serialization.SoapPrimitive) {
          org.ksoap2.serialization.SoapPrimitive primitive =
            (org.ksoap2.serialization.SoapPrimitive) propertyObj;
          if (primitive.toString() != null) {
            this.ManualDeposit = primitive.toString();
          }
        } else if (propertyObj instanceof String) {
          this.ManualDeposit = (String) propertyObj;
        } else {
          this.ManualDeposit = "";
        }
      }
      return true;
    } else if (info.name.equals("ManualDepositDetails")) {
      // The envelope's result is cast to DepositDetailsType, so a result of any other class throws
      // ClassCastException; a null element value keeps the previous field.
      if (propertyObj != null) {
        this.ManualDepositDetails =
            (DepositDetailsType) envelope.get(propertyObj, DepositDetailsType.class, false);
      }
      return true;
    } else if (info.name.equals("DepositCurrency")) {
      if (propertyObj != null) {
        // Same pattern as ManualDepositDetails, with the result cast to DepositCurrencyType.
        this.DepositCurrency = (DepositCurrencyType) envelope.get(propertyObj, DepositCurrencyType.class, false);
      }
      return true;
    } else if (info.name.equals("Cash")) {
      if (propertyObj != null) {
        // The envelope's result is cast to CashType; null input skips the call.
        this.Cash = (CashType) envelope.get(propertyObj, CashType.class, false);
      }
      return true;
    } else if (info.name.equals("CashInAmountDetails")) {
      if (propertyObj != null) {
        // Uses the same class as ManualDepositDetails, so both elements go through identical
        // conversion.
        this.CashInAmountDetails =
            (DepositDetailsType) envelope.get(propertyObj, DepositDetailsType.class, false);
      }
      return true;
    }

    return false;
  }
  /**
   * Null until loadFromSoap has stored a non-null input.
   */
  public Object getOriginalXmlSource() {
  return this.originalSource;
  }

  /**
   * A null Id or nested object (indexes 0 and 4 to 7) is replaced by NullSkip. SeqNo, User and
   * ManualDeposit are returned as stored, null included, and any index above 7 gives null.
   */
  @Override
  public Object getProperty(int index) {
    if (index == 0) {
      Object returnValue = this.Id;
      if (returnValue == null) {
        returnValue = org.ksoap2.serialization.SoapPrimitive.NullSkip;
      }
      return returnValue;
    } else if (index == 1) {
      return this.SeqNo;
    } else if (index == 2) {
      return this.User;
    } else if (index == 3) {
      return this.ManualDeposit;
    } else if (index == 4) {
      Object returnValue = this.ManualDepositDetails;
      if (returnValue == null) {
        returnValue = org.ksoap2.serialization.SoapPrimitive.NullSkip;
      }
      return returnValue;
    } else if (index == 5) {
      Object returnValue = this.DepositCurrency;
      if (returnValue == null) {
        returnValue = org.ksoap2.serialization.SoapPrimitive.NullSkip;
      }
      return returnValue;
    } else if (index == 6) {
      Object returnValue = this.Cash;
      if (returnValue == null) {
        returnValue = org.ksoap2.serialization.SoapPrimitive.NullSkip;
      }
      return returnValue;
    } else if (index == 7) {
      Object returnValue = this.CashInAmountDetails;
      if (returnValue == null) {
        returnValue = org.ksoap2.serialization.SoapPrimitive.NullSkip;
      }
      return returnValue;
    }
    return null;
  }

  @Override
  public void setProperty(int index, Object obj) {

  }
  
  @Override
  public void setAttribute(org.ksoap2.serialization.AttributeInfo attribute) {

  }

  /**
   * Must match the eight indexes 0 to 7 handled by getProperty and getPropertyInfo; adding an
   * element means updating those, loadProperty and this count together.
   */
  @Override
  public int getPropertyCount() {
    return 8;
  }

  @Override
  public void getPropertyInfo(
    int index,
    Hashtable ns,
    org.ksoap2.serialization.PropertyInfo info) {

    // The four string elements use the schema namespace, while indexes 4 to 7 set an empty
    // namespace. DepositCurrency is typed as VECTOR_CLASS here and not as its field class. An
    // unknown index leaves info unchanged.
    if (index == 0) {
      info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
      info.name = "Id";
      info.namespace = "http://www.glory.co.jp/bruebox.xsd";
    } else if (index == 1) {
      info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
      info.name = "SeqNo";
      info.namespace = "http://www.glory.co.jp/bruebox.xsd";
    } else if (index == 2) {
      info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
      info.name = "User";
      info.namespace = "http://www.glory.co.jp/bruebox.xsd";
    } else if (index == 3) {
      info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
      info.name = "ManualDeposit";
      info.namespace = "http://www.glory.co.jp/bruebox.xsd";          
    } else if (index == 4) {
      info.type = DepositDetailsType.class;
      info.name = "ManualDepositDetails";
      info.namespace = "";
    } else if (index == 5) {
      info.type = PropertyInfo.VECTOR_CLASS;
      info.name = "DepositCurrency";
      info.namespace = "";
    } else if (index == 6) {
      info.type = CashType.class;
      info.name = "Cash";
      info.namespace = "";
    } else if (index == 7) {
      info.type = DepositDetailsType.class;
      info.name = "CashInAmountDetails";
      info.namespace = "";
    }
  }

  @Override
  public void getAttribute(
    int index,
    org.ksoap2.serialization.AttributeInfo info) {
  }

  @Override
  public void getAttributeInfo(
    int index,
    org.ksoap2.serialization.AttributeInfo attributeInfo) {
    // Only index 0 is described, naming result in the elements' schema namespace; a null result
    // leaves the value unset.
    if (index == 0) {
      attributeInfo.name = "result";
      attributeInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
      if (this.result != null) {
        attributeInfo.setValue(this.result);
      }
    }
  }

  @Override
  public int getAttributeCount() {
    return 1;
  }
}
