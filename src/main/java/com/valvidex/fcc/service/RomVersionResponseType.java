/*
 * Carries a reply between Java and ksoap2 objects made of seven string elements, eleven nested
 * records of distinct classes, and a numeric result attribute. Writing uses getPropertyCount,
 * getProperty and getPropertyInfo with one shared index scheme: 0 to 6 for strings and 7 to 17 for
 * nested records, plus getAttributeInfo for result. Reading goes through loadFromSoap, which hands
 * each incoming child to loadProperty for a name match and then parses the result attribute. The
 * indexes in the three writing methods and the names in loadProperty and getPropertyInfo have to
 * stay in step.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RomVersionResponseType extends AttributeContainer implements KvmSerializable {

	/**
	 * String elements read and written by name; each is null until loaded or set.
	 */
	private String Id; 
	private String SeqNo; 
	private String User; 
	private String CUTE; 
	private String KERNEL; 
	private String UBOOT; 
	private String SUBCPU;
	/**
	 * Nested records, one per listed class. Each stays null unless an element of the same name
	 * arrives or its setter is called, and a null one is written as NullSkip.
	 */
	private RBW10RomVerType RBW10; 
	private RCW8XRomVerType RCW8X; 
	private RZ50RomVerType RZ50; 
	private RZ100RomVerType RZ100; 
	private RBG200RomVerType RBG200; 
	private RBW100RomVerType RBW100; 
	private RBW100HVE200RomVerType RBW100HVE200; 
	private RBW150RomVerType RBW150; 
	private RCW100RomVerType RCW100; 
	private RBW50RomVerType RBW50; 
	private RCW50RomVerType RCW50; 
	/**
	 * Zero from the constructor; replaced only by a non-null result attribute in loadFromSoap.
	 */
	private BigInteger result;
	
	/**
	 * Raw object from the last loadFromSoap call with a non-null source, read back by
	 * getOriginalXmlSource; transient, so Java serialization skips it.
	 */
	private transient Object __source;

	public RomVersionResponseType() {
		super();
		// result is never null after construction unless setResult(null) is called;
		// getAttributeInfo checks for that case.
		this.result = BigInteger.ZERO;
	}
	
	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getSeqNo() {
		return SeqNo;
	}

	public void setSeqNo(String seqNo) {
		SeqNo = seqNo;
	}

	public String getUser() {
		return User;
	}

	public void setUser(String user) {
		User = user;
	}

	public String getCUTE() {
		return CUTE;
	}

	public void setCUTE(String cUTE) {
		CUTE = cUTE;
	}

	public String getKERNEL() {
		return KERNEL;
	}

	public void setKERNEL(String kERNEL) {
		KERNEL = kERNEL;
	}

	public String getUBOOT() {
		return UBOOT;
	}

	public void setUBOOT(String uBOOT) {
		UBOOT = uBOOT;
	}

	public String getSUBCPU() {
		return SUBCPU;
	}

	public void setSUBCPU(String sUBCPU) {
		SUBCPU = sUBCPU;
	}

	public RBW10RomVerType getRBW10() {
		return RBW10;
	}

	public void setRBW10(RBW10RomVerType rBW10) {
		RBW10 = rBW10;
	}

	public RCW8XRomVerType getRCW8X() {
		return RCW8X;
	}

	public void setRCW8X(RCW8XRomVerType rCW8X) {
		RCW8X = rCW8X;
	}

	public RZ50RomVerType getRZ50() {
		return RZ50;
	}

	public void setRZ50(RZ50RomVerType rZ50) {
		RZ50 = rZ50;
	}

	public RZ100RomVerType getRZ100() {
		return RZ100;
	}

	public void setRZ100(RZ100RomVerType rZ100) {
		RZ100 = rZ100;
	}

	public RBG200RomVerType getRBG200() {
		return RBG200;
	}

	public void setRBG200(RBG200RomVerType rBG200) {
		RBG200 = rBG200;
	}

	public RBW100RomVerType getRBW100() {
		return RBW100;
	}

	public void setRBW100(RBW100RomVerType rBW100) {
		RBW100 = rBW100;
	}

	public RBW100HVE200RomVerType getRBW100HVE200() {
		return RBW100HVE200;
	}

	public void setRBW100HVE200(RBW100HVE200RomVerType rBW100HVE200) {
		RBW100HVE200 = rBW100HVE200;
	}

	public RBW150RomVerType getRBW150() {
		return RBW150;
	}

	public void setRBW150(RBW150RomVerType rBW150) {
		RBW150 = rBW150;
	}

	public RCW100RomVerType getRCW100() {
		return RCW100;
	}

	public void setRCW100(RCW100RomVerType rCW100) {
		RCW100 = rCW100;
	}

	public RBW50RomVerType getRBW50() {
		return RBW50;
	}

	public void setRBW50(RBW50RomVerType rBW50) {
		RBW50 = rBW50;
	}

	public RCW50RomVerType getRCW50() {
		return RCW50;
	}

	public void setRCW50(RCW50RomVerType rCW50) {
		RCW50 = rCW50;
	}

	public BigInteger getResult() {
		return result;
	}

	/**
	 * Accepts null, in which case getAttributeInfo leaves the attribute value unset.
	 */
	public void setResult(BigInteger result) {
		this.result = result;
	}

	@Override
	public Object getProperty(int index) {
		// Id, SUBCPU and every nested record return NullSkip when null so ksoap2 can omit them;
		// SeqNo, User, CUTE, KERNEL and UBOOT are returned as they are, null included.
		if (index == 0) {			
			Object o = this.Id;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 1) {			
			return this.SeqNo;
		} else if (index == 2) {			
			return this.User;
		} else if (index == 3) {			
			return this.CUTE;
		} else if (index == 4) {			
			return this.KERNEL;
		} else if (index == 5) {			
			return this.UBOOT;
		} else if (index == 6) {			
			// SUBCPU, unlike the string fields between it and Id, is also skipped when null.
			Object o = this.SUBCPU;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 7) {			
			// Indexes 7 to 17 return the nested record objects themselves, paired with the class
			// that getPropertyInfo reports for the same index.
			Object o = this.RBW10;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 8) {			
			Object o = this.RCW8X;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 9) {			
			Object o = this.RZ50;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 10) {			
			Object o = this.RZ100;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 11) {			
			Object o = this.RBG200;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 12) {			
			Object o = this.RBW100;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 13) {			
			Object o = this.RBW100HVE200;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 14) {			
			Object o = this.RBW150;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 15) {			
			Object o = this.RCW100;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 16) {			
			Object o = this.RBW50;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		} else if (index == 17) {			
			Object o = this.RCW50;
			if (o == null) {
				return SoapPrimitive.NullSkip;
			}
			return o;
		}
		
		// Any index outside 0 to 17 yields null.
		return null;
	}

	@Override
	public int getPropertyCount() {

		// Equals the highest handled index, 17, plus one; adding a field means raising this and
		// extending getProperty, getPropertyInfo and loadProperty together.
		return 18;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// String elements at indexes 0 to 6 are typed STRING_CLASS and qualified with the service
		// namespace.
		if (index == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Id";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (index == 1) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SeqNo";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (index == 2) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "User";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (index == 3) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CUTE";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (index == 4) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "KERNEL";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (index == 5) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "UBOOT";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (index == 6) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SUBCPU";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (index == 7) {
			// Nested records at indexes 7 to 17 carry their own class as the type and an empty
			// namespace, rather than the service namespace used for the strings.
			info.type = RBW10RomVerType.class;
			info.name = "RBW10";
			info.namespace = "";
		} else if (index == 8) {
			info.type = RCW8XRomVerType.class;
			info.name = "RCW8X";
			info.namespace = "";
		} else if (index == 9) {
			info.type = RZ50RomVerType.class;
			info.name = "RZ50";
			info.namespace = "";
		} else if (index == 10) {
			info.type = RZ100RomVerType.class;
			info.name = "RZ100";
			info.namespace = "";
		} else if (index == 11) {
			info.type = RBG200RomVerType.class;
			info.name = "RBG200";
			info.namespace = "";
		} else if (index == 12) {
			info.type = RBW100RomVerType.class;
			info.name = "RBW100";
			info.namespace = "";
		} else if (index == 13) {
			info.type = RBW100HVE200RomVerType.class;
			info.name = "RBW100HVE200";
			info.namespace = "";
		} else if (index == 14) {
			info.type = RBW150RomVerType.class;
			info.name = "RBW150";
			info.namespace = "";
		} else if (index == 15) {
			info.type = RCW100RomVerType.class;
			info.name = "RCW100";
			info.namespace = "";
		} else if (index == 16) {
			info.type = RBW50RomVerType.class;
			info.name = "RBW50";
			info.namespace = "";
		} else if (index == 17) {
			info.type = RCW50RomVerType.class;
			info.name = "RCW50";
			info.namespace = "";
		}
	}

	@Override
	public void setProperty(int index, Object value) {

	}

	public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
		if (source == null)
			return;
		// A non-null source that is not an attribute container throws ClassCastException; a
		// container that is not a SoapObject skips the child loop, so only the attribute is read.
		AttributeContainer _soapRoot = (AttributeContainer) source;
		// Stored before any parsing, so getOriginalXmlSource returns the source even if a later
		// step throws.
		__source = _soapRoot;
		if (source instanceof SoapObject) {
			SoapObject resultObject = (SoapObject) source;
			// This counts the incoming children, not the eighteen properties this class declares.
			int _propCount = resultObject.getPropertyCount();
			// Children are matched by name, not position, so their order is free and unknown names
			// are ignored. A repeated name keeps the last value; for example, CUTE followed by
			// CUTE again leaves the second text.
			for (int _propIdx = 0; _propIdx < _propCount; _propIdx++) {
				PropertyInfo _info = resultObject.getPropertyInfo(_propIdx);
				this.loadProperty(_info, resultObject, envelope);
			}
		}
		if (_soapRoot.hasAttribute("result")) {
			Object obj = _soapRoot.getAttribute("result");
			// A present attribute with a null value keeps the previous result.
			if (obj != null) {
				// Text "5" gives 5, while non-numeric text throws NumberFormatException after the
				// children have been loaded, leaving those fields set.
				this.result = new BigInteger(obj.toString());
			}
		}
	}

	protected boolean loadProperty(PropertyInfo info, SoapObject resultObject, ExtendedSoapSerializationEnvelope envelope) {
		// Returns true for each of the eighteen handled names and false for any other; a null
		// value never changes a field.
		Object _instanceValue = info.getValue();
		if (info.name.equals("Id")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					// If the primitive's text is null, the field keeps its previous value.
					if (_soapPrimitive.toString() != null) {
						this.Id = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.Id = (String) _instanceValue;
				} else {
					// A value that is neither a SoapPrimitive nor a String stores an empty string;
					// each string branch below follows the same rule.
					this.Id = "";
				}
			}
			// Returning true after a null value still marks the name as handled, even though the
			// field was not changed.
			return true;

		} else if (info.name.equals("SeqNo")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					if (_soapPrimitive.toString() != null) {
						this.SeqNo = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.SeqNo = (String) _instanceValue;
				} else {
					this.SeqNo = "";
				}
			}
			return true;

		} else if (info.name.equals("User")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					if (_soapPrimitive.toString() != null) {
						this.User = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.User = (String) _instanceValue;
				} else {
					this.User = "";
				}
			}
			return true;

		} else if (info.name.equals("CUTE")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					if (_soapPrimitive.toString() != null) {
						this.CUTE = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.CUTE = (String) _instanceValue;
				} else {
					this.CUTE = "";
				}
			}
			return true;

		} else if (info.name.equals("KERNEL")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					if (_soapPrimitive.toString() != null) {
						this.KERNEL = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.KERNEL = (String) _instanceValue;
				} else {
					this.KERNEL = "";
				}
			}
			return true;

		} else if (info.name.equals("UBOOT")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					if (_soapPrimitive.toString() != null) {
						this.UBOOT = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.UBOOT = (String) _instanceValue;
				} else {
					this.UBOOT = "";
				}
			}
			return true;

		} else if (info.name.equals("SUBCPU")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					if (_soapPrimitive.toString() != null) {
						this.SUBCPU = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.SUBCPU = (String) _instanceValue;
				} else {
					this.SUBCPU = "";
				}
			}
			return true;

		} else if (info.name.equals("RBW10")) {
			if (_instanceValue != null) {
				// The raw child is handed to the envelope's get along with the expected class, and
				// the cast throws ClassCastException if the result is another class. Every record
				// branch below follows this same pattern.
				this.RBW10 = (RBW10RomVerType) envelope.get(_instanceValue, RBW10RomVerType.class, false);
			}
			return true;

		} else if (info.name.equals("RCW8X")) {
			if (_instanceValue != null) {
				this.RCW8X = (RCW8XRomVerType) envelope.get(_instanceValue, RCW8XRomVerType.class, false);
			}
			return true;

		} else if (info.name.equals("RZ50")) {
			if (_instanceValue != null) {
				this.RZ50 = (RZ50RomVerType) envelope.get(_instanceValue, RZ50RomVerType.class, false);
			}
			return true;

		} else if (info.name.equals("RZ100")) {
			if (_instanceValue != null) {
				this.RZ100 = (RZ100RomVerType) envelope.get(_instanceValue, RZ100RomVerType.class, false);
			}
			return true;
		} else if (info.name.equals("RBG200")) {
			if (_instanceValue != null) {
				this.RBG200 = (RBG200RomVerType) envelope.get(_instanceValue, RBG200RomVerType.class, false);
			}
			return true;
		} else if (info.name.equals("RBW100")) {
			if (_instanceValue != null) {
				this.RBW100 = (RBW100RomVerType) envelope.get(_instanceValue, RBW100RomVerType.class, false);
			}
			return true;
		} else if (info.name.equals("RBW100HVE200")) {
			if (_instanceValue != null) {
				this.RBW100HVE200 = (RBW100HVE200RomVerType) envelope.get(_instanceValue, RBW100HVE200RomVerType.class, false);
			}
			return true;
		} else if (info.name.equals("RBW150")) {
			if (_instanceValue != null) {
				this.RBW150 = (RBW150RomVerType) envelope.get(_instanceValue, RBW150RomVerType.class, false);
			}
			return true;
		} else if (info.name.equals("RCW100")) {
			if (_instanceValue != null) {
				this.RCW100 = (RCW100RomVerType) envelope.get(_instanceValue, RCW100RomVerType.class, false);
			}
			return true;
		} else if (info.name.equals("RBW50")) {
			if (_instanceValue != null) {
				this.RBW50 = (RBW50RomVerType) envelope.get(_instanceValue, RBW50RomVerType.class, false);
			}
			return true;
		} else if (info.name.equals("RCW50")) {
			if (_instanceValue != null) {
				this.RCW50 = (RCW50RomVerType) envelope.get(_instanceValue, RCW50RomVerType.class, false);
			}
			return true;
		}
		// False means the child's name matched no field; loadFromSoap ignores this return value.
		return false;
	}

	/**
	 * Returns the exact object passed to the last loadFromSoap call with a non-null source, or
	 * null if there was none.
	 */
	public Object getOriginalXmlSource() {
		return this.__source;
	}
	
	@Override
	public int getAttributeCount() {
		// One attribute, result, which getAttributeInfo describes at index 0.
		return 1;
	}

	@Override
	public void getAttribute(int index, AttributeInfo info) {
	}

	@Override
	public void setAttribute(AttributeInfo info) {
	}

	@Override
	public void getAttributeInfo(int index, AttributeInfo info) {
		// Attribute 0 is result under the service namespace; a null result leaves the value on
		// info unset, and other indexes leave info untouched.
		if (index == 0) {
			info.name = "result";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (result != null) {
				info.setValue(result);
			}
		}
	}
}
