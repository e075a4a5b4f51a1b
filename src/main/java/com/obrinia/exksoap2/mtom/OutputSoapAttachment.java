/*
 * Holds one outgoing attachment: the stream that is written as a multipart part, a MIME type
 * defaulting to application/octet-stream, and a random UUID id.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

public class OutputSoapAttachment implements Serializable {

  public String id;

  public boolean isSwaRef;

  public InputStream binaryContent;

  public String mimeType = "application/octet-stream";

  public OutputSoapAttachment(InputStream binaryContent) {
    id = UUID.randomUUID().toString();
    this.binaryContent = binaryContent;
  }

  public String getMimeType() {
    // mimeType is public and can be set to null, so the default is applied again here.
    if (mimeType == null) {
      return "application/octet-stream";
    }
    return mimeType;
  }

}
