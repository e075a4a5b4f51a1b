/*
 * Stores each attachment in its own file under a base directory, named by a random UUID instead of
 * the attachment id. An id-to-file-name table links the two, so reads, listing and deletes all go
 * through it.
 */
package com.obrinia.exksoap2.mtom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

public class FileDestinationManager implements AttachmentDestinationManager {

	String baseDirectory;
	/**
	 * Maps attachment id to generated file name; an entry is added only after the file opens for
	 * writing.
	 */
	Hashtable fileNames = new Hashtable();

	public FileDestinationManager(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	/**
	 * On FileNotFoundException the trace is printed and null returned, and no table entry is made.
	 */
	public OutputStream ResolveDestination(String id, String type) {
		String fileName = UUID.randomUUID().toString();
		File _file = new File(baseDirectory, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(_file);
			// Putting an id already present replaces its file name, so lookups by that id then
			// reach only the newer file.
			fileNames.put(id, fileName);
			return fos;

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public InputStream GetAttachment(String id) {
		try {
			File _file = GetFile(id);
			return new FileInputStream(_file);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes the file first, then drops the table entry, so GetAllAttachmentIds no longer lists
	 * the id.
	 */
	public void RemoveAttachment(String id) {
		File _file = GetFile(id);
		_file.delete();
		fileNames.remove(id);
	}

	public void RemoveAllAttachments() {
		Enumeration keys = fileNames.keys();
		while (keys.hasMoreElements()) {
			String id = (String) keys.nextElement();
			RemoveAttachment(id);
		}
	}

	public Enumeration GetAllAttachmentIds() {
		return fileNames.keys();
	}

	public File GetFile(String id) {
		String fileName = (String) fileNames.get(id);
		return new File(baseDirectory, fileName);
	}

}
