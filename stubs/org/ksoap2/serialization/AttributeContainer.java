// Stand-in for org.ksoap2.serialization.AttributeContainer (ksoap2-android, not served by Maven Central): the attributes
// read from (or to be written on) one XML element.
package org.ksoap2.serialization;

import java.util.Vector;

public class AttributeContainer implements HasAttributes {
	protected Vector attributes = new Vector();

	public void getAttributeInfo(int index, AttributeInfo attributeInfo) {
		AttributeInfo p = (AttributeInfo) attributes.elementAt(index);
		attributeInfo.name = p.name;
		attributeInfo.namespace = p.namespace;
		attributeInfo.flags = p.flags;
		attributeInfo.type = p.type;
		attributeInfo.elementType = p.elementType;
		attributeInfo.value = p.getValue();
	}

	public Object getAttribute(int index) {
		return ((AttributeInfo) attributes.elementAt(index)).getValue();
	}

	public String getAttributeAsString(int index) {
		AttributeInfo attributeInfo = (AttributeInfo) attributes.elementAt(index);
		return attributeInfo.getValue() == null ? null : attributeInfo.getValue().toString();
	}

	public Object getAttribute(String name) {
		Integer i = attributeIndex(null, name);
		if (i != null) {
			return getAttribute(i.intValue());
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public Object getAttribute(String namespace, String name) {
		Integer i = attributeIndex(namespace, name);
		if (i != null) {
			return getAttribute(i.intValue());
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public String getAttributeAsString(String name) {
		Object value = getAttribute(name);
		return value == null ? null : value.toString();
	}

	public boolean hasAttribute(String name) {
		return attributeIndex(null, name) != null;
	}

	public boolean hasAttribute(String namespace, String name) {
		return attributeIndex(namespace, name) != null;
	}

	public Object getAttributeSafely(String name) {
		Integer i = attributeIndex(null, name);
		return i != null ? getAttribute(i.intValue()) : null;
	}

	/** A null namespace matches any namespace. */
	private Integer attributeIndex(String namespace, String name) {
		for (int i = 0; i < attributes.size(); i++) {
			AttributeInfo info = (AttributeInfo) attributes.elementAt(i);
			if (name.equals(info.getName())
					&& (namespace == null || namespace.equals(info.getNamespace() == null ? "" : info.getNamespace()))) {
				return Integer.valueOf(i);
			}
		}
		return null;
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public void addAttribute(String name, Object value) {
		addAttribute(null, name, value);
	}

	public void addAttribute(String namespace, String name, Object value) {
		AttributeInfo attributeInfo = new AttributeInfo();
		attributeInfo.name = name;
		attributeInfo.namespace = namespace;
		attributeInfo.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		attributeInfo.value = value;
		addAttribute(attributeInfo);
	}

	public void addAttribute(AttributeInfo attributeInfo) {
		attributes.addElement(attributeInfo);
	}

	/** Fills info with the value to write for attribute index; the stored attributes already hold it. */
	public void getAttribute(int index, AttributeInfo info) {
	}

	/** Receives an attribute read from XML. */
	public void setAttribute(AttributeInfo info) {
	}
}
