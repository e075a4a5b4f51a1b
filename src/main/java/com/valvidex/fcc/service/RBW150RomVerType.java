/*
 * Maps a SOAP record of eighteen text fields onto a Java object for the ksoap2 serialization
 * library. Reading goes through loadFromSoap, which remembers the incoming container and hands
 * each child property to loadProperty. There, the element name picks the field and the value's
 * type decides what text is stored. Writing goes the other way: the serializer asks
 * getPropertyCount, then for each index from 0 to 17 asks getPropertyInfo for the element name,
 * type and namespace, and getProperty for the value. The index order in those two methods must
 * match, since both describe the same slot by number.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Extending AttributeContainer lets the object carry XML attributes beside its properties, and
 * implementing KvmSerializable lets ksoap2 read and write it by numbered slots.
 */
public class RBW150RomVerType extends AttributeContainer implements KvmSerializable {
    /**
     * Holds the container given to the last loadFromSoap call with non-null input, for
     * getOriginalXmlSource; transient marks it to be skipped by Java object serialization.
     */
    private transient Object source;

    public String getUP_TOTAL_VERSION() {
        return UP_TOTAL_VERSION;
    }

    public void setUP_TOTAL_VERSION(String value) {
        this.UP_TOTAL_VERSION = value;
    }

    /**
     * Slot 0 in getProperty and getPropertyInfo; stays null until a setter or loadProperty assigns
     * it, and while null it is left out of outgoing messages.
     */
    private String UP_TOTAL_VERSION;

    public String getUP_FW_VERSION() {
        return UP_FW_VERSION;
    }

    public void setUP_FW_VERSION(String value) {
        this.UP_FW_VERSION = value;
    }

    /**
     * Slot 1; null until assigned, and skipped on output while null.
     */
    private String UP_FW_VERSION;

    public String getUP_CPLD_VERSION() {
        return UP_CPLD_VERSION;
    }

    public void setUP_CPLD_VERSION(String value) {
        this.UP_CPLD_VERSION = value;
    }

    /**
     * Slot 2; same null and output rules as the fields above.
     */
    private String UP_CPLD_VERSION;

    public String getUP_FPGA_VERSION() {
        return UP_FPGA_VERSION;
    }

    public void setUP_FPGA_VERSION(String value) {
        this.UP_FPGA_VERSION = value;
    }

    /**
     * Slot 3; same null and output rules.
     */
    private String UP_FPGA_VERSION;

    public String getLOW_TOTAL_VERSION() {
        return LOW_TOTAL_VERSION;
    }

    public void setLOW_TOTAL_VERSION(String value) {
        this.LOW_TOTAL_VERSION = value;
    }

    /**
     * Slot 4; first of the four LOW_ fields, which mirror the UP_ fields in slots 0 to 3.
     */
    private String LOW_TOTAL_VERSION;

    public String getLOW_FW_VERSION() {
        return LOW_FW_VERSION;
    }

    public void setLOW_FW_VERSION(String value) {
        this.LOW_FW_VERSION = value;
    }

    /**
     * Slot 5; null until assigned.
     */
    private String LOW_FW_VERSION;

    public String getLOW_CPLD_VERSION() {
        return LOW_CPLD_VERSION;
    }

    public void setLOW_CPLD_VERSION(String value) {
        this.LOW_CPLD_VERSION = value;
    }

    /**
     * Slot 6; null until assigned.
     */
    private String LOW_CPLD_VERSION;

    public String getLOW_FPGA_VERSION() {
        return LOW_FPGA_VERSION;
    }

    public void setLOW_FPGA_VERSION(String value) {
        this.LOW_FPGA_VERSION = value;
    }

    /**
     * Slot 7; null until assigned.
     */
    private String LOW_FPGA_VERSION;

    public String getBV_TOTAL_VERSION1() {
        return BV_TOTAL_VERSION1;
    }

