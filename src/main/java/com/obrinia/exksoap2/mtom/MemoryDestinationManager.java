/*
 * Keeps every attachment in memory. ResolveDestination creates a ByteArrayOutputStream keyed by
 * content id for the parser to fill, and GetAttachment later returns a new ByteArrayInputStream
 * over that buffer's bytes.
 */
package com.obrinia.exksoap2.mtom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class MemoryDestinationManager implements AttachmentDestinationManager {

  public Hashtable attachments = new Hashtable();

  @Override
  public OutputStream ResolveDestination(String contentId, String contentType) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // A repeated content id replaces the earlier buffer.
    attachments.put(contentId, output);
    return output;
  }

  @Override
  public InputStream GetAttachment(String contentId) {
    ByteArrayOutputStream basos = (ByteArrayOutputStream) attachments.get(contentId);
    // Each call copies the current bytes, so separate readers get independent streams that start
    // at the beginning.
    return new ByteArrayInputStream(basos.toByteArray());
  }

  @Override
  public Enumeration GetAllAttachmentIds() {
    return attachments.keys();
  }

  @Override
  public void RemoveAttachment(String contentId) {
    attachments.remove(contentId);
  }

  @Override
  public void RemoveAllAttachments() {
    attachments.clear();
  }

}
