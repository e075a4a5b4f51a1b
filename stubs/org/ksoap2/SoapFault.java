// Stand-in for org.ksoap2.SoapFault (ksoap2-android, not served by Maven Central): a SOAP fault read from a response body,
// thrown as an IOException. SOAP 1.2 faults (Code/Reason/Detail) are read into the same fields.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;
	public String faultactor;
	public Node detail;
	public int version;

	public SoapFault() {
		super();
		this.version = SoapEnvelope.VER11;
	}

	public SoapFault(int version) {
		super();
		this.version = version;
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// ksoap2's SoapFault requires the Fault element in the SOAP 1.1 namespace and accepts only
		// faultcode, faultstring, faultactor and detail, leaving SOAP 1.2 faults to SoapFault12.
		// This stub switches to the 2003 namespace for VER12 and above and also takes the 1.2
		// child names below.
		String env = version < SoapEnvelope.VER12 ? SoapEnvelope.ENV : SoapEnvelope.ENV2003;
		parser.require(XmlPullParser.START_TAG, env, "Fault");
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("detail") || name.equals("Detail")) {
				detail = new Node();
				detail.parse(parser);
				if (parser.getNamespace().equals(env) && parser.getName().equals("Fault")) {
					break;
				}
				continue;
			}
			if (name.equals("faultcode")) {
				faultcode = parser.nextText();
			} else if (name.equals("faultstring")) {
				faultstring = parser.nextText();
			} else if (name.equals("faultactor")) {
				faultactor = parser.nextText();
			} else if (name.equals("Code")) {
				faultcode = readDeepText(parser);
			} else if (name.equals("Reason")) {
				faultstring = readDeepText(parser);
			} else if (name.equals("Role") || name.equals("Node")) {
				faultactor = parser.nextText();
			} else {
				throw new RuntimeException("unexpected tag:" + name);
			}
			parser.require(XmlPullParser.END_TAG, null, name);
		}
		parser.require(XmlPullParser.END_TAG, env, "Fault");
		parser.nextTag();
	}

	/** Reads the first non-blank text below the current start tag; ends on its end tag. */
	private static String readDeepText(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		String found = null;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return found;
			}
			if (event == XmlPullParser.END_DOCUMENT) {
				return found;
			}
			if (event == XmlPullParser.TEXT && found == null) {
				String text = parser.getText();
				if (text != null && text.trim().length() > 0) {
					found = text.trim();
				}
			}
		}
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.startTag(SoapEnvelope.ENV, "Fault");
		xw.startTag(null, "faultcode");
		xw.text("" + faultcode);
		xw.endTag(null, "faultcode");
		xw.startTag(null, "faultstring");
		xw.text("" + faultstring);
		xw.endTag(null, "faultstring");
		xw.startTag(null, "detail");
		if (detail != null) {
			detail.write(xw);
		}
		xw.endTag(null, "detail");
		xw.endTag(SoapEnvelope.ENV, "Fault");
	}

	public String getMessage() {
		return faultstring;
	}

	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '" + faultactor
				+ "' detail: " + detail;
	}
}
