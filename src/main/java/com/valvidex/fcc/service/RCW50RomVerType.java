/*
 * Holds seven version and identification strings that move between this object and a SOAP element
 * through the ksoap2 serialization interfaces. loadFromSoap feeds each child of the incoming
 * element to loadProperty, which picks the field by the child's name. For output, getPropertyCount
 * gives 7, and getPropertyInfo and getProperty describe and return each field by index. The output
 * order is fixed by those indexes, not by the order in which the fields are declared. The element
 * that was read last is kept in originalXmlSource.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RCW50RomVerType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable {

  /**
   * Declared in alphabetical order, but the index order used for output starts with
   * MAIN_TOTAL_VERSION and ends with this field at index 6.
   */
  private String DEVICE_SERIAL_NUMBER;

  private String MAIN_FPGA_VERSION;

  private String MAIN_FW_VERSION;

  private String MAIN_TOTAL_VERSION;

  private String RECOGNITION_UNIT_TEMPLATE_NATION_CODE;

  private String RECOGNITION_UNIT_TEMPLATE_VERSION;

  private String RECOGNITION_UNIT_VERSION;

  public String getMAIN_TOTAL_VERSION() {
    return this.MAIN_TOTAL_VERSION;
  }

  public void setMAIN_TOTAL_VERSION(String MAIN_TOTAL_VERSION) {
    this.MAIN_TOTAL_VERSION = MAIN_TOTAL_VERSION;
  }

  public String getMAIN_FW_VERSION() {
    return this.MAIN_FW_VERSION;
  }

  public void setMAIN_FW_VERSION(String MAIN_FW_VERSION) {
    this.MAIN_FW_VERSION = MAIN_FW_VERSION;
  }

  public String getMAIN_FPGA_VERSION() {
    return this.MAIN_FPGA_VERSION;
  }

  public void setMAIN_FPGA_VERSION(String MAIN_FPGA_VERSION) {
    this.MAIN_FPGA_VERSION = MAIN_FPGA_VERSION;
  }

  public String getRECOGNITION_UNIT_VERSION() {
    return this.RECOGNITION_UNIT_VERSION;
  }

  public void setRECOGNITION_UNIT_VERSION(String RECOGNITION_UNIT_VERSION) {
    this.RECOGNITION_UNIT_VERSION = RECOGNITION_UNIT_VERSION;
  }

  public String getRECOGNITION_UNIT_TEMPLATE_NATION_CODE() {
    return this.RECOGNITION_UNIT_TEMPLATE_NATION_CODE;
  }

  public void setRECOGNITION_UNIT_TEMPLATE_NATION_CODE(String RECOGNITION_UNIT_TEMPLATE_NATION_CODE) {
    this.RECOGNITION_UNIT_TEMPLATE_NATION_CODE = RECOGNITION_UNIT_TEMPLATE_NATION_CODE;
  }

  public String getRECOGNITION_UNIT_TEMPLATE_VERSION() {
    return this.RECOGNITION_UNIT_TEMPLATE_VERSION;
  }

  public void setRECOGNITION_UNIT_TEMPLATE_VERSION(String RECOGNITION_UNIT_TEMPLATE_VERSION) {
    this.RECOGNITION_UNIT_TEMPLATE_VERSION = RECOGNITION_UNIT_TEMPLATE_VERSION;
  }

  public String getDEVICE_SERIAL_NUMBER() {
    return this.DEVICE_SERIAL_NUMBER;
  }

  public void setDEVICE_SERIAL_NUMBER(String DEVICE_SERIAL_NUMBER) {
    this.DEVICE_SERIAL_NUMBER = DEVICE_SERIAL_NUMBER;
  }

  /**
   * A null source returns with no state changed. A non-null source that is not an
   * AttributeContainer makes the cast throw ClassCastException. A container that is not a
   * SoapObject is still kept as originalXmlSource, but no field is read from it.
   */
  public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope) {
    if(source == null)
      return;
    AttributeContainer inObj=(AttributeContainer)source;
    this.originalXmlSource=inObj;
    if (inObj instanceof SoapObject)
    {
      SoapObject soapObject=(SoapObject)inObj;
      int size = soapObject.getPropertyCount();
      // Fields not named by any child keep the values they had before the call, so loading into a
      // used object can mix old and new values.
      for (int i=0; i< size; i++)
      {
        PropertyInfo propertyInfo=soapObject.getPropertyInfo(i);
        // The boolean result is ignored, so an unknown child name is skipped silently. Duplicate
        // names mean the last occurrence wins.
        this.loadProperty(propertyInfo,soapObject,envelope);
      }
    }
  }

  /**
   * Each of the seven branches uses the same rules, and the name test is exact and case-sensitive,
   * so main_fw_version would fall through to false. A matched name returns true whether or not a
   * value was stored. soapObject and envelope are passed in but not read.
   */
  protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
    java.lang.Object propertyInfoValue = pi.getValue();
    if(pi.name.equals("MAIN_TOTAL_VERSION"))
    {
      // A null value, as for an element ksoap2 reads as nil, leaves the field unchanged rather
      // than clearing it.
      if (propertyInfoValue!=null) {
      if (propertyInfoValue instanceof SoapPrimitive)
      {
        SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
        // The field takes the primitive's text. For example, an element whose text is 1.05 sets
        // MAIN_TOTAL_VERSION to "1.05".
        String value = j.toString();
        if (value != null) {
        this.MAIN_TOTAL_VERSION = value;
        }
      }
      else if (propertyInfoValue instanceof String)
      {
        this.MAIN_TOTAL_VERSION = (String)propertyInfoValue;
      }
      else
      {
        this.MAIN_TOTAL_VERSION = "";
      }
      }
      return true;
    }
    if(pi.name.equals("MAIN_FW_VERSION"))
    {
      if (propertyInfoValue!=null) {
      if (propertyInfoValue instanceof SoapPrimitive)
      {
        SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
        String value = j.toString();
        if (value != null) {
        this.MAIN_FW_VERSION = value;
        }
      }
      else if (propertyInfoValue instanceof String)
      {
        this.MAIN_FW_VERSION = (String)propertyInfoValue;
      }
      else
      {
        this.MAIN_FW_VERSION = "";
      }
      }
      return true;
    }
    if(pi.name.equals("MAIN_FPGA_VERSION"))
    {
      if (propertyInfoValue!=null) {
      if (propertyInfoValue instanceof SoapPrimitive)
      {
        SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
        String value = j.toString();
        if (value != null) {
        this.MAIN_FPGA_VERSION = value;
        }
      }
      else if (propertyInfoValue instanceof String)
      {
        this.MAIN_FPGA_VERSION = (String)propertyInfoValue;
      }
      else
      {
        this.MAIN_FPGA_VERSION = "";
      }
      }
      return true;
    }
    if(pi.name.equals("RECOGNITION_UNIT_VERSION"))
    {
      if (propertyInfoValue!=null) {
      if (propertyInfoValue instanceof SoapPrimitive)
      {
        SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
        String value = j.toString();
        if (value != null) {
        this.RECOGNITION_UNIT_VERSION = value;
        }
      }
      else if (propertyInfoValue instanceof String)
      {
        this.RECOGNITION_UNIT_VERSION = (String)propertyInfoValue;
      }
      else
      {
        this.RECOGNITION_UNIT_VERSION = "";
      }
      }
      return true;
    }
    // The long name has to match character for character. A shorter element name such as
    // TEMPLATE_NATION_CODE is not matched and returns false.
    if(pi.name.equals("RECOGNITION_UNIT_TEMPLATE_NATION_CODE"))
    {
      if (propertyInfoValue!=null) {
      if (propertyInfoValue instanceof SoapPrimitive)
      {
        SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
        String value = j.toString();
        if (value != null) {
        this.RECOGNITION_UNIT_TEMPLATE_NATION_CODE = value;
        }
      }
      else if (propertyInfoValue instanceof String)
      {
        this.RECOGNITION_UNIT_TEMPLATE_NATION_CODE = (String)propertyInfoValue;
      }
      else
      {
        this.RECOGNITION_UNIT_TEMPLATE_NATION_CODE = "";
      }
      }
      return true;
    }
    if(pi.name.equals("RECOGNITION_UNIT_TEMPLATE_VERSION"))
    {
      if (propertyInfoValue!=null) {
      if (propertyInfoValue instanceof SoapPrimitive)
      {
        SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
        String value = j.toString();
        if (value != null) {
        this.RECOGNITION_UNIT_TEMPLATE_VERSION = value;
        }
      }
      else if (propertyInfoValue instanceof String)
      {
        this.RECOGNITION_UNIT_TEMPLATE_VERSION = (String)propertyInfoValue;
      }
      else
      {
        this.RECOGNITION_UNIT_TEMPLATE_VERSION = "";
      }
      }
      return true;
    }
    if(pi.name.equals("DEVICE_SERIAL_NUMBER"))
    {
      if (propertyInfoValue!=null) {
      if (propertyInfoValue instanceof SoapPrimitive)
      {
        SoapPrimitive j = (SoapPrimitive) propertyInfoValue;
        String value = j.toString();
        if (value != null) {
        this.DEVICE_SERIAL_NUMBER = value;
        }
      }
      else if (propertyInfoValue instanceof String)
      {
        this.DEVICE_SERIAL_NUMBER = (String)propertyInfoValue;
      }
      else
      {
        this.DEVICE_SERIAL_NUMBER = "";
      }
      }
      return true;
    }
    // Reached only when the name matches none of the seven fields. The caller discards this
    // result.
    return false;
  }

  /**
   * Transient, so the source element is not kept through Java serialization. It is null until
   * loadFromSoap gets a non-null source.
   */
  private transient Object originalXmlSource = null;

  public Object getOriginalXmlSource(){
    return originalXmlSource;
  }

  public RCW50RomVerType() {
    super();
  }

  /**
   * The index mapping must match getPropertyInfo: 0 MAIN_TOTAL_VERSION, 1 MAIN_FW_VERSION, 2
   * MAIN_FPGA_VERSION, 3 RECOGNITION_UNIT_VERSION, 4 RECOGNITION_UNIT_TEMPLATE_NATION_CODE, 5
   * RECOGNITION_UNIT_TEMPLATE_VERSION, 6 DEVICE_SERIAL_NUMBER. A field that was never set comes
   * back as SoapPrimitive.NullSkip rather than null.
   */
  public Object getProperty(int index) {
    if(index==0){
      java.lang.Object propertyInfo = this.MAIN_TOTAL_VERSION;
      return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    }
    if(index==1){
      java.lang.Object propertyInfo = this.MAIN_FW_VERSION;
      return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    }
    if(index==2){
      java.lang.Object propertyInfo = this.MAIN_FPGA_VERSION;
      return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    }
    if(index==3){
      java.lang.Object propertyInfo = this.RECOGNITION_UNIT_VERSION;
      return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    }
    if(index==4){
      java.lang.Object propertyInfo = this.RECOGNITION_UNIT_TEMPLATE_NATION_CODE;
      return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    }
    if(index==5){
      java.lang.Object propertyInfo = this.RECOGNITION_UNIT_TEMPLATE_VERSION;
      return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    }
    if(index==6){
      java.lang.Object propertyInfo = this.DEVICE_SERIAL_NUMBER;
      return propertyInfo==null? SoapPrimitive.NullSkip:propertyInfo;
    }
    // An index outside 0 to 6 returns null, because getPropertyCount bounds the indexes a caller
    // is expected to use.
    return null;
  }

  /**
   * This count must equal the number of index branches in getProperty and getPropertyInfo. Adding
   * a field means changing all three methods together.
   */
  public int getPropertyCount() {
    return 7;
  }

  @SuppressWarnings("rawtypes")
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    if(index==0){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "MAIN_TOTAL_VERSION";
      info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    };
    if(index==1){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "MAIN_FW_VERSION";
      info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    };
    if(index==2){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "MAIN_FPGA_VERSION";
      info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    };
    if(index==3){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "RECOGNITION_UNIT_VERSION";
      info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    };
    if(index==4){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "RECOGNITION_UNIT_TEMPLATE_NATION_CODE";
      info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    };
    if(index==5){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "RECOGNITION_UNIT_TEMPLATE_VERSION";
      info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    };
    if(index==6){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "DEVICE_SERIAL_NUMBER";
      info.namespace= "http://www.glory.co.jp/bruebox.xsd";
    }
  }

  /**
   * The body is empty, so this interface cannot change any field. Only the setters and
   * loadFromSoap can.
   */
  public void setProperty(int index, java.lang.Object value) {
  }

}
