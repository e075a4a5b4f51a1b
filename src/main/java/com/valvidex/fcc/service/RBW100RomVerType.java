/*
 * Holds twenty string values that are read from and written to SOAP messages through the ksoap2
 * serialization interfaces. Reading starts in loadFromSoap, which walks each child property of an
 * incoming SoapObject and passes it to loadProperty, where the property name picks the field to
 * fill. Writing goes the other way: the envelope asks getPropertyCount, then for each index from 0
 * to 19 calls getPropertyInfo for the element's name, type and namespace, and getProperty for its
 * value. The raw input object is kept so callers can still reach the unparsed message after
 * loading.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Extending AttributeContainer lets an instance carry XML attributes through the base class.
 * KvmSerializable is the index-based contract the ksoap2 envelope uses when writing: a count, then
 * per-index metadata and per-index values. For that reason the same index must name the same field
 * in getProperty and getPropertyInfo, and that index order is the order of elements on output.
 */
public class RBW100RomVerType extends AttributeContainer implements KvmSerializable {

    /**
     * Each field holds the text of the element with the same name. Null means the value was never
     * received or set, and a null field is left out of the output. An empty string is still
     * returned by getProperty, so that element is written.
     */
    private String BV_GENERAL1;
    private String BV_GENERAL2;
    private String IPL;
    private String BV_DL;
    private String BV_AP;
    private String BV_PARAM1;
    private String BV_PARAM2;
    private String BV_FORMAT;
    private String PLD1;
    private String FPGA1;
    private String PLD2;
    private String FPGA2;
    private String UN_GENERAL;
    private String UN_FUNC;
    private String UN_SERIAL;
    private String UN_CC;
    private String UN_CMB;
    private String MAIN_AP;
    private String COLLECT_SERIAL;
    private String SPEC_INFO;

    /**
     * Holds the object passed to the last loadFromSoap call that had a non-null argument, and
     * stays null until such a call. Being transient, it is kept out of any Java serialized form of
     * this object.
     */
    private transient Object originalSource;

    // Getter and Setter methods

    public String getBV_GENERAL1() {
        return BV_GENERAL1;
    }

    /**
     * Setters only assign the field and leave originalSource alone, so after a set the stored
     * source may no longer match the field values. A value set here is what getProperty returns at
     * the next serialization, and setting null makes that element be skipped.
     */
    public void setBV_GENERAL1(String value) {
        this.BV_GENERAL1 = value;
    }

    public String getBV_GENERAL2() {
        return BV_GENERAL2;
    }

    public void setBV_GENERAL2(String value) {
        this.BV_GENERAL2 = value;
    }

    public String getIPL() {
        return IPL;
    }

    public void setIPL(String value) {
        this.IPL = value;
    }

    public String getBV_DL() {
        return BV_DL;
    }

    public void setBV_DL(String value) {
        this.BV_DL = value;
    }

    public String getBV_AP() {
        return BV_AP;
    }

    public void setBV_AP(String value) {
        this.BV_AP = value;
    }

    public String getBV_PARAM1() {
        return BV_PARAM1;
    }

    public void setBV_PARAM1(String value) {
        this.BV_PARAM1 = value;
    }

    public String getBV_PARAM2() {
        return BV_PARAM2;
    }

    public void setBV_PARAM2(String value) {
        this.BV_PARAM2 = value;
    }

    public String getBV_FORMAT() {
        return BV_FORMAT;
    }

    public void setBV_FORMAT(String value) {
        this.BV_FORMAT = value;
    }

    public String getPLD1() {
        return PLD1;
    }

    public void setPLD1(String value) {
        this.PLD1 = value;
    }

    public String getFPGA1() {
        return FPGA1;
    }

    public void setFPGA1(String value) {
        this.FPGA1 = value;
    }

    public String getPLD2() {
        return PLD2;
    }

    public void setPLD2(String value) {
        this.PLD2 = value;
    }

