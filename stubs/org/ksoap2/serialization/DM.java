// Stand-in for org.ksoap2.serialization.DM (ksoap2-android, not served by Maven Central): the default marshal for xsd
// int, long, string and boolean, and for SoapPrimitive values.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

class DM implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo excepted)
			throws IOException, XmlPullParserException {
		String text = parser.nextText();
		switch (name.charAt(0)) {
		case 'b':
			return Boolean.valueOf(SoapEnvelope.stringToBoolean(text));
		case 'i':
			return Integer.valueOf(Integer.parseInt(text.trim()));
		case 'l':
			return Long.valueOf(Long.parseLong(text.trim()));
		case 's':
			return text;
		default:
			throw new RuntimeException("no default marshal for " + name);
		}
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		if (instance instanceof AttributeContainer) {
			AttributeContainer attributeContainer = (AttributeContainer) instance;
			int cnt = attributeContainer.getAttributeCount();
			for (int counter = 0; counter < cnt; counter++) {
				AttributeInfo attributeInfo = new AttributeInfo();
				attributeContainer.getAttributeInfo(counter, attributeInfo);
				if (attributeInfo.getValue() != null) {
					writer.attribute(attributeInfo.getNamespace(), attributeInfo.getName(), attributeInfo.getValue().toString());
				}
			}
		}
		if (instance.toString() != null) {
			writer.text(instance.toString());
		}
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "int", PropertyInfo.INTEGER_CLASS, this);
		cm.addMapping(cm.xsd, "long", PropertyInfo.LONG_CLASS, this);
		cm.addMapping(cm.xsd, "string", PropertyInfo.STRING_CLASS, this);
		cm.addMapping(cm.xsd, "boolean", PropertyInfo.BOOLEAN_CLASS, this);
	}
}
