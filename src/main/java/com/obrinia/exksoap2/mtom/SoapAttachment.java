/*
 * Describes one received MIME part: its id starts as a random UUID and is replaced by the part's
 * Content-Id during parsing, and getStream reads the stored bytes back from the manager under that
 * id.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

public class SoapAttachment implements Serializable {

  public String id;

  public String mimeType = "application/octet-stream";

  AttachmentDestinationManager manager;

  public SoapAttachment(AttachmentDestinationManager manager) {
    id = UUID.randomUUID().toString();
    this.manager = manager;
  }

  public String getMimeType() {
    if (mimeType == null) {
      return "application/octet-stream";
    }
    return mimeType;
  }

  public InputStream getStream() {
    return manager.GetAttachment(id);
  }
}
