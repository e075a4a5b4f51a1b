/*
 * Holds the response to an event notification status query: three text elements, a Status child
 * and a numeric result attribute. loadFromSoap reads a received ksoap2 object, passes each child
 * element to loadProperty by name, and then parses result. For output, ksoap2 walks indexes 0 to 3
 * through getPropertyCount, getPropertyInfo and getProperty, and reads the one attribute through
 * getAttributeInfo. Those index tables must stay aligned.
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

/** イベント通知確認応答型 */
public class EventNotificationStatusResponseType extends AttributeContainer implements KvmSerializable {
    private String Id;
    private String SeqNo;
    private String User;
    private EventNotificationStatusType Status;
    /** イベント通知確認応答属性 */
    private BigInteger result = BigInteger.ZERO;
    /**
     * Transient copy of the last received object, returned by getOriginalXmlSource.
     */
    private transient Object __source;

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

	public EventNotificationStatusType getStatus() {
		return Status;
	}

	public void setStatus(EventNotificationStatusType status) {
		Status = status;
	}

	public BigInteger getResult() {
		return result;
	}

	public void setResult(BigInteger result) {
		this.result = result;
	}

	public void loadFromSoap(Object obj,
            ExtendedSoapSerializationEnvelope envelope) {
        if (obj == null) {
            return;
        }
        // A null obj returned above; a non-AttributeContainer throws ClassCastException here.
        AttributeContainer inObj = (AttributeContainer)obj;
        __source = inObj;
        // A received object without child elements skips the loop and only the attribute is read.
        if(inObj instanceof SoapObject)
        {
            SoapObject soapObject=(SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i=0; i< size; i++)
            {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                // Unrecognised element names give false, which is ignored here, so they are
                // skipped silently.
                loadProperty(info, soapObject, envelope);
            }
        }
        // The attribute text must be a decimal integer, for example "3" gives 3; other text throws
        // NumberFormatException and result keeps its earlier value.
        if (inObj.hasAttribute("result")) {
            Object __attr0 = inObj.getAttribute("result");
            if(__attr0!=null)
                this.result = new BigInteger(__attr0.toString());
        }
    }

    /**
     * Returns true only for Id, SeqNo, User and Status. A null value never overwrites a field; for
     * the text fields a value that is neither SoapPrimitive nor String becomes "".
     */
    protected boolean loadProperty(PropertyInfo propertyInfo,
            SoapObject soapObject,
            ExtendedSoapSerializationEnvelope envelope) {
        Object propObj = propertyInfo.getValue();
        if(propertyInfo.name.equals("Id")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        this.Id = j.toString();
                    }
                }
                else if (propObj instanceof String){
                    this.Id = (String)propObj;
                }
                else {
                    this.Id = "";
                }
            }
            return true;
        }
        else if(propertyInfo.name.equals("SeqNo")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        this.SeqNo = j.toString();
                    }
                }
                else if (propObj instanceof String){
                    this.SeqNo = (String)propObj;
                }
                else {
                    this.SeqNo = "";
                }
            }
            return true;
        }
        else if(propertyInfo.name.equals("User")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        this.User = j.toString();
                    }
                }
                else if (propObj instanceof String){
                    this.User = (String)propObj;
                }
                else {
                    this.User = "";
                }
            }
            return true;
        }
        else if(propertyInfo.name.equals("Status")) {
            if(propObj!=null) {
                // The nested Status element is converted by envelope.get into an
                // EventNotificationStatusType, which is then cast.
                this.Status = (EventNotificationStatusType)envelope.get(propObj, EventNotificationStatusType.class, false);
            }
            return true;
        }
        return false;
    }

    public Object getOriginalXmlSource() {
    	return __source;
    }

    @Override
	public void getAttribute(int index, AttributeInfo attributeInfo) {
	}

	@Override
	public int getAttributeCount() {
		// result is the only attribute.
		return 1;
	}

	@Override
	public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "result";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if (this.result != null)
                info.setValue(this.result);
        }
	}

	@Override
	public void setAttribute(AttributeInfo attributeInfo) {
	}

	@Override
	public Object getProperty(int index) {
        if (index == 0) {
            // A null Id is replaced by the NullSkip marker; SeqNo, User and Status are returned as
            // stored, even when null.
            return this.Id != null? this.Id: SoapPrimitive.NullSkip;
        }else if (index == 1) {
            return this.SeqNo;
        }else if (index == 2) {
            return this.User;
        }else if (index == 3) {
            return this.Status;
        }
        // Any index beyond 3 gives null.
        return null;
	}

	@Override
	public int getPropertyCount() {
		// Four properties, so indexes 0 to 3 must all be covered by getProperty and
		// getPropertyInfo.
		return 4;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        if (index == 0){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 1){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 2){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
        else if (index == 3){
            // Status is declared with its own class and an empty namespace, unlike the three text
            // elements.
            info.type = EventNotificationStatusType.class;
            info.name = "Status";
            info.namespace= "";
        }
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
