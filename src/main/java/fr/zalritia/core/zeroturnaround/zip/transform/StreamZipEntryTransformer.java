package fr.zalritia.core.zeroturnaround.zip.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A base class for stream based entry transformers. 
 * Includes default implementations of some delegate-methods.
 */
public abstract class StreamZipEntryTransformer implements ZipEntryTransformer {
  
  /**
   * Delegates to {@link #transform(ZipEntry, InputStream, OutputStream)} method by creating a (reasonably modern) target ZipEntry
   * and creating an output stream for it.
   */
  public void transform(InputStream in, ZipEntry zipEntry, ZipOutputStream out) throws IOException {
    // Only the name is carried over; the size, CRC, comment and time of the source entry are not
    // copied.
    ZipEntry target = new ZipEntry(zipEntry.getName());
    // Uses the current time, not the time of the source entry.
    target.setTime(System.currentTimeMillis());
    out.putNextEntry(target);
    // The subclass writes straight into the zip stream between putNextEntry and closeEntry, so
    // closing out here would close the whole zip.
    transform(zipEntry, in, out);
    out.closeEntry();
  }
  
  /**
   * Transform InputStream onto an OutputStream.
   * 
   * @param zipEntry source ZipEntry
   * @param in source InputStream containing contents of the ZipEntry
   * @param out target OutputStream where transformed stream should be written onto.
   * 
   * @throws IOException in case of errors.
   */
  protected abstract void transform(ZipEntry zipEntry, InputStream in, OutputStream out) throws IOException;
}
