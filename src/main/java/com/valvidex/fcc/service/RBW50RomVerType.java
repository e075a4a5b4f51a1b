/*
 * Carries fifteen string fields of version, unit and identity data and maps them to and from
 * ksoap2 SOAP objects. On input, loadFromSoap walks each child property of a received SoapObject
 * and passes it to loadProperty, which matches the element name and stores the element's text in
 * the matching field. On output, the ksoap2 serializer reads getPropertyCount, then for each index
 * calls getPropertyInfo for the element name, type and namespace and getProperty for its value.
 * Those three methods share one index order, from 0 for MAIN_TOTAL_VERSION to 14 for
 * HARDWARE_REVISION. The object last passed to loadFromSoap is kept and can be read back.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Extends AttributeContainer so it can carry XML attributes like other ksoap2 objects, and
 * implements KvmSerializable so the envelope can write it by index without reflection.
 */
public class RBW50RomVerType extends AttributeContainer implements KvmSerializable {
    /**
     * Each value field starts as null and stays null until a setter or loadProperty assigns it; a
     * null field is left out of the outgoing XML rather than sent as an empty element.
     */
    private String MAIN_TOTAL_VERSION;
    private String MAIN_FW_VERSION;
    private String MAIN_FPGA_VERSION;
    private String BV_TOTAL_VERSION1;
    private String BV_TOTAL_VERSION2_NATION_CODE;
    private String BV_TOTAL_VERSION2_DETAIL_INF;
    private String BV_TOTAL_VERSION2_TEMPLATE;
    private String BV_MAIN_CPU_IPL_VERSION;
    private String BV_UNIT_ID;
    private String BV_UNIT_TOTAL_VERSION;
    private String BV_UNIT_FUNCTION_VERSION;
    private String BV_TEMPLATE_LOGICAL_VERSION;
    private String BV_MODEL_CODE;
    private String DEVICE_SERIAL_NUMBER;
    private String HARDWARE_REVISION;
    /**
     * Holds the last object handed to loadFromSoap, or null before any load; being transient, Java
     * serialization leaves it out.
     */
    private transient Object __source;

    /**
     * The getters and setters below do plain reads and writes with no checks, so a setter accepts
     * null, which then means the element is skipped on output.
     */
    public String getMAIN_TOTAL_VERSION() {
        return MAIN_TOTAL_VERSION;
    }


    public void setMAIN_TOTAL_VERSION(String mAIN_TOTAL_VERSION) {
        this.MAIN_TOTAL_VERSION = mAIN_TOTAL_VERSION;
    }

    public String getMAIN_FW_VERSION() {
        return MAIN_FW_VERSION;
    }

    public void setMAIN_FW_VERSION(String mAIN_FW_VERSION) {
        this.MAIN_FW_VERSION = mAIN_FW_VERSION;
    }

    public String getMAIN_FPGA_VERSION() {
        return MAIN_FPGA_VERSION;
    }

    public void setMAIN_FPGA_VERSION(String mAIN_FPGA_VERSION) {
        this.MAIN_FPGA_VERSION = mAIN_FPGA_VERSION;
    }

    public String getBV_TOTAL_VERSION1() {
        return BV_TOTAL_VERSION1;
    }

    public void setBV_TOTAL_VERSION1(String bV_TOTAL_VERSION1) {
        this.BV_TOTAL_VERSION1 = bV_TOTAL_VERSION1;
    }

    public String getBV_TOTAL_VERSION2_NATION_CODE() {
        return BV_TOTAL_VERSION2_NATION_CODE;
    }

    public void setBV_TOTAL_VERSION2_NATION_CODE(String bV_TOTAL_VERSION2_NATION_CODE) {
        this.BV_TOTAL_VERSION2_NATION_CODE = bV_TOTAL_VERSION2_NATION_CODE;
    }

    public String getBV_TOTAL_VERSION2_DETAIL_INF() {
        return BV_TOTAL_VERSION2_DETAIL_INF;
    }

    public void setBV_TOTAL_VERSION2_DETAIL_INF(String bV_TOTAL_VERSION2_DETAIL_INF) {
        this.BV_TOTAL_VERSION2_DETAIL_INF = bV_TOTAL_VERSION2_DETAIL_INF;
    }

