/*
 * Carries a reply made of three string elements and a numeric result attribute between Java and
 * ksoap2 objects. For writing, getPropertyCount, getProperty and getPropertyInfo describe the
 * strings by matching index 0 to 2, and getAttributeInfo adds result as attribute 0. For reading,
 * loadFromSoap passes each incoming child to loadProperty, which matches it by element name, and
 * then parses the result attribute.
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

public class ReturnCashResponseType extends AttributeContainer implements KvmSerializable {

	private String Id;
	private String SeqNo;
	private String User;
	/**
	 * Zero from the constructor; replaced only when loadFromSoap finds a non-null result
	 * attribute.
	 */
	private BigInteger result;
	
	/**
	 * Raw object from the last loadFromSoap call, read back by getOriginalXmlSource; transient, so
	 * skipped by Java serialization.
	 */
	private transient Object __source;

	public ReturnCashResponseType() {
		super();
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

	public BigInteger getResult() {
		return result;
	}

	public void setResult(BigInteger result) {
		this.result = result;
	}

	@Override
	public Object getProperty(int index) {
		// A null Id returns the NullSkip marker so ksoap2 can omit that element; SeqNo and User
		// are returned as they stand, null included, and any index past 2 gives null.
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
		}
		
		return null;
	}

	@Override
	public int getPropertyCount() {

		// Must match the indexes handled by getProperty and getPropertyInfo: 3 means indexes 0, 1
		// and 2.
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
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
		}
	}

	@Override
	public void setProperty(int index, Object value) {

	}

	public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
		if (source == null)
			return;
		// A non-null source that is not an attribute container throws ClassCastException here.
		AttributeContainer _soapRoot = (AttributeContainer) source;
		__source = _soapRoot;
		if (source instanceof SoapObject) {
			SoapObject resultObject = (SoapObject) source;
			int _propCount = resultObject.getPropertyCount();
			// Children are matched by name, so their order does not matter and unknown names are
			// ignored. A repeated name overwrites the earlier value; for example, two SeqNo
			// elements leave the second one's text.
			for (int _propIdx = 0; _propIdx < _propCount; _propIdx++) {
				PropertyInfo _info = resultObject.getPropertyInfo(_propIdx);
				this.loadProperty(_info, resultObject, envelope);
			}
		}
		if (_soapRoot.hasAttribute("result")) {
			Object obj = _soapRoot.getAttribute("result");
			if (obj != null) {
				// Text "0" gives 0, while non-numeric text throws NumberFormatException after the
				// string fields have already been loaded.
				this.result = new BigInteger(obj.toString());
			}
		}
	}

	protected boolean loadProperty(PropertyInfo info, SoapObject resultObject, ExtendedSoapSerializationEnvelope envelope) {
		// Returns true when the name is one of the three handled elements and false otherwise; a
		// null value leaves the field as it was.
		Object _instanceValue = info.getValue();
		if (info.name.equals("Id")) {
			if (_instanceValue != null) {
				if (_instanceValue instanceof SoapPrimitive) {
					SoapPrimitive _soapPrimitive = (SoapPrimitive) _instanceValue;
					if (_soapPrimitive.toString() != null) {
						this.Id = _soapPrimitive.toString();
					}
				} else if (_instanceValue instanceof String) {
					this.Id = (String) _instanceValue;
				} else {
					// A value that is neither a SoapPrimitive nor a String, such as a nested
					// object, stores an empty string.
					this.Id = "";
				}
			}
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
		}
		return false;
	}

	public Object getOriginalXmlSource() {
		return this.__source;
	}
	
	@Override
	public int getAttributeCount() {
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
		if (index == 0) {
			info.name = "result";
			info.namespace = "http://www.glory.co.jp/bruebox.xsd";
			if (result != null) {
				info.setValue(result);
			}
		}
	}
}
