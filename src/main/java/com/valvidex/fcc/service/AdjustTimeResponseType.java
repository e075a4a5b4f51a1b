/*
 * Maps a response that has three text children, Id, SeqNo and User, and an integer result
 * attribute. loadFromSoap runs every child through loadProperty, which fills the matching string
 * field, and then parses result. For output, getProperty and getPropertyInfo describe the three
 * children as indexes 0 to 2, and getAttributeInfo describes result.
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

public class AdjustTimeResponseType extends AttributeContainer implements KvmSerializable {

	private String Id;
	private String SeqNo;
	private String User;
	/**
	 * Stays zero when the incoming node has no result attribute.
	 */
	private BigInteger result = BigInteger.ZERO;
	private transient Object originalSource;

	public String getId() {
		return this.Id;
	}

	public void setId(String value) {
		this.Id = value;
	}

	public String getSeqNo() {
		return this.SeqNo;
	}

	public void setSeqNo(String value) {
		this.SeqNo = value;
	}

	public String getUser() {
		return this.User;
	}

	public void setUser(String value) {
		this.User = value;
	}

	public BigInteger getResult() {
		return this.result;
	}

	public void setResult(BigInteger value) {
		this.result = value;
	}

	public void loadFromSoap(Object obj, ExtendedSoapSerializationEnvelope envelope) {
		if (obj == null) {
			return;
		}
		AttributeContainer inObj = (AttributeContainer) obj;
		// Kept so getOriginalXmlSource can return the raw node. Null input returns earlier and
		// leaves any earlier source in place.
		this.originalSource = inObj;
		if (inObj instanceof SoapObject) {
			SoapObject soapObject = (SoapObject) inObj;
			int size = soapObject.getPropertyCount();
			for (int i = 0; i < size; i++) {
				PropertyInfo info = soapObject.getPropertyInfo(i);
				loadProperty(info, soapObject, envelope);
			}
		}
		// The text is parsed as a decimal integer, so result="0" gives 0. Non-numeric text throws
		// NumberFormatException after the string fields are already loaded.
		if (inObj.hasAttribute("result")) {
			Object attribute = inObj.getAttribute("result");
			if (attribute != null) {
				this.result = new BigInteger(attribute.toString());
			}
		}
	}

	/**
	 * Returns true when the child name is Id, SeqNo or User, even if the value is null and the
	 * field keeps its old value. Any other name returns false. The name comparison is exact and
	 * case-sensitive.
	 */
	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
		Object obj = info.getValue();
		if (info.name.equals("Id")) {
			if (obj != null) {
				// A SoapPrimitive gives its text and a String is used as is. Any other value type,
				// such as a nested SoapObject, sets the field to an empty string.
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive primitive = (SoapPrimitive) obj;
					if (primitive.toString() != null) {
						this.Id = primitive.toString();
					}
				} else if (obj instanceof String) {
					this.Id = (String) obj;
				} else {
					this.Id = "";
				}
			}
			return true;
		} else if (info.name.equals("SeqNo")) {
			if (obj != null) {
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive primitive = (SoapPrimitive) obj;
					if (primitive.toString() != null) {
						this.SeqNo = primitive.toString();
					}
				} else if (obj instanceof String) {
					this.SeqNo = (String) obj;
				} else {
					this.SeqNo = "";
				}
			}
			return true;
		} else if (info.name.equals("User")) {
			if (obj != null) {
				if (obj instanceof SoapPrimitive) {
					SoapPrimitive primitive = (SoapPrimitive) obj;
					if (primitive.toString() != null) {
						this.User = primitive.toString();
					}
				} else if (obj instanceof String) {
					this.User = (String) obj;
				} else {
					this.User = "";
				}
			}
			return true;
		}
		return false;
	}

	public Object getOriginalXmlSource() {
		return this.originalSource;
	}

	public Object getProperty(int propertyIndex) {
		if (propertyIndex == 0) {
			// A null Id returns NullSkip, so no Id element is written. A null SeqNo or User is
			// returned as plain null.
			return this.Id == null ? SoapPrimitive.NullSkip : this.Id;
		}
		if (propertyIndex == 1) {
			return this.SeqNo;
		}
		if (propertyIndex == 2) {
			return this.User;
		}
		// Indexes outside 0 to 2 return null.
		return null;
	}

	public int getPropertyCount() {
		// Must stay in step with the indexes that getProperty and getPropertyInfo handle.
		return 3;
	}

	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
		if (propertyIndex == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Id";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (propertyIndex == 1) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SeqNo";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		} else if (propertyIndex == 2) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "User";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
		}
	}

	@Override
	public int getAttributeCount() {
		return 1;
	}

	@Override
	public void getAttributeInfo(int attributeIndex, AttributeInfo info) {
		if (attributeIndex == 0) {
			info.name = "result";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			// A null result, which only setResult can cause, leaves the info value unset.
			if (this.result != null) {
				info.setValue(this.result);
			}
		}
	}

	public void getAttribute(int attributeIndex, AttributeInfo info) {
	}

	public void setAttribute(AttributeInfo info) {
	}

	public void setProperty(int index, Object value) {
	}
}