    public String getBV_TOTAL_VERSION2_TEMPLATE() {
        return BV_TOTAL_VERSION2_TEMPLATE;
    }

    public void setBV_TOTAL_VERSION2_TEMPLATE(String bV_TOTAL_VERSION2_TEMPLATE) {
        this.BV_TOTAL_VERSION2_TEMPLATE = bV_TOTAL_VERSION2_TEMPLATE;
    }

    public String getBV_MAIN_CPU_IPL_VERSION() {
        return BV_MAIN_CPU_IPL_VERSION;
    }

    public void setBV_MAIN_CPU_IPL_VERSION(String bV_MAIN_CPU_IPL_VERSION) {
        this.BV_MAIN_CPU_IPL_VERSION = bV_MAIN_CPU_IPL_VERSION;
    }

    public String getBV_UNIT_ID() {
        return BV_UNIT_ID;
    }

    public void setBV_UNIT_ID(String bV_UNIT_ID) {
        this.BV_UNIT_ID = bV_UNIT_ID;
    }

    public String getBV_UNIT_TOTAL_VERSION() {
        return BV_UNIT_TOTAL_VERSION;
    }

    public void setBV_UNIT_TOTAL_VERSION(String bV_UNIT_TOTAL_VERSION) {
        this.BV_UNIT_TOTAL_VERSION = bV_UNIT_TOTAL_VERSION;
    }

    public String getBV_UNIT_FUNCTION_VERSION() {
        return BV_UNIT_FUNCTION_VERSION;
    }

    public void setBV_UNIT_FUNCTION_VERSION(String bV_UNIT_FUNCTION_VERSION) {
        this.BV_UNIT_FUNCTION_VERSION = bV_UNIT_FUNCTION_VERSION;
    }

    public String getBV_TEMPLATE_LOGICAL_VERSION() {
        return BV_TEMPLATE_LOGICAL_VERSION;
    }

    public void setBV_TEMPLATE_LOGICAL_VERSION(String bV_TEMPLATE_LOGICAL_VERSION) {
        this.BV_TEMPLATE_LOGICAL_VERSION = bV_TEMPLATE_LOGICAL_VERSION;
    }

    public String getBV_MODEL_CODE() {
        return BV_MODEL_CODE;
    }

    public void setBV_MODEL_CODE(String bV_MODEL_CODE) {
        this.BV_MODEL_CODE = bV_MODEL_CODE;
    }

    public String getDEVICE_SERIAL_NUMBER() {
        return DEVICE_SERIAL_NUMBER;
    }

    public void setDEVICE_SERIAL_NUMBER(String dEVICE_SERIAL_NUMBER) {
        this.DEVICE_SERIAL_NUMBER = dEVICE_SERIAL_NUMBER;
    }

    public String getHARDWARE_REVISION() {
        return HARDWARE_REVISION;
    }

    public void setHARDWARE_REVISION(String hARDWARE_REVISION) {
        this.HARDWARE_REVISION = hARDWARE_REVISION;
    }

