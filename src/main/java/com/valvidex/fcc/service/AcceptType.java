/*
 * Holds a list of denomination entries that are read from and written to SOAP. loadFromSoap
 * appends one UpdateDenominationType for each usable child element and keeps the source node. For
 * output, getPropertyCount, getProperty and getPropertyInfo present each list element as a child
 * named Denomination.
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

public class AcceptType extends Vector<UpdateDenominationType> implements KvmSerializable {

	/**
	 * Marked transient, so the kept SOAP node is left out when the list itself is Java-serialized.
	 */
	private transient Object originalSource;

	public AcceptType() {
		super();
	}

	public AcceptType(int capacity) {
		super(capacity);
	}

	public AcceptType(Collection<UpdateDenominationType> c) {
		super(c);
	}

	public void loadFromSoap(Object obj, ExtendedSoapSerializationEnvelope envelope) {
		if (obj == null) {
			return;
		}
		originalSource = obj;
		// A non-null argument that is not a SoapObject throws ClassCastException here.
		final SoapObject soapObject = (SoapObject) obj;
		final int cnt = soapObject.getPropertyCount();

		for (int i = 0; i < cnt; i++) {
			Object property = soapObject.getProperty(i);
			// Children that are not AttributeContainer, such as plain primitives, are skipped, so
			// the list can grow by fewer than cnt entries. Entries already in the list are kept,
			// and new ones are appended after them.
			if (property != null && property instanceof AttributeContainer) {
				add((UpdateDenominationType) envelope.get(
						(AttributeContainer) soapObject.getProperty(i), UpdateDenominationType.class, false));

			}
		}
	}

	public Object getSourceObject() {
		return originalSource;
	}

	@Override
	public Object getProperty(int index) {
		// A null entry is sent as a nil element rather than being dropped.
		return get(index) != null ? get(index) : SoapPrimitive.NullNilElement;
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Every index gets the same name and type, with an empty namespace.
		info.name = "Denomination";
		info.type = UpdateDenominationType.class;
		info.namespace = "";
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
