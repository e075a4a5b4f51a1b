// Stand-in for org.ksoap2.serialization.SoapObject (ksoap2-android, not served by Maven Central): a generic SOAP element
// with named properties (child elements) and attributes.
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

public class SoapObject extends AttributeContainer implements KvmSerializable {
	protected String namespace;
	protected String name;
	/** PropertyInfo entries, in document order. */
	protected Vector properties = new Vector();

	public SoapObject() {
		this("", "");
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * Two objects that differ only in their attributes are equal in this stub, unlike
	 * ksoap2-android, whose SoapObject.equals also requires equal attributes.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SoapObject)) {
			return false;
		}
		SoapObject other = (SoapObject) obj;
		if (!name.equals(other.name) || !(namespace == null ? other.namespace == null : namespace.equals(other.namespace))) {
			return false;
		}
		int numProperties = properties.size();
		if (numProperties != other.properties.size()) {
			return false;
		}
		for (int i = 0; i < numProperties; i++) {
			PropertyInfo mine = (PropertyInfo) properties.elementAt(i);
			PropertyInfo theirs = (PropertyInfo) other.properties.elementAt(i);
			Object a = mine.getValue();
			Object b = theirs.getValue();
			if (!mine.name.equals(theirs.name) || (a == null ? b != null : !a.equals(b))) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return name.hashCode() ^ (namespace == null ? 0 : namespace.hashCode()) ^ properties.size();
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public Object getProperty(int index) {
		return ((PropertyInfo) properties.elementAt(index)).getValue();
	}

	public String getPropertyAsString(int index) {
		Object value = getProperty(index);
		return value == null ? null : value.toString();
	}

	public Object getProperty(String name) {
		Integer index = propertyIndex(name);
		if (index != null) {
			return getProperty(index.intValue());
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public Object getProperty(String namespace, String name) {
		for (int i = 0; i < properties.size(); i++) {
			PropertyInfo info = (PropertyInfo) properties.elementAt(i);
			if (name.equals(info.getName()) && (namespace == null ? info.getNamespace() == null : namespace.equals(info.getNamespace()))) {
				return info.getValue();
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	public boolean hasProperty(String name) {
		return propertyIndex(name) != null;
	}

	public Object getPropertySafely(String name) {
		Integer i = propertyIndex(name);
		return i != null ? getProperty(i.intValue()) : null;
	}

	public String getPropertySafelyAsString(String name) {
		Object value = getPropertySafely(name);
		return value == null ? "" : value.toString();
	}

	private Integer propertyIndex(String name) {
		if (name != null) {
			for (int i = 0; i < properties.size(); i++) {
				if (name.equals(((PropertyInfo) properties.elementAt(i)).getName())) {
					return Integer.valueOf(i);
				}
			}
		}
		return null;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
		getPropertyInfo(index, propertyInfo);
	}

	public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
		PropertyInfo p = (PropertyInfo) properties.elementAt(index);
		propertyInfo.name = p.name;
		propertyInfo.namespace = p.namespace;
		propertyInfo.flags = p.flags;
		propertyInfo.type = p.type;
		propertyInfo.elementType = p.elementType;
		propertyInfo.value = p.value;
		propertyInfo.multiRef = p.multiRef;
	}

	/** The stored PropertyInfo itself (changes to it change this object). */
	public PropertyInfo getPropertyInfo(int index) {
		return (PropertyInfo) properties.elementAt(index);
	}

	public SoapObject newInstance() {
		SoapObject o = new SoapObject(namespace, name);
		for (int propIndex = 0; propIndex < properties.size(); propIndex++) {
			PropertyInfo src = (PropertyInfo) properties.elementAt(propIndex);
			PropertyInfo copy = new PropertyInfo();
			getPropertyInfo(propIndex, copy);
			if (src.getValue() instanceof SoapObject) {
				copy.setValue(((SoapObject) src.getValue()).newInstance());
			}
			o.addProperty(copy);
		}
		for (int attribIndex = 0; attribIndex < getAttributeCount(); attribIndex++) {
			AttributeInfo newAI = new AttributeInfo();
			getAttributeInfo(attribIndex, newAI);
			o.addAttribute(newAI);
		}
		return o;
	}

	public void setProperty(int index, Object value) {
		((PropertyInfo) properties.elementAt(index)).setValue(value);
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.name = name;
		propertyInfo.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		propertyInfo.value = value;
		return addProperty(propertyInfo);
	}

	public SoapObject addProperty(String namespace, String name, Object value) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.name = name;
		propertyInfo.namespace = namespace;
		propertyInfo.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		propertyInfo.value = value;
		return addProperty(propertyInfo);
	}

	public SoapObject addProperty(PropertyInfo propertyInfo, Object value) {
		propertyInfo.setValue(value);
		return addProperty(propertyInfo);
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.addElement(propertyInfo);
		return this;
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.name = soapObject.getName();
		propertyInfo.namespace = soapObject.getNamespace();
		propertyInfo.type = SoapObject.class;
		propertyInfo.value = soapObject;
		return addProperty(propertyInfo);
	}

	public String toString() {
		StringBuilder buf = new StringBuilder(name + "{");
		for (int i = 0; i < getPropertyCount(); i++) {
			PropertyInfo info = (PropertyInfo) properties.elementAt(i);
			buf.append(info.getName()).append("=").append(info.getValue()).append("; ");
		}
		buf.append("}");
		return buf.toString();
	}
}
