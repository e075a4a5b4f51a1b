// Stand-in for org.ksoap2.serialization.MarshalDate (ksoap2-android, not served by Maven Central): xsd dateTime as
// java.util.Date, written in UTC as ISO 8601.
package org.ksoap2.serialization;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {
	public static Class DATE_CLASS = new Date().getClass();

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		return stringToDate(parser.nextText());
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		writer.text(dateToString((Date) obj));
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "dateTime", MarshalDate.DATE_CLASS, this);
	}

	static String dateToString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** Reads yyyy-MM-dd[THH:mm[:ss[.fff]]][Z|+hh:mm|-hh:mm]; without a zone the time is UTC. */
	static Date stringToDate(String text) {
		String s = text.trim();
		String zone = "Z";
		int t = s.indexOf('T');
		if (t >= 0) {
			String time = s.substring(t + 1);
			int z = Math.max(time.indexOf('Z'), Math.max(time.indexOf('+'), time.indexOf('-')));
			if (z >= 0) {
				zone = time.substring(z);
				s = s.substring(0, t + 1 + z);
			}
		} else if (s.length() > 10) {
			zone = s.substring(10);
			s = s.substring(0, 10);
		}
		String pattern;
		if (t < 0) {
			pattern = "yyyy-MM-dd";
		} else {
			String time = s.substring(t + 1);
			int dot = time.indexOf('.');
			if (dot >= 0) {
				String frac = (time.substring(dot + 1) + "000").substring(0, 3);
				s = s.substring(0, t + 1 + dot) + "." + frac;
				pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
			} else if (time.length() > 5) {
				pattern = "yyyy-MM-dd'T'HH:mm:ss";
			} else {
				pattern = "yyyy-MM-dd'T'HH:mm";
			}
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(zone.equals("Z") || zone.length() == 0 ? "UTC" : "GMT" + zone));
		try {
			return format.parse(s);
		} catch (ParseException e) {
			throw new RuntimeException("illegal date format: " + text);
		}
	}
}