    public void setBV_TOTAL_VERSION1(String value) {
        this.BV_TOTAL_VERSION1 = value;
    }

    /**
     * Slot 8; first of the BV_ fields, which run through slot 17.
     */
    private String BV_TOTAL_VERSION1;

    public String getBV_TOTAL_VERSION2_NATION_CODE() {
        return BV_TOTAL_VERSION2_NATION_CODE;
    }

    public void setBV_TOTAL_VERSION2_NATION_CODE(String value) {
        this.BV_TOTAL_VERSION2_NATION_CODE = value;
    }

    /**
     * Slot 9; a separate element from slots 10 and 11, with nothing joining or splitting them.
     */
    private String BV_TOTAL_VERSION2_NATION_CODE;

    public String getBV_TOTAL_VERSION2_DETAIL_INF() {
        return BV_TOTAL_VERSION2_DETAIL_INF;
    }

    public void setBV_TOTAL_VERSION2_DETAIL_INF(String value) {
        this.BV_TOTAL_VERSION2_DETAIL_INF = value;
    }

    /**
     * Slot 10; stored and written as one text value.
     */
    private String BV_TOTAL_VERSION2_DETAIL_INF;

    public String getBV_TOTAL_VERSION2_TEMPLATE() {
        return BV_TOTAL_VERSION2_TEMPLATE;
    }

    public void setBV_TOTAL_VERSION2_TEMPLATE(String value) {
        this.BV_TOTAL_VERSION2_TEMPLATE = value;
    }

    /**
     * Slot 11; stored and written as one text value.
     */
    private String BV_TOTAL_VERSION2_TEMPLATE;

    public String getBV_MAIN_CPU_IPL_VERSION() {
        return BV_MAIN_CPU_IPL_VERSION;
    }

    public void setBV_MAIN_CPU_IPL_VERSION(String value) {
        this.BV_MAIN_CPU_IPL_VERSION = value;
    }

    /**
     * Slot 12; null until assigned.
     */
    private String BV_MAIN_CPU_IPL_VERSION;

    public String getBV_UNIT_ID() {
        return BV_UNIT_ID;
    }

    public void setBV_UNIT_ID(String value) {
        this.BV_UNIT_ID = value;
    }

    /**
     * Slot 13; kept as text even if it looks numeric, since no parsing is done anywhere here.
     */
    private String BV_UNIT_ID;

    public String getBV_UNIT_TOTAL_VERSION() {
        return BV_UNIT_TOTAL_VERSION;
    }

    public void setBV_UNIT_TOTAL_VERSION(String value) {
        this.BV_UNIT_TOTAL_VERSION = value;
    }

    /**
     * Slot 14; null until assigned.
     */
    private String BV_UNIT_TOTAL_VERSION;

    public String getBV_UNIT_FUNCTION_VERSION() {
        return BV_UNIT_FUNCTION_VERSION;
    }

    public void setBV_UNIT_FUNCTION_VERSION(String value) {
        this.BV_UNIT_FUNCTION_VERSION = value;
    }

    /**
     * Slot 15; null until assigned.
     */
    private String BV_UNIT_FUNCTION_VERSION;

    public String getBV_TEMPLATE_LOGICAL_VERSION() {
        return BV_TEMPLATE_LOGICAL_VERSION;
    }

    public void setBV_TEMPLATE_LOGICAL_VERSION(String value) {
        this.BV_TEMPLATE_LOGICAL_VERSION = value;
    }

    /**
     * Slot 16; null until assigned.
     */
    private String BV_TEMPLATE_LOGICAL_VERSION;

    public String getBV_MODEL_CODE() {
        return BV_MODEL_CODE;
    }

    public void setBV_MODEL_CODE(String value) {
        this.BV_MODEL_CODE = value;
    }

    /**
     * Slot 17, the last; getPropertyCount returns 18 to cover slots 0 through 17.
     */
    private String BV_MODEL_CODE;