    public String getFPGA2() {
        return FPGA2;
    }

    public void setFPGA2(String value) {
        this.FPGA2 = value;
    }

    public String getUN_GENERAL() {
        return UN_GENERAL;
    }

    public void setUN_GENERAL(String value) {
        this.UN_GENERAL = value;
    }

    public String getUN_FUNC() {
        return UN_FUNC;
    }

    public void setUN_FUNC(String value) {
        this.UN_FUNC = value;
    }

    public String getUN_SERIAL() {
        return UN_SERIAL;
    }

    public void setUN_SERIAL(String value) {
        this.UN_SERIAL = value;
    }

    public String getUN_CC() {
        return UN_CC;
    }

    public void setUN_CC(String value) {
        this.UN_CC = value;
    }

    public String getUN_CMB() {
        return UN_CMB;
    }

    public void setUN_CMB(String value) {
        this.UN_CMB = value;
    }

    public String getMAIN_AP() {
        return MAIN_AP;
    }

    public void setMAIN_AP(String value) {
        this.MAIN_AP = value;
    }

    public String getCOLLECT_SERIAL() {
        return COLLECT_SERIAL;
    }

    public void setCOLLECT_SERIAL(String value) {
        this.COLLECT_SERIAL = value;
    }

    public String getSPEC_INFO() {
        return SPEC_INFO;
    }

    public void setSPEC_INFO(String value) {
        this.SPEC_INFO = value;
    }

