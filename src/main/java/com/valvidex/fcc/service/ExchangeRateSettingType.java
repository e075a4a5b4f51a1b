/*
 * Represents a list of exchange rates as a Vector of ExchangeRateType that ksoap2 can read and
 * write. loadFromSoap appends one converted ExchangeRateType for each element child of the
 * received object. For output, every list entry is written as an ExchangeRate element with an
 * empty namespace.
 */
package com.valvidex.fcc.service;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/** 為替レート設定型 */
public class ExchangeRateSettingType extends Vector<ExchangeRateType> implements KvmSerializable {
    private transient Object __source;

    public ExchangeRateSettingType() {
        super();
    }

    public ExchangeRateSettingType(int count) {
        super(count);
    }

    public ExchangeRateSettingType(Collection<ExchangeRateType> col) {
        super(col);
    }

    public void loadFromSoap(Object soapObject,
            com.valvidex.fcc.service.ExtendedSoapSerializationEnvelope envelope) {
        if (soapObject == null) {
            return;
        }
        __source = soapObject;
        SoapObject inObj = (SoapObject)soapObject;
        int size =inObj.getPropertyCount();
        // Entries are appended without clearing, so loading into the same instance again keeps the
        // earlier entries.
        for (int i=0; i !=size; ++i) {
            Object j = inObj.getProperty(i);
            // Children that are not AttributeContainers, such as plain text values, are skipped;
            // the rest are converted by envelope.get with ExchangeRateType as the target.
            if(j!=null && j instanceof AttributeContainer) {
                this.add((ExchangeRateType) envelope.get((AttributeContainer)inObj.getProperty(i), ExchangeRateType.class, false));
            }
        }
    }

    public Object getSourceObject() {
    	return __source;
    }

    @Override
	public Object getProperty(int index) {
		// An index outside the list throws ArrayIndexOutOfBoundsException; a null entry is written
		// as the NullNilElement marker.
		return this.get(index)!=null ? this.get(index): SoapPrimitive.NullNilElement;
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// The same name, type and namespace are given for every index.
		info.name="ExchangeRate";
		info.type=ExchangeRateType.class;
		info.namespace= "";
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
