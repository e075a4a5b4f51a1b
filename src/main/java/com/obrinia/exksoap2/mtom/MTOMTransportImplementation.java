/*
 * Sends a SOAP request either as one fixed-length body or, for an MTOM envelope whose mtomMode is
 * not 0, as a chunked multipart/related body whose first part is the XML and whose later parts are
 * the envelope's attachments, built and written with mime4j. On the response side it looks for a
 * multipart/related Content-Type among the returned headers. When one is present, it streams each
 * MIME part into the envelope's destination manager, registers the part in the envelope's
 * attachments table, and returns the stored XML part as the stream to parse. sendData reads the
 * envelope's attachments table, and parseMultipartContent adds to it.
 */
package com.obrinia.exksoap2.mtom;

import com.obrinia.exksoap2.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.dom.Header;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.field.DefaultFieldParser;
import org.apache.james.mime4j.message.BasicBodyFactory;
import org.apache.james.mime4j.message.BodyPartBuilder;
import org.apache.james.mime4j.message.DefaultMessageWriter;
import org.apache.james.mime4j.message.HeaderImpl;
import org.apache.james.mime4j.message.MultipartImpl;
import org.apache.james.mime4j.stream.EntityState;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeTokenStream;
import org.apache.james.mime4j.stream.NameValuePair;
import org.apache.james.mime4j.stream.RawField;
import org.apache.james.mime4j.stream.RawFieldParser;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class MTOMTransportImplementation {

  private static final String CONTENT_TYPE_XML_CHARSET_UTF_8 = "text/xml;charset=utf-8";

  private static final String CONTENT_TYPE_SOAP_XML_CHARSET_UTF_8 = "application/soap+xml;charset=utf-8";

  /**
   * Request headers must be set before openOutputStream, so each branch sets its headers first and
   * writes the body afterwards. Any non-MTOM envelope, and an MTOM envelope with mtomMode 0 and an
   * empty attachments table, falls through to the plain path below.
   */
  public static void sendData(byte[] request, ServiceConnection connection, SoapEnvelope envelope) throws IOException {
    if (envelope instanceof MTOMSoapSerializationEnvelope) {
      MTOMSoapSerializationEnvelope mtomEnvelope = (MTOMSoapSerializationEnvelope) envelope;
      // Attachments need multipart framing, so mtomMode 0 with a non-empty attachments table is
      // rejected before anything is written to the connection.
      if (mtomEnvelope.mtomMode == 0 && mtomEnvelope.attachments.size() > 0) {
        throw new IllegalArgumentException("To use attachments, you must turn on MTOM transfer by setting mtomMode to Manual or Automatic mode");
      } else if (mtomEnvelope.mtomMode != 0) {
        // The multipart body's length is not known in advance, so chunked streaming replaces a
        // Content-Length.
        connection.setChunkedStreamingMode();
        // For SOAP 1.2 only the soap+xml type is sent as Accept; any other version lists text/xml
        // together with the multipart and XOP types.
        String accept_for_mtom = envelope.version == SoapEnvelope.VER12 ? CONTENT_TYPE_SOAP_XML_CHARSET_UTF_8 : (CONTENT_TYPE_XML_CHARSET_UTF_8 + ", multipart/related,application/xop+xml");
        connection.setRequestProperty("Accept", accept_for_mtom);
        connection.setRequestProperty("MIME-Version", "1.0");
        // Fresh random UUIDs give each request its own boundary and root Content-Id; the start
        // parameter names the root part so the receiver can pick the XML out of the parts.
        String boundary = "uuid:" + UUID.randomUUID().toString();
        String rootPartId = "<rootpart*" + UUID.randomUUID().toString() + "@obrinia.com>";
        String contentType = "multipart/related; start=\"" + rootPartId + "\"; type=\"application/xop+xml\"; start-info=\"text/xml\"; boundary=\"" + boundary + "\"";
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream outputStream = connection.openOutputStream();
        createMimeMultiPart(request, mtomEnvelope, rootPartId, contentType, outputStream);
        outputStream.flush();
        outputStream.close();
        return;
      }
    }
    // Plain path: the length is known up front, so a fixed-length stream is used with a matching
    // Content-Length header.
    connection.setRequestProperty("Content-Length", "" + request.length);
    connection.setFixedLengthStreamingMode(request.length);
    OutputStream outputStream = connection.openOutputStream();
    outputStream.write(request, 0, request.length);
    outputStream.flush();
    outputStream.close();
  }

  /**
   * Assembles the parts as mime4j objects and then writes only the multipart itself, meaning parts
   * and boundaries without outer headers, because those outer headers already went out as HTTP
   * request headers.
   */
  private static void createMimeMultiPart(byte[] bytes, MTOMSoapSerializationEnvelope envelope, String rootPartId, String contentType,
      OutputStream outputStream) throws IOException {
    try {
      CustomBodyFactory customBodyFactory = new CustomBodyFactory();
      BasicBodyFactory basicBodyFactory = new BasicBodyFactory();
      final Multipart multipart = new MultipartImpl("alternative");
      Message.Builder messageBuilderInnerPart = Message.Builder.of();
      messageBuilderInnerPart.setMessageId(rootPartId);
      Header header = new HeaderImpl();
      Field field = DefaultFieldParser.parse("Content-Type: " + contentType);
      header.addField(field);
      messageBuilderInnerPart.setBody(multipart);
      Message mimeMessage = messageBuilderInnerPart.build();
      // The header is replaced after build so that the multipart's parent carries the same
      // Content-Type, and therefore the same boundary, as the HTTP request.
      mimeMessage.setHeader(header);
      BodyPartBuilder xmlRootPart = BodyPartBuilder.create();
      // The root part carries the serialized envelope bytes unchanged as binary, with an XOP
      // content type and a Content-Id equal to the start value.
      xmlRootPart.setBody(basicBodyFactory.binaryBody(bytes));
      xmlRootPart.setContentTransferEncoding("binary");
      xmlRootPart.setContentType("application/xop+xml", new NameValuePair("charset", "utf-8"), new NameValuePair("type", "text/xml"));
      xmlRootPart.addField(new RawField("Content-Id", rootPartId));
      multipart.addBodyPart(xmlRootPart.build());
      // Both enumerations come from one unmodified Hashtable, so they visit entries in the same
      // order and each key lines up with its attachment; the key is sent as the part's Content-Id
      // inside angle brackets.
      Enumeration keys = envelope.attachments.keys();
      Enumeration elements = envelope.attachments.elements();
      while (keys.hasMoreElements()) {
        String contentId = (String) keys.nextElement();
        OutputSoapAttachment element = (OutputSoapAttachment) elements.nextElement();
        BodyPartBuilder binjaryPart = BodyPartBuilder.create();
        binjaryPart.setBody(customBodyFactory.binaryBody(element.binaryContent));
        binjaryPart.setContentTransferEncoding("binary");
        // getMimeType falls back to application/octet-stream when the attachment's type is null.
        binjaryPart.setContentType(element.getMimeType());
        binjaryPart.addField(new RawField("Content-Id", "<" + contentId + ">"));
        multipart.addBodyPart(binjaryPart.build());
      }
      DefaultMessageWriter writer = new DefaultMessageWriter();
      OutputStream out = outputStream;
      writer.writeMultipart(multipart, out);
    } catch (MimeException e) {
      e.printStackTrace();
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * Every header is appended as a key:value line. If several Content-Type headers contain
   * multipart/related, the last one wins; with none, the stream is returned untouched. A multipart
   * response needs envelope to be an MTOMSoapSerializationEnvelope, otherwise the cast fails.
   */
  public static InputStream parseResponse(SoapEnvelope envelope, InputStream returnedStream, List returnedHeaders) throws XmlPullParserException,
      IOException {
    StringBuilder stringBuilder = new StringBuilder();
    String multiPartContentType = null;
    for (int i = 0; i < returnedHeaders.size(); i++) {
      HeaderProperty property = (HeaderProperty) returnedHeaders.get(i);
      if (property.getKey() != null && property.getKey().equalsIgnoreCase("Content-Type") && property.getValue().contains("multipart/related")) {
        multiPartContentType = property.getValue();
      }
      stringBuilder.append(property.getKey() + ":" + property.getValue() + "\r\n");
    }
    if (multiPartContentType != null) {
      returnedStream = parseMultipartContent(multiPartContentType, returnedStream, stringBuilder.toString(), (MTOMSoapSerializationEnvelope) envelope);
    }
    return returnedStream;
  }

  /**
   * Walks the MIME token stream part by part. T_START_BODYPART creates a SoapAttachment with a
   * random id, a Content-Id field replaces that id, and T_BODY copies the part's bytes into the
   * destination manager under the final id. The XML part is the one whose Content-Id equals start
   * or, without start, the first part.
   */
  static InputStream parseMultipartContent(String contentType, InputStream responseStream, String headers, MTOMSoapSerializationEnvelope envelope)
      throws XmlPullParserException, IOException {
    // start keeps its angle brackets, for example <a>, so it compares directly with raw Content-Id
    // values.
    Hashtable map = convert(contentType.replace("multipart/related;", ""));
    String startUrl = null;
    if (map.containsKey("start")) {
      startUrl = (String) map.get("start");
    }
    int index = 0;
    SoapAttachment currentProcessingPart = null;
    SoapAttachment xmlPart = null;
    Hashtable attachmentsWithId = new Hashtable();
    try {
      MimeTokenStream parser = new MimeTokenStream();
      // parseHeadless treats the stream as a bare body of the given Content-Type, because the HTTP
      // headers arrived separately as returnedHeaders.
      parser.parseHeadless(responseStream, contentType);
      for (EntityState state = parser.getState(); state != EntityState.T_END_OF_STREAM; state = parser.next()) {
        switch (state) {
        case T_START_BODYPART:
          currentProcessingPart = new SoapAttachment(envelope.destinationManager);
          break;
        case T_FIELD:
          Field field = parser.getField();
          if (currentProcessingPart != null) {
            if (field.getName().equalsIgnoreCase("Content-Id")) {
              String contentId = new RawFieldParser().parseRawBody((RawField) field).getValue();
              // A part becomes the XML part when it has no Content-Id value and none was chosen
              // yet, when its Content-Id equals start, or when start is absent and no body has
              // been read yet (index 0). Any other part is put into attachmentsWithId under its
              // current id.
              if ((contentId == null && xmlPart == null) || (contentId != null && contentId.equals(startUrl)) || (startUrl == null && index == 0)) {
                xmlPart = currentProcessingPart;
              } else {
                if (currentProcessingPart.id != null) {
                  attachmentsWithId.put(currentProcessingPart.id, currentProcessingPart);
                }
              }
              if (contentId != null) {
                // Angle brackets are stripped, so a Content-Id of <img1> is stored as img1, the
                // key used for both envelope.attachments and the destination manager.
                currentProcessingPart.id = contentId.replace("<", "").replace(">", "");
              }
            }
          }
          break;
        case T_BODY:
          currentProcessingPart.mimeType = parser.getBodyDescriptor().getMimeType();
          // The part is registered under its final id before its bytes are copied into the sink
          // that ResolveDestination returns for that id.
          envelope.attachments.put(currentProcessingPart.id, currentProcessingPart);
          OutputStream attachmentOutputStream = envelope.destinationManager.ResolveDestination(currentProcessingPart.id, currentProcessingPart.mimeType);
          InputStream inputStream = parser.getInputStream();
          Helper.copy(inputStream, attachmentOutputStream);
          // Without a start parameter, the first body is taken as the XML even when its Content-Id
          // did not mark it.
          if (startUrl == null && index == 0) {
            xmlPart = currentProcessingPart;
          }
          index++;
          // Cleared so that header fields outside any part are skipped by the null check under
          // T_FIELD.
          currentProcessingPart = null;
          break;
        default:
          break;
        }
      }
    } catch (MimeException e) {
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }
    // The loop has read the response to its end, so the XML is served from the manager's stored
    // copy; with no XML part found, the consumed responseStream is returned.
    if (xmlPart != null) {
      return envelope.destinationManager.GetAttachment(xmlPart.id);
    }
    return responseStream;
  }

  /**
   * Splits on both ';' and '=' and pairs the tokens. For example, ' start="<a>"; boundary="b"'
   * gives start -> <a> and boundary -> b: keys are trimmed and quotes are removed from values.
   */
  private static Hashtable convert(String str) {
    String[] strings = str.split(";|=");
    Hashtable map = new Hashtable();
    // Steps two tokens at a time; an unpaired last token is dropped because i + 1 must stay within
    // the array.
    for (int i = 0; i < strings.length - 1; i = i + 2) {
      map.put(strings[i].trim(), strings[i + 1].replace("\"", ""));
    }
    return map;
  }
}