    /**
     * Fills fields from a parsed SOAP element. The argument must be an AttributeContainer, or the
     * cast below throws ClassCastException. Fields that are absent from the input keep the values
     * they already had, so loading into a used instance merges the input with the old values
     * rather than replacing them.
     */
    public void loadFromSoap(Object param, ExtendedSoapSerializationEnvelope envelope) {

        // A null argument returns at once and changes nothing, not even originalSource.
        if (param == null) {
            return;
        }

        AttributeContainer inObj = (AttributeContainer) param;
        // This is stored before the type check, so an input that is not a SoapObject, such as a
        // SoapPrimitive, still becomes the original source even though no field is read from it.
        originalSource = inObj;

        // Only a SoapObject has child properties to walk; for any other AttributeContainer the
        // method ends with every field unchanged.
        if (inObj instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) inObj;
            // Properties are taken in message order, and each one goes to loadProperty. Its
            // boolean result is dropped, so unknown names are silently ignored. When a name
            // appears twice, the later value wins. Example: children IPL="A", X="B", IPL="C" leave
            // IPL as "C", match nothing for X, and change no other field.
            int count = soapObject.getPropertyCount();
            for (int i = 0; i < count; i++) {
                PropertyInfo pi = soapObject.getPropertyInfo(i);
                loadProperty(pi, soapObject, envelope);
            }
        }
    }

    /**
     * Matches the property's name against the twenty field names with case-sensitive equals. It
     * returns true when a name matched, even if no value was stored, and false otherwise. Because
     * the method is protected, a subclass can override it to handle extra names and call this
     * version for the rest. pi.name must not be null, or equals throws NullPointerException.
     */
    protected boolean loadProperty(PropertyInfo pi, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {

        // Each branch below handles this value the same way, by its runtime type.
        Object obj = pi.getValue();
        if (pi.name.equals("BV_GENERAL1")) {
            // A null value leaves the field unchanged rather than clearing it, but the name still
            // counts as matched and true is returned.
            if (obj != null) {

                // A SoapPrimitive is stored by its string form.
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    // The field is assigned only when toString gives a non-null string; otherwise
                    // the field keeps its previous value.
                    if (primitive.toString() != null) {
                        this.BV_GENERAL1 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    // A plain String is stored as it is, including an empty one.
                    this.BV_GENERAL1 = (String) obj;
                } else {
                    // Any other non-null type, such as a nested SoapObject, is not converted. The
                    // field becomes an empty string, which is written on output, whereas null
                    // would be skipped.
                    this.BV_GENERAL1 = "";
                }
            }
            return true;
        } else if (pi.name.equals("BV_GENERAL2")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.BV_GENERAL2 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.BV_GENERAL2 = (String) obj;
                } else {
                    this.BV_GENERAL2 = "";
                }
            }
            return true;
        } else if (pi.name.equals("IPL")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.IPL = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.IPL = (String) obj;
                } else {
                    this.IPL = "";
                }
            }
            return true;
        } else if (pi.name.equals("BV_DL")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.BV_DL = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.BV_DL = (String) obj;
                } else {
                    this.BV_DL = "";
                }
            }
            return true;
        } else if (pi.name.equals("BV_AP")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.BV_AP = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.BV_AP = (String) obj;
                } else {
                    this.BV_AP = "";
                }
            }
            return true;
        } else if (pi.name.equals("BV_PARAM1")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.BV_PARAM1 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.BV_PARAM1 = (String) obj;
                } else {
                    this.BV_PARAM1 = "";
                }
            }
            return true;
        } else if (pi.name.equals("BV_PARAM2")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.BV_PARAM2 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.BV_PARAM2 = (String) obj;
                } else {
                    this.BV_PARAM2 = "";
                }
            }
            return true;
        } else if (pi.name.equals("BV_FORMAT")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.BV_FORMAT = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.BV_FORMAT = (String) obj;
                } else {
                    this.BV_FORMAT = "";
                }
            }
            return true;
        } else if (pi.name.equals("PLD1")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.PLD1 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.PLD1 = (String) obj;
                } else {
                    this.PLD1 = "";
                }
            }
            return true;
        } else if (pi.name.equals("FPGA1")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.FPGA1 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.FPGA1 = (String) obj;
                } else {
                    this.FPGA1 = "";
                }
            }
            return true;
        } else if (pi.name.equals("PLD2")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.PLD2 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.PLD2 = (String) obj;
                } else {
                    this.PLD2 = "";
                }
            }
            return true;
        } else if (pi.name.equals("FPGA2")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.FPGA2 = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.FPGA2 = (String) obj;
                } else {
                    this.FPGA2 = "";
                }
            }
            return true;
        } else if (pi.name.equals("UN_GENERAL")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.UN_GENERAL = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.UN_GENERAL = (String) obj;
                } else {
                    this.UN_GENERAL = "";
                }
            }
            return true;
        } else if (pi.name.equals("UN_FUNC")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.UN_FUNC = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.UN_FUNC = (String) obj;
                } else {
                    this.UN_FUNC = "";
                }
            }
            return true;
        } else if (pi.name.equals("UN_SERIAL")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.UN_SERIAL = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.UN_SERIAL = (String) obj;
                } else {
                    this.UN_SERIAL = "";
                }
            }
            return true;
        } else if (pi.name.equals("UN_CC")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.UN_CC = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.UN_CC = (String) obj;
                } else {
                    this.UN_CC = "";
                }
            }
            return true;
        } else if (pi.name.equals("UN_CMB")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.UN_CMB = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.UN_CMB = (String) obj;
                } else {
                    this.UN_CMB = "";
                }
            }
            return true;
        } else if (pi.name.equals("MAIN_AP")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.MAIN_AP = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.MAIN_AP = (String) obj;
                } else {
                    this.MAIN_AP = "";
                }
            }
            return true;
        } else if (pi.name.equals("COLLECT_SERIAL")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.COLLECT_SERIAL = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.COLLECT_SERIAL = (String) obj;
                } else {
                    this.COLLECT_SERIAL = "";
                }
            }
            return true;
        } else if (pi.name.equals("SPEC_INFO")) {
            if (obj != null) {

                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive primitive = (SoapPrimitive) obj;
                    if (primitive.toString() != null) {
                        this.SPEC_INFO = primitive.toString();
                    }
                } else if (obj instanceof String) {
                    this.SPEC_INFO = (String) obj;
                } else {
                    this.SPEC_INFO = "";
                }
            }
            return true;
        }
        // This is reached only when no name matched. No field is touched, and the false result
        // lets an overriding subclass see that the name is still unhandled.
        return false;
    }

    /**
     * Returns the object from the last loadFromSoap call that had a non-null argument, or null if
     * there was none. Later setter calls do not change it.
     */
    public Object getOriginalXmlSource() {
        return this.originalSource;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            if (this.BV_GENERAL1 == null) {
                // NullSkip and not null, so an unset field produces no element at all rather than
                // an element marked as nil.
                return SoapPrimitive.NullSkip;
            }
            return this.BV_GENERAL1;
        }
        if (propertyIndex == 1) {
            if (this.BV_GENERAL2 == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.BV_GENERAL2;
        }
        if (propertyIndex == 2) {
            if (this.IPL == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.IPL;
        }
        if (propertyIndex == 3) {
            if (this.BV_DL == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.BV_DL;
        }
        if (propertyIndex == 4) {
            if (this.BV_AP == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.BV_AP;
        }
        if (propertyIndex == 5) {
            if (this.BV_PARAM1 == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.BV_PARAM1;
        }
        if (propertyIndex == 6) {
            if (this.BV_PARAM2 == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.BV_PARAM2;
        }
        if (propertyIndex == 7) {
            if (this.BV_FORMAT == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.BV_FORMAT;
        }
        if (propertyIndex == 8) {
            if (this.PLD1 == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.PLD1;
        }
        if (propertyIndex == 9) {
            if (this.FPGA1 == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.FPGA1;
        }
        if (propertyIndex == 10) {
            if (this.PLD2 == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.PLD2;
        }
        if (propertyIndex == 11) {
            if (this.FPGA2 == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.FPGA2;
        }
        if (propertyIndex == 12) {
            if (this.UN_GENERAL == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.UN_GENERAL;
        }
        if (propertyIndex == 13) {
            if (this.UN_FUNC == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.UN_FUNC;
        }
        if (propertyIndex == 14) {
            if (this.UN_SERIAL == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.UN_SERIAL;
        }
        if (propertyIndex == 15) {
            if (this.UN_CC == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.UN_CC;
        }
        if (propertyIndex == 16) {
            if (this.UN_CMB == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.UN_CMB;
        }
        if (propertyIndex == 17) {
            if (this.MAIN_AP == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.MAIN_AP;
        }
        if (propertyIndex == 18) {
            if (this.COLLECT_SERIAL == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.COLLECT_SERIAL;
        }
        if (propertyIndex == 19) {
            if (this.SPEC_INFO == null) {
                return SoapPrimitive.NullSkip;
            }
            return this.SPEC_INFO;
        }

        // Any index outside 0 to 19, negative ones included, returns plain null rather than
        // NullSkip.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 20;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        if (propertyIndex == 0) {
            // STRING_CLASS declares the value as a plain string. Every index uses this same type,
            // consistent with getProperty, which only ever returns a String or NullSkip for valid
            // indices.
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_GENERAL1";
            // All twenty entries share one namespace string. Changing it in one branch and not the
            // others would put that element in a different namespace from its siblings.
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_GENERAL2";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "IPL";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_DL";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_AP";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 5) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_PARAM1";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 6) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_PARAM2";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 7) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "BV_FORMAT";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 8) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "PLD1";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 9) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "FPGA1";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 10) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "PLD2";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 11) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "FPGA2";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 12) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UN_GENERAL";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 13) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UN_FUNC";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 14) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UN_SERIAL";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 15) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UN_CC";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 16) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "UN_CMB";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 17) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "MAIN_AP";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 18) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "COLLECT_SERIAL";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        } else if (propertyIndex == 19) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SPEC_INFO";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
        }
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
    }
}
