/*
 * Holds a SOAP reply with string elements Id, SeqNo and User plus an integer result attribute, and
 * converts it both ways with ksoap2. loadFromSoap is the entry point for reading: it stores the
 * source container, passes each child element to loadProperty, and then reads result. For writing,
 * getPropertyCount, getPropertyInfo and getProperty share element indexes 0 to 2, and
 * getAttributeInfo describes result at attribute index 0.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;

public class EnableDenomResponseType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable {
  private String Id;
  private String SeqNo;
  private String User;
  /**
   * Defaults to zero, so a reply without a result attribute reads back as 0, not null.
   */
  private BigInteger result = BigInteger.ZERO;

  /**
   * Only loadFromSoap writes this, and getOriginalXmlSource reads it; transient keeps it out of
   * Java serialization.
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
   * Does nothing for null input. Non-null input that is not an AttributeContainer throws
   * ClassCastException at the cast. A plain container sets result only, and since no field is
   * reset first, a reused instance keeps values that the new input does not supply.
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
        // Any name loadProperty does not know makes it return false, and that result is ignored
        // here.
        loadProperty(inner.getPropertyInfo(propIndex), inner, envelope);
      }

    }

    // For example, an attribute "7" sets result to 7; non-integer text throws
    // NumberFormatException and stops the load after the elements are already read.
    if (soapObject.hasAttribute("result")) {
        Object attribute = soapObject.getAttribute("result");
        if (attribute != null) {
            this.result = new BigInteger(attribute.toString());
        }
    }

  }

  /**
   * Names are compared with equals, so "id" would not match "Id". Returns true when a known
   * element was handled, even if its value was null.
   */
  protected boolean loadProperty(
    org.ksoap2.serialization.PropertyInfo info,
    org.ksoap2.serialization.SoapObject soapObject,
    com.valvidex.fcc.service.ExtendedSoapSerializationEnvelope envelope) {

    Object propertyObj = info.getValue();

    if (info.name.equals("Id")) {
      // Null keeps the current field. SoapPrimitive and String values give their text, and any
      // other object gives "".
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
    }

    return false;
  }
  /**
   * Returns null until loadFromSoap has run with non-null input.
   */
  public Object getOriginalXmlSource() {
  return this.originalSource;
  }

  /**
   * Id at index 0 becomes NullSkip when null; SeqNo and User are returned unchanged, and any other
   * index gives null.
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
   * Stays at 3 to match the three indexes in getProperty and getPropertyInfo.
   */
  @Override
  public int getPropertyCount() {
    return 3;
  }

  @Override
  public void getPropertyInfo(
    int index,
    Hashtable ns,
    org.ksoap2.serialization.PropertyInfo info) {

    // Writes into the PropertyInfo the caller passes; an index outside 0 to 2 leaves it untouched.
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
    // Any index other than 0 leaves attributeInfo unchanged, matching the count of 1 below.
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
