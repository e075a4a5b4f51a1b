// Stand-in for org.ksoap2.serialization.MarshalBase64 (ksoap2-android, not served by Maven Central): xsd base64Binary as
// byte[].
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalBase64 implements Marshal {
	public static Class BYTE_ARRAY_CLASS = new byte[0].getClass();

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		return Base64.getMimeDecoder().decode(parser.nextText().trim());
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		writer.text(Base64.getEncoder().encodeToString((byte[]) obj));
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "base64Binary", MarshalBase64.BYTE_ARRAY_CLASS, this);
		cm.addMapping(SoapSerializationEnvelope.ENC, "base64", MarshalBase64.BYTE_ARRAY_CLASS, this);
	}
}
