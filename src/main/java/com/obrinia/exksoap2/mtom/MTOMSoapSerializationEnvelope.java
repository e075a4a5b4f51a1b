/*
 * SOAP serialization envelope that can write binary values as attachment references instead of
 * inline base64. Writing runs writeProperty, writeElement, writeBinary, then writeAttachment,
 * which records each attachment in the shared attachments table and emits a cid reference;
 * mtomMode and mtomMinimumSize decide which values take this path. After super.parse, each stored
 * key and attachment is passed to resolveReference. The destination manager defaults to an
 * in-memory one and can be replaced.
 */
package com.obrinia.exksoap2.mtom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MTOMSoapSerializationEnvelope extends SoapSerializationEnvelope {

	/**
	 * Keyed by attachment id; writeAttachment adds entries on output, and after parsing every
	 * entry is passed to resolveReference.
	 */
	public Hashtable attachments = new Hashtable();
	AttachmentDestinationManager destinationManager = new MemoryDestinationManager();
	/**
	 * MTOM_None writes everything inline; MTOM_Manual turns only BinaryObject values and
	 * OutputSoapAttachment elements into attachments; MTOM_Automatic also does so for plain byte[]
	 * and InputStream elements.
	 */
	public static final int MTOM_None = 0;
	public static final int MTOM_Manual = 1;
	public static final int MTOM_Automatic = 2;

	public int mtomMode = MTOM_None;
	/**
	 * Byte arrays shorter than this stay inline, so with 1024 a 500-byte array is base64-encoded;
	 * 0 lets every array qualify, and streams ignore it.
	 */
	public int mtomMinimumSize = 0;
	private static final String XOPNS = "http://www.w3.org/2004/08/xop/include";

	public void setAttachmentDestinationManager(
			AttachmentDestinationManager manager) {
		this.destinationManager = manager;
	}

	/**
	 * Registers base64 marshalling, which the inline fallback in writeElement looks up through
	 * getInfo.
	 */
	public MTOMSoapSerializationEnvelope(int version) {
		super(version);
		MarshalBase64 mb = new MarshalBase64();
		mb.register(this);
	}

	public MTOMSoapSerializationEnvelope(int version,
			AttachmentDestinationManager manager) {
		super(version);
		MarshalBase64 mb = new MarshalBase64();
		mb.register(this);
		setAttachmentDestinationManager(manager);
	}

	private void finishMTOMAttachments() {
		Enumeration keys = this.attachments.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			resolveReference(key, attachments.get(key));
		}
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		super.parse(parser);
		finishMTOMAttachments();
	}

	/**
	 * Strips a leading "cid", matched in any case, plus the next character, so " cid:abc " trims
	 * to "cid:abc" and yields "abc"; other hrefs go to the parent already trimmed.
	 */
	protected String getIdFromHref(String href) {
		String trimmedHref = href.trim();
		String prefix = trimmedHref.substring(0, 3);
		if (prefix.equalsIgnoreCase("cid")) {
			String id = trimmedHref.substring(4);
			return id;
		} else
			return super.getIdFromHref(trimmedHref);
	}

	boolean writeBinary(XmlSerializer writer, InputStream stream,
			PropertyInfo info, Object element, boolean isSwaRef,
			String contentType) throws IOException {
		if (mtomMode != MTOM_None) {
			OutputSoapAttachment attachment = new OutputSoapAttachment(stream);
			attachment.isSwaRef = isSwaRef;
			attachment.mimeType = contentType;

			writeAttachment(writer, attachment);
			return true;
		}
		return true;
	}

	boolean writeBinary(XmlSerializer writer, byte[] bytes, PropertyInfo info,
			Object element, boolean isSwaRef, String contentType)
			throws IOException {
		// A false return tells writeElement that nothing was written, so it falls back to inline
		// output.
		if (bytes.length >= mtomMinimumSize && mtomMode != MTOM_None) {
			OutputSoapAttachment attachment = new OutputSoapAttachment(
					new ByteArrayInputStream(bytes));
			attachment.isSwaRef = isSwaRef;
			attachment.mimeType = contentType;

			writeAttachment(writer, attachment);
			return true;
		}

		return false;
	}

	protected void writeProperty(XmlSerializer writer, Object soap,
			PropertyInfo property) throws IOException {

		// With MTOM off the wrapper is unwrapped and property.type is switched to the payload's
		// class, so the parent serializes it like a plain value.
		if (soap instanceof BinaryObject && mtomMode == MTOM_None) {
			soap = ((BinaryObject) soap).getUnderlayingObject();
			property.type = soap.getClass();
		}
		super.writeProperty(writer, soap, property);
	}

	protected void writeElement(XmlSerializer writer, Object element,
			PropertyInfo property, Object obj) throws IOException {
		// A true writeBinary result means a reference was written; for byte[] a false result drops
		// to the last branch, which writes inline base64 with the registered marshal.
		if (element instanceof BinaryObject) {
			BinaryObject binObj = (BinaryObject) element;
			Object innerObject = binObj.getUnderlayingObject();
			if (innerObject instanceof InputStream
					&& writeBinary(writer, (InputStream) innerObject, property,
							obj, binObj.isSwaRef, binObj.contentType))
				return;
			else if (innerObject instanceof byte[]
					&& writeBinary(writer, (byte[]) innerObject, property, obj,
							binObj.isSwaRef, binObj.contentType))
				return;
			else if (innerObject instanceof OutputSoapAttachment)
				writeAttachment(writer, (OutputSoapAttachment) innerObject);
			else if (innerObject instanceof byte[])
				super.writeElement(writer, innerObject, property,
						getInfo(null, innerObject)[QNAME_MARSHAL]);

			return;
		} else if (mtomMode != MTOM_None) {
			if (element instanceof OutputSoapAttachment) {
				writeAttachment(writer, (OutputSoapAttachment) element);
				return;
			} else if (element instanceof byte[] && mtomMode == MTOM_Automatic) {
				if (writeBinary(writer, (byte[]) element, property, obj, false,
						null))
					return;
			} else if (element instanceof InputStream
					&& mtomMode == MTOM_Automatic) {
				writeBinary(writer, (InputStream) element, property, obj,
						false, null);
				return;
			}
		}

		super.writeElement(writer, element, property, obj);
	}

	private void writeAttachment(XmlSerializer writer,
			OutputSoapAttachment attachment) throws IOException {
		// The same attachment id written twice keeps one table entry, but a reference is still
		// written each time.
		if (!attachments.containsKey(attachment.id))
			attachments.put(attachment.id, attachment);

		// SwA references become element text; otherwise an XOP Include child carries the cid href.
		if (attachment.isSwaRef)
			writer.text("cid:" + attachment.id);
		else {
			writer.startTag(XOPNS, "Include");
			writer.attribute("", "href", "cid:" + attachment.id);
			writer.endTag(XOPNS, "Include");
		}
	}
}