    /**
     * Returns the value for one serialization slot; the index must follow the same order as
     * getPropertyInfo, or values will be written under the wrong element names.
     */
    @Override
    public Object getProperty(int index) {

        // Each branch swaps a null field for SoapPrimitive.NullSkip, the ksoap2 marker that makes
        // the serializer omit the element; for example, with BV_TOTAL_VERSION1 unset, index 3
        // yields NullSkip and no BV_TOTAL_VERSION1 element is written.
        if (index == 0) {
            Object obj = MAIN_TOTAL_VERSION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 1) {
            Object obj = MAIN_FW_VERSION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 2) {
            Object obj = MAIN_FPGA_VERSION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 3) {
            Object obj = BV_TOTAL_VERSION1;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 4) {
            Object obj = BV_TOTAL_VERSION2_NATION_CODE;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 5) {
            Object obj = BV_TOTAL_VERSION2_DETAIL_INF;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 6) {
            Object obj = BV_TOTAL_VERSION2_TEMPLATE;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 7) {
            Object obj = BV_MAIN_CPU_IPL_VERSION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 8) {
            Object obj = BV_UNIT_ID;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 9) {
            Object obj = BV_UNIT_TOTAL_VERSION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 10) {
            Object obj = BV_UNIT_FUNCTION_VERSION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 11) {
            Object obj = BV_TEMPLATE_LOGICAL_VERSION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 12) {
            Object obj = BV_MODEL_CODE;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 13) {
            Object obj = DEVICE_SERIAL_NUMBER;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        if (index == 14) {
            Object obj = HARDWARE_REVISION;
            if (obj == null) {
                obj = SoapPrimitive.NullSkip;
            }
            return obj;
        }
        // Any index outside 0 to 14, such as -1 or 15, falls through to here and yields null
        // rather than an exception.
        return null;
    }

    /**
     * The serializer loops from 0 up to this count, so it must equal the number of branches in
     * getProperty and getPropertyInfo; adding a field means raising it and adding a branch to both
     * at the next index.
     */
    @Override
    public int getPropertyCount() {
        return 15;
    }

    /**
     * Fills the caller's PropertyInfo in place with the element name, the string type and the
     * shared namespace for one index; the table argument is not read here.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        // Every slot is declared as a string under the same namespace, and each name must match
        // the text loadProperty compares against, so that a value written out is read back into
        // the same field.
        if (index == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "MAIN_TOTAL_VERSION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "MAIN_FW_VERSION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "MAIN_FPGA_VERSION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION1";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION2_NATION_CODE";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 5) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION2_DETAIL_INF";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 6) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TOTAL_VERSION2_TEMPLATE";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 7) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_MAIN_CPU_IPL_VERSION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 8) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_UNIT_ID";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 9) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_UNIT_TOTAL_VERSION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 10) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_UNIT_FUNCTION_VERSION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 11) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_TEMPLATE_LOGICAL_VERSION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 12) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_MODEL_CODE";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 13) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "DEVICE_SERIAL_NUMBER";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        } else if (index == 14) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "HARDWARE_REVISION";
            info.namespace = "http://www.vendor.example/bruebox.xsd";
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

    /**
     * Loads fields from a parsed SOAP node; a null source does nothing and leaves the current
     * field values and the stored source as they were.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source != null) {
            // The cast throws ClassCastException for a non-null source that is not an
            // AttributeContainer, before anything is stored.
            AttributeContainer soapObject = (AttributeContainer) source;
            // The source is recorded before the type check, so a SoapPrimitive or other
            // non-SoapObject container is still kept here even though no fields are loaded from
            // it.
            __source = soapObject;
            if (soapObject instanceof SoapObject) {
                SoapObject soap = (SoapObject) soapObject;
                // Children are handled in document order, so if one name appears twice the later
                // value overwrites the earlier; fields with no matching child keep their previous
                // values, which lets repeated loads into one instance mix old and new data.
                for (int i = 0; i < soap.getPropertyCount(); i++) {
                    loadProperty(soap.getPropertyInfo(i), soap, envelope);
                }
            }
        }
    }

    /**
     * Matches one child element by exact, case-sensitive name and returns true when the name
     * belongs to this type, false when it is ignored; subclasses can override it to take further
     * names and fall back to this one.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject,
            ExtendedSoapSerializationEnvelope envelope) {
        // Set as soon as a name matches, even when the value is null and nothing is stored, so the
        // result reports recognition of the name, not a change to a field.
        boolean processed = false;
        // The value is the parsed content of the child: usually a SoapPrimitive for a text
        // element, sometimes a plain String, or null for an element with no content.
        Object obj = info.getValue();
        if (info.name.equals("MAIN_TOTAL_VERSION")) {
            processed = true;
            if (obj != null) {
                // A SoapPrimitive's toString gives its text; for example, a child named
                // MAIN_FW_VERSION holding 1.2 stores "1.2" in MAIN_FW_VERSION and returns true.
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    // If the text is null the field keeps its earlier value instead of being
                    // cleared.
                    if (primitive.toString() != null) {
                        MAIN_TOTAL_VERSION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    MAIN_TOTAL_VERSION = (String) obj;
                } else {
                    MAIN_TOTAL_VERSION = "";
                }
            }
        } else if (info.name.equals("MAIN_FW_VERSION")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        MAIN_FW_VERSION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    MAIN_FW_VERSION = (String) obj;
                } else {
                    MAIN_FW_VERSION = "";
                }
            }
        } else if (info.name.equals("MAIN_FPGA_VERSION")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        MAIN_FPGA_VERSION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    MAIN_FPGA_VERSION = (String) obj;
                } else {
                    MAIN_FPGA_VERSION = "";
                }
            }
        } else if (info.name.equals("BV_TOTAL_VERSION1")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_TOTAL_VERSION1 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_TOTAL_VERSION1 = (String) obj;
                } else {
                    BV_TOTAL_VERSION1 = "";
                }
            }
        } else if (info.name.equals("BV_TOTAL_VERSION2_NATION_CODE")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_TOTAL_VERSION2_NATION_CODE = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_TOTAL_VERSION2_NATION_CODE = (String) obj;
                } else {
                    BV_TOTAL_VERSION2_NATION_CODE = "";
                }
            }
        } else if (info.name.equals("BV_TOTAL_VERSION2_DETAIL_INF")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_TOTAL_VERSION2_DETAIL_INF = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_TOTAL_VERSION2_DETAIL_INF = (String) obj;
                } else {
                    BV_TOTAL_VERSION2_DETAIL_INF = "";
                }
            }
        } else if (info.name.equals("BV_TOTAL_VERSION2_TEMPLATE")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_TOTAL_VERSION2_TEMPLATE = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_TOTAL_VERSION2_TEMPLATE = (String) obj;
                } else {
                    BV_TOTAL_VERSION2_TEMPLATE = "";
                }
            }
        } else if (info.name.equals("BV_MAIN_CPU_IPL_VERSION")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_MAIN_CPU_IPL_VERSION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_MAIN_CPU_IPL_VERSION = (String) obj;
                } else {
                    BV_MAIN_CPU_IPL_VERSION = "";
                }
            }
        } else if (info.name.equals("BV_UNIT_ID")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_UNIT_ID = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_UNIT_ID = (String) obj;
                } else {
                    BV_UNIT_ID = "";
                }
            }
        } else if (info.name.equals("BV_UNIT_TOTAL_VERSION")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_UNIT_TOTAL_VERSION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_UNIT_TOTAL_VERSION = (String) obj;
                } else {
                    BV_UNIT_TOTAL_VERSION = "";
                }
            }
        } else if (info.name.equals("BV_UNIT_FUNCTION_VERSION")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_UNIT_FUNCTION_VERSION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_UNIT_FUNCTION_VERSION = (String) obj;
                } else {
                    BV_UNIT_FUNCTION_VERSION = "";
                }
            }
        } else if (info.name.equals("BV_TEMPLATE_LOGICAL_VERSION")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_TEMPLATE_LOGICAL_VERSION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_TEMPLATE_LOGICAL_VERSION = (String) obj;
                } else {
                    BV_TEMPLATE_LOGICAL_VERSION = "";
                }
            }
        } else if (info.name.equals("BV_MODEL_CODE")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        BV_MODEL_CODE = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    BV_MODEL_CODE = (String) obj;
                } else {
                    BV_MODEL_CODE = "";
                }
            }
        } else if (info.name.equals("DEVICE_SERIAL_NUMBER")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        DEVICE_SERIAL_NUMBER = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    DEVICE_SERIAL_NUMBER = (String) obj;
                } else {
                    DEVICE_SERIAL_NUMBER = "";
                }
            }
        } else if (info.name.equals("HARDWARE_REVISION")) {
            processed = true;
            if (obj != null) {
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        HARDWARE_REVISION = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    HARDWARE_REVISION = (String) obj;
                } else {
                    HARDWARE_REVISION = "";
                }
            }
        }

        // Callers can use a false result to route unknown elements elsewhere; this class ignores
        // them.
        return processed;
    }

    /**
     * Returns the node last passed to loadFromSoap, or null if nothing has been loaded, letting
     * callers reach elements or attributes that were not mapped to fields.
     */
    public Object getOriginalXmlSource() {
        return __source;
    }

}
