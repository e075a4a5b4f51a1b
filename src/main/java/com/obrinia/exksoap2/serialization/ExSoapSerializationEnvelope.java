package com.obrinia.exksoap2.serialization;

import java.io.IOException;
import java.util.IdentityHashMap;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Serialization envelope with object references: an object met again while its own element is
 * being written is sent as an href to a multi-ref copy instead of recursing forever, and a read
 * element that only holds an href is resolved to the object read under that id.
 */
public class ExSoapSerializationEnvelope extends SoapSerializationEnvelope {

	/** The objects whose elements are being written, outermost first. */
	private final IdentityHashMap<Object, Boolean> writing = new IdentityHashMap<Object, Boolean>();

	public ExSoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Writes an href when obj is already being written higher up (a cycle); returns true if so.
	 */
	protected boolean writeReferenceObject(XmlSerializer writer, Object obj) throws IOException {
		if (!(obj instanceof KvmSerializable) || !writing.containsKey(obj)) {
			return false;
		}
		int i = multiRef.indexOf(obj);
		if (i == -1) {
			i = multiRef.size();
			multiRef.addElement(obj);
		}
		writer.attribute(null, "href", "#o" + i);
		return true;
	}

	protected void writeElement(XmlSerializer writer, Object element, org.ksoap2.serialization.PropertyInfo type,
			Object marshal) throws IOException {
		if (writeReferenceObject(writer, element)) {
			return;
		}
		boolean tracked = element instanceof KvmSerializable && writing.put(element, Boolean.TRUE) == null;
		try {
			super.writeElement(writer, element, type, marshal);
		} finally {
			if (tracked) {
				writing.remove(element);
			}
		}
	}

	/**
	 * The object read for the id that obj refers to, when obj is an element read with an href
	 * attribute; null otherwise or while that id has not been read yet.
	 */
	public Object getReference(Object obj) {
		if (obj instanceof AttributeContainer) {
			AttributeContainer container = (AttributeContainer) obj;
			if (container.hasAttribute("href")) {
				Object value = container.getAttribute("href");
				if (value != null) {
					Object target = idMap.get(getIdFromHref(value.toString()));
					if (target == SoapPrimitive.NullNilElement || target instanceof FwdRef) {
						return null;
					}
					return target;
				}
			}
		}
		return null;
	}
}
