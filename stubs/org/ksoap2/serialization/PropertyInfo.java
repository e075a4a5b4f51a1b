// Stand-in for org.ksoap2.serialization.PropertyInfo (ksoap2-android, not served by Maven Central): name, namespace, type
// and value of one property of a SOAP object.
package org.ksoap2.serialization;

import java.io.Serializable;
import java.util.Vector;

public class PropertyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final Class OBJECT_CLASS = Object.class;
	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class LONG_CLASS = Long.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;
	public static final Class VECTOR_CLASS = Vector.class;
	public static final PropertyInfo OBJECT_TYPE = new PropertyInfo();
	public static final int TRANSIENT = 1;
	public static final int MULTI_REF = 2;
	public static final int REF_ONLY = 4;

	public String name;
	public String namespace;
	public int flags;
	protected Object value;
	/** A Class, a SoapObject template, or a "namespace^^type" string. */
	public Object type = OBJECT_CLASS;
	public boolean multiRef;
	public PropertyInfo elementType;

	public void clear() {
		type = OBJECT_CLASS;
		flags = 0;
		name = null;
		namespace = null;
		value = null;
		multiRef = false;
		elementType = null;
	}

	public PropertyInfo getElementType() {
		return elementType;
	}

	public void setElementType(PropertyInfo elementType) {
		this.elementType = elementType;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isMultiRef() {
		return multiRef;
	}

	public void setMultiRef(boolean multiRef) {
		this.multiRef = multiRef;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(" : ");
		if (value != null) {
			sb.append(value);
		} else {
			sb.append("(not set)");
		}
		return sb.toString();
	}
}
