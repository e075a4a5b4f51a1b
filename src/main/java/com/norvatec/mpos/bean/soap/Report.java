/*
 * Carries nine report values (context text, client id, seller name, OS, OS version, brand, model,
 * trace text and versionSP) as a ksoap2 KvmSerializable so they can travel as a SOAP object.
 * ksoap2 walks the values by index: getPropertyCount gives the bound, getPropertyInfo names and
 * types each slot, getProperty reads it and setProperty writes it. All four must keep the same
 * order, 0 for context through 8 for versionSP.
 */
package com.norvatec.mpos.bean.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Report implements KvmSerializable {

	private String context;
	private Integer clientId;
	private String sellerName;
	private String os;
	private String versionOs;
	private String brand;
	private String model;
	private String trace;
	private String versionSP;
	
	public String getContext() {
		return this.context;
	}

	public void setContext(String context) {
		this.context = context;
	}
	
	public Integer getClientId() {
		return this.clientId;
	}

	public void setClientId(Integer clientId) {
		this.clientId = clientId;
	}
	
	public String getSellerName() {
		return this.sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	
	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersionOs() {
		return this.versionOs;
	}

	public void setVersionOs(String versionOs) {
		this.versionOs = versionOs;
	}

	public String getBrand() {
		return this.brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public String getModel() {
		return this.model;
	}

	public void setModel(String model) {
		this.model = model;
	}
	
	public String getTrace() {
		return this.trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}
	
	public String getVersionSP() {
		return this.versionSP;
	}

	public void setVersionSP(String versionSP) {
		this.versionSP = versionSP;
	}

	/**
	 * Returns the field for a SOAP slot index, for example versionOs for 4; indices outside 0 to 8
	 * give null rather than throwing.
	 */
	@Override
	public Object getProperty (int index) {
		switch (index) {
		case 0: return this.context;
		case 1: return this.clientId;
		case 2: return this.sellerName;
		case 3: return this.os;
		case 4: return this.versionOs;
		case 5: return this.brand;
		case 6: return this.model;
		case 7: return this.trace;
		case 8: return this.versionSP;
		default: return null;
		}
	}

	/**
	 * Must equal the number of cases in each switch; raising it alone would hand ksoap2 null
	 * values and slots whose PropertyInfo is left untouched.
	 */
	@Override
	public int getPropertyCount() {
		return 9;
	}

	/**
	 * The name strings here are the SOAP element names, so renaming a Java field does not change
	 * the wire format. The hashtable is not read, and unknown indices leave info unchanged.
	 */
	@Override
	public void getPropertyInfo (int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "context";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "clientId";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sellerName";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "os";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "versionOs";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "brand";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "model";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "trace";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "versionSP";
			break;
		default:
			break;
		}
	}

	/**
	 * Unknown indices are ignored. String slots call toString on the value, so a null value there
	 * throws NullPointerException.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.context = value.toString();
			break;
		case 1:
			// Unlike the string slots, clientId is cast rather than converted, so the value must
			// already be an Integer or a ClassCastException follows.
			this.clientId = (Integer)value;
			break;
		case 2:
			this.sellerName = value.toString();
			break;
		case 3:
			this.os = value.toString();
			break;
		case 4:
			this.versionOs = value.toString();
			break;
		case 5:
			this.brand = value.toString();
			break;
		case 6:
			this.model = value.toString();
			break;
		case 7:
			this.trace = value.toString();
			break;
		case 8:
			this.versionSP = value.toString();
			break;
		default:
			break;
		}
	}
	
}
