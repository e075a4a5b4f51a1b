// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android, not served by Maven Central): SOAP
// envelope that writes KvmSerializable / SoapObject bodies (SOAP section 5 encoding, multi-refs, xsi types) and reads
// responses back into mapped classes, SoapObject and SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	protected static final int QNAME_TYPE = 1;
	protected static final int QNAME_NAMESPACE = 0;
	protected static final int QNAME_MARSHAL = 3;
	protected static final String NULL_LABEL = "null";
	protected static final String NIL_LABEL = "nil";
	static final Marshal DEFAULT_MARSHAL = new DM();
	private static final String ANY_TYPE_LABEL = "anyType";
	private static final String ARRAY_MAPPING_NAME = "Array";
	private static final String HREF_LABEL = "href";
	private static final String ID_LABEL = "id";
	private static final String ROOT_LABEL = "root";
	private static final String TYPE_LABEL = "type";
	private static final String ITEM_LABEL = "item";
	private static final String ARRAY_TYPE_LABEL = "arrayType";

	public Hashtable properties = new Hashtable();
	/** Objects read with an id, or FwdRef chains of properties waiting for that id. */
	protected Hashtable idMap = new Hashtable();
	protected Vector multiRef;
	/** Set: no xsi:type is written where the declared type matches; also set when a response carries no xsi:type. */
	public boolean implicitTypes;
	/** Set: the body element is written without prefix, with its namespace as default xmlns (.NET services). */
	public boolean dotNet;
	public boolean avoidExceptionForUnknownProperty;
	public boolean skipNullProperties;
	/** "{namespace}name" of an XSD type -> Class, SoapObject template or Marshal. */
	protected Hashtable qNameToClass = new Hashtable();
	/** Class name -> {namespace, name, template or id, marshal}. */
	protected Hashtable classToQName = new Hashtable();
	protected boolean addAdornments = true;

	public SoapSerializationEnvelope(int version) {
		super(version);
		addMapping(enc, ARRAY_MAPPING_NAME, PropertyInfo.VECTOR_CLASS);
		DEFAULT_MARSHAL.register(this);
	}

	public boolean isAddAdornments() {
		return addAdornments;
	}

	/** Whether the body element gets the id and root attributes. */
	public void setAddAdornments(boolean addAdornments) {
		this.addAdornments = addAdornments;
	}

	private static String key(String namespace, String name) {
		return "{" + (namespace == null ? "" : namespace) + "}" + name;
	}

	public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && parser.getNamespace().equals(env)
				&& parser.getName().equals("Fault")) {
			// For SOAP 1.2 this stub still reads the fault as a plain SoapFault, unlike
			// ksoap2-android, which reads it as a SoapFault12 from that version on.
			SoapFault fault = new SoapFault(version);
			fault.parse(parser);
			bodyIn = fault;
		} else {
			while (parser.getEventType() == XmlPullParser.START_TAG) {
				String rootAttr = parser.getAttributeValue(enc, ROOT_LABEL);
				Object o = read(parser, null, -1, parser.getNamespace(), parser.getName(), PropertyInfo.OBJECT_TYPE);
				if ("1".equals(rootAttr) || bodyIn == null) {
					bodyIn = o;
				}
				parser.nextTag();
			}
		}
	}

	/** Reads the attributes and child elements of a SoapObject, the parser standing on its start tag. */
	protected void readSerializable(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
		for (int counter = 0; counter < parser.getAttributeCount(); counter++) {
			obj.addAttribute(attributeInfo(parser, counter));
		}
		readSerializable(parser, (KvmSerializable) obj);
	}

	/** The parser's attribute at this index, its name, value, namespace and type. */
	private static AttributeInfo attributeInfo(XmlPullParser parser, int index) {
		AttributeInfo attributeInfo = new AttributeInfo();
		attributeInfo.setName(parser.getAttributeName(index));
		attributeInfo.setValue(parser.getAttributeValue(index));
		attributeInfo.setNamespace(parser.getAttributeNamespace(index));
		attributeInfo.setType(parser.getAttributeType(index));
		return attributeInfo;
	}

	protected void readSerializable(XmlPullParser parser, KvmSerializable obj) throws IOException, XmlPullParserException {
		int tag = parser.nextTag();
		while (tag != XmlPullParser.END_TAG) {
			String name = parser.getName();
			if (!implicitTypes || !(obj instanceof SoapObject)) {
				PropertyInfo info = new PropertyInfo();
				int propertyCount = obj.getPropertyCount();
				boolean propertyFound = false;
				for (int i = 0; i < propertyCount && !propertyFound; i++) {
					info.clear();
					obj.getPropertyInfo(i, properties, info);
					if (name.equals(info.name) && (info.namespace == null || parser.getNamespace().equals(info.namespace))) {
						propertyFound = true;
						obj.setProperty(i, read(parser, obj, i, null, null, info));
					}
				}
				if (!propertyFound) {
					if (obj instanceof SoapObject) {
						SoapObject so = (SoapObject) obj;
						so.addProperty(parser.getNamespace(), name,
								read(parser, so, so.getPropertyCount(), null, null, PropertyInfo.OBJECT_TYPE));
					} else if (avoidExceptionForUnknownProperty) {
						skipElement(parser);
					} else {
						throw new RuntimeException("Unknown Property: " + name);
					}
				}
			} else {
				SoapObject so = (SoapObject) obj;
				so.addProperty(parser.getNamespace(), name,
						read(parser, so, so.getPropertyCount(), so.getNamespace(), name, PropertyInfo.OBJECT_TYPE));
			}
			tag = parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, null);
	}

	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}

	/** Reads an element whose type is not mapped: text gives a SoapPrimitive, children a SoapObject. */
	protected Object readUnknown(XmlPullParser parser, String typeNamespace, String typeName)
			throws IOException, XmlPullParserException {
		String name = parser.getName();
		String namespace = parser.getNamespace();
		Vector attributeInfoVector = new Vector();
		for (int attributeCount = 0; attributeCount < parser.getAttributeCount(); attributeCount++) {
			attributeInfoVector.addElement(attributeInfo(parser, attributeCount));
		}
		parser.next();
		Object result = null;
		String text = null;
		if (parser.getEventType() == XmlPullParser.TEXT) {
			text = parser.getText();
			SoapPrimitive sp = new SoapPrimitive(typeNamespace, typeName, text);
			result = sp;
			for (int i = 0; i < attributeInfoVector.size(); i++) {
				sp.addAttribute((AttributeInfo) attributeInfoVector.elementAt(i));
			}
			parser.next();
		} else if (parser.getEventType() == XmlPullParser.END_TAG) {
			SoapObject so = new SoapObject(typeNamespace, typeName);
			for (int i = 0; i < attributeInfoVector.size(); i++) {
				so.addAttribute((AttributeInfo) attributeInfoVector.elementAt(i));
			}
			result = so;
		}
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			if (text != null && text.trim().length() != 0) {
				throw new RuntimeException("Malformed input: Mixed content");
			}
			SoapObject so = new SoapObject(namespace, name);
			for (int i = 0; i < attributeInfoVector.size(); i++) {
				so.addAttribute((AttributeInfo) attributeInfoVector.elementAt(i));
			}
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				String childNamespace = parser.getNamespace();
				String childName = parser.getName();
				so.addProperty(childNamespace, childName,
						read(parser, so, so.getPropertyCount(), childNamespace, childName, PropertyInfo.OBJECT_TYPE));
				parser.nextTag();
			}
			result = so;
		}
		return result;
	}

	private int getIndex(String value, int start, int dflt) {
		if (value == null) {
			return dflt;
		}
		try {
			return value.length() - start < 3 ? dflt : Integer.parseInt(value.substring(start + 1, value.length() - 1));
		} catch (Exception ex) {
			return dflt;
		}
	}

	protected void readVector(XmlPullParser parser, Vector v, PropertyInfo elementType)
			throws IOException, XmlPullParserException {
		String namespace = null;
		String name = null;
		int size = v.size();
		boolean dynamic = true;
		String type = parser.getAttributeValue(enc, ARRAY_TYPE_LABEL);
		if (type != null) {
			int cut0 = type.indexOf(':');
			int cut1 = type.indexOf("[", cut0);
			name = type.substring(cut0 + 1, cut1);
			String prefix = cut0 == -1 ? "" : type.substring(0, cut0);
			namespace = parser.getNamespace(prefix);
			size = getIndex(type, cut1, -1);
			if (size != -1) {
				v.setSize(size);
				dynamic = false;
			}
		}
		if (elementType == null) {
			elementType = PropertyInfo.OBJECT_TYPE;
		}
		parser.nextTag();
		int position = getIndex(parser.getAttributeValue(enc, "offset"), 0, 0);
		while (parser.getEventType() != XmlPullParser.END_TAG) {
			position = getIndex(parser.getAttributeValue(enc, "position"), 0, position);
			if (dynamic && position >= size) {
				size = position + 1;
				v.setSize(size);
			}
			v.setElementAt(read(parser, v, position, namespace, name, elementType), position);
			position++;
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, null);
	}

	/** The id that an href names: "#o3" gives "o3". */
	protected String getIdFromHref(String hrefValue) {
		return hrefValue.startsWith("#") ? hrefValue.substring(1) : hrefValue;
	}

	/** Records obj under id and fills every property that was waiting for that id. */
	protected void resolveReference(String id, Object obj) {
		Object hlp = idMap.get(id);
		if (hlp instanceof FwdRef) {
			FwdRef f = (FwdRef) hlp;
			do {
				if (f.obj instanceof KvmSerializable) {
					((KvmSerializable) f.obj).setProperty(f.index, obj);
				} else {
					((Vector) f.obj).setElementAt(obj, f.index);
				}
				f = f.next;
			} while (f != null);
		}
		idMap.put(id, obj == null ? SoapPrimitive.NullNilElement : obj);
	}

	/** Reads one element (value, href reference, nil) as the expected or the xsi-declared type. */
	public Object read(XmlPullParser parser, Object owner, int index, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		String elementName = parser.getName();
		String href = parser.getAttributeValue(null, HREF_LABEL);
		Object obj;
		if (href != null) {
			if (owner == null) {
				throw new RuntimeException("href at root level?!?");
			}
			href = getIdFromHref(href);
			obj = idMap.get(href);
			if (obj == SoapPrimitive.NullNilElement) {
				obj = null;
			} else if (obj == null || obj instanceof FwdRef) {
				FwdRef f = new FwdRef();
				f.next = (FwdRef) obj;
				f.obj = owner;
				f.index = index;
				idMap.put(href, f);
				obj = null;
			}
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, null, elementName);
		} else {
			String nullAttr = parser.getAttributeValue(xsi, NIL_LABEL);
			String id = parser.getAttributeValue(null, ID_LABEL);
			if (nullAttr == null) {
				nullAttr = parser.getAttributeValue(xsi, NULL_LABEL);
			}
			if (nullAttr != null && SoapEnvelope.stringToBoolean(nullAttr)) {
				obj = null;
				parser.nextTag();
				parser.require(XmlPullParser.END_TAG, null, elementName);
			} else {
				String type = parser.getAttributeValue(xsi, TYPE_LABEL);
				if (type != null) {
					int cut = type.indexOf(':');
					name = type.substring(cut + 1);
					String prefix = cut == -1 ? "" : type.substring(0, cut);
					namespace = parser.getNamespace(prefix);
				} else if (name == null && namespace == null) {
					if (parser.getAttributeValue(enc, ARRAY_TYPE_LABEL) != null) {
						namespace = enc;
						name = ARRAY_MAPPING_NAME;
					} else {
						Object[] names = getInfo(expected.type, null);
						namespace = (String) names[0];
						name = (String) names[1];
					}
				}
				if (type == null) {
					implicitTypes = true;
				}
				obj = readInstance(parser, namespace, name, expected);
				if (obj == null) {
					obj = readUnknown(parser, namespace, name);
				}
			}
			if (id != null) {
				resolveReference(id, obj);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, elementName);
		return obj;
	}

	/** An instance of the class mapped to the type, filled from the parser; null when the type is not mapped. */
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		Object obj = qNameToClass.get(key(namespace, name));
		if (obj == null) {
			return null;
		}
		if (obj instanceof Marshal) {
			return ((Marshal) obj).readInstance(parser, namespace, name, expected);
		} else if (obj instanceof SoapObject) {
			obj = ((SoapObject) obj).newInstance();
		} else if (obj == SoapObject.class) {
			obj = new SoapObject(namespace, name);
		} else {
			try {
				obj = ((Class) obj).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
		if (obj instanceof SoapObject) {
			readSerializable(parser, (SoapObject) obj);
		} else if (obj instanceof KvmSerializable) {
			if (obj instanceof HasAttributes) {
				for (int counter = 0; counter < parser.getAttributeCount(); counter++) {
					AttributeInfo attributeInfo = new AttributeInfo();
					attributeInfo.setName(parser.getAttributeName(counter));
					attributeInfo.setValue(parser.getAttributeValue(counter));
					attributeInfo.setNamespace(parser.getAttributeNamespace(counter));
					attributeInfo.setType(parser.getAttributeType(counter));
					((HasAttributes) obj).setAttribute(attributeInfo);
				}
			}
			readSerializable(parser, (KvmSerializable) obj);
		} else if (obj instanceof Vector) {
			readVector(parser, (Vector) obj, expected.elementType);
		} else {
			throw new RuntimeException("no deserializer for " + obj.getClass());
		}
		return obj;
	}

	/** {namespace, type name, template or id, marshal} for a class, a SoapObject or a value. */
	public Object[] getInfo(Object type, Object instance) {
		if (type == null) {
			if (instance instanceof SoapObject || instance instanceof SoapPrimitive) {
				type = instance;
			} else {
				type = instance.getClass();
			}
		}
		if (type instanceof SoapObject) {
			SoapObject so = (SoapObject) type;
			return new Object[] { so.getNamespace(), so.getName(), null, null };
		}
		if (type instanceof SoapPrimitive) {
			SoapPrimitive sp = (SoapPrimitive) type;
			return new Object[] { sp.getNamespace(), sp.getName(), null, DEFAULT_MARSHAL };
		}
		if ((type instanceof Class) && type != PropertyInfo.OBJECT_CLASS) {
			Object[] tmp = (Object[]) classToQName.get(((Class) type).getName());
			if (tmp != null) {
				return tmp;
			}
		}
		return new Object[] { xsd, ANY_TYPE_LABEL, null, null };
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		qNameToClass.put(key(namespace, name), marshal == null ? clazz : marshal);
		classToQName.put(clazz.getName(), new Object[] { namespace, name, null, marshal });
	}

	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void addTemplate(SoapObject so) {
		qNameToClass.put(key(so.namespace, so.name), so);
	}

	/** The body's single result, a Vector of results, or null; a fault is thrown. */
	public Object getResponse() throws SoapFault {
		if (bodyIn == null) {
			return null;
		}
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		KvmSerializable ks = (KvmSerializable) bodyIn;
		if (ks.getPropertyCount() == 0) {
			return null;
		} else if (ks.getPropertyCount() == 1) {
			return ks.getProperty(0);
		} else {
			Vector ret = new Vector();
			for (int i = 0; i < ks.getPropertyCount(); i++) {
				ret.add(ks.getProperty(i));
			}
			return ret;
		}
	}

	public void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut != null) {
			multiRef = new Vector();
			multiRef.addElement(bodyOut);
			for (int i = 0; i < multiRef.size(); i++) {
				Object obj = multiRef.elementAt(i);
				Object[] qName = getInfo(null, obj);
				String namespace = dotNet ? "" : (String) qName[QNAME_NAMESPACE];
				writer.startTag(namespace, (String) qName[QNAME_TYPE]);
				if (dotNet) {
					writer.attribute(null, "xmlns", (String) qName[QNAME_NAMESPACE]);
				}
				if (addAdornments || i > 0) {
					writer.attribute(null, ID_LABEL, qName[2] == null ? ("o" + i) : (String) qName[2]);
					if (i == 0) {
						writer.attribute(enc, ROOT_LABEL, "1");
					}
				}
				writeElement(writer, obj, null, qName[QNAME_MARSHAL]);
				writer.endTag(namespace, (String) qName[QNAME_TYPE]);
			}
		}
	}

	private void writeAttributes(XmlSerializer writer, HasAttributes obj) throws IOException {
		int cnt = obj.getAttributeCount();
		for (int counter = 0; counter < cnt; counter++) {
			AttributeInfo attributeInfo = new AttributeInfo();
			obj.getAttributeInfo(counter, attributeInfo);
			obj.getAttribute(counter, attributeInfo);
			if (attributeInfo.getValue() != null) {
				writer.attribute(attributeInfo.getNamespace(), attributeInfo.getName(), attributeInfo.getValue().toString());
			}
		}
	}

	public void writeObjectBodyWithAttributes(XmlSerializer writer, KvmSerializable obj) throws IOException {
		if (obj instanceof HasAttributes) {
			writeAttributes(writer, (HasAttributes) obj);
		}
		writeObjectBody(writer, obj);
	}

	/** Writes each property of obj as a child element. */
	public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
		int cnt = obj.getPropertyCount();
		PropertyInfo propertyInfo = new PropertyInfo();
		for (int i = 0; i < cnt; i++) {
			Object prop = obj.getProperty(i);
			propertyInfo.clear();
			obj.getPropertyInfo(i, properties, propertyInfo);
			if (!(prop instanceof SoapObject)) {
				if ((propertyInfo.flags & PropertyInfo.TRANSIENT) == 0) {
					if ((prop != null || !skipNullProperties) && prop != SoapPrimitive.NullSkip) {
						writer.startTag(propertyInfo.namespace, propertyInfo.name);
						writeProperty(writer, prop, propertyInfo);
						writer.endTag(propertyInfo.namespace, propertyInfo.name);
					}
				}
			} else {
				SoapObject nestedSoap = (SoapObject) prop;
				Object[] qName = getInfo(null, nestedSoap);
				String type = (String) qName[QNAME_TYPE];
				String name = propertyInfo.name != null && propertyInfo.name.length() > 0 ? propertyInfo.name : type;
				String namespace = propertyInfo.namespace != null && propertyInfo.namespace.length() > 0
						? propertyInfo.namespace : (String) qName[QNAME_NAMESPACE];
				writer.startTag(namespace, name);
				if (!implicitTypes) {
					String prefix = writer.getPrefix((String) qName[QNAME_NAMESPACE], true);
					writer.attribute(xsi, TYPE_LABEL, prefix + ":" + type);
				}
				writeObjectBodyWithAttributes(writer, nestedSoap);
				writer.endTag(namespace, name);
			}
		}
	}

	/** Writes the content of one property element: nil, an href to a multi-ref, or the value with its xsi type. */
	protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
		if (obj == null || obj == SoapPrimitive.NullNilElement) {
			writer.attribute(xsi, version >= VER12 ? NIL_LABEL : NULL_LABEL, "true");
			return;
		}
		Object[] qName = getInfo(null, obj);
		if (type.multiRef || qName[2] != null) {
			int i = multiRef.indexOf(obj);
			if (i == -1) {
				i = multiRef.size();
				multiRef.addElement(obj);
			}
			writer.attribute(null, HREF_LABEL, qName[2] == null ? ("#o" + i) : "#" + qName[2]);
		} else {
			if (!implicitTypes || obj.getClass() != type.type) {
				String prefix = writer.getPrefix((String) qName[QNAME_NAMESPACE], true);
				writer.attribute(xsi, TYPE_LABEL, prefix + ":" + qName[QNAME_TYPE]);
			}
			writeElement(writer, obj, type, qName[QNAME_MARSHAL]);
		}
	}

	protected void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Object marshal) throws IOException {
		if (marshal != null) {
			((Marshal) marshal).writeInstance(writer, element);
		} else if (element instanceof KvmSerializable) {
			writeObjectBodyWithAttributes(writer, (KvmSerializable) element);
		} else if (element instanceof HasAttributes) {
			writeAttributes(writer, (HasAttributes) element);
		} else if (element instanceof Vector) {
			writeVectorBody(writer, (Vector) element, type == null ? null : type.elementType);
		} else if (element != SoapPrimitive.NullNilElement && element != SoapPrimitive.NullSkip) {
			throw new RuntimeException("Cannot serialize: " + element);
		}
	}

	protected void writeVectorBody(XmlSerializer writer, Vector vector, PropertyInfo elementType) throws IOException {
		String itemsTagName = ITEM_LABEL;
		String itemsNamespace = null;
		if (elementType == null) {
			elementType = PropertyInfo.OBJECT_TYPE;
		} else if (elementType.name != null) {
			itemsTagName = elementType.name;
			itemsNamespace = elementType.namespace;
		}
		int cnt = vector.size();
		Object[] arrType = getInfo(elementType.type, null);
		if (!implicitTypes) {
			writer.attribute(enc, ARRAY_TYPE_LABEL, writer.getPrefix((String) arrType[0], false) + ":" + arrType[1] + "[" + cnt + "]");
		}
		boolean skipped = false;
		for (int i = 0; i < cnt; i++) {
			if (vector.elementAt(i) == null) {
				skipped = true;
			} else {
				writer.startTag(itemsNamespace, itemsTagName);
				if (skipped) {
					writer.attribute(enc, "position", "[" + i + "]");
					skipped = false;
				}
				writeProperty(writer, vector.elementAt(i), elementType);
				writer.endTag(itemsNamespace, itemsTagName);
			}
		}
	}

	/** A property waiting for the object with some id. */
	protected static class FwdRef {
		FwdRef next;
		Object obj;
		int index;
	}
}
