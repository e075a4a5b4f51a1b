/*
 * Holds one transaction record and moves it between SOAP and JSON forms. The SOAP side is a fixed
 * index table from 0 to 14 that getProperty, getPropertyInfo and setProperty must all follow in
 * the same order, bounded by getPropertyCount. Incoming SOAP values are read as text and parsed
 * per slot, so the two dates become epoch milliseconds and numbers and flags become boxed Java
 * values. The JSON side writes each field in toJSONObject under the same key the JSONObject
 * constructor reads back.
 */
package com.norvatec.mpos.bean.soap;

import com.norvatec.mpos.bean.IJSONObject;
import com.norvatec.mpos.tools.ISO8601;
import com.norvatec.mpos.tools.JSONObjectUtils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Transaction implements KvmSerializable, IJSONObject {
	
	/**
	 * Each field's position matches its SOAP index, from typeId at 0 to signRequired at 14, and
	 * its name is also its JSON key.
	 */
	private Short typeId;
	/**
	 * When filled by setProperty, createDate and date hold milliseconds since the epoch.
	 */
	private Long createDate;
	private Long date;
	private Integer amount;
	private String transRef;
	private String posRef;
	private String sellerName;
	private String handWrittenTicket;
	private String customerTicket;
	private String smsTicket;
	private Integer merchantId;
	private String responseCode;
	private String responseLabel;
	private Boolean isCanceled;
	private Boolean signRequired;

	public Transaction () {}
	
	/**
	 * Each value is cast to the field's boxed type, so the cast only succeeds if
	 * JSONObjectUtils.get returns that exact type; an Integer where a Short or Long is expected
	 * throws ClassCastException.
	 */
	public Transaction (JSONObject json) {
		this.typeId = (Short) JSONObjectUtils.get(json, "typeId");
		this.createDate = (Long) JSONObjectUtils.get(json, "createDate");
		this.date = (Long) JSONObjectUtils.get(json, "date");
		this.amount =  (Integer) JSONObjectUtils.get(json, "amount");
		this.transRef = (String) JSONObjectUtils.get(json, "transRef");
		this.posRef = (String) JSONObjectUtils.get(json, "posRef");
		this.sellerName = (String) JSONObjectUtils.get(json, "sellerName");
		this.handWrittenTicket = (String) JSONObjectUtils.get(json, "handWrittenTicket");
		this.customerTicket = (String) JSONObjectUtils.get(json, "customerTicket");
		this.smsTicket = (String) JSONObjectUtils.get(json, "smsTicket");
		this.merchantId = (Integer) JSONObjectUtils.get(json, "merchantId");
		this.responseCode = (String) JSONObjectUtils.get(json, "responseCode");
		this.responseLabel = (String) JSONObjectUtils.get(json, "responseLabel");
		this.isCanceled = (Boolean) JSONObjectUtils.get(json, "isCanceled");
		this.signRequired = (Boolean) JSONObjectUtils.get(json, "signRequired");
	}
	
	public Short getTypeId() {
		return this.typeId;
	}

	public void setTypeId(Short typeId) {
		this.typeId = typeId;
	}
	
	public Long getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public Long getDate() {
		return this.date;
	}

	public void setDate(Long date) {
		this.date = date;
	}
	
	public Integer getAmount() {
		return this.amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	
	public String getSellerName() {
		return this.sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	
	public String getHandWrittenTicket() {
		return this.handWrittenTicket;
	}

	public void setHandWrittenTicket(String handWrittenTicket) {
		this.handWrittenTicket = handWrittenTicket;
	}
	
	public String getSmsTicket() {
		return this.smsTicket;
	}

	public void setSmsTicket(String smsTicket) {
		this.smsTicket = smsTicket;
	}
	
	public String getCustomerTicket() {
		return this.customerTicket;
	}

	public void setCustomerTicket(String customerTicket) {
		this.customerTicket = customerTicket;
	}
	
	public String getTransRef() {
		return this.transRef;
	}

	public void setTransRef(String transRef) {
		this.transRef = transRef;
	}
	
	public String getPosRef() {
		return this.posRef;
	}

	public void setPosRef(String posRef) {
		this.posRef = posRef;
	}
	
	public Integer getMerchantId() {
		return this.merchantId;
	}

	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}
	
	public String getResponseCode() {
		return this.responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	
	public String getResponseLabel() {
		return this.responseLabel;
	}

	public void setResponseLabel(String responseLabel) {
		this.responseLabel = responseLabel;
	}
	
	public Boolean getCanceled() {
		return this.isCanceled;
	}

	public void setCanceled (Boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
	
	public Boolean getSignRequired () {
		return this.signRequired;
	}

	public void setSignRequired (Boolean signRequired) {
		this.signRequired = signRequired;
	}
	
	/**
	 * Returns the field for a SOAP slot, for example merchantId for 10; indices outside 0 to 14
	 * give null.
	 */
	@Override
	public Object getProperty (int index) {
		switch (index) {
		case 0: return this.typeId;
		case 1: return this.createDate;
		case 2: return this.date;
		case 3: return this.amount;
		case 4: return this.transRef;
		case 5: return this.posRef;
		case 6: return this.sellerName;
		case 7: return this.handWrittenTicket;
		case 8: return this.customerTicket;
		case 9: return this.smsTicket;
		case 10: return this.merchantId;
		case 11: return this.responseCode;
		case 12: return this.responseLabel;
		case 13: return this.isCanceled;
		case 14: return this.signRequired;
		default: return null;
		}
	}

	/**
	 * Bounds the index loop ksoap2 runs over getPropertyInfo and getProperty, so it must stay
	 * equal to the number of cases in each switch.
	 */
	@Override
	public int getPropertyCount() {
		return 15;
	}

	/**
	 * Gives each slot its element name and Java type for the SOAP envelope; unknown indices leave
	 * info untouched and the hashtable is not read.
	 */
	@Override
	public void getPropertyInfo (int index, Hashtable hashtable, PropertyInfo info) {
		switch(index) {
		case 0:
			// No PropertyInfo constant is used for this slot, so the class object Short.class is
			// given directly as the type.
			info.type = Short.class;
			info.name = "typeId";
			break;
		case 1:
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "createDate";
			break;
		case 2:
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "date";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "amount";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "transRef";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "posRef";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sellerName";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "handWrittenTicket";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "customerTicket";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "smsTicket";
			break;
		case 10:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "merchantId";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseCode";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseLabel";
			break;
		case 13:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "isCanceled";
			break;
		case 14:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "signRequired";
			break;
		default:
			break;
		}
	}

	/**
	 * Converts each incoming value from its toString text, so any object whose text has the
	 * expected form is accepted. A null value throws NullPointerException, and unknown indices are
	 * ignored.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Short.parseShort accepts only -32768 to 32767; text outside that range or not a
			// whole number throws NumberFormatException.
			this.typeId = Short.parseShort(value.toString());
			break;
		case 1:
			// createDate is parsed with an explicit pattern that includes milliseconds and a zone,
			// while date below uses the one-argument form; both are then turned into epoch
			// milliseconds through Calendar.getTime and Date.getTime.
			this.createDate = ISO8601.toCalendar(value.toString(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ").getTime().getTime();
			break;
		case 2:
			this.date = ISO8601.toCalendar(value.toString()).getTime().getTime();
			break;
		case 3:
			// amount is parsed as a whole int, so text such as 12.50, or any value above
			// 2147483647, throws NumberFormatException.
			this.amount = Integer.parseInt(value.toString());
			break;
		case 4:
			this.transRef = value.toString();
			break;
		case 5:
			this.posRef = value.toString();
			break;
		case 6:
			this.sellerName = value.toString();
			break;
		case 7:
			this.handWrittenTicket = value.toString();
			break;
		case 8:
			this.customerTicket = value.toString();
			break;
		case 9:
			this.smsTicket = value.toString();
			break;
		case 10:
			this.merchantId = Integer.parseInt(value.toString());
			break;
		case 11:
			this.responseCode = value.toString();
			break;
		case 12:
			this.responseLabel = value.toString();
			break;
		case 13:
			// Boolean.parseBoolean gives true only for the text true in any letter case; any other
			// text, such as 1 or yes, gives false without an error.
			this.isCanceled = Boolean.parseBoolean(value.toString());
			break;
		case 14:
			this.signRequired = Boolean.parseBoolean(value.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Each boxed field goes through put(String, Object), so Short and Long values keep their
	 * types, and a null field leaves its key out of the object instead of writing JSON null.
	 */
	@Override
	public JSONObject toJSONObject () throws JSONException {
		JSONObject json = new JSONObject();
		json.put("typeId", this.typeId);
		json.put("createDate", this.createDate);
		json.put("date", this.date);
		json.put("amount", this.amount);
		json.put("transRef", this.transRef);
		json.put("posRef", this.posRef);
		json.put("sellerName", this.sellerName);
		json.put("handWrittenTicket", this.handWrittenTicket);
		json.put("customerTicket", this.customerTicket);
		json.put("smsTicket", this.smsTicket);
		json.put("merchantId", this.merchantId);
		json.put("responseCode", this.responseCode);
		json.put("responseLabel", this.responseLabel);
		json.put("isCanceled", this.isCanceled);
		json.put("signRequired", this.signRequired);
		return json;
	}
	
}
