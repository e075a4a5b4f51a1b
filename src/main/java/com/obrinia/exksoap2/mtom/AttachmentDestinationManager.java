/*
 * Contract for storing attachments keyed by id: callers write through the stream from
 * ResolveDestination, then read, list or remove by that id.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface AttachmentDestinationManager {
	public OutputStream ResolveDestination(String id, String type);

	public InputStream GetAttachment(String id);

	public void RemoveAttachment(String id);

	public void RemoveAllAttachments();

	public Enumeration GetAllAttachmentIds();
}
