// Stand-in for org.ksoap2.serialization.MarshalFloat (ksoap2-android, not served by Maven Central): xsd float, double and
// decimal as Float, Double and BigDecimal.
package org.ksoap2.serialization;

import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalFloat implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo propertyInfo)
			throws IOException, XmlPullParserException {
		String stringValue = parser.nextText().trim();
		if (name.equals("float")) {
			return Float.valueOf(stringValue);
		} else if (name.equals("double")) {
			return Double.valueOf(stringValue);
		} else if (name.equals("decimal")) {
			return new BigDecimal(stringValue);
		}
		throw new RuntimeException("float, double, or decimal expected");
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		writer.text(instance.toString());
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "float", Float.class, this);
		cm.addMapping(cm.xsd, "double", Double.class, this);
		cm.addMapping(cm.xsd, "decimal", BigDecimal.class, this);
	}
}