    /**
     * Fills the fields from a parsed SOAP element. Fields whose elements are absent keep their
     * current values, so loading into a reused object can mix old and new data.
     */
    public void loadFromSoap(Object inObject, ExtendedSoapSerializationEnvelope envelope) {
        // A null input returns at once, leaving both the fields and source unchanged.
        if (inObject == null)
            return;
        // Any input that is not an AttributeContainer fails here with a ClassCastException before
        // source is touched.
        AttributeContainer inObj = (AttributeContainer) inObject;
        // source is set before the SoapObject test, so a container of another kind, such as a
        // SoapPrimitive, is still recorded even though no field is loaded from it.
        source = inObj;
        if (inObj instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) inObj;
            int size = soapObject.getPropertyCount();
            // Properties are visited in document order, so when an element name repeats the last
            // one wins; two BV_UNIT_ID children "A" then "B" leave BV_UNIT_ID as "B".
            for (int i = 0; i < size; i++) {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                // The boolean result is ignored here, so children with names outside the eighteen
                // are passed over without error.
                loadProperty(info, soapObject, envelope);
            }
        }
    }

    /**
     * Matches one child property by exact, case-sensitive name against the eighteen field names
     * and stores its text; the child's namespace is not compared. Returns true on a name match
     * even when nothing was assigned, and false otherwise.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        // The value is typically a SoapPrimitive for a text element, but may also be a plain
        // String, null, or another object such as a nested SoapObject.
        Object value = info.getValue();
        if (info.name.equals("UP_TOTAL_VERSION")) {
            // A null value leaves the field at whatever it held before, rather than clearing it.
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    // SoapPrimitive.toString yields the element's text, so an element holding 1.02
                    // stores "1.02"; a null text leaves the field unchanged.
                    if (primitive.toString() != null) {
                        this.UP_TOTAL_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.UP_TOTAL_VERSION = (String) value;
                } else {
                    // Any other value type stores an empty string, not null, so getProperty will
                    // later write the element back as empty instead of skipping it.
                    this.UP_TOTAL_VERSION = "";
                }
            }
            // Returning true ends the method here, so the remaining name tests are not run.
            return true;
        }
        // Each following block repeats the same null, SoapPrimitive, String and fallback rules for
        // its own element name and field.
        if (info.name.equals("UP_FW_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.UP_FW_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.UP_FW_VERSION = (String) value;
                } else {
                    this.UP_FW_VERSION = "";
                }
            }
            return true;
        }
        if (info.name.equals("UP_CPLD_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.UP_CPLD_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.UP_CPLD_VERSION = (String) value;
                } else {
                    this.UP_CPLD_VERSION = "";
                }
            }
            return true;
        }
        if (info.name.equals("UP_FPGA_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.UP_FPGA_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.UP_FPGA_VERSION = (String) value;
                } else {
                    this.UP_FPGA_VERSION = "";
                }
            }
            return true;
        }
        // From here the LOW_ names are matched, in the same order as their slots.
        if (info.name.equals("LOW_TOTAL_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.LOW_TOTAL_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.LOW_TOTAL_VERSION = (String) value;
                } else {
                    this.LOW_TOTAL_VERSION = "";
                }
            }
            return true;
        }
        if (info.name.equals("LOW_FW_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.LOW_FW_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.LOW_FW_VERSION = (String) value;
                } else {
                    this.LOW_FW_VERSION = "";
                }
            }
            return true;
        }
        if (info.name.equals("LOW_CPLD_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.LOW_CPLD_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.LOW_CPLD_VERSION = (String) value;
                } else {
                    this.LOW_CPLD_VERSION = "";
                }
            }
            return true;
        }
        if (info.name.equals("LOW_FPGA_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.LOW_FPGA_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.LOW_FPGA_VERSION = (String) value;
                } else {
                    this.LOW_FPGA_VERSION = "";
                }
            }
            return true;
        }
        // BV_ names follow; each is compared as a whole string, so a prefix match is never enough.
        if (info.name.equals("BV_TOTAL_VERSION1")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_TOTAL_VERSION1 = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_TOTAL_VERSION1 = (String) value;
                } else {
                    this.BV_TOTAL_VERSION1 = "";
                }
            }
            return true;
        }
        // TOTAL_VERSION2 appears in three distinct element names, each stored in its own field.
        if (info.name.equals("BV_TOTAL_VERSION2_NATION_CODE")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_TOTAL_VERSION2_NATION_CODE = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_TOTAL_VERSION2_NATION_CODE = (String) value;
                } else {
                    this.BV_TOTAL_VERSION2_NATION_CODE = "";
                }
            }
            return true;
        }
        if (info.name.equals("BV_TOTAL_VERSION2_DETAIL_INF")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_TOTAL_VERSION2_DETAIL_INF = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_TOTAL_VERSION2_DETAIL_INF = (String) value;
                } else {
                    this.BV_TOTAL_VERSION2_DETAIL_INF = "";
                }
            }
            return true;
        }
        if (info.name.equals("BV_TOTAL_VERSION2_TEMPLATE")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_TOTAL_VERSION2_TEMPLATE = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_TOTAL_VERSION2_TEMPLATE = (String) value;
                } else {
                    this.BV_TOTAL_VERSION2_TEMPLATE = "";
                }
            }
            return true;
        }
        if (info.name.equals("BV_MAIN_CPU_IPL_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_MAIN_CPU_IPL_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_MAIN_CPU_IPL_VERSION = (String) value;
                } else {
                    this.BV_MAIN_CPU_IPL_VERSION = "";
                }
            }
            return true;
        }
        // The value is stored as received text, with no trimming or numeric conversion.
        if (info.name.equals("BV_UNIT_ID")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_UNIT_ID = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_UNIT_ID = (String) value;
                } else {
                    this.BV_UNIT_ID = "";
                }
            }
            return true;
        }
        if (info.name.equals("BV_UNIT_TOTAL_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_UNIT_TOTAL_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_UNIT_TOTAL_VERSION = (String) value;
                } else {
                    this.BV_UNIT_TOTAL_VERSION = "";
                }
            }
            return true;
        }
        if (info.name.equals("BV_UNIT_FUNCTION_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_UNIT_FUNCTION_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_UNIT_FUNCTION_VERSION = (String) value;
                } else {
                    this.BV_UNIT_FUNCTION_VERSION = "";
                }
            }
            return true;
        }
        if (info.name.equals("BV_TEMPLATE_LOGICAL_VERSION")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_TEMPLATE_LOGICAL_VERSION = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_TEMPLATE_LOGICAL_VERSION = (String) value;
                } else {
                    this.BV_TEMPLATE_LOGICAL_VERSION = "";
                }
            }
            return true;
        }
        // Last recognised name; a new field needs a block here as well as matching slots in
        // getProperty, getPropertyInfo and getPropertyCount.
        if (info.name.equals("BV_MODEL_CODE")) {
            if (value != null) {
                if (value instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.BV_MODEL_CODE = primitive.toString();
                    }
                } else if (value instanceof String) {
                    this.BV_MODEL_CODE = (String) value;
                } else {
                    this.BV_MODEL_CODE = "";
                }
            }
            return true;
        }
        // Reached for any name not among the eighteen, which loadFromSoap treats as ignorable.
        return false;
    }

    /**
     * Returns the same container object that was passed to the last non-null loadFromSoap call, or
     * null if no load has happened.
     */
    public Object getOriginalXmlSource() {
        return source;
    }

    /**
     * Gives the outgoing value for a slot number. A field still null comes back as
     * SoapPrimitive.NullSkip, the marker ksoap2 defines for leaving an element out, while an empty
     * string is returned as is and written as an empty element.
     */
    public Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            // Slot numbering here must stay in step with getPropertyInfo, or values would be
            // written under the wrong element names.
            return this.UP_TOTAL_VERSION != null ? this.UP_TOTAL_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 1) {
            return this.UP_FW_VERSION != null ? this.UP_FW_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 2) {
            return this.UP_CPLD_VERSION != null ? this.UP_CPLD_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 3) {
            return this.UP_FPGA_VERSION != null ? this.UP_FPGA_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 4) {
            return this.LOW_TOTAL_VERSION != null ? this.LOW_TOTAL_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 5) {
            return this.LOW_FW_VERSION != null ? this.LOW_FW_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 6) {
            return this.LOW_CPLD_VERSION != null ? this.LOW_CPLD_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 7) {
            return this.LOW_FPGA_VERSION != null ? this.LOW_FPGA_VERSION : SoapPrimitive.NullSkip;
        }
        // Slots 8 to 17 return the BV_ fields in declaration order.
        if (propertyIndex == 8) {
            return this.BV_TOTAL_VERSION1 != null ? this.BV_TOTAL_VERSION1 : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 9) {
            return this.BV_TOTAL_VERSION2_NATION_CODE != null ? this.BV_TOTAL_VERSION2_NATION_CODE : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 10) {
            return this.BV_TOTAL_VERSION2_DETAIL_INF != null ? this.BV_TOTAL_VERSION2_DETAIL_INF : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 11) {
            return this.BV_TOTAL_VERSION2_TEMPLATE != null ? this.BV_TOTAL_VERSION2_TEMPLATE : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 12) {
            return this.BV_MAIN_CPU_IPL_VERSION != null ? this.BV_MAIN_CPU_IPL_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 13) {
            return this.BV_UNIT_ID != null ? this.BV_UNIT_ID : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 14) {
            return this.BV_UNIT_TOTAL_VERSION != null ? this.BV_UNIT_TOTAL_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 15) {
            return this.BV_UNIT_FUNCTION_VERSION != null ? this.BV_UNIT_FUNCTION_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 16) {
            return this.BV_TEMPLATE_LOGICAL_VERSION != null ? this.BV_TEMPLATE_LOGICAL_VERSION : SoapPrimitive.NullSkip;
        }
        if (propertyIndex == 17) {
            return this.BV_MODEL_CODE != null ? this.BV_MODEL_CODE : SoapPrimitive.NullSkip;
        }
        // Indexes outside 0 to 17, negatives included, return null.
        return null;
    }

    /**
     * Fixed slot count; the serializer asks getProperty and getPropertyInfo for indexes 0 to 17,
     * so this must equal the number of slots both methods handle.
     */
    public int getPropertyCount() {
        return 18;
    }

    /**
     * Describes a slot for the serializer by filling the caller's PropertyInfo with a string type,
     * the element name and one shared namespace; an out-of-range index leaves info as passed in.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        if (propertyIndex == 0) {
            // STRING_CLASS marks every slot as plain text, matching the String fields and the
            // values getProperty returns.
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UP_TOTAL_VERSION";
            // Every slot uses this same namespace string, so all eighteen elements are written in
            // one namespace.
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UP_FW_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UP_CPLD_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UP_FPGA_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LOW_TOTAL_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 5) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LOW_FW_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 6) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LOW_CPLD_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 7) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LOW_FPGA_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 8) {
            // Slot 8 begins the BV_ names, matching the order in getProperty.
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION1";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 9) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION2_NATION_CODE";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 10) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION2_DETAIL_INF";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 11) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION2_TEMPLATE";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 12) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_MAIN_CPU_IPL_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 13) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_UNIT_ID";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 14) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_UNIT_TOTAL_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 15) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_UNIT_FUNCTION_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 16) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TEMPLATE_LOGICAL_VERSION";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 17) {
            info.type = PropertyInfo.STRING_CLASS;
            // Slot 17's name must match the field getProperty returns for index 17.
            info.name = "BV_MODEL_CODE";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
    }

    public void setProperty(int propertyIndex, Object value) {
    }
}
