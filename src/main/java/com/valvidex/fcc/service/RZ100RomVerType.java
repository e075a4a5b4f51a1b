/*
 * Maps a fixed set of seventeen string values to and from ksoap2 SOAP objects. Reading goes
 * through loadFromSoap, which keeps the raw input and hands each child property to loadProperty;
 * loadProperty matches the child's name to one field and stores its text. Writing goes the other
 * way: the serializer asks getPropertyCount for the size, then calls getPropertyInfo and
 * getProperty for each index from 0 to 16. Both of those methods use the same index-to-field
 * order, so a field at index n is named and valued consistently. The fields are the only state,
 * and the getters and setters read and write them directly.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Every field is read and written as text, and no field is ever parsed or checked for format.
 * Extending AttributeContainer lets the class carry XML attributes alongside its child elements.
 */
public class RZ100RomVerType extends AttributeContainer implements
		KvmSerializable {

	/**
	 * A field is null until it is set, either through its setter or by loadProperty finding a
	 * child element with the same name. While a field is null, getProperty returns NullSkip for it
	 * instead of null.
	 */
	private String UP_APL;
	private String ESCROW;
	private String BV_CONTROL;
	private String BV_DL;
	private String BV_SET;
	private String BV_FORMAT;
	private String BV_PLD;
	private String LOW_APL;
	private String CST1;
	private String CST2;
	private String CST3;
	private String CST4;
	private String CST5;
	private String CST6;
	private String CST7;
	private String CST8;
	private String COLLECT;

	public String getUP_APL() {
		return UP_APL;
	}

	public void setUP_APL(String u_APL) {
		UP_APL = u_APL;
	}

	public String getESCROW() {
		return ESCROW;
	}

	public void setESCROW(String eSCROW) {
		ESCROW = eSCROW;
	}

	public String getBV_CONTROL() {
		return BV_CONTROL;
	}

	public void setBV_CONTROL(String bV_CONTROL) {
		BV_CONTROL = bV_CONTROL;
	}

	public String getBV_DL() {
		return BV_DL;
	}

	public void setBV_DL(String bV_DL) {
		BV_DL = bV_DL;
	}

	public String getBV_SET() {
		return BV_SET;
	}

	public void setBV_SET(String bV_SET) {
		BV_SET = bV_SET;
	}

	public String getBV_FORMAT() {
		return BV_FORMAT;
	}

	public void setBV_FORMAT(String bV_FORMAT) {
		BV_FORMAT = bV_FORMAT;
	}

	public String getBV_PLD() {
		return BV_PLD;
	}

	public void setBV_PLD(String bV_PLD) {
		BV_PLD = bV_PLD;
	}

	public String getLOW_APL() {
		return LOW_APL;
	}

	public void setLOW_APL(String lOW_APL) {
		LOW_APL = lOW_APL;
	}

	public String getCST1() {
		return CST1;
	}

	public void setCST1(String cST1) {
		CST1 = cST1;
	}

	public String getCST2() {
		return CST2;
	}

	public void setCST2(String cST2) {
		CST2 = cST2;
	}

	public String getCST3() {
		return CST3;
	}

	public void setCST3(String cST3) {
		CST3 = cST3;
	}

	public String getCST4() {
		return CST4;
	}

	public void setCST4(String cST4) {
		CST4 = cST4;
	}

	public String getCST5() {
		return CST5;
	}

	public void setCST5(String cST5) {
		CST5 = cST5;
	}

	public String getCST6() {
		return CST6;
	}

	public void setCST6(String cST6) {
		CST6 = cST6;
	}

	public String getCST7() {
		return CST7;
	}

	public void setCST7(String cST7) {
		CST7 = cST7;
	}

	public String getCST8() {
		return CST8;
	}

	public void setCST8(String cST8) {
		CST8 = cST8;
	}

	public String getCOLLECT() {
		return COLLECT;
	}

	public void setCOLLECT(String cOLLECT) {
		COLLECT = cOLLECT;
	}

	/**
	 * Leaves every field null, so serializing a new instance before any setter or load yields
	 * NullSkip for all seventeen indices.
	 */
	public RZ100RomVerType() {
		super();
	}

	/**
	 * Holds whatever object was last passed to loadFromSoap with a non-null value. It is
	 * transient, so Java serialization does not write it out.
	 */
	private transient Object __source;

	/**
	 * The envelope is not used here and is only passed along to loadProperty.
	 */
	public void loadFromSoap(Object data,
			ExtendedSoapSerializationEnvelope envelope) {
		// A null input returns at once, so the fields and the stored source keep their previous
		// values.
		if (data == null) {
			return;
		}
		// The cast requires data to be an AttributeContainer and throws ClassCastException
		// otherwise. The source is stored before the SoapObject check, so input that is not a
		// SoapObject is kept but fills no fields.
		__source = ((AttributeContainer) data);
		if ((data instanceof SoapObject)) {
			SoapObject soapObject = (SoapObject) data;
			int i = soapObject.getPropertyCount();
			// Children are visited in document order. If two children share a name, the later one
			// overwrites the earlier value.
			for (int j = 0; j < i; j++) {
				PropertyInfo propertyInfo = soapObject
						.getPropertyInfo(j);
				// The boolean result is ignored. Children whose names match no field are skipped
				// silently rather than reported.
				loadProperty(propertyInfo, soapObject,
						envelope);
			}
		}
	}

	/**
	 * Returns true when info.name exactly matches one of the seventeen field names and false
	 * otherwise. The match is case-sensitive and does not look at the namespace. Every branch
	 * follows the same rules for the value it finds. A null value leaves the field unchanged but
	 * still returns true. A SoapPrimitive stores its text. A String is stored as it is. Any other
	 * object, such as a nested SoapObject, stores the empty string.
	 */
	protected boolean loadProperty(PropertyInfo info,
			SoapObject soapObject,
			ExtendedSoapSerializationEnvelope envelope) {
		Object value = info.getValue();
		if (info.name.equals("UP_APL")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					// If the primitive's text is null, the field keeps its previous value instead
					// of being cleared. For example, a child named ESCROW holding a primitive with
					// text "12" sets ESCROW to "12".
					if (primitive.toString() != null)
						UP_APL = primitive.toString();
				} else if ((value instanceof String)) {
					UP_APL = ((String) value);
				} else {
					// Any value that is not text becomes "" rather than null. As a result,
					// getProperty returns an empty string for this field and not NullSkip.
					UP_APL = "";
				}
			}
			return true;
		} else if (info.name.equals("ESCROW")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						ESCROW = primitive.toString();
				} else if ((value instanceof String)) {
					ESCROW = ((String) value);
				} else {
					ESCROW = "";
				}
			}
			return true;
		} else if (info.name.equals("BV_CONTROL")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						BV_CONTROL = primitive.toString();
				} else if ((value instanceof String)) {
					BV_CONTROL = ((String) value);
				} else {
					BV_CONTROL = "";
				}
			}
			return true;
		} else if (info.name.equals("BV_DL")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						BV_DL = primitive.toString();
				} else if ((value instanceof String)) {
					BV_DL = ((String) value);
				} else {
					BV_DL = "";
				}
			}
			return true;
		} else if (info.name.equals("BV_SET")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						BV_SET = primitive.toString();
				} else if ((value instanceof String)) {
					BV_SET = ((String) value);
				} else {
					BV_SET = "";
				}
			}
			return true;
		} else if (info.name.equals("BV_FORMAT")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						BV_FORMAT = primitive.toString();
				} else if ((value instanceof String)) {
					BV_FORMAT = ((String) value);
				} else {
					BV_FORMAT = "";
				}
			}
			return true;
		} else if (info.name.equals("BV_PLD")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						BV_PLD = primitive.toString();
				} else if ((value instanceof String)) {
					BV_PLD = ((String) value);
				} else {
					BV_PLD = "";
				}
			}
			return true;
		} else if (info.name.equals("LOW_APL")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						LOW_APL = primitive.toString();
				} else if ((value instanceof String)) {
					LOW_APL = ((String) value);
				} else {
					LOW_APL = "";
				}
			}
			return true;
		} else if (info.name.equals("CST1")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST1 = primitive.toString();
				} else if ((value instanceof String)) {
					CST1 = ((String) value);
				} else {
					CST1 = "";
				}
			}
			return true;
		} else if (info.name.equals("CST2")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST2 = primitive.toString();
				} else if ((value instanceof String)) {
					CST2 = ((String) value);
				} else {
					CST2 = "";
				}
			}
			return true;
		} else if (info.name.equals("CST3")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST3 = primitive.toString();
				} else if ((value instanceof String)) {
					CST3 = ((String) value);
				} else {
					CST3 = "";
				}
			}
			return true;
		} else if (info.name.equals("CST4")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST4 = primitive.toString();
				} else if ((value instanceof String)) {
					CST4 = ((String) value);
				} else {
					CST4 = "";
				}
			}
			return true;
		} else if (info.name.equals("CST5")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST5 = primitive.toString();
				} else if ((value instanceof String)) {
					CST5 = ((String) value);
				} else {
					CST5 = "";
				}
			}
			return true;
		} else if (info.name.equals("CST6")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST6 = primitive.toString();
				} else if ((value instanceof String)) {
					CST6 = ((String) value);
				} else {
					CST6 = "";
				}
			}
			return true;
		} else if (info.name.equals("CST7")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST7 = primitive.toString();
				} else if ((value instanceof String)) {
					CST7 = ((String) value);
				} else {
					CST7 = "";
				}
			}
			return true;
		} else if (info.name.equals("CST8")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						CST8 = primitive.toString();
				} else if ((value instanceof String)) {
					CST8 = ((String) value);
				} else {
					CST8 = "";
				}
			}
			return true;
		} else if (info.name.equals("COLLECT")) {
			if (value != null) {
				if ((value instanceof SoapPrimitive)) {
					SoapPrimitive primitive = ((SoapPrimitive) value);
					if (primitive.toString() != null)
						COLLECT = primitive.toString();
				} else if ((value instanceof String)) {
					COLLECT = ((String) value);
				} else {
					COLLECT = "";
				}
			}
			return true;
		}
		// This is reached only for names outside the seventeen listed above.
		return false;
	}

	/**
	 * Returns the object from the most recent non-null loadFromSoap call, or null if there has
	 * been none. The same instance is returned, so callers should not change it.
	 */
	public Object getOriginalXmlSource() {
		return __source;
	}

	/**
	 * Index order must stay the same as in getPropertyInfo: 0 is UP_APL, 1 through 7 run from
	 * ESCROW to LOW_APL, 8 through 15 are CST1 to CST8, and 16 is COLLECT. For example, after
	 * ESCROW is loaded as "12", getProperty(1) returns "12".
	 */
	public Object getProperty(int id) {
		if (id == 0) {
			Object local = UP_APL;
			if (local == null) {
				// A null field is replaced by SoapPrimitive.NullSkip, which is the marker ksoap2's
				// writer uses to leave the element out entirely instead of writing it as nil.
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 1) {
			Object local = ESCROW;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 2) {
			Object local = BV_CONTROL;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 3) {
			Object local = BV_DL;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 4) {
			Object local = BV_SET;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 5) {
			Object local = BV_FORMAT;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 6) {
			Object local = BV_PLD;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 7) {
			Object local = LOW_APL;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 8) {
			Object local = CST1;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 9) {
			Object local = CST2;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 10) {
			Object local = CST3;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 11) {
			Object local = CST4;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 12) {
			Object local = CST5;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 13) {
			Object local = CST6;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 14) {
			Object local = CST7;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 15) {
			Object local = CST8;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else if (id == 16) {
			Object local = COLLECT;
			if (local == null) {
				local = SoapPrimitive.NullSkip;
			}
			return local;
		} else {
			return null;
		}
	}

	/**
	 * This count must equal the number of indices handled by getProperty and getPropertyInfo. The
	 * serializer loops from 0 up to this value, so a larger count would produce null values and
	 * unnamed properties.
	 */
	public int getPropertyCount() {
		return 17;
	}

	public void setProperty(int index, Object val) {
	}

	/**
	 * The warning suppression covers the raw Hashtable parameter, which the method never reads.
	 * Each index in 0 to 16 is given the string type, the field's own name and the one shared
	 * schema namespace. Any other index leaves propInfo unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void getPropertyInfo(int id, Hashtable HashTable,
			PropertyInfo propInfo) {
		if (id == 0) {
			// The string type tells the envelope to write the value returned by getProperty as
			// simple text.
			propInfo.type = PropertyInfo.STRING_CLASS;
			// This name must match the string that loadProperty tests for, so that a value written
			// out can be read back into the same field.
			propInfo.name = "UP_APL";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 1) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "ESCROW";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 2) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "BV_CONTROL";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 3) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "BV_DL";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 4) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "BV_SET";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 5) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "BV_FORMAT";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 6) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "BV_PLD";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 7) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "LOW_APL";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 8) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST1";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 9) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST2";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 10) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST3";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 11) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST4";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 12) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST5";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 13) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST6";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 14) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST7";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 15) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			propInfo.name = "CST8";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		} else if (id == 16) {
			propInfo.type = PropertyInfo.STRING_CLASS;
			// Index 16 is the last one and matches the count of 17 returned by getPropertyCount.
			propInfo.name = "COLLECT";
			propInfo.namespace = "http://www.vendor.example/bruebox.xsd";
		}
	}
}
