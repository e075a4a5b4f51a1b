// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android, not served by Maven Central): an element read as
// text whose type is not mapped to a class.
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {
	/** A property value that leaves the element out of the request. */
	public static final Object NullSkip = new Object();
	/** A property value written as an element with xsi:nil (or xsi:null) set. */
	public static final Object NullNilElement = new Object();

	protected String namespace;
	protected String name;
	protected Object value;

	public SoapPrimitive(String namespace, String name, Object value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SoapPrimitive)) {
			return false;
		}
		SoapPrimitive p = (SoapPrimitive) o;
		boolean varsEqual = name.equals(p.name) && (namespace == null ? p.namespace == null : namespace.equals(p.namespace))
				&& (value == null ? (p.value == null) : value.equals(p.value));
		return varsEqual && attributesAreEqual(p);
	}

	private boolean attributesAreEqual(SoapPrimitive other) {
		int numAttributes = getAttributeCount();
		if (numAttributes != other.getAttributeCount()) {
			return false;
		}
		for (int i = 0; i < numAttributes; i++) {
			AttributeInfo a = (AttributeInfo) attributes.elementAt(i);
			Object otherValue = other.getAttributeSafely(a.getName());
			Object value = a.getValue();
			if (value == null ? otherValue != null : !value.equals(otherValue)) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return name.hashCode() ^ (namespace == null ? 0 : namespace.hashCode());
	}

	public String toString() {
		return value != null ? value.toString() : null;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
