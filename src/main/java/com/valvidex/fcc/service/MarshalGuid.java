/*
 * Lets ksoap2 read and write the XSD type guid as java.util.UUID once register has added the
 * mapping to an envelope.
 */
package com.valvidex.fcc.service;

import java.io.IOException;
import java.util.UUID;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalGuid implements Marshal {
	@Override
	public Object readInstance(XmlPullParser xpp, String namespace, String name,
			PropertyInfo expected) throws IOException, XmlPullParserException {
		// nextText consumes the element text, and text that is not a valid UUID makes
		// UUID.fromString throw IllegalArgumentException.
		String temp = xpp.nextText();
		return java.util.UUID.fromString(temp);		
	}
	@Override
	public void register(SoapSerializationEnvelope smc) {
		smc.addMapping(smc.xsd, "guid", UUID.class, this);
	}
	@Override
	public void writeInstance(XmlSerializer writer, Object instance)
			throws IOException {
		// For a UUID this writes the hyphenated string that readInstance parses back.
		writer.text(instance.toString());		
	}
}
