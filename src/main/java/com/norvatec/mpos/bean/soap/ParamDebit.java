/*
 * Pairs a debit mode id with its value and exposes them to ksoap2 as two indexed properties, id at
 * 0 and value at 1, so the serializer can write and read the object without reflection.
 */
package com.norvatec.mpos.bean.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A debit parameter sent with the login: the id of a debit mode and its value.
 */
public class ParamDebit implements KvmSerializable {

	private Integer id;
	private String value;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object getProperty(int index) {
		// Indexes must match getPropertyInfo, where 0 is id and 1 is value; any other index yields
		// null.
		switch (index) {
		case 0: return this.id;
		case 1: return this.value;
		default: return null;
		}
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "id";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "value";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.id = (Integer) value;
			break;
		case 1:
			// The incoming value is stored as its text form, so any object read for index 1
			// becomes a String.
			this.value = value.toString();
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		return "ParamDebit[" + this.id + "=" + this.value + "]";
	}
}
