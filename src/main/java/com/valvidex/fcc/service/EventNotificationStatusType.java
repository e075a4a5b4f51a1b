/*
 * Carries a single numeric status value, ComStatus, as the content of a Status element.
 * loadFromSoap reads it from the received object's child elements through loadProperty.
 * getProperty, getPropertyCount and getPropertyInfo expose it at index 0 as text for output. The
 * class has no attributes of its own.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/** イベント通知確認型 */
public class EventNotificationStatusType extends AttributeContainer implements KvmSerializable {
/** ステータス値 */
    private BigInteger ComStatus = BigInteger.ZERO;
    private transient Object __source;

	public BigInteger getComStatus() {
		return ComStatus;
	}

	public void setComStatus(BigInteger comStatus) {
		ComStatus = comStatus;
	}

	public void loadFromSoap(Object obj,
            ExtendedSoapSerializationEnvelope envelope) {
        if (obj == null) {
            return;
        }
        AttributeContainer inObj = (AttributeContainer)obj;
        // Kept so getOriginalXmlSource can return the received object.
        __source = inObj;
        if(inObj instanceof SoapObject)
        {
            SoapObject soapObject=(SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i=0; i< size; i++)
            {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                loadProperty(info, soapObject, envelope);
            }
        }
    }

    protected boolean loadProperty(PropertyInfo propertyInfo,
            SoapObject soapObject,
            ExtendedSoapSerializationEnvelope envelope) {
        Object propObj = propertyInfo.getValue();
        if(propertyInfo.name.equals("ComStatus")) {
            if(propObj!=null) {
                if (propObj instanceof SoapPrimitive) {
                    SoapPrimitive j =(SoapPrimitive) propObj;
                    if(j.toString()!=null) {
                        // The text is parsed as a decimal integer, for example "1" gives 1;
                        // non-numeric text throws NumberFormatException. A value of any other type
                        // that is not a BigInteger is ignored.
                        this.ComStatus = new BigInteger(j.toString());
                    }
                }
                else if (propObj instanceof BigInteger){
                    this.ComStatus = (BigInteger)propObj;
                }
            }
            return true;
        }
        return false;
    }

    public Object getOriginalXmlSource() {
    	return __source;
    }

    @Override
	public Object getProperty(int index) {
        if (index == 0) {
            // Written as its decimal text, to match the string type declared in getPropertyInfo;
            // null becomes the NullSkip marker.
            return this.ComStatus != null? this.ComStatus.toString(): SoapPrimitive.NullSkip;
        }
        return null;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        if (index == 0){
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ComStatus";
            info.namespace= "http://www.glory.co.jp/bruebox.xsd";
        }
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
