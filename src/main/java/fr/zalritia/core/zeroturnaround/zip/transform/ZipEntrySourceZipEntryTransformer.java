/*
 * Writes a ZipEntrySource into a zip output stream in place of the entry being transformed. The
 * static addEntry helper is also called by the byte-array, file and string transformers to emit
 * their results.
 */
package fr.zalritia.core.zeroturnaround.zip.transform;

import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.commons.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replaces ZipEntry.
 */
public class ZipEntrySourceZipEntryTransformer implements ZipEntryTransformer {

  
  private final ZipEntrySource source;
  
  public ZipEntrySourceZipEntryTransformer(ZipEntrySource source) {
    this.source = source;
  }
  
  /**
   * Ignores source entry and adds used <code>ZipEntrySource</code> 
   * to the target zip.
   */
  public void transform(InputStream in, ZipEntry zipEntry, ZipOutputStream out) throws IOException {
    // The incoming stream and entry are never read, so the same source is written for every entry
    // this transformer handles.
    addEntry(source, out);
  }
  
  static void addEntry(ZipEntrySource source, ZipOutputStream out) throws IOException {
    ZipEntry entry = source.getEntry(); 
    out.putNextEntry(entry);
    InputStream in = source.getInputStream();
    // A source with no stream still produces an empty entry, because putNextEntry and closeEntry
    // run either way.
    if(in != null) {
      try {
        IOUtils.copy(in, out);
      }
      finally {
        // The source stream is closed even if the copy fails, while out stays open for the entries
        // that follow.
        IOUtils.closeQuietly(in);
      }
    }
    out.closeEntry();
  }
}
